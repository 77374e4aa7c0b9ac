package prg.interfaces.software.android.graphics;

import android.view.MotionEvent;
import android.view.View;

import prg.innards.math.BaseMath;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;

/***************************************************************************************************************************************************
 * 
 * This class provides a view on the scene from a camera positioned on the surface of a sphere, looking in to 
 * the center of the sphere.  The user can drag the screen - horizontal drags spin around the sphere, vertical drags go up and down
 * over the sphere.  The camera is kept just short of the poles of the sphere to prevent going upside-down.
 *
 */
public class AndroidTouchSphereCamera implements View.OnTouchListener {

	Vec3 center;
	float distanceFromCenter;
	float aroundHorizontal, aroundVertical;
	Vec3 initial;
	AndroidBasicCamera camera;
	Vec2 dragStart;
	
	public AndroidTouchSphereCamera(AndroidBasicCamera camera, Vec3 center, float dist) {
		aroundHorizontal = 0;
		aroundVertical = 0;
		
		this.center = center;
		distanceFromCenter = dist;
		initial = new Vec3(0,0,1);
		
		this.camera = camera;
		updateCamera();
	}

	
	/**
	 * The camera sits distanceFromCenter out along +z, rotated by both angles, and always looks at
	 * center. With both angles zero and dist 5, it sits at center + (0,0,5).
	 */
	private void updateCamera() {
		Vec3 centerToCam = new Vec3(initial);
		centerToCam.scale(distanceFromCenter);
		
		Quaternion qAround = new Quaternion(new Vec3(0, 1,0), aroundHorizontal);
		Quaternion qUp = new Quaternion(new Vec3(1, 0, 0), aroundVertical);
		Quaternion total = qAround.concatRight(qUp);
		total.rotateVec(centerToCam);
		Vec3 camPos = Vec3.add(center, centerToCam, centerToCam);
		camera.setPosition(camPos);
		camera.setLookAt(center);
	}


	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			
			dragStart = new Vec2(motionEvent.getX(), motionEvent.getY()); 
					
		} else if (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			
			/* turn off drag */
			dragStart = null;
			
		} else  if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			
			// A null dragStart means no drag is active, so moves are ignored until the next down
			// event.
			if (dragStart != null) {
				
				Vec2 newPos = new Vec2(motionEvent.getX(), motionEvent.getY());
				Vec2 diff = new Vec2();
				Vec2.sub(newPos, dragStart, diff);
				
				// 140 pixels of drag turn one radian, and each step is clamped to ±π/2. A 70-pixel
				// drag to the right turns by -0.5.
				aroundHorizontal += BaseMath.clamp(-diff.getX() / 140.f, -Math.PI/2.0, Math.PI/2.0);
				aroundVertical += BaseMath.clamp(-diff.getY() / 140.f, -Math.PI/2.0, Math.PI/2.0);
				// The horizontal angle wraps into [-π, π] so it never grows without bound.
				while (aroundHorizontal > Math.PI) 
					aroundHorizontal -= 2 * Math.PI;
				while (aroundHorizontal < -Math.PI)
					aroundHorizontal += 2 * Math.PI;
				// The vertical angle stops 0.01 short of each pole.
				if (aroundVertical > (Math.PI / 2) - 0.01f)
					aroundVertical = (float)((Math.PI / 2) - 0.01f);
				if (aroundVertical < -(Math.PI / 2) + 0.01f)
					aroundVertical = (float)(-(Math.PI / 2) + 0.01f);
				
				// Each delta is measured from the previous move, not from the touch-down point.
				dragStart = newPos;						
				updateCamera();
				return true;				
			}
			
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			
			/* turn off drag */
			dragStart = null;
		}
		
		return true;	
	}


}
