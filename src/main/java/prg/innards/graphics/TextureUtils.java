/*
 * Walks a geometry tree and sets both wrap axes of every BaseTexture node to repeat; ModelPool
 * calls it on each newly loaded geometry when setTextureModeRepeat is set.
 */
package prg.innards.graphics;

import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicTextures;
import prg.innards.iNamedObject;
import prg.innards.namespace.BaseTraversalAction;

public class TextureUtils {

	public static void setRepeatMode(BasicGeometry geom)
	{
		new BaseTraversalAction ()
			{
				public boolean actionImplementation(iNamedObject object) 
				{
					if (object instanceof BasicTextures.BaseTexture)
					{
						// 10497 is GL_REPEAT
						((BasicTextures.BaseTexture)object).gl_texture_wrap_s(10497);
						((BasicTextures.BaseTexture)object).gl_texture_wrap_t(10497);
					}
					return true;
				}
			}.applyAction(geom);
	}
	
}
