/*
 * Records one fixed-function GL light into a display list and replays it during the render pass.
 * Chained setters store each parameter, mark its slot in used and set needToRebuildDisplayList.
 * performPass calls setup to recompile when that flag is set or when BasicContextIDManager holds
 * no list id for this light, then calls the list. makeMatrixForFakeShadow derives a planar
 * projection matrix from the light's position.
 */
package prg.innards.graphics.basic;

import java.nio.FloatBuffer;

import prg.innards.graphics.Base;
import prg.innards.graphics.gl.GL;
import prg.innards.util.log.Log;

/**
 * Basic light representation
 * 
 */
public class BasicLight extends BasicUtilities.OnePassElement {
	protected int lightId = -1;
	protected FloatBuffer gl_ambient;
	protected FloatBuffer gl_diffuse;
	protected FloatBuffer gl_specular;
	protected FloatBuffer gl_position;
	protected FloatBuffer gl_spot_direction;
	protected float gl_spot_exponent;
	protected float gl_spot_cutoff;
	protected float gl_constant_attentuation;
	protected float gl_linear_attentuation;
	protected float gl_quadratic_attentuation;

	// only creates a light for an id in the GL_LIGHT0..GL_LIGHT7 range
	public static BasicLight makeBasicLight(String theName, int lightId) {
		// Any other id is logged and yields null; the public constructor makes no such check.
		if (lightId >= 16384 && lightId <= 16391) {
			return new BasicLight(theName, lightId);
		} else {
			Log.println("Light id must be between 16384 and 16391");
			return null;
		}
	}

	public BasicLight(String theName, int lightId) {
		super(theName, Base.pass_render);
		this.lightId = lightId;

		for (int i = 0; i < used.length - 1; i++) {
			used[0] = false;
		}
	}

	/**
	 * Indices 0 to 9 match the setters in order. All start false, so setup emits only parameters
	 * that were set and leaves the rest of the light state untouched.
	 */
	protected boolean[] used = new boolean[11];
	protected Base.iPass renderPass;
	protected boolean needToRebuildDisplayList = true;

	public BasicLight gl_ambient (float r, float g, float b, float a) {
		// A fresh buffer is filled with absolute puts, which leave its position at 0, so glLightfv
		// reads all four values from the start.
		gl_ambient = FloatBuffer.allocate(4);
		gl_ambient.put(0, r);
		gl_ambient.put(1, g);
		gl_ambient.put(2, b);
		gl_ambient.put(3, a);
		// The chained assignment marks the slot and requests a rebuild; returning this lets setter
		// calls be chained.
		used[0] = needToRebuildDisplayList = true;
		return this;
	}

	public BasicLight gl_diffuse (float r, float g, float b, float a) {
		gl_diffuse = FloatBuffer.allocate(4);
		gl_diffuse.put(0, r);
		gl_diffuse.put(1, g);
		gl_diffuse.put(2, b);
		gl_diffuse.put(3, a);
		used[1] = needToRebuildDisplayList = true;
		return this;
	}

	public BasicLight gl_specular (float r, float g, float b, float a) {
		gl_specular = FloatBuffer.allocate(4);
		gl_specular.put(0, r);
		gl_specular.put(1, g);
		gl_specular.put(2, b);
		gl_specular.put(3, a);
		used[2] = needToRebuildDisplayList = true;
		return this;
	}

	public BasicLight gl_position (float x, float y, float z, float w) {
		gl_position = FloatBuffer.allocate(4);
		gl_position.put(0, x);
		gl_position.put(1, y);
		gl_position.put(2, z);
		gl_position.put(3, w);
		used[3] = needToRebuildDisplayList = true;
		return this;
	}

	public BasicLight gl_spot_direction (float x, float y, float z) {
		// Only three values are stored for the spot direction, which has no w component.
		gl_spot_direction = FloatBuffer.allocate(3);
		gl_spot_direction.put(0, x);
		gl_spot_direction.put(1, y);
		gl_spot_direction.put(2, z);
		used[4] = needToRebuildDisplayList = true;
		return this;
	}

	protected BasicLight gl_spot_exponent (float arg) {
		// Scalar parameters are stored as given and later passed through glLightf rather than
		// glLightfv.
		gl_spot_exponent = arg;
		used[5] = needToRebuildDisplayList = true;
		return this;
	}

	protected BasicLight gl_spot_cutoff (float arg) {
		gl_spot_cutoff = arg;
		used[6] = needToRebuildDisplayList = true;
		return this;
	}

	protected BasicLight gl_constant_attentuation (float arg) {
		gl_constant_attentuation = arg;
		used[7] = needToRebuildDisplayList = true;
		return this;
	}

