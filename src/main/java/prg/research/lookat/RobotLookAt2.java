/*
 * Drives a robot's gaze through seven single-axis joints: torso turn, neck left-right and up-down,
 * and each eye's up-down and left-right. Each joint is a ZeroedLookat whose filterScalarAngle
 * receives a requested angle. It subtracts a floating zero that tracks how the joint's frame has
 * turned, shapes the remainder with a DampedChangeLimiter, and adds the zero back. The eyes follow
 * every request, and they also trigger blinks, move their lids and pull toward each other's angle.
 * The necks and torso hold a latched target and re-aim only when a meter or a partner asks.
 * Weights and the target pass through WorkingMemory keys and tuning through Inflator controls, and
 * doIt updates the joints in a fixed order, so some joints read other joints' values from the
 * previous call.
 */
package prg.research.lookat;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.graphics.Base.iTransform;
import prg.innards.graphics.animation.HierarchyUtils;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.signal.filter.DampedChangeLimiter;
import prg.innards.ui.Inflator;
import prg.innards.util.log.Log;
import prg.research.memory.WorkingMemory;
import prg.research.motor.motoraction.LookAtMotorAction;
import prg.research.motor.motoraction.MotorAction;
import prg.research.motor.util.DOFManager;

/**
 * Owns the seven joint controllers and the WorkingMemory keys they read; only the eye controllers
 * are public fields.
 */
public class RobotLookAt2 extends MotorAction
{


  /**
   * Eye joint that follows each new request through its limiter without latching a target; its
   * stillness and limit checks are what the paired neck polls when deciding to re-aim.
   */
  public static class EyeLookat extends ZeroedLookat
  {
      /**
       * Set only when an upper lid name is given; otherwise these stay null and adjustLids does
       * nothing.
       */
      protected iTransform upperLid, lowerLid;
      protected Vec3 upperLidAxis, lowerLidAxis;
      /**
       * Rest rotations captured at construction; adjustLids always builds on these, so lid motion
       * never accumulates.
       */
      protected Quaternion upperLidInitial = new Quaternion();
      protected Quaternion lowerLidInitial = new Quaternion();
      /**
       * Overwritten from the "eyedamp" control, in the range 0.5 to 1, on every filterScalarAngle
       * call.
       */
      float angleFilter = 0.8f;
      protected float rate;
      public EyeLookat otherEye;
      float lastAngle = 0f;

      
      /**
       * Values before scaling; the constructor divides both by SPEED_CONST, so a SPEED_CONST of 2
       * gives 0.1 and 0.005.
       */
      protected float velocityLimit = 0.2f;
      protected float accelerationLimit = 0.01f;
      protected DampedChangeLimiter scalarAngleFilter;



      protected Blinker blinker;

      
      public EyeLookat(String name, iTransform root, String transformName,  Vec3 forward, float offset, Key weight,
                       Key absoluteLookAtTargetLocation, Key relativeLookAtTargetLocation, float SPEED_CONST, String lowerLidName, String upperLidName, Blinker blink)
      {
      		this(name, root,transformName, DOFManager.getDOFManager().getAxisForName(transformName), DOFManager.getDOFManager().getLogicalDOF(transformName).getMin(),
      				 DOFManager.getDOFManager().getLogicalDOF(transformName).getMax(), forward, offset, weight, absoluteLookAtTargetLocation,relativeLookAtTargetLocation, SPEED_CONST, lowerLidName, upperLidName, blink);
      }


      public EyeLookat(String name, iTransform root, String transformName, Vec3 axis, float min, float max, Vec3 forward, float offset,
                       Key weightKey, Key absoluteLookAtTargetLocation, Key relativeLookAtTargetLocation, float SPEED_CONST, String lowerLidName, String upperLidName, Blinker blink)
      {
          super(name, root, transformName, axis, forward, min, max, offset, weightKey, absoluteLookAtTargetLocation, true, relativeLookAtTargetLocation);
          
          rate = 1f/SPEED_CONST;

          // Only the upper lid name is checked; both lids are then looked up, so the lower name is
          // expected alongside it.
          if (upperLidName != null) {
          	upperLid = super.transformForName(root,upperLidName);
          	lowerLid = super.transformForName(root,lowerLidName);
          	upperLidAxis = DOFManager.getDOFManager().getAxisForName(upperLidName);
          	lowerLidAxis = DOFManager.getDOFManager().getAxisForName(lowerLidName);
          	// Capture the lids' rest pose before any lookat adjustment is applied.
          	upperLid.getCurrentRotation(upperLidInitial);
          	lowerLid.getCurrentRotation(lowerLidInitial);
          }

          velocityLimit /= SPEED_CONST;
          accelerationLimit /= SPEED_CONST;
          
          // Built after the limits are scaled, so the limiter sees the SPEED_CONST-adjusted
          // values.
          scalarAngleFilter = new DampedChangeLimiter(velocityLimit, accelerationLimit, accelerationLimit);
          this.blinker = blink;

          // Created last; it reads and writes this eye's stillness fields.
          stillnessMonitor = new StillnessMonitor();
      }

      /**
       * Each blend weight passes through this limiter in filterWeight before it is used.
       */
      DampedChangeLimiter weightFilter = new DampedChangeLimiter(0.05f, 0.005f);
      
  	protected float filterWeight(float w) {
  		return weightFilter.filter(w);
  	}

      float lastAnglePreClamp;
  	/**
  	 * Keeps the angle as seen before clamping for currentEyeDesiredAngle, then passes it on
  	 * unchanged.
  	 */
  	protected float filterScalarAnglePreClamp(float angle) {
  		lastAnglePreClamp = angle;
  		return super.filterScalarAnglePreClamp(angle);
  	}

