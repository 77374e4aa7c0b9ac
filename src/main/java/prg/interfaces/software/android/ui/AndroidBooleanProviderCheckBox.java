/*
 * Adapts the checkbox to the boolean provider, boolean acceptor and float provider interfaces by
 * routing each one to the inherited provide() and accept() calls, so its checked state can be read
 * as a boolean or as 1 or 0.
 */
package prg.interfaces.software.android.ui;

import zaltefen.platform.android.ui.AndroidCheckBox;

import prg.innards.provider.iBooleanAcceptor;
import prg.innards.provider.iBooleanProvider;
import prg.innards.provider.iFloatProvider;

@SuppressWarnings({ "unchecked", "serial" })
public class AndroidBooleanProviderCheckBox extends AndroidCheckBox implements iBooleanProvider, iBooleanAcceptor, iFloatProvider {
	
	public AndroidBooleanProviderCheckBox(String labelText, boolean initialValue) {
		super(labelText, initialValue);
		
	}
	
	// The callback object and method name go to the parent checkbox unchanged.
	public AndroidBooleanProviderCheckBox(String labelText, boolean initialValue,
			Object callbackObject, String acceptMethodName) {
		super(labelText, initialValue, callbackObject, acceptMethodName);
	}
	
	@Override
	public boolean provideBoolean() {
        return provide();
    }

    /**
     * A normal set call for booleans! 
     */
	@Override
	public void set(boolean v) {
		accept(v);
	}

    /**
     * Returns 1 if it's checked, or 0 if it's not. 
     */
    @Override
    public float evaluate(){
        return provideBoolean()?1:0;
    }
}
