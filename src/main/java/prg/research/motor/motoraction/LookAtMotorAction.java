/*
 * Aims one transform so its forward vector points at a target position read from the context tree,
 * turning only about a given axis when restrictToAxis is set. The signed angle about that axis is
 * clamped to [minAngle, maxAngle]. doIt smooths the weight and expresses the target relative to
 * the rest rotation captured at construction. It falls back to last-valid vectors for degenerate
 * targets and compensates a pivot offset. It then builds the rotation, blends it by relativeness
 * and weight, and writes either that rotation or, after outputToTranslation, a position along a
 * direction. The empty protected methods are hooks for subclasses. An unfiltered rotation is
 * computed alongside only after trackUnfiltered(true).
 */
package prg.research.motor.motoraction;

import prg.innards.Key;
import prg.innards.graphics.Base.iTransform;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.log.Log;

public class LookAtMotorAction extends MotorAction {
   

	/**
	 * The transform that is rotated, found by name under root at construction.
	 */
	protected iTransform theDof;
	protected iTransform root;
	protected float minAngle;
	protected float maxAngle;
	protected Key valueKey;
	protected Vec3 theAxis;
	protected Vec3 forwardV;
	/**
	 * Rest rotation captured at construction; the inverse re-expresses the current rotation
	 * relative to it, and the rest rotation is applied again before output.
	 */
	protected Quaternion original;
	protected Quaternion originalInverse;
	protected boolean restrictToAxis = true;
	protected Key relativenessKey;
	/**
	 * Angle between the achieved look direction and the local target, refreshed at the end of each
	 * successful doIt.
	 */
	protected double offsetRot;
	/**
	 * Pivot offset distance. When its magnitude exceeds 1e-8, the target is rotated about theAxis
	 * to compensate.
	 */
	protected double offset;
	
	/**
	 * Set only by outputToTranslation; when non-null, doIt outputs a position instead of a
	 * rotation.
	 */
	protected iTransform translateDOF;
	protected Vec3 translateDirection;
	protected Vec3 translateOrigin;
	protected float translateScale;

	public LookAtMotorAction(String name, iTransform root, String transformName,
			Vec3 theAxis, Vec3 forward, float minAngle, float maxAngle, float offset,
			Key weightKey,
			Key valueKey, boolean restrictToAxis, Key relativenessKey) {
		super(name, weightKey);
		this.theDof = transformForName(root, transformName);
		this.root = root;
		this.theAxis = theAxis;
		this.minAngle = minAngle;
		this.maxAngle = maxAngle;
		this.valueKey = valueKey;
		this.forwardV = forward;
		original = new Quaternion();
		// Construction time defines the rest pose, and all later angles are measured from it.
		theDof.getCurrentRotation(original);
		originalInverse = new Quaternion(original); originalInverse.invert();
		this.restrictToAxis =  restrictToAxis;
		this.relativenessKey = relativenessKey;
		// Starting at zero makes the smoothed weight ramp up from nothing.
		lastWeight = 0;
		
		this.offset = offset;
		
		// The fallback vectors start as forward scaled by 50, so a degenerate first target looks
		// straight ahead.
		lastValidlocalVRaw.setValue(forward);
		lastValidlocalVRaw.scale(50);
		
		lastValidlocalVProjected.setValue(forward);
		lastValidlocalVProjected.scale(50);
		lastValidlocalVOffset.setValue(forward);
		lastValidlocalVOffset.scale(50);
	}

	/**
	 * After this call, doIt writes the clamped angle as a translation of translateDOF along
	 * translateDirection and no longer sets theDof's rotation.
	 */
	public void outputToTranslation(String translateDOFName, Vec3 translateDirection, Vec3 translateOrigin, float translateScale) {
		this.translateDOF = transformForName(root, translateDOFName);
		this.translateDirection = translateDirection;
		this.translateOrigin = translateOrigin;
		this.translateScale = translateScale;
	}
	
	/**
	 * Scratch vectors and quaternions are reused on every doIt call instead of being allocated per
	 * frame.
	 */
	Vec3 worldV = new Vec3();
	Vec3 localV = new Vec3();
	/**
	 * Null unless trackUnfiltered(true) has been called; null also means the unfiltered path is
	 * skipped.
	 */
	Quaternion newRotUnfiltered = null;
	Quaternion newRot = new Quaternion();
	Quaternion tempQ = new Quaternion();
	Quaternion current = new Quaternion();
	Quaternion inplaceQ = new Quaternion();
	Vec3 tInplace = new Vec3();
	Vec3 temp = new Vec3();
	Vec3 otherWorld = new Vec3();
	Vec3 otherLocal = new Vec3();
	Vec3 lastValidlocalVRaw = new Vec3();
	Vec3 lastValidlocalVProjected = new Vec3();
	Vec3 lastValidlocalVOffset = new Vec3();
	Vec3 currentPos = new Vec3();
	Vec3 currentPosOffAxis = new Vec3();
	