      /**
       * Judges stillness from the spread of the last five filtered angles and keeps its score in
       * the enclosing eye's stillness field, which resetStillness and eyesStill also use.
       */
      public class StillnessMonitor {
          /**
           * Starts at all zeros, so the first calls compare against 0 rather than a real past
           * angle.
           */
          protected float[] buffer = new float[5];
          
          
          public void integrateStillness(float newAngle) {
              // Tunable on every call from the "Stillness up" control, in the range 0 to 0.5.
              stillnessIncrementUp = Inflator.getFloat("Stillness up", 0.0f, 0.5f, stillnessIncrementUp, "LOOKAT");

              // Shift left, so index 0 holds the oldest of the five samples and the last slot
              // holds the newest.
              for (int i = 1; i < buffer.length; i++) 
                  buffer[i-1] = buffer[i];
              buffer[buffer.length - 1] = newAngle;
              
              // Compares only the newest sample with the oldest, so an eye that moves and returns
              // within five calls still counts as still.
              if (Math.abs(buffer[buffer.length - 1] - buffer[0]) < eyeNoiseDist) {
                  stillness += stillnessIncrementUp;
                  if (stillness > 1.0f)
                      stillness = 1.0f;
              } else {
                  // Checked only before subtracting, so stillness can dip below zero: 0.05 minus
                  // 0.15 gives -0.10.
                  if (stillness > 0.0f)
                      stillness -= stillnessIncrementDown;
              }
          }
          
          
          public boolean isStill() {
              if (stillness > 0.5f)
                  return true;
              return false;
          }
          
          public void reset() {
              // Below the usual floor, so a still eye needs 19 rises of 0.08 (-1 + 1.52 = 0.52)
              // before isStill turns true again.
              stillness = -1.0f;
          }
      }

      public void resetStillness() {
          stillnessMonitor.reset();
      }

      /**
       * eyeNoiseDist is the five-sample spread that still counts as still; eyeBlinkDist is the
       * jump in relative target that triggers a blink.
       */
      protected float eyeNoiseDist = 0.07f;
      protected float eyeBlinkDist = 0.1f;
      protected float stillnessIncrementUp = 0.08f;
      protected float stillnessIncrementDown = 0.15f;
      protected float stillness = 1.0f;

      /**
       * These hold the request as received, the filtered output relative to the floating zero, and
       * the previous relative target used for blink detection.
       */
      protected float lastRequestedAngle;
      protected float lastReturnedAngle;
      protected float lastLocalAngle;

      /**
       * Fraction of the gap to the other eye removed on each call; setVerge(amt) stores 1 - amt,
       * so 0 copies the other eye's angle and 1 leaves this eye alone.
       */
      protected float vergeMod = 0.1f;
      public void setVerge(float amt) {
    	  vergeMod = 1f - amt;
      }
      
      protected StillnessMonitor stillnessMonitor;
      /**
       * Final output before the tiny addend; the partner eye reads it for its verge correction.
       */
      float lastUnfloatedAngle;

      
      /**
       * Filters one eye angle. It works relative to the floating zero, blinks on large target
       * jumps, limits the angle and records stillness, adds the zero back, pulls toward the
       * partner eye, then sets the lids.
       */
      protected float filterScalarAngle(float angle)
      {
    	  lastRequestedAngle = angle;
          angleFilter = Inflator.getFloat("eyedamp", 0.5f, 1.0f, angleFilter, "LOOKAT");
          
          
          float floatingZero = (float) getCurrentZeroAngle();

          // Working relative to the floating zero makes the limiter and the stillness check see
          // the eye's own motion rather than the zero's drift.
          angle -= floatingZero;

          // Compares relative targets, not outputs: a request that jumps from 0.05 to 0.2 exceeds
          // 0.1 and triggers a blink.
          if (blinker!=null &&
              Math.abs(angle - lastLocalAngle) > eyeBlinkDist)
              blinker.blink();

          lastLocalAngle = angle;
          
          float filter = (float)Math.pow(angleFilter, rate);
          
          // The limiter keeps its own state, so each call moves the output only as far as the
          // scaled limits allow toward angle.
          float newAngle = scalarAngleFilter.filter(angle);
          // Stillness is judged on the relative output, before the verge correction is applied.
          stillnessMonitor.integrateStillness(newAngle);
          lastAngle = newAngle;
          
          lastReturnedAngle = newAngle;

          newAngle += floatingZero;
          
          // Verge pull: with this eye at 0.30, the partner at 0.20 and vergeMod 0.1, the verge is
          // 0.10 and the result is 0.29. In doIt leLR runs before reLR, so leLR sees reLR's
          // previous value while reLR sees leLR's current one.
          if (otherEye != null) {
              float currentVerge = newAngle - otherEye.lastUnfloatedAngle;
              newAngle -= currentVerge * vergeMod;
          }
          
          // The lids follow the final angle, including the floating zero; this does nothing for
          // eyes built without lid names.
          adjustLids(newAngle);

          lastUnfloatedAngle = newAngle;
          return newAngle + 0.00000001f;
      }

      /**
       * Uses exact float equality, so it fires only when the request arrives already equal to a
       * limit.
       */
      public boolean requestedAngleWillBeUnreachable() {
          if (lastRequestedAngle == maxAngle || lastRequestedAngle == minAngle)
              return true;
          return false;
      }
      
      /**
       * Also requires the output to be within 0.01 of a limit, meaning the eye has actually
       * reached it.
       */
      public boolean requestedAngleIsUnreachable() {
          if (requestedAngleWillBeUnreachable() && (lastUnfloatedAngle > maxAngle - 0.01f || lastUnfloatedAngle < minAngle + 0.01f))
              return true;
          return false;
      }
      
      
      /**
       * Returns the filtered angle relative to the floating zero, before the zero and the verge
       * correction are added.
       */
      public float currentEyeFloatedAngle() {
          return lastReturnedAngle;
      }
      
      /**
       * Final angle, including the floating zero and the verge pull, without the tiny addend.
       */
      public float currentEyeUnFloatedAngle() {
          return lastUnfloatedAngle;
      }
      
      public float currentEyeDesiredAngle() {
          return lastAnglePreClamp;
      }
      
      /**
       * Polled by the neck to decide whether the eyes have settled.
       */
      public boolean eyesStill() {
          return stillnessMonitor.isStill();
      }

      
      public float getMin() {
          return minAngle;
      }

      public float getMax() {
          return maxAngle;
      }


