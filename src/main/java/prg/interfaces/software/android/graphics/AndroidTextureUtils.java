/*
 * Walks the objects reached from a geometry with a traversal action and sets the S and T wrap
 * modes of each Android base texture it finds to GL_REPEAT, so texture coordinates outside 0 to 1
 * tile the image.
 */
package prg.interfaces.software.android.graphics;

import android.opengl.GLES20;

import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.iNamedObject;
import prg.innards.namespace.BaseTraversalAction;

public class AndroidTextureUtils {

	public static void setRepeatMode(BasicGeometry geom) {
		
		new BaseTraversalAction() {
			
			@Override
			public boolean actionImplementation(iNamedObject object) {
			
				if (object instanceof AndroidBasicTextures.BaseTexture) {
					((AndroidBasicTextures.BaseTexture)object).gl_texture_wrap_s(GLES20.GL_REPEAT);
					((AndroidBasicTextures.BaseTexture)object).gl_texture_wrap_t(GLES20.GL_REPEAT);
				}
				
				return true;
			}
		}.applyAction(geom);
	}
}