	Vec3 tempV = new Vec3();
	
	Vec3 newPos = new Vec3();
	
	float lastWeight;
	protected float filterWeight(float weight) {
		// Exponential smoothing. From 0 with steady input 1, the first call gives 0.025, the
		// second 0.049375, and about 0.5 is reached after 27 calls.
		weight =  0.975f * lastWeight + 0.025f * weight;
		lastWeight = weight;
		return weight;
	}
	
	protected void trackUnfiltered(boolean track) {
		// Allocates once on the first true call and discards on false, so repeated true calls keep
		// the same object.
		if (track && newRotUnfiltered == null) {
			newRotUnfiltered = new Quaternion();
		} else if (! track) {
			newRotUnfiltered = null;
		}
	}
	
	@Override
	public void doIt(float weight) {
		// Smoothing advances before the null check, so the weight keeps ramping even on frames
		// with no target.
		weight = filterWeight(weight);
		
		Vec3 v = (Vec3) dataForKey(valueKey);
		if (v == null) return;
		worldV.setValue(v);
		// The copy is taken before filterPos, so the unfiltered path works from the raw target.
		otherWorld.setValue(worldV);
		
		filterPos(worldV);
		
		float relativeness = 0;
		if (relativenessKey != null) {
			Float f = (Float) dataForKey(relativenessKey);
			if (f != null) relativeness = f;
		}
					
		getMyCurrentRotation(current);
		
		// current becomes the rotation relative to the rest pose.
		current.concatLeft(originalInverse);
		
		
		transformPointWorldToLocal(worldV, localV);
		transformPointWorldToLocal(otherWorld, otherLocal);
		// The current position relative to translateOrigin is split into its part along
		// translateDirection and the remainder. The remainder is added back at the end, so only
		// the along-axis part changes.
		if (translateDOF != null) {
			translateDOF.getCurrentTranslation(currentPos);
			Vec3.sub(currentPos, translateOrigin, currentPos);

			currentPosOffAxis.setValue(currentPos);
			currentPosOffAxis.projectOut(translateDirection);

			currentPos.projectOnto(translateDirection);

		}
		// A target at the pivot gives no direction, so the last valid raw vector is used.
		if (localV.mag() < 0.00000001f) {
			Log.println("cannot look at my pivot!! using last valid local vector");
			localV.setValue(lastValidlocalVRaw);
		}
		
		if (otherLocal.mag() < 0.00000001f) {
			Log.println("Unfiltered local too close to pivot - using last filtered value, nothing good to do here");
			otherLocal.setValue(lastValidlocalVRaw);
		}
		
		// Saved after the fallback, so the stored vector is the one actually used.
		lastValidlocalVRaw.setValue(localV);
		
		// Rotating by the relative current rotation brings the target into the frame set by the
		// rest pose, where forwardV and theAxis are compared.
		current.rotateVec(localV);
		current.rotateVec(otherLocal);
		
		if (restrictToAxis) {
			// Only the part perpendicular to the axis remains; a target lying along the axis
			// becomes zero and falls back below.
			localV.projectOut(theAxis);
			otherLocal.projectOut(theAxis);
		}
		if (localV.mag() < 0.00000001f) {
			localV.setValue(lastValidlocalVProjected);
		}
		if (otherLocal.mag() < 0.00000001f) {
			otherLocal.setValue(lastValidlocalVProjected);
		}
		
		lastValidlocalVProjected.setValue(localV);
		
		checkLocalPos(otherLocal, localV);
		
		filterLocalPos(localV);
		
		// rotate the target about the axis to compensate for a pivot offset
		if (Math.abs(offset) > 0.00000001) {
			// acos has no real result when the offset exceeds the distance, so the last
			// offset-corrected vector is reused.
			if (Math.abs(offset) > localV.mag()) {
				localV.setValue(lastValidlocalVOffset);
			} else {
				// Example: offset 1 and distance 2 give acos(0.5) = 60 degrees, so the target is
				// rotated by 90 − 60 = 30 degrees about theAxis.
				float angle = (float) Math.acos(offset / localV.mag());
				angle = (float) (Math.PI / 2 - angle);
				tempQ.fromAxisAngle(theAxis, angle);
				tempQ.rotateVec(localV);
			}

			if (Math.abs(offset) > otherLocal.mag()) {
				otherLocal.setValue(lastValidlocalVOffset);
			} else {
				float angle = (float) Math.acos(offset / otherLocal.mag());
				angle = (float) (Math.PI / 2 - angle);
				tempQ.fromAxisAngle(theAxis, angle);

				tempQ.rotateVec(otherLocal);
			}
		}
		
		lastValidlocalVOffset.setValue(localV);

		newRot.fromFromTo(forwardV, localV);
		if (newRotUnfiltered != null) {
			newRotUnfiltered.fromFromTo(forwardV, otherLocal);
		}
		
		// toAxisAngle returns the angle and writes the axis into tInplace. If the axis is nearer
		// −theAxis, the angle is negated, giving a signed angle about theAxis. For example, with
		// axis (0,0,−1) and theAxis (0,0,1), mag1 is 2 and mag2 is 0, so dist is negated.
		double dist =newRot.toAxisAngle(tInplace);
		
		Vec3.sub(tInplace, theAxis, temp);
		double mag1 = temp.mag();
		tInplace.scale(-1);
		Vec3.sub(tInplace,theAxis, temp);
		double mag2 = temp.mag();
		if (mag1 > mag2) {
			dist = -dist;
		} else {
			tInplace.scale(-1);			
		}
		
		double filtered = dist;
		filtered = filterScalarAnglePreClamp((float) filtered);
		
		// Both bounds are tested against the raw dist, not the pre-clamp hook's result.
		if (dist > maxAngle) {
			filtered = maxAngle;
		}
		
		if (dist < minAngle) {
			filtered = minAngle;
		}
		
		filtered = filterScalarAngle((float) filtered);
		
		// The rotation is rebuilt about theAxis only when the angle changed; otherwise it keeps
		// the from-to rotation, whose axis can differ from theAxis when restrictToAxis is false.
		if (filtered != dist) {
			newRot.fromAxisAngle(theAxis, filtered);
		}
		
		double filteredAngle = filtered;
		
		// The unfiltered rotation gets the same sign rule and clamping but no filter hooks.
		if (newRotUnfiltered != null) {
			double unfilteredDist = newRotUnfiltered.toAxisAngle(tInplace);

			Vec3.sub(tInplace, theAxis, temp);
			double unfilteredMag1 = temp.mag();
			tInplace.scale(-1);
			Vec3.sub(tInplace, theAxis, temp);
			double unfilteredMag2 = temp.mag();
			if (unfilteredMag1 > unfilteredMag2) {
				unfilteredDist = -unfilteredDist;
			} else {
				tInplace.scale(-1);			
			}

			double clamped = unfilteredDist;

			if (unfilteredDist > maxAngle) {
				clamped = maxAngle;
			}

			if (unfilteredDist < minAngle) {
				clamped = minAngle;
			}
			
			if (clamped != unfilteredDist) {
				newRotUnfiltered.fromAxisAngle(theAxis, clamped);
			}
		}
		
		
		if (translateDOF != null) {
			newPos.setValue(translateDirection);
			// The clamped angle becomes a displacement along translateDirection; translateScale is
			// applied later.
			newPos.scale((float) filteredAngle);
		}
		

		// Relativeness interpolates from the absolute aim (0) toward the same rotation stacked on
		// the current pose (1).
		if (relativeness > 0.00000001f) {

			if (translateDOF != null) {
				tempV.setValue(currentPos);
				Vec3.add(tempV, newPos, tempV);
				Vec3.lerp(newPos, tempV, relativeness, newPos);

			}
			
			
			tempQ.setValue(current);
			tempQ.concatRight(newRot);
			Quaternion.slurp(newRot, tempQ, relativeness, inplaceQ);
			
			
			newRot.setValue(inplaceQ);
			
			if (newRotUnfiltered != null) {
				tempQ.setValue(current);
				tempQ.concatRight(newRotUnfiltered);
				Quaternion.slurp(newRotUnfiltered, tempQ, relativeness, inplaceQ);

				newRotUnfiltered.setValue(inplaceQ);

			}
		} 
		
		// A weight below 1 blends from the current pose toward the target; for example, 0.5 lands
		// halfway. A weight of 1 or more uses the target as is.
		if (weight < 1) {
			if (translateDOF != null) {
				Vec3.lerp(currentPos, newPos, weight, newPos);

			}
			
			Quaternion.slurp(current, newRot, weight, inplaceQ);
			newRot.setValue(inplaceQ);
			if (newRotUnfiltered != null) {
				Quaternion.slurp(current, newRotUnfiltered, weight, inplaceQ);
				newRotUnfiltered.setValue(inplaceQ);
			}
		} 
		// Applying the rest rotation converts the relative result back into the transform's own
		// rotation.
		newRot.concatLeft(original);
		if (newRotUnfiltered != null) newRotUnfiltered.concatLeft(original);		
		
		if (translateDOF != null) {
			newPos.scale(translateScale);
			Vec3.add(newPos, currentPosOffAxis, newPos);
			Vec3.add(newPos, translateOrigin, newPos);
		}
			
		// A non-finite result is logged and nothing is written. The last-valid vectors have
		// already been updated by this point.
		if (Float.isNaN(newRot.x()) || Float.isInfinite(newRot.x()) || Float.isNaN(newRot.y()) || Float.isInfinite(newRot.y()) 
				|| Float.isNaN(newRot.z()) || Float.isInfinite(newRot.z())  || Float.isNaN(newRot.w()) || Float.isInfinite(newRot.w())) {
			Log.println("Trying to set rotation to NaN!");
			Log.println("New Rotation:" + newRot.toString() );
			Log.println("world space target:" + worldV.toString());
			Log.println("local space target:" + localV.toString());
			Log.println("\"current\":" + current.toString());
			Log.println("inv start:" + originalInverse.toString());
			Log.println("forward:" + forwardV.toString());
			Log.println("theAxis:" + theAxis.toString());
			return;
		}
		
		if (translateDOF != null && (Float.isNaN(newPos.x()) || Float.isInfinite(newPos.x()) || Float.isNaN(newPos.y()) || Float.isInfinite(newPos.y()) 
				|| Float.isNaN(newPos.z()) || Float.isInfinite(newPos.z()) ) ) {
			Log.println("Trying to set position to NaN!");
			Log.println("New Position:" + newPos.toString() );
			Log.println("world space target:" + worldV.toString());
			Log.println("local space target:" + localV.toString());
			Log.println("\"current\":" + current.toString());
			Log.println("inv start:" + originalInverse.toString());
			Log.println("forward:" + forwardV.toString());
			Log.println("theAxis:" + theAxis.toString());
			return;
		}
		

		// Exactly one output is written: the position when translating, otherwise the rotation.
		if (translateDOF != null) {
			setMyCurrentPosition(newPos);
		} else {
			setMyCurrentRotation(newRot);	
		}

		// Subclasses receive null here when unfiltered tracking is off.
		observeUnfilteredTargetRotation(newRotUnfiltered);
		
		// The achieved look direction is compared with the local target to give offsetRot.
		newRot.rotateVec(forwardV, curLookAt);
		
		offsetRot = curLookAt.angleBetween(localV);
	}
	
