package prg.innards.graphics.basic;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.HashMap;

import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GL;
import prg.innards.image.ImageBuffer;
import prg.innards.image.ImageTools;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.util.FrameBuffer;
import prg.innards.util.log.Log;

/**
 * Textures as scene-list elements: a texture is bound before the geometry it wraps draws (it is
 * the geometry's child, or sits among a shader's children) and unbound after.
 */
public class BasicTextures {

	/**
	 * A GL texture. It is made in each GL context the first time it is bound there. Textures whose
	 * sides are not equal powers of two are rectangle textures, addressed in texels rather than
	 * 0..1. The GL parameters can be changed before the texture is first drawn.
	 */
	public abstract static class BaseTexture extends BasicUtilities.TwoPassElement {
		/**
		 * Shared by every texture; DisableTextures turns it off for what it wraps, and then textures
		 * are not bound.
		 */
		public static boolean enableTextures = true;

		public int gl_texture_min_filter = GL.GL_NEAREST;
		public int gl_texture_mag_filter = GL.GL_NEAREST;
		public int gl_texture_wrap_s = GL.GL_CLAMP_TO_EDGE;
		public int gl_texture_wrap_t = GL.GL_CLAMP_TO_EDGE;
		public int gl_texture_env_mode = GL.GL_MODULATE;
		public int textureTarget = GL.GL_TEXTURE_2D;

		public BaseTexture(String name) {
			super(name, Base.pass_preRender, Base.pass_postRender);
		}

		public BaseTexture gl_texture_min_filter(int value) {
			gl_texture_min_filter = value;
			return this;
		}

		public BaseTexture gl_texture_mag_filter(int value) {
			gl_texture_mag_filter = value;
			return this;
		}

		public BaseTexture gl_texture_wrap_s(int value) {
			gl_texture_wrap_s = value;
			return this;
		}

		public BaseTexture gl_texture_wrap_t(int value) {
			gl_texture_wrap_t = value;
			return this;
		}

		protected void useRectangleTextureFor(int w, int h) {
			boolean powerOfTwo = w == h && (w & (w - 1)) == 0;
			textureTarget = powerOfTwo ? GL.GL_TEXTURE_2D : GL.GL_TEXTURE_RECTANGLE_ARB;
		}

