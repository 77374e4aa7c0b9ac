package prg.innards.graphics.basic;

import prg.innards.graphics.gl.GL;
import prg.innards.graphics.gl.QTVideo;

/**
 * Textures fed from video sources.
 */
public class AdvancedTextures {

	/**
	 * A texture the size of a QuickTime movie's frames, to show the movie in. It is made blank;
	 * this platform decodes no frames into it (see QTVideo).
	 */
	public static class FastQTVideoTexture extends BasicTextures.BaseTexture {
		protected QTVideo video;

		public FastQTVideoTexture(String fileName) {
			super(fileName);
			video = new QTVideo(fileName);
			useRectangleTextureFor(video.getWidth(), video.getHeight());
		}

		public QTVideo getVideo() {
			return video;
		}

		protected void upload(GL gl, boolean refresh) {
			if (!refresh)
				gl.glTexImage2D(textureTarget, 0, GL.GL_RGBA, video.getWidth(), video.getHeight(), 0, GL.GL_BGRA, GL.GL_UNSIGNED_BYTE, null);
		}
	}
}
