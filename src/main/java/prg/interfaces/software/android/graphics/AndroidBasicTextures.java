package prg.interfaces.software.android.graphics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.Base;
import prg.innards.graphics.basic.BasicContextIDManager;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.image.ImageTools;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.util.FrameBuffer;
import prg.innards.util.log.Log;

/**
 * A few minimal texture utilities for basic graphics technology.
 * <p/>
 * Extra setup such as texture filter modes are left to their respective subclasses.
 * 
 */
public class AndroidBasicTextures {
	/**
	 * Base class for GL textures. Uses GL_TEXTURE_2D, clamp-to-edge wrapping, nearest filtering and the GL_MODULATE texture mapping
	 * function by default. These can be altered before load via the extra member functions at the bottom of the class.
	 * 
	 * 
	 */
	public abstract static class BaseTexture extends BasicUtilities.TwoPassElement implements Base.iSceneListElement {
		/**
		 * Global switch shared by every texture. While it is false, pre passes neither bind nor
		 * refresh, but post still disables the target.
		 */
		public static boolean enableTextures = true;
		
		public BaseTexture(String name) {
			super(name, Base.pass_preRender, Base.pass_postRender);
		}
		
		public BaseTexture() {
			this("unnamed");
		}
		
		@Override
		protected abstract void setup();
		@Override
		protected abstract void pre();
		@Override
		protected abstract void post();
		
		public int gl_texture_min_filter = GL10.GL_NEAREST; // 9728
		public int gl_texture_mag_filter = GL10.GL_NEAREST; // 9728
		public int gl_texture_wrap_s = GL10.GL_CLAMP_TO_EDGE; // 33071
		public int gl_texture_wrap_t = GL10.GL_CLAMP_TO_EDGE; // 33071
		public int gl_texture_env_mode = GL10.GL_MODULATE; // 8448, GL_REPLACE can also be good
		public int textureTarget = GL10.GL_TEXTURE_2D;
		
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
		
		public BaseTexture gl_texture_env_mode(int value) {
			gl_texture_env_mode = value;
			return this;
		}
		
		/**
		 * Only false is accepted and true throws IllegalArgumentException. The constructors use
		 * this to reject sizes they cannot upload.
		 */
		public void use_gl_texture_rectangle_ext(boolean useRectangularTexture) {
			if (useRectangularTexture)
				throw new IllegalArgumentException("Not supported on android?");
			else
				textureTarget = GL10.GL_TEXTURE_2D;
		}
	}
	
	/**
	 * Disables textures for the elements rendered between its pre and post passes; textures are enabled again in post.
	 * 
	 * 
	 */
	static public class DisableTextures extends BasicUtilities.TwoPassElement implements Base.iSceneListElement {
		boolean texturesEnabled;
		
		public DisableTextures() {
			super("disable texture", Base.pass_preRender, Base.pass_postRender);
		}
		@Override
		public void pre() {
			// Textures pre-rendered from here until post skip binding and refresh.
			BaseTexture.enableTextures = false;
		}
		@Override
		public void setup() {
		}
		@Override
		public void post() {
			// Always sets true, not the value held before pre.
			BaseTexture.enableTextures = true;
		}
	}
	
	/**
	 * A basic texture which comes from a framebuffer, stored in a Buffer.
	 * 
	 * Rectangular textures are not supported on android, so textures that are not square with power-of-two sides are rejected.
	 * 
	 */
	static public class FrameBufferTexture extends BaseTexture implements Base.iSceneListElement {
		/**
		 * Each constructor requires these minimum parameters to be set
		 * 
		 */
		int w, h;
		int[] rgbaData;
		
		/**
		 * The contents of the texture will point to this buffer, not a copy. Changes to it may need to be noted, depending on the
		 * circumstances. If possible, just call <code>dirty();</code> to tell this class it needs refreshing
		 */
		public Buffer rgbaDataBuffer;
		
		/**
		 * The buffer is used as given, so it must hold w*h RGBA pixels. This constructor takes the
		 * "unnamed" name.
		 */
		public FrameBufferTexture(int w, int h, Buffer rgbaData) {
			this.w = w;
			this.h = h;
			this.rgbaDataBuffer = rgbaData;
			
			use_gl_texture_rectangle_ext(false);
			// The target is reset to GL_TEXTURE_2D first. Then any size that is not square with
			// power-of-two sides throws from the constructor, e.g. 256x128 or 100x100.
			if (w != h || notPowerOfTwo(w) || notPowerOfTwo(h))
				use_gl_texture_rectangle_ext(true);
		}
		
		public FrameBufferTexture(String name, int w, int h, int[] rgbaData) {
			super(name);
			
			this.w = w;
			this.h = h;
			this.rgbaData = rgbaData;
			// The wrapped buffer shares the array, so writes to rgbaData reach GL once dirty() is
			// called.
			this.rgbaDataBuffer = IntBuffer.wrap(rgbaData);
			
			use_gl_texture_rectangle_ext(false);
			if (w != h || notPowerOfTwo(w) || notPowerOfTwo(h))
				use_gl_texture_rectangle_ext(true);
		}
		
		public int getWidth() {
			return w;
		}
		
		public int getHeight() {
			return h;
		}
		
		/**
		 * A power of two has a single bit set, which x & (x-1) clears: 64 & 63 = 0, while 48 & 47
		 * = 32. Zero also yields 0, so it counts as a power of two.
		 */
		protected boolean notPowerOfTwo(int pixelsWide) {
			if ((pixelsWide & (pixelsWide - 1)) != 0)
				return true;
			return false;
		}
		