      Quaternion alq = new Quaternion();
      Quaternion alcurrent = new Quaternion();
  	/**
  	 * Turns both lids by the same angle: 0.6 times the eye angle, times the lid weight key
  	 * (default 1). For example, 0.2 rad at weight 1 turns each lid 0.12 rad about its own axis.
  	 */
  	protected void adjustLids(float eyeUpness) {
  		
  		if (upperLid != null) {
  			float eyeAdjustLidWeight = WorkingMemory.getFloat(RobotLookAt2.LOOKAT_EYE_ADJUST_LID_WEIGHT, 1f);
  			float lidModifier =  eyeUpness * 0.6f * eyeAdjustLidWeight;
  			
  		    // Composed onto each lid's initial rotation, not onto its current one. alq is
  		    // shared by both lids and every call.
  		    alq.fromAxisAngle(upperLidAxis, lidModifier);
  		    alq.concatLeft( upperLidInitial );
  		    upperLid.setRotation(alq);
  		
  		    alq.fromAxisAngle(lowerLidAxis, lidModifier);
  		    alq.concatLeft( lowerLidInitial );
  		    lowerLid.setRotation(alq);
  		}
  	}
      
	public double getOffsetRot() {
		return this.offsetRot;
	}

  
  }


  /**
   * Neck joint that holds a latched target. It re-aims only when comfort runs out, the paired eyes
   * stay pinned at a limit, the partner neck asks, or (if enabled) the eyes settle after moving;
   * between those events it keeps driving toward the latched value.
   */
  public static class NeckLookat extends ZeroedLookat
  {
	  
	  /**
	   * Drains while the neck lags its target by more than noiseDist and refills otherwise; at
	   * 0.02 per call, going from full to empty takes about 50 calls.
	   */
	  protected class NeckComfortMeter extends NamedObject {

		  float noiseDist = 0.07f;
		  float comfort = 1.0f;
		  
		  float discomfortAmount = 0.02f;
		  float comfortAmount = 0.05f;
		  

		public NeckComfortMeter(String name) {
			super(name);
		}

		public void integrateComfort(float eyeAngle, float originalNeckAngle) {

			// A neck pinned at a limit, with its target further past that limit, loses no comfort,
			// since re-aiming could not help.
			if (Math.abs(eyeAngle) > noiseDist && !NeckLookat.this.neckRailedRelativeTo(originalNeckAngle)) {
				comfort -= discomfortAmount;
				if (comfort < 0.0f)
					comfort = 0.0f;
			} else {
				comfort += comfortAmount;
				if (comfort > 1.0f)
					comfort = 1.0f;
			}
		}

		public boolean shouldCenter() {
			if (comfort <= 0.0f) {
				return true;
			}	

			return false;
		}	
		
		public void setComfort(float c) {
			comfort = c;
		}
		  
	  }
	  
	  DampedChangeLimiter weightFilter = new DampedChangeLimiter(0.05f, 0.005f);
	  
	@Override
	protected float filterWeight(float w) {
		return weightFilter.filter(w);
	}

	  /**
	   * Partner neck axis; a centering on one axis is forwarded to the other through
	   * moveSinceOtherIs.
	   */
	  NeckLookat otherNeck;
	  
	  public void setOtherNeck(NeckLookat other) {
		  otherNeck = other;
	  }
	  
	  /**
	   * worldAngle is the last output including the floating zero; being within 0.01 of either
	   * limit counts as railed.
	   */
	  public boolean neckRailed() {
	      if (worldAngle > maxAngle - 0.01f || worldAngle < minAngle + 0.01f)
		      return true;
	      return false;
	  }
	  
	  /**
	   * True only when the neck is railed at one limit and the given angle lies at or beyond that
	   * limit on the same side, for example max 1.0, worldAngle 0.995 and target 1.2.
	   */
	  public boolean neckRailedRelativeTo(float neckRelativeAngle) {
		  if ((worldAngle > maxAngle - 0.01f) && neckRelativeAngle > worldAngle - 0.01f
				  || (worldAngle < minAngle + 0.01f) && neckRelativeAngle < worldAngle + 0.01f)
			  return true;
		  return false;
	  }

	      /**
	       * 24 degrees in radians; the constructor divides it by SPEED_CONST along with the
	       * acceleration limit.
	       */
	      protected float velocityLimit = (float)(24*Math.PI/180);
	      protected float accelerationLimit = 0.00050346035f;
	  protected DampedChangeLimiter scalarAngleFilter;


      protected EyeLookat leftEye, rightEye;
      protected NeckComfortMeter comfortMeter;
      protected UnreachableMeter unreachableMeter;


	  public NeckLookat(String name, iTransform root, String transformName, Vec3 forward, float offset, 
			  Key theKeyToRegisterUnder, Key absoluteLookAtTargetLocation, 
			  Key relativeLookAtTargetLocation, float SPEED_CONST,
                      EyeLookat leftEye, EyeLookat rightEye)
	  {

		  super(name, root, transformName, DOFManager.getDOFManager().getAxisForName(transformName), forward, DOFManager.getDOFManager().getLogicalDOF(transformName).getMin(),
				  DOFManager.getDOFManager().getLogicalDOF(transformName).getMax(), offset , theKeyToRegisterUnder, absoluteLookAtTargetLocation, true, relativeLookAtTargetLocation);

	      velocityLimit /= SPEED_CONST;
	      accelerationLimit /= SPEED_CONST;
	      
		
		  scalarAngleFilter = new DampedChangeLimiter(velocityLimit, accelerationLimit, accelerationLimit);
		  
		  this.leftEye = leftEye;
		  this.rightEye = rightEye;

		  comfortMeter = new NeckComfortMeter(name + " comfortMeter");

		  unreachableMeter = new UnreachableMeter(name + " unreachMeter");
		  
		  // Intersection of both eyes' ranges, with a missing eye counted as unbounded: left
		  // [-0.5, 0.6] and right [-0.4, 0.7] give [-0.4, 0.6].
		  eyeMin = Math.max(leftEye != null ? leftEye.getMin() : -Float.MAX_VALUE, rightEye != null ? rightEye.getMin() : -Float.MAX_VALUE);
		  eyeMax = Math.min(leftEye != null ? leftEye.getMax() : Float.MAX_VALUE, rightEye != null ? rightEye.getMax() : Float.MAX_VALUE);
		  
	  }
	  
	  /**
	   * Counts consecutive calls in which an eye request sits at its limit while the neck could
	   * still move toward its target.
	   */
	  public class UnreachableMeter extends NamedObject {

