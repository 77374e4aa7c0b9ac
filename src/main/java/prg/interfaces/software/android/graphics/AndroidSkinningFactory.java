/*
 * Builds skinned geometry for a loader. Each skinned mesh replaces its base geometry inside the
 * shared container, and each skin is added to the scene list and remembered as the latest one.
 */
package prg.interfaces.software.android.graphics;

import prg.innards.graphics.Base;
import prg.innards.graphics.Loading;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.basic.BasicSkinning;

public class AndroidSkinningFactory implements Loading.iSkinningFactory {

	protected BasicGeometry container;
	protected BasicSceneList sceneList;
	protected Base.iSkin lastSkin;
	
	public AndroidSkinningFactory(BasicGeometry container, BasicSceneList sceneList) {
		this.container = container;
		this.sceneList = sceneList;
	}
	
	@Override
	public Base.iGeometry newGeometryForSkin(Base.iGeometry base, Base.iCoordinateFrameProvider provider) {
				
		// The base is removed so that only the new mesh, which wraps it, remains a child of the
		// container.
		AndroidBasicGeometry.InputOutputMesh ret = new AndroidBasicGeometry.InputOutputMesh(base, provider);
		container.removeChild(base);
		container.addChild(ret);
		return ret;
	}

	@Override
	public Base.iSkin newSkin(Base.iGeometry forThisThing, int numBones) {
		// The argument must be a mesh made by newGeometryForSkin, or the cast throws.
		Base.iSkin s = lastSkin = new BasicSkinning((AndroidBasicGeometry.InputOutputMesh)forThisThing, numBones);
		sceneList.addChild(s);
		return s;
	}
	
	public Base.iSkin lastSkin() {
		return lastSkin;
	}
}
