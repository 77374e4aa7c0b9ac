/*
 * Exposes the slider as a float provider and acceptor: evaluate() returns the inherited provide()
 * value and set() forwards to accept(), so other code can read and drive the slider through those
 * interfaces.
 */
package prg.interfaces.software.android.ui;

import zaltefen.platform.android.ui.AndroidSlider;

import prg.innards.provider.iFloatAcceptor;
import prg.innards.provider.iFloatProvider;

public class AndroidFloatProviderSlider extends AndroidSlider implements iFloatProvider, iFloatAcceptor {

	public AndroidFloatProviderSlider(String name, float min, float max, float initial, Object callbackObject,
			String acceptMethodName) {
		super(name, min, max, initial, callbackObject, acceptMethodName);
	}
	
	/**
	 * This constructor registers no callback object or method name.
	 */
	public AndroidFloatProviderSlider(String name, float min, float max, float initial) {
		super(name, min, max, initial);
	}

    /**
     * This alias evaluates and returns the value set to this slider. 
     */
	@Override
	public float evaluate() {
	    return provide();
	}

    /**
     * A normal set() call. 
     */
    public void set(float v){
        accept(v);
    }
}