		  float unreachableCounter;
		  
		public UnreachableMeter(String name) {
			super(name);
		}

		float unreachableThreshold = 2f;
		float lastTargetAngle;
		
		public void integrateUnreachability(boolean eyesUnreachable, float neckTargetAngle) {

			// Stored first, so shouldMakeReachable, which is called right after, sees this call's
			// target.
			lastTargetAngle = neckTargetAngle;

			// Any call that fails the condition resets the count, so only an unbroken streak
			// counts.
			if (eyesUnreachable && !NeckLookat.this.neckRailedRelativeTo(neckTargetAngle))
				unreachableCounter += 1.0f;
			else
				unreachableCounter = 0f;
			
			// while the target stays near the last made-reachable value, keep the counter wiped; once it moves away, forget that value
			if (Math.abs(lastTargetAngle - madeReachableValue) < differenceToNewReachable)
				unreachableCounter = 0;
			else madeReachableValue = -500;
			

		}
		
		float madeReachableValue = -500f; //updated everytime we shouldMakeReachable, we'll check it because the neck could move away from its last modification, in which case we shouldn't listen any more
		float differenceToNewReachable = 0.09f;
		
		/**
		 * Fires once the streak exceeds 2, which is the third call in a row, and only if the
		 * target has moved more than 0.09 from the last value it fired for. That value is then
		 * recorded so the meter stays quiet near it.
		 */
		public boolean shouldMakeReachable() {
			if ((unreachableCounter > unreachableThreshold)&& Math.abs(lastTargetAngle - madeReachableValue) > differenceToNewReachable) {
				madeReachableValue = lastTargetAngle;
				return true;
			}

			return false;
		}
	  }


	  
	  
	  protected float eyeDist = 0.16f;
	  protected float eyeMin;
	  protected float eyeMax;
	  
	  
	  protected float noiseDist = 0.07f;
	  /**
	   * Minimum gap between target and neck required by the eye-still trigger.
	   */
	  protected float stillNoiseDist = 0.19f;
	  /**
	   * Set by a meter or by the partner neck, and consumed on the next filterScalarAngle call.
	   */
	  protected boolean shouldCenter = false;
	  protected boolean eyesWereMoving = false;
	  protected boolean shouldStopAtBorder = false;
	  /**
	   * Cleared when the partner forwards a centering, so that centering is not sent back to it.
	   */
	  protected boolean notifyOther = true;
	  protected float lastReturnedAngle;
	  protected float lastTargetPreFiltered;
	  protected float lastFloatingAngleFiltered;
	  
	  /**
	   * Queues a centering for this neck's next call without echoing it back. With notifyOther
	   * false, this neck will not call its partner in turn, which would otherwise keep both necks
	   * re-centering each other. Because nLR runs first in doIt, nUD acts in the same frame as
	   * nLR, but nLR acts on nUD's request one frame later.
	   */
	  protected void moveSinceOtherIs(boolean stopOnEdge) {
		   //forward the move command to me to be executed next iteration
		  shouldCenter = true;
		  shouldStopAtBorder = stopOnEdge;
		  notifyOther = false;
		  
	  }
	  
	  /**
	   * Smoothing factor for the relative target, read on every call from a 0 to 1 control; 0
	   * means no smoothing.
	   */
	  protected float filterConstant = 0.0f;
	  
	  /**
	   * originalAngle is the request as received, including the floating zero; worldAngle is the
	   * last output including it and is used by the railed checks.
	   */
	  float originalAngle;
	  float worldAngle;

	  protected float getCurrentNeckAngle() {
		  return lastReturnedAngle;
	  }
	  
	  /**
	   * Read by the torso's comfort meter; the torso updates first in doIt, so it sees this neck's
	   * value from the previous call.
	   */
	  protected float getDesiredNeckAngle() {
		  return this.originalAngle;
	  }
	  