		/**
		 * Keyed by resource name. A found texture is cached; a missing one is not, so later
		 * lookups search again and return null again.
		 */
		static public HashMap<String, FrameBufferTexture> textureDictionary = new HashMap<String, FrameBufferTexture>();
		static public FrameBufferTexture getTexture(String tName) {
			if (textureDictionary.containsKey(tName))
				return textureDictionary.get(tName);
			String tfPath = ResourceLocator.getPathForResource(tName);
			if (tfPath != null) {
				// Passing null lets the reader size the frame buffer from the image.
				FrameBuffer fb = ImageTools.readImage((FrameBuffer)null, tfPath);
				if (fb == null) return null;
				FrameBufferTexture texture = new FrameBufferTexture(tName, fb.w, fb.h, fb.data);
				textureDictionary.put(tName, texture);
				return texture;
			} else
				Log.println("WARNING: could not find texture " + tName + " in Resources ");
			return null;
		}
		
		int textureID = -1;
		
		@Override protected void setup()
		{
			// getGL() is only non-null while the scene lists update inside onDrawFrame, so setup
			// must run from a render pass.
			GL10 gl = AndroidGLController.getGL();
			IntBuffer textures = IntBuffer.allocate(1);
			gl.glGenTextures(1, textures);	// Get 1 texture handle
			this.textureID = textures.get(0);				// Mark it as our own
			
			// guard against screwing up the order of events, it could
			// easily happen if subclasses of BaseTexture need to override setup();
			BasicContextIDManager.putId(this, textureID);
			
			Log.println(" installing texture <" + textureTarget + ">");
			gl.glBindTexture(textureTarget, textureID);
			// Bind before the upload and the parameter calls, which all act on the bound texture.
			// Each int pixel is uploaded as four unsigned bytes.
			gl.glTexImage2D(textureTarget, 0, GL10.GL_RGBA, w, h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgbaDataBuffer);
			
			((GL11)gl).glTexParameteri(textureTarget, GL11.GL_TEXTURE_WRAP_S, gl_texture_wrap_s);
			((GL11)gl).glTexParameteri(textureTarget, GL11.GL_TEXTURE_WRAP_T, gl_texture_wrap_t);
			((GL11)gl).glTexParameteri(textureTarget, GL11.GL_TEXTURE_MAG_FILTER, gl_texture_mag_filter);
			((GL11)gl).glTexParameteri(textureTarget, GL11.GL_TEXTURE_MIN_FILTER, gl_texture_min_filter);
			
			Base.assertStub(gl.glGetError() == 0);
		}
		
		@Override
		protected void pre()
		{
			// IDs are looked up for the current context, and ID_NOT_FOUND triggers setup here, on
			// the first pre pass.
			int textureId = BasicContextIDManager.getId(this);
			
			GL10 gl = AndroidGLController.getGL();
			
			if (textureId == BasicContextIDManager.ID_NOT_FOUND) { // Has it ever been set up?
				this.setup(); // Nope, do setup.
				textureId = BasicContextIDManager.getId(this);
				assert textureId != BasicContextIDManager.ID_NOT_FOUND : "called setup() in texture, didn't get an ID has subclass forgotten to call BasicContextIDManager.pudId(...) ?";
			}
			
			if (BaseTexture.enableTextures) {
				((GL11)gl).glTexEnvi(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, gl_texture_env_mode);
				
				gl.glBindTexture(textureTarget, textureId);
				gl.glEnable(textureTarget);				// install
				
				// Refresh relies on the texture bound just above. While textures are disabled the
				// dirty flag stays set until a later enabled pass.
				if (dirty) { 		// refresh
					refresh();
					dirty = false;
				}
			}
			assert gl.glGetError() == 0;
			
		}
		
		
		@Override
		protected void post()
		{
			GL10 gl = AndroidGLController.getGL();
			// Runs even when enableTextures was false in pre.
			gl.glDisable(textureTarget);
			assert gl.glGetError() == 0;
		}
		
		/** Set by <code>dirty()</code> when the texture data needs to be uploaded again on the next pre pass
		 * 
		 */
		boolean dirty = false;
		public void dirty() {
			dirty = true;
		}
		
		/**
		 * Replaces the whole image of whatever texture is bound, so call it only with this texture
		 * bound and GL available, as pre does.
		 */
		public void refresh() {
			GL10 gl = AndroidGLController.getGL();
			gl.glTexSubImage2D(
					textureTarget, // target
					0, // level
					0, // xoffset
					0, // yoffset
					w, // width
					h, // height
					GL10.GL_RGBA,
					GL10.GL_UNSIGNED_BYTE,
					rgbaDataBuffer );
		}
	} // fin FrameBufferTexture class decl
	
	public static void registerImageLoader() {
		AndroidImageTools.installImageReader();
		
		LoaderRegistry.registerLoader(new LoaderRegistry.Loader() {
			@Override
			public Object load(String filename) throws FileNotFoundException, IOException,
					LoaderRegistry.UnknownFileFormatException {
				// Returns the cached FrameBufferTexture, so every load of one name shares a single
				// instance, or null when the resource is not found.
				return FrameBufferTexture.getTexture(filename);
			}
		}, new String[] { (".tif"), (".bmp"), (".jpg"), (".png") });
	}
}