		/**
		 * Makes the texture in the current context and uploads its pixels.
		 */
		protected void setup() {
			GL gl = GL.getCurrentGL();
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			BasicContextIDManager.putId(this, ids[0]);
			gl.glBindTexture(textureTarget, ids[0]);
			gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_WRAP_S, gl_texture_wrap_s);
			gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_WRAP_T, gl_texture_wrap_t);
			gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_MAG_FILTER, gl_texture_mag_filter);
			gl.glTexParameteri(textureTarget, GL.GL_TEXTURE_MIN_FILTER, gl_texture_min_filter);
			gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
			upload(gl, false);
		}

		/**
		 * Sends the pixels to the bound texture: all of them anew, or into the existing texture
		 * when refreshing.
		 */
		protected abstract void upload(GL gl, boolean refresh);

		protected boolean dirty = false;

		/**
		 * Marks the pixels as changed; they are sent again the next time the texture is bound.
		 */
		public void dirty() {
			dirty = true;
		}

		protected void pre() {
			GL gl = GL.getCurrentGL();
			if (BasicContextIDManager.getId(this) == BasicContextIDManager.ID_NOT_FOUND) setup();
			if (!enableTextures) return;
			gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, gl_texture_env_mode);
			gl.glBindTexture(textureTarget, BasicContextIDManager.getId(this));
			gl.glEnable(textureTarget);
			if (dirty) {
				upload(gl, true);
				dirty = false;
			}
		}

		protected void post() {
			GL.getCurrentGL().glDisable(textureTarget);
		}
	}

	/**
	 * Textures are off (not bound) for what it wraps, and on again after.
	 */
	public static class DisableTextures extends BasicUtilities.TwoPassElement {

		public DisableTextures() {
			super("disable textures", Base.pass_preRender, Base.pass_postRender);
		}

		protected void setup() {
		}

		protected void pre() {
			BaseTexture.enableTextures = false;
			GL gl = GL.getCurrentGL();
			gl.glDisable(GL.GL_TEXTURE_2D);
			gl.glDisable(GL.GL_TEXTURE_RECTANGLE_ARB);
		}

		protected void post() {
			BaseTexture.enableTextures = true;
		}
	}

	/**
	 * A texture of w by h RGBA pixels from an int array in FrameBuffer layout (one int a pixel,
	 * whose bytes in memory are red, green, blue, alpha). The array is used, not copied: after
	 * changing it call dirty().
	 */
	public static class FrameBufferTexture extends BaseTexture {
		protected int w, h;
		protected int[] rgbaData;

		public FrameBufferTexture(String name, int w, int h, int[] rgbaData) {
			super(name);
			this.w = w;
			this.h = h;
			this.rgbaData = rgbaData;
			useRectangleTextureFor(w, h);
		}

		protected void upload(GL gl, boolean refresh) {
			Buffer pixels = IntBuffer.wrap(rgbaData);
			if (refresh)
				gl.glTexSubImage2D(textureTarget, 0, 0, 0, w, h, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixels);
			else
				gl.glTexImage2D(textureTarget, 0, GL.GL_RGBA, w, h, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixels);
		}
	}

	/**
	 * A texture of an ImageBuffer's pixels, in the buffer's channel order and depth. The buffer
	 * is used, not copied: after changing it call dirty().
	 */
	public static class ImageBufferTexture extends BaseTexture {
		protected ImageBuffer image;
		protected int format;
		protected int type;

		public ImageBufferTexture(ImageBuffer image) {
			super("image buffer texture");
			this.image = image;
			useRectangleTextureFor(image.getWidth(), image.getHeight());
			switch (image.getDepth()) {
			case BYTE:
				type = GL.GL_UNSIGNED_BYTE;
				break;
			case SHORT:
				type = GL.GL_UNSIGNED_SHORT;
				break;
			case FLOAT:
				type = GL.GL_FLOAT;
				break;
			default:
				throw new IllegalArgumentException("GL textures take no " + image.getDepth() + " pixels");
			}
			if (image.getColorModel() != null) {
				switch (image.getColorModel()) {
				case RGB:
					format = GL.GL_RGB;
					break;
				case BGR:
					format = GL.GL_BGR;
					break;
				case RGBA:
					format = GL.GL_RGBA;
					break;
				case BGRA:
					format = GL.GL_BGRA;
					break;
				case GRAY:
					format = GL.GL_LUMINANCE;
					break;
				}
			} else {
				int[] byChannels = {0, GL.GL_LUMINANCE, GL.GL_LUMINANCE_ALPHA, GL.GL_RGB, GL.GL_RGBA};
				format = byChannels[image.getNumberOfChannels()];
			}
		}

		protected void upload(GL gl, boolean refresh) {
			Buffer pixels = image.getImageData();
			pixels.position(0);
			if (refresh)
				gl.glTexSubImage2D(textureTarget, 0, 0, 0, image.getWidth(), image.getHeight(), format, type, pixels);
			else
				gl.glTexImage2D(textureTarget, 0, format, image.getWidth(), image.getHeight(), 0, format, type, pixels);
		}
	}

	/**
	 * A texture read from an image file, named as a resource. Each name is read once; later
	 * requests for it share the texture.
	 */
	public static class TextureFromQTImage extends FrameBufferTexture {

		/**
		 * The image a texture was read from.
		 */
		public static class Image {
			protected FrameBuffer pixels;

			public Image(FrameBuffer pixels) {
				this.pixels = pixels;
			}

			public int pixelsWide() {
				return pixels.w;
			}

			public int pixelsHigh() {
				return pixels.h;
			}
		}

		protected static final HashMap<String, TextureFromQTImage> textures = new HashMap<String, TextureFromQTImage>();

		protected Image image;

		protected TextureFromQTImage(String name, FrameBuffer pixels) {
			super(name, pixels.w, pixels.h, pixels.data);
			image = new Image(pixels);
		}

		/**
		 * @return the texture of the named image, or null (logged) when it cannot be read
		 */
		public static synchronized TextureFromQTImage getTexture(String name) {
			TextureFromQTImage t = textures.get(name);
			if (t != null) return t;
			String path = ResourceLocator.getPathForResource(name);
			FrameBuffer pixels = ImageTools.readImage(null, path != null ? path : name);
			if (pixels == null) {
				Log.println("BasicTextures: cannot read the image <" + name + ">");
				return null;
			}
			t = new TextureFromQTImage(name, pixels);
			textures.put(name, t);
			return t;
		}

		public Image getImage() {
			return image;
		}
	}

	/**
	 * Has the LoaderRegistry load .tif, .bmp, .jpg and .png files as textures.
	 */
	public static void registerNSImageLoader() {
		LoaderRegistry.registerLoader(new LoaderRegistry.Loader() {
			public Object load(String filename) throws FileNotFoundException, IOException, LoaderRegistry.UnknownFileFormatException {
				return TextureFromQTImage.getTexture(filename);
			}
		}, new String[]{".tif", ".bmp", ".jpg", ".png"});
	}
}