	  /**
	   * Decides whether to re-aim, then drives the limiter toward the latched target; the returned
	   * angle includes the floating zero.
	   */
	  protected float filterScalarAngle(float angle)
	  {

		  originalAngle = angle;
		  //get the current offset zero angle
		
		  float floatingZero = (float) getCurrentZeroAngle();
		  //subtract the floating zero angle to get our actual position
		  angle -= floatingZero;
		  filterConstant = Inflator.getFloat("Neck Space Filter Const", 0.0f, 1.0f, filterConstant, "LOOKAT");
		  // Exponential smoothing: with a factor of 0.5, a previous value of 0.2 and a new value
		  // of 0.4 give 0.3.
		  lastFloatingAngleFiltered = lastFloatingAngleFiltered * filterConstant + angle*(1-filterConstant);
		  
		  
		  // Gap between the relative target and where the neck was on the last call.
		  float dist = Math.abs(angle - lastReturnedAngle);

		  comfortMeter.integrateComfort(dist, originalAngle);
		  // Running out of comfort re-aims at the full target, without the halfway stop.
		  if (comfortMeter.shouldCenter() && Inflator.getBoolean("Use Neck Comfort", true, "LOOKAT"))  {
				shouldCenter = true;
				shouldStopAtBorder = false;
		  }

		  // the neck follows the eyes once they have come to rest
		  if ((leftEye == null || leftEye.eyesStill()) && (rightEye == null || rightEye.eyesStill())
				  && eyesWereMoving && dist > stillNoiseDist && Inflator.getBoolean("Use Neck EyeStill", false, "LOOKAT")) {

			  shouldCenter = true;
			  shouldStopAtBorder = false; //these guys *are still* now, so we should just recenter on 'em when we're done and we're golden
			  eyesWereMoving = false;
		  }

		  // Updated after the check above, so that trigger fires on the first call in which the
		  // eyes are still after moving on the previous call.
		  if (leftEye != null && !leftEye.eyesStill() || rightEye != null && !rightEye.eyesStill())
				eyesWereMoving = true;
			  else eyesWereMoving = false;

		  // A pinned request from either eye counts.
		  unreachableMeter.integrateUnreachability((leftEye != null && leftEye.requestedAngleWillBeUnreachable() 
				  || rightEye != null && rightEye.requestedAngleWillBeUnreachable()), originalAngle);
		  // Eyes pinned at a limit re-aim only halfway, through the stop-at-border path.
		  if (unreachableMeter.shouldMakeReachable() && Inflator.getBoolean("Use Neck EyeUnreachable", true, "LOOKAT")) {
			  shouldCenter = true;
			  shouldStopAtBorder = true;
		  }
		  
		  // Bypass that follows the relative target through the limiter on every call, skipping
		  // latching and the meters.
		  if (Inflator.getBoolean("NECK DO IT", false, "LOOKAT"))
			  return scalarAngleFilter.filter(angle) + floatingZero;

		  
		  float ret;
		  
		  if (shouldCenter) {
			  
			  // Forwarded only if this centering did not itself come from the partner; notifyOther
			  // is then re-armed.
			  if (this.notifyOther && otherNeck != null)
				  otherNeck.moveSinceOtherIs(shouldStopAtBorder);
			  notifyOther = true;

			  if (shouldStopAtBorder) {
				  // Aims halfway: a neck at 0.2 and a target of 0.6 give 0.4, which is also
				  // written into the smoothed target so that it is what gets latched.
				  angle = this.lastReturnedAngle + (angle - lastReturnedAngle)/2f;
				  lastFloatingAngleFiltered = angle;
				  Log.println("TRYING TO STOP AT BORDER, going to angle:"+angle);
				  shouldCenter = false;
				  shouldStopAtBorder = false;
			  }
			  
			  // Latches the target; later calls keep driving toward it until the next centering.
			  lastTargetPreFiltered = lastFloatingAngleFiltered;

			  ret = scalarAngleFilter.filter(lastFloatingAngleFiltered);
				  
			  shouldCenter = false;
			  shouldStopAtBorder = false;
			  // Restores full comfort and sets eye stillness back to -1, so neither the comfort
			  // trigger nor the eye-still trigger fires again right away.
			  this.comfortMeter.setComfort(1f);
			  if (rightEye != null) 
				  rightEye.resetStillness();
			  
			  if (leftEye != null)
	          leftEye.resetStillness();
	    }
		  
		  else {

			  // If the neck sits between the latched target and the new one, the target has swung
			  // to the other side, for example latched 0.5, neck 0.3 and new 0.1. The latch is
			  // then replaced by the limiter's whereCanYouStop value instead of being chased.
			  if ( (lastTargetPreFiltered > lastReturnedAngle && lastReturnedAngle > angle) || (lastTargetPreFiltered < lastReturnedAngle && lastReturnedAngle < angle)) {
				  lastTargetPreFiltered = scalarAngleFilter.whereCanYouStop();
			  }
			  
			  ret = scalarAngleFilter.filter(lastTargetPreFiltered);
		  
		  }
			  

	      // Stored relative to the floating zero; worldAngle adds the zero back for the railed
	      // checks and the return value.
	      lastReturnedAngle = ret;
		  worldAngle = ret + floatingZero;


			 
		  return worldAngle;
	  }


	  
	  
  }
  

  /**
   * Torso joint that re-aims only when its comfort meter empties or the "Torso Center" control is
   * on; its comfort is driven by how far the neck's desired angle is from zero.
   */
  public static class TorsoLookat extends ZeroedLookat
  {
	  
	/**
	 * 3 degrees in radians, divided by SPEED_CONST in the constructor.
	 */
	protected float velocityLimit = (float)(3*Math.PI/180);
	protected float accelerationLimit = 0.0003926991f;
	float noiseDist = 0.07f;
	  protected DampedChangeLimiter scalarAngleFilter;

	  public TorsoLookat(String name, iTransform root, String transformName, Vec3 forward, float offset,
			  Key theKeyToRegisterUnder, Key absoluteLookAtTargetLocation, 
			  Key relativeLookAtTargetLocation, float SPEED_CONST, NeckLookat neck)
	  {
		  super(name, root, transformName, DOFManager.getDOFManager().getAxisForName(transformName), forward, DOFManager.getDOFManager().getLogicalDOF(transformName).getMin(),
				  DOFManager.getDOFManager().getLogicalDOF(transformName).getMax(), offset, theKeyToRegisterUnder, absoluteLookAtTargetLocation, true, relativeLookAtTargetLocation);
		  comfortMeter = new TorsoComfortMeter("Torso Rotate cmf");
		  this.neck = neck;
	      velocityLimit /= SPEED_CONST;
	      accelerationLimit /= SPEED_CONST;
	      
		  
		  scalarAngleFilter = new DampedChangeLimiter(velocityLimit, accelerationLimit, accelerationLimit);
	  }

      
	  DampedChangeLimiter weightFilter = new DampedChangeLimiter(0.05f, 0.005f);
	  
	  NeckLookat neck;
	  
	@Override
	protected float filterWeight(float w) {
		return weightFilter.filter(w);
	}
	  
	  /**
	   * Works like the neck's meter but with a 0.3 dead band and a tunable drain; at 0.036 per
	   * call, full comfort empties in 28 calls.
	   */
	  protected class TorsoComfortMeter extends NamedObject {

		  float noiseDist = 0.3f;
		  float comfort = 1.0f;
		  
		  float discomfortAmount = 0.036f;
		  float comfortAmount = 0.05f;
		  

		public TorsoComfortMeter(String name) {
			super(name);
		}

		public void integrateComfort(float neckAngle, float originalTorsoAngle) {


			// Tunable on every call from the "Torso Discom" control, in the range 0 to 0.5.
			discomfortAmount = Inflator.getFloat("Torso Discom", 0.0f, 0.5f, discomfortAmount, "LOOKAT");
			
			// neckAngle is the neck's desired angle including its floating zero, so the torso
			// grows uncomfortable while the neck is asked to turn far.
			if (Math.abs(neckAngle) > noiseDist && !TorsoLookat.this.torsoRailedRelativeTo(originalTorsoAngle)) {
				comfort -= discomfortAmount;
				if (comfort < 0.0f)
					comfort = 0.0f;
			} else {
				comfort += comfortAmount;
				if (comfort > 1.0f)
					comfort = 1.0f;
			}
			
			// When shown, comfort and noiseDist are replaced by whatever monitorFloat returns.
			if (Inflator.getBoolean("Show Torso Comfort", false, "LOOKAT")) {
			    comfort = Inflator.monitorFloat("Torso Comfort", -1.0f, 1.0f, comfort);
			    noiseDist = Inflator.monitorFloat("Torso Noise Dist", 0.0f, 0.3f, noiseDist);
                Inflator.monitorFloat("Neck Angle for Torso", -1.0f, 1.0f, neckAngle);
			}
		}