	protected BasicLight gl_linear_attentuation (float arg) {
		gl_linear_attentuation = arg;
		used[8] = needToRebuildDisplayList = true;
		return this;
	}

	protected BasicLight gl_quadratic_attentuation (float arg) {
		gl_quadratic_attentuation = arg;
		used[9] = needToRebuildDisplayList = true;
		return this;
	}

	/**
	 * setup my parameters into display list
	 */
	protected void setup() {
		// make sure have a valid display list for me...
		GL gl = GL.getCurrentGL();
		int displayId = BasicContextIDManager.getId(this);
		// The first setup generates one list id and registers it, so later rebuilds recompile into
		// the same list.
		if (displayId==BasicContextIDManager.ID_NOT_FOUND) {
			displayId = gl.glGenLists(1);
			BasicContextIDManager.putId(this, displayId);
		}
		
		// start display list construction (GL_COMPILE)
		gl.glNewList(displayId, 4864);
		
		// GL_LIGHTING
		gl.glEnable(2896);
		// always enable this light
		gl.glEnable(lightId);

		if (used[0]) {
			// GL_AMBIENT
			gl.glLightfv(lightId, 4608, gl_ambient);
		}
		if (used[1]) {
			// GL_DIFFUSE
			gl.glLightfv(lightId, 4609, gl_diffuse);
		}
		if (used[2]) {
			// GL_SPECULAR
			gl.glLightfv(lightId, 4610, gl_specular);
		}
		if (used[3]) {
			// GL_POSITION
			gl.glLightfv(lightId, 4611, gl_position);
		}
		if (used[4]) {
			// GL_SPOT_DIRECTION
			gl.glLightfv(lightId, 4612, gl_spot_direction);
		}
		if (used[5]) {
			// GL_SPOT_EXPONENT
			gl.glLightf(lightId, 4613, gl_spot_exponent);
		}
		if (used[6]) {
			// GL_SPOT_CUTOFF
			gl.glLightf(lightId, 4614, gl_spot_cutoff);
		}
		if (used[7]) {
			// GL_CONSTANT_ATTENUATION
			gl.glLightf(lightId, 4615, gl_constant_attentuation);
		}
		if (used[8]) {
			// GL_LINEAR_ATTENUATION
			gl.glLightf(lightId, 4616, gl_linear_attentuation);
		}
		if (used[9]) {
			// GL_QUADRATIC_ATTENUATION
			gl.glLightf(lightId, 4617, gl_quadratic_attentuation);
		}
		
		// end display list construction
		gl.glEndList();
		// Cleared only once the list is complete; any later setter sets it again.
		needToRebuildDisplayList = false;
	}

	@Override
	public void performPass() {
		int displayId = BasicContextIDManager.getId(this);
		if (needToRebuildDisplayList||displayId==BasicContextIDManager.ID_NOT_FOUND) {
			setup();
			// Read again because setup may just have registered a new id.
			displayId = BasicContextIDManager.getId(this);
			
		}
		GL.getCurrentGL().glCallList(displayId);
	}

	public float[] makeMatrixForFakeShadow() {
		float[] pm = new float[16];
		float planeDist = .01f;
		// Coefficients giving the plane z = planeDist.
		float[] plane = {0, 0, -1, planeDist };
		
		// gl_position must have been set or this throws; x, y and z are negated and w is ignored.
		float dx = -gl_position.get(0);
		float dy = -gl_position.get(1);
		float dz = -gl_position.get(2); 
	    // For a light at (0, 0, 5), d is (0, 0, -5), and the only nonzero entries are pm[0], pm[5]
	    // and pm[15], each equal to 5, and pm[14], equal to 0.05.
	    pm[0] = (plane[1]*dy + plane[2]*dz); 
	    pm[1] = -plane[0]*dy;
	    pm[2] = -plane[0]*dz;
	    pm[3] = 0; 
	    pm[4] = -plane[1]*dx;
	    pm[5] = (plane[0]*dx + plane[2]*dz);
	    pm[6] = -plane[1]*dz;
	    pm[7] = 0; 
	    pm[8] = -plane[2]*dx;
	    pm[9] = -plane[2]*dy;
	    pm[10] = (plane[0]*dx + plane[1]*dy);
	    pm[11] = 0; 
	    pm[12] = -plane[3]*dx;
	    pm[13] = -plane[3]*dy;
	    pm[14] = -plane[3]*dz;
	    pm[15] = (plane[0]*dx + plane[1]*dy + plane[2]*dz); 

		return pm;
	}

}
