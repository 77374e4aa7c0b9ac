/*
 * Applies a loaded standard material to a geometry. It first sets every vertex colour, then loads
 * each named texture through the loader registry and attaches it as a child of the geometry.
 */
package prg.interfaces.software.android.graphics;

import prg.innards.graphics.Base;
import prg.innards.graphics.Loading;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.util.log.Log;

public class AndroidMaterials implements Loading.iShadingFactory {

	@Override
	public void commitToStandardMaterial(Base.iGeometry geometry, Loading.StandardMaterial material) {
		
		/* set default vertex color for all the bits; textured geometry gets white */
		if (material.textureFilenamesRequired != null && material.textureFilenamesRequired.length > 0 && material.textureFilenamesRequired[0] != null) {
			
			Log.println(geometry.getName() + " is textured (" + material.textureFilenamesRequired[0] + "), setting color to 1,1,1");
			BasicShaderLibrary.allVertexColor(geometry, 1,1,1,1);
		
		} else {
			
			// Untextured geometry takes the diffuse RGB with opacity as alpha; for example,
			// opacity 0.5 gives every vertex alpha 0.5.
			BasicShaderLibrary.allVertexColor(geometry, material.diffuseColor.x(), material.diffuseColor.y(), material.diffuseColor.z(), (float) material.opacity);
		}
		
		if (material.textureFilenamesRequired != null && material.textureFilenamesRequired.length > 0) {
			
			// Null entries are skipped, and a failed load or cast is only logged, so the remaining
			// textures are still attached.
			for (int q = 0; q < material.textureFilenamesRequired.length; q++) {
				String texfile = material.textureFilenamesRequired[q];
				
				if (texfile != null) {
					
					try {
						Base.iSceneListElement texture = (AndroidBasicTextures.BaseTexture)LoaderRegistry.load(texfile);
						geometry.addChild(texture);
					} catch (Exception ex) {
						Log.println("exception loading texture <" + texfile + ">");
						ex.printStackTrace();
					}
				}
			}		
		}
		
	}

}
