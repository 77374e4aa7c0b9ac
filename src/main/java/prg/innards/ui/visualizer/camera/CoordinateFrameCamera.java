package prg.innards.ui.visualizer.camera;

import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.basic.BasicCamera;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.math.linalg.Vec3;

/**
 * Holds where a camera is in the world (its position, the point it looks at and its up direction)
 * and puts that on a BasicCamera at every update. It starts where the camera is when it is built;
 * reset() moves it to resetPositionTo and resetLookAtTo, which start there too.
 */
public class CoordinateFrameCamera implements iUpdateable {
	protected BasicCamera camera;

	protected Vec3 position = new Vec3();
	protected Vec3 look = new Vec3();
	protected Vec3 up = new Vec3();

	protected Vec3 resetPositionTo = new Vec3();
	protected Vec3 resetLookAtTo = new Vec3();

	public CoordinateFrameCamera(BasicCamera camera, BasicSceneList sceneList) {
		this.camera = camera;
		camera.getPosition(position);
		camera.getLookAt(look);
		camera.getUp(up);
		resetPositionTo.setValue(position);
		resetLookAtTo.setValue(look);
	}

	/**
	 * Copies the camera's position into inplace and returns it.
	 */
	public Vec3 positionInWorld(Vec3 inplace) {
		return inplace.setValue(position);
	}

	public Vec3 lookInWorld(Vec3 inplace) {
		return inplace.setValue(look);
	}

	public Vec3 upInWorld(Vec3 inplace) {
		return inplace.setValue(up);
	}

	public void setPositionInWorld(Vec3 p) {
		position.setValue(p);
	}

	public void setLookInWorld(Vec3 l) {
		look.setValue(l);
	}

	public void setUpInWorld(Vec3 u) {
		up.setValue(u);
	}

	/**
	 * Moves the camera back to resetPositionTo, looking at resetLookAtTo.
	 */
	public void reset() {
		setPositionInWorld(resetPositionTo);
		setLookInWorld(resetLookAtTo);
	}

	public void update() {
		camera.setCamera(position, look, up);
	}
}
