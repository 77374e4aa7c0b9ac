package prg.research.lookat;

import prg.innards.Key;
import prg.research.memory.WorkingMemory;

/**This causes animGraph regular, randomly-timed blinks.
 * It uses a modified exponential function to give the appearance of some
 * degree of intelligence to the blinks
(i.e. once it doesn't blink, it's more likely to in the next frame
 and less likely to in the next second or two.

 This does now put a 600 ms lower bound on time between blinks, and
  a 3 second upper time bound

 TODO:  hook up to lookat, so that if we didn't blink, and we are lookatDead, we re-blink.
*/
public class Blinker {

	protected Key  BLINK_KEY;
	protected Key  BLINK_MS;
	long lastBlinkedTime;

	/**blinkKey is the key that is targetted for this operation, it must
	 * inform the animGraph that if an animation is playing, only transform it
	 * if it has a context named BLINK_MS.  And It must do this:
	 * 	WorkingMemory.parentContext(BLINK_MS).set(BLINK_KEY,"blink"); 
	 * 
	 * BLINK_MS is the context that must be set for the event to occur.  if
	 * it is null, it is ignored.
	 */
	public Blinker(Key blinkKey, Key blinkMS) {
		BLINK_KEY=blinkKey;
		BLINK_MS =blinkMS;
	}

	//this function will eventually call a method that starts
	//animGraph blink animation, working in memory the BlinkKey Key should be
	//set to BlinkMS Key, with value blinkKey, and somewhere in there
	//this function should be continuously called by executive every sense-think-act cycle
	//or whatever, and will do the random blinking.
	public void blink() {
		long curTime=System.currentTimeMillis();
		float prob;
		// lastBlinkedTime starts at 0, so the first call always sees a gap far over 3000 ms and
		// blinks.
		if (curTime-lastBlinkedTime>3000) {
			prob=1.0f;
		} else if (curTime-lastBlinkedTime<600) {
			prob=0;
		} else {
			// Between 600 and 3000 ms the chance of a blink on each call is (elapsed/3000)^5. For
			// example, 1500 ms gives 0.5^5, about 0.03, and 2700 ms gives 0.9^5, about 0.59.
			prob=(float)Math.pow((curTime-lastBlinkedTime)/3000.0f, 5);
		}

		if (Math.random()<prob) {
			if(BLINK_MS!=null){
				WorkingMemory.parentContext(BLINK_MS).set(BLINK_KEY,"blink");
			}else{
				WorkingMemory.set(BLINK_KEY,"blink");
			}
			// Only an actual blink resets the timer, so the chance keeps rising on every call
			// until one happens.
			lastBlinkedTime=curTime;
		}
	}


	
	
	///////////////////////////////////////////////////////////////////////////////////
	// Alternate Method of blinking, which blinks every 5 to 12 seconds
	///////////////////////////////////////////////////////////////////////////////////
	
	int ticksUntilBlink=300;	//first blink after 300 ticks
	int ticksPerSec=40;		//40 ticks per second
	
	public void blinkRandom() {
		
		if(ticksUntilBlink<=0){
			
			double randomValue = Math.random();
			
			if (BLINK_MS!=null) {
				WorkingMemory.parentContext(BLINK_MS).set(BLINK_KEY,"blink");
			} else {
				WorkingMemory.set(BLINK_KEY,"blink");
			}
			// The next gap is 200 to 479 ticks, which is 5 s to just under 12 s at 40 ticks per
			// second. randomValue is below 1, so the cast never reaches 280.
			ticksUntilBlink= 5*ticksPerSec + (int)(randomValue * 7 * ticksPerSec);
		}
		// This also runs on the tick that just blinked, so the new count starts one lower.
		ticksUntilBlink--;
	}	
	
}