		public boolean shouldCenter() {
			if (comfort <= 0.0f) {
				return true;
			}	

			return false;
		}	
		
		public void setComfort(float c) {
			comfort = c;
		}
		  
	  }
	  
	  
	  public boolean torsoRailed() {
	      if (this.worldAngle > maxAngle - 0.01f || this.worldAngle < minAngle + 0.01f)
		      return true;
	      return false;
	  }
	  
	  /**
	   * Same rule as the neck's: the torso is pinned at a limit and the target lies on or past it.
	   */
	  public boolean torsoRailedRelativeTo(float torsoRelativeAngle) {
		  if ((this.worldAngle > maxAngle - 0.01f) && torsoRelativeAngle > this.worldAngle - 0.01f
				  || (this.worldAngle < minAngle + 0.01f) && torsoRelativeAngle < this.worldAngle + 0.01f)
			  return true;
		  return false;
	  }

	  protected TorsoComfortMeter comfortMeter;
	  /**
	   * Stays true across calls until the output comes within noiseDist of the target.
	   */
	  boolean shouldCenter = false;
	  
	  /**
	   * Starts at 0, so before the first centering the torso drives toward its relative zero.
	   */
	  float lastTargetPreFiltered;
	  
	  float worldAngle;
	  
	  protected float filterScalarAngle(float angle)
	  {
	      
		  float floatingZero = (float) getCurrentZeroAngle();
		  // Receives the neck's value from the neck's previous call, plus this call's request
		  // before the zero is removed; this matches how worldAngle is used in
		  // torsoRailedRelativeTo.
		  comfortMeter.integrateComfort(neck.getDesiredNeckAngle(), angle);
		  
		  angle -= floatingZero;
		  
		  
		  if (comfortMeter.shouldCenter() || Inflator.getBoolean("Torso Center", false, "LOOKAT")) 
	          shouldCenter = true;

		  float ret;
		  
		  if (shouldCenter) {
	          
	    	  lastTargetPreFiltered = angle;
	    	  ret = scalarAngleFilter.filter(angle);
	          
	          // Uses the outer noiseDist of 0.07, not the meter's 0.3. A target of 0.5 and an
	          // output of 0.45 end the centering, while the latch stays at 0.5, so motion
	          // continues.
	          if (Math.abs(ret - angle) < noiseDist)
		          shouldCenter = false;
	          
	          // Refilled on every centering call, so the meter cannot retrigger while centering is
	          // under way.
	          comfortMeter.setComfort(1f);
	          
		  }
		  else 
			  ret = scalarAngleFilter.filter(lastTargetPreFiltered);
	          

		  
	        worldAngle = ret + floatingZero;
	        return worldAngle;
	  }
	  
	  

	  
  }

    
  /**
   * WorkingMemory keys for the per-joint blend weights; in this class the eye keys are set only by
   * setAllWeightsToFull.
   */
  public static final Key LOOKAT_NECK_LR_WEIGHT = new Key("lookat neck lr weight");
  public static final Key LOOKAT_NECK_UD_WEIGHT = new Key("lookat neck ud weight");
  public static final Key NECK_RELATIVENESS_KEY = new Key("neck relativeness key");

  public static final Key LOOKAT_TORSO_LR_WEIGHT = new Key("lookat torso lr weight");
  public static final Key TORSO_RELATIVENESS_KEY = new Key("torso relativeness key");

  public static final Key LOOKAT_LEFT_EYE_LR_WEIGHT = new Key("lookat left eye lr weight");
  public static final Key LOOKAT_LEFT_EYE_UD_WEIGHT = new Key("lookat left eye ud weight");
  public static final Key LOOKAT_RIGHT_EYE_LR_WEIGHT = new Key("lookat right eye lr weight");
  public static final Key LOOKAT_RIGHT_EYE_UD_WEIGHT = new Key("lookat right eye ud weight");

  /**
   * Scales how far the lids follow in adjustLids; it is read with a default of 1.
   */
  public static final Key LOOKAT_EYE_ADJUST_LID_WEIGHT = new Key("lookat eye adjust lid weight");

  /** 45 degrees in radians, a common limit of a look-at DOF. */
  public static final float RAD_45 = (float)(Math.PI / 4);

	
  /**
   * These hold the left eye left-right, left eye up-down, right eye left-right and right eye
   * up-down controllers, matching the names given at construction.
   */
  public EyeLookat leLR;
  public EyeLookat leUD;
  public EyeLookat reLR;
  public EyeLookat reUD;

  /**
   * Only the left-right eyes are linked to each other for verge, so only they are affected.
   */
  public void setEyeVerge(float amt) {
	  leLR.setVerge(amt);
	  reLR.setVerge(amt);
  }
  
  protected NeckLookat nLR;
  protected NeckLookat nUD;
  
  protected TorsoLookat tLR;