	Vec3 curLookAt = new Vec3();
	
	protected float filterScalarAnglePreClamp(float angle) {
		return angle;
	}
	
	/**
	 * doIt ignores the return value, so overrides of filterPos and filterLocalPos must change the
	 * vector in place.
	 */
	protected Vec3 filterPos(Vec3 inPlace) {
		return inPlace;
	}
	
	protected Vec3 filterLocalPos(Vec3 inPlace) {
		return inPlace;
	}
	
	protected float filterScalarAngle(float angle) {
		return angle;
	}
	
	/**
	 * Receives the unrestricted local target and the axis-restricted one, both after their
	 * degenerate-case fallbacks.
	 */
	protected void checkLocalPos(Vec3 local, Vec3 restrictedLocal) {
	}
	
	protected void getMyCurrentRotation(Quaternion inplace) {
		theDof.getCurrentRotation(inplace);
		
	}
	
	protected void transformPointWorldToLocal(Vec3 world, Vec3 local) {
		 theDof.transformPtWorldToLocal(world, local);
					
	}
	
	protected void setMyCurrentRotation(Quaternion rot) {
		theDof.setRotation( rot);
	}
	
	protected void setMyCurrentPosition(Vec3 p) {
		translateDOF.setTranslation( p);	
	}
	
	protected void observeUnfilteredTargetRotation(Quaternion unfilteredRotatation) {}

}
