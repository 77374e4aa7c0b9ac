/*
 * Stand-in for dk.lego.devicesdk.services.RGBLight of the LEGO device SDK (WeDo 2.0), which no
 * package registry serves: the hub's light. It records the colour index it was last told.
 */
package dk.lego.devicesdk.services;

public class RGBLight extends LegoService {

	private int colorIndex;

	public RGBLight(int port) {
		super(port);
	}

	public void setColorIndex(int colorIndex) {
		this.colorIndex = colorIndex;
		report("colour index " + colorIndex);
	}

	public int getColorIndex() {
		return colorIndex;
	}
}