  /**
   * Builds the joints bottom-up: eyes first, because the necks take them, and the torso last,
   * because it takes the left-right neck. It then links the partners and seeds WorkingMemory with
   * a target, zero relativeness, and neck and torso weights.
   */
  public RobotLookAt2(Key weight, iTransform root, Key absoluteLookAtTargetLocation, Key blinkKey, Key blinkMs, float SPEED_CONST)
  {
    super("Leo Lookat 2", weight);




    // Up-down eyes get lids, and each eye gets its own Blinker on the shared keys.
    leUD = new EyeLookat("left eye up down", root, "lEye1Bn", 
		    new Vec3(0f, 0f, 1f),
		    0f,
		    LOOKAT_LEFT_EYE_UD_WEIGHT,
		    absoluteLookAtTargetLocation,
			null,
			SPEED_CONST,
			"lEyelidUpperBn", "lEyelidLowerBn",
		    new Blinker(blinkKey, blinkMs));

    // Left-right eyes pass null lid names, so their adjustLids does nothing.
    leLR = new EyeLookat("left eye left right", root, "lEye2Bn", 
    		new Vec3(0f,0f,1f), //only rotates around the dof we said it does, added offset should handle the rest 
    		0f,
    		LOOKAT_LEFT_EYE_LR_WEIGHT,
    		absoluteLookAtTargetLocation,
    		null,
    		SPEED_CONST,
		    null, null,
			new Blinker(blinkKey, blinkMs));

    reUD = new EyeLookat("right eye up down", root, "rEye1Bn", 
		    new Vec3(0f, 0f, 1f),
		    0f,
		    LOOKAT_RIGHT_EYE_UD_WEIGHT, 
		    absoluteLookAtTargetLocation,
			null,
			SPEED_CONST,
			"rEyelidUpperBn", "rEyelidLowerBn",
		    new Blinker(blinkKey, blinkMs));
								       


    reLR = new EyeLookat("right eye left right", root, "rEye2Bn", 
    		new Vec3(0f,0f,1f), //only rotates around the dof we said it does, added offset should handle the rest 
    		0f,
    		LOOKAT_RIGHT_EYE_LR_WEIGHT, 
    		absoluteLookAtTargetLocation,
    		null,
    		SPEED_CONST,
		    null, null,
			new Blinker(blinkKey, blinkMs));

    //make the eyes notify each other about the last move so they may keep verge constant
    reLR.otherEye = leLR;
    leLR.otherEye = reLR;


    // Each neck is paired with the eyes on its own axis for the stillness and limit checks.
    nLR = new NeckLookat("neck left right", root, "neckRXBn",
    		new Vec3(0f, 0f, 1f), 
		    0f,
		    LOOKAT_NECK_LR_WEIGHT, 
		    absoluteLookAtTargetLocation,
		    NECK_RELATIVENESS_KEY,
		    SPEED_CONST,
		    leLR, reLR);
    
    nUD = new NeckLookat("neck up down", root, "neckRYBn", 
		    new Vec3(0f,0f,1f), 
		    -7.6f, //really angled off center
		    LOOKAT_NECK_UD_WEIGHT, 
		    absoluteLookAtTargetLocation,
		    NECK_RELATIVENESS_KEY,
		    SPEED_CONST,
		    leUD, reUD);



    tLR = new TorsoLookat("torso rotate", root, "bodyRXBn", 
    		new Vec3(0f, 0f, 1f),
		    0f,
		    LOOKAT_TORSO_LR_WEIGHT, 
		    absoluteLookAtTargetLocation,
		    TORSO_RELATIVENESS_KEY,
		    SPEED_CONST,
		    nLR);


    // Cross-linked so that a centering on one neck axis is passed to the other.
    this.nLR.setOtherNeck(nUD);
    this.nUD.setOtherNeck(nLR);
    
    Inflator.makeFloatMonitor("Offset", -10f, 10f, nUD, "offset");

    WorkingMemory.propagate(absoluteLookAtTargetLocation, new Vec3(10f,30f,50f));
    WorkingMemory.set(NECK_RELATIVENESS_KEY, new Float(0.0f));
    WorkingMemory.set(TORSO_RELATIVENESS_KEY, new Float(0.0f));

    // Starting weights: 1 for both necks and 0.4 for the torso.
    WorkingMemory.propagate(LOOKAT_NECK_LR_WEIGHT, 1.0f);
    WorkingMemory.propagate(LOOKAT_NECK_UD_WEIGHT, 1.0f);
    WorkingMemory.propagate(LOOKAT_TORSO_LR_WEIGHT, 0.4f);

  }

  public void setAllWeightsToFull() {
    WorkingMemory.set(LOOKAT_LEFT_EYE_UD_WEIGHT, new Float(1));
    WorkingMemory.set(LOOKAT_LEFT_EYE_LR_WEIGHT, new Float(1));
    WorkingMemory.set(LOOKAT_RIGHT_EYE_UD_WEIGHT, new Float(1));
    WorkingMemory.set(LOOKAT_RIGHT_EYE_LR_WEIGHT, new Float(1));
    WorkingMemory.set(LOOKAT_NECK_LR_WEIGHT, new Float(1));
    WorkingMemory.set(LOOKAT_NECK_UD_WEIGHT, new Float(1));
    WorkingMemory.set(LOOKAT_TORSO_LR_WEIGHT, new Float(1));
  }

  /**
   * Updates the torso, the two necks and the four eyes in that order, each behind an Inflator
   * switch that defaults to on. Because of this order, the torso reads neck values and the necks
   * read eye stillness from the previous call.
   */
  public void doIt(float weight) {
  	
    
    if (Inflator.getBoolean("Torso Left Right", true, "LOOKAT"))
        tLR.update();
    
    if (Inflator.getBoolean("Neck Left Right", true, "LOOKAT"))
    	nLR.update();
    if (Inflator.getBoolean("Neck Up Down", true, "LOOKAT"))
    	nUD.update();

    if (Inflator.getBoolean("Left Eye Up Down", true, "LOOKAT"))
        leUD.update();
    if (Inflator.getBoolean("Left Eye Left Right", true, "LOOKAT"))
        leLR.update();
    if (Inflator.getBoolean("Right Eye Up Down", true, "LOOKAT"))
        reUD.update();
    if (Inflator.getBoolean("Right Eye Left Right", true, "LOOKAT"))
        reLR.update();



  }

  /**
   * Adds a floating zero to LookAtMotorAction: an angle that tracks how the joint's frame has
   * turned relative to a remembered world point, which subclasses subtract before filtering and
   * add back afterward. It can also read its pose from, and write unfiltered rotations to, a
   * second hierarchy matched by transform name.
   */
  protected static class ZeroedLookat extends LookAtMotorAction {

	  /**
	   * Set only by the two setters below; while they are null, reads fall back to the base class
	   * and unfiltered rotations are not written.
	   */
	  private iTransform unfilteredHierarchyToWriteTo;
	  private iTransform unfilteredMyDOFToWriteTo;
	  private iTransform unfilteredHierarchyToReadFrom;
	  private iTransform unfilteredMyDOFToReadFrom;
	  
	  /**
	   * iff called, then unfiltered angles will be written to this hierarchy
	   * @param hierarchyRoot
	   */
	  public void setWriteUnfilteredToThisHierarchy(iTransform hierarchyRoot) {
		  // traverse the hierarchy to find the DOF
		  unfilteredHierarchyToWriteTo= hierarchyRoot;
		  // Finds the transform with the same name as this DOF in the other hierarchy.
		  unfilteredMyDOFToWriteTo = transformForName(unfilteredHierarchyToWriteTo, theDof.getName());
		  
		  super.trackUnfiltered(true);
	  }
	  
	  public void setReadUnfilteredFromThisHierarchy(iTransform hierarchyRoot) {
		  // traverse the hierarchy to find the DOF
		  unfilteredHierarchyToReadFrom= hierarchyRoot;
		  unfilteredMyDOFToReadFrom = transformForName(unfilteredHierarchyToReadFrom, theDof.getName());
	  }

	  public ZeroedLookat(String name, iTransform root, String transform, Vec3 theAxis, Vec3 forward, float min, float max, float offset,
			  Key theKeyToRegisterUnder, Key absoluteLookAtTargetLocation, boolean restrictToAxis, Key relativeLookAtTargetLocation) {
		  super(name, root, transform, theAxis, forward, min, max, offset,theKeyToRegisterUnder, absoluteLookAtTargetLocation, restrictToAxis, relativeLookAtTargetLocation);
	  }
	  
	 /**
	  * A point 200 units along forward, in world space; built lazily on the first
	  * getCurrentZeroAngle call.
	  */
	 private Vec3 worldZero = null;
	 private Vec3 localZero = new Vec3();
	 /**
	  * Scratch values reused on every call; lastZero is the previous result, returned when the
	  * point coincides with the pivot.
	  */
	 private Quaternion currentRotForZero = new Quaternion();
	 private Quaternion newRotZero = new Quaternion();
	 private double lastZero = 0;
	 private Vec3 tZero = new Vec3();
	 private Vec3 tZero2 = new Vec3();
	  
	  /**
	   * Returns the signed angle from forwardV to a world point in this joint's frame. The point
	   * is taken to local space and turned by the current rotation combined with originalInverse,
	   * and its axis component is removed if restrictToAxis is set. The from-to rotation's angle
	   * then takes its sign from whether that rotation's axis lies nearer theAxis or its opposite.
	   */
	  private double angleForWorldVec(Vec3 worldVec) {
	         
	 		theDof.getCurrentRotation(currentRotForZero);
			// verify that this is the local rotation
			currentRotForZero.concatLeft(originalInverse);
			theDof.transformPtWorldToLocal(worldVec, localZero);
			
			// A point at the pivot has no direction, so the previous zero is kept.
			if (localZero.mag() < 0.00000001f) {
				 Log.println("cannot look at my pivot, fix worldZero");
				 return lastZero;
			}
			
			currentRotForZero.rotateVec(localZero);
			if (restrictToAxis) {
				 // this may need to be normalized before being used
				 localZero.projectOut(theAxis);
			}
			// compute the rotation that is required take the forward to the targetVec
				newRotZero.fromFromTo(forwardV, localZero);

			// take the angle of that rotation, signed by whether its axis points along theAxis
			double ret = lastZero;
			ret = newRotZero.toAxisAngle(tZero);

			
			
			// Measures the distance from tZero and from -tZero to theAxis; if theAxis is nearer
			// the negated one, the angle is negated. For example, an axis of (0,0,-1) against a
			// theAxis of (0,0,1) turns 0.3 into -0.3.
			Vec3.sub(tZero, theAxis, tZero2);
			double tzDist1 = tZero2.mag();
			tZero.scale(-1);
			Vec3.sub(tZero, theAxis, tZero2);
			double tzDist2 = tZero2.mag();
			
			if (tzDist1 > tzDist2)
				ret = -ret;
			else tZero.scale(-1);

		return ret;
	  }
	  
	  /**
	   * Carried between calls so that successive zeros chain together.
	   */
	  private double floatingZeroOffset = 0.0;
	  
	/**
	 * Returns the previous result plus how much the angle toward the previous call's forward point
	 * has changed since then. Example: last result 0.10, with an angle of 0.02 to the point when
	 * it was stored, gives an offset of 0.08; if the frame then turns so that the angle is 0.05,
	 * the result is 0.13.
	 */
	protected double getCurrentZeroAngle() {
	    
		// Compute the world pos of the center
	     if (worldZero == null) {
	         // Built only once, from the current forward and pose.
	         worldZero = new Vec3(forwardV);   
	         
	         worldZero.scale(200f);

		     theDof.transformPtLocalToWorld(worldZero, worldZero);
	     }
	     
	     double dist = this.angleForWorldVec(worldZero);
	     dist += floatingZeroOffset;
	     
 	     // Refreshes the point to where forward points now; its angle becomes the reference for
 	     // the next call.
 	     worldZero.setValue(forwardV);    
         worldZero.scale(200f);

	     theDof.transformPtLocalToWorld(worldZero, worldZero);

	     double newDist = this.angleForWorldVec(worldZero);
           
         floatingZeroOffset = dist - newDist;

         
         lastZero = dist;
         
	    return dist;
	}
	  
	protected void getMyCurrentRotation(Quaternion inplace)
	{
	  // Reads from the matching transform in the other hierarchy once
	  // setReadUnfilteredFromThisHierarchy has been called.
	  if(unfilteredHierarchyToReadFrom != null)
		unfilteredMyDOFToReadFrom.getCurrentRotation(inplace);
	  else super.getMyCurrentRotation(inplace);
	}
	  
	  protected void transformPointWorldToLocal(Vec3 world, Vec3 local)
	  {
		  if(unfilteredHierarchyToReadFrom != null)
			unfilteredMyDOFToReadFrom.transformPtWorldToLocal(world,local);
	    else super.transformPointWorldToLocal(world,local);
	  }
	  
	  protected void observeUnfilteredTargetRotation(Quaternion unfilteredRotatation){
		  // First copies positions from root into the other hierarchy with HierarchyUtils at
		  // weight 1, then overrides this joint with the unfiltered rotation.
		  if(unfilteredHierarchyToWriteTo != null) {
			  
			HierarchyUtils.setHierarchyPositions(unfilteredHierarchyToWriteTo, root, 1f);
			
			unfilteredMyDOFToWriteTo.setRotation(unfilteredRotatation);
		}
	  }
	  
  }
}
