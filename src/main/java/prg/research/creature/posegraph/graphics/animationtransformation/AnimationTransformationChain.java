/*
 * Holds an ordered list of transformation steps and applies them in the order they were added,
 * passing each step's result into the next.
 */
package prg.research.creature.posegraph.graphics.animationtransformation;

import java.util.Vector;

import prg.innards.graphics.animation.Animation;

public class AnimationTransformationChain {

	/////////////////////////////////////////////////////////////////////
	//   S E T U P
	/////////////////////////////////////////////////////////////////////
	
	Vector theChain;

	public AnimationTransformationChain() {
		theChain=new Vector();
	}

	public void add(AnimationTransformation at) {
		theChain.add(at);
	}

	/////////////////////////////////////////////////////////////////////
	//   R U N   T I M E
	/////////////////////////////////////////////////////////////////////
	
	public Animation transform(Animation animation) {
		Animation curAnimation = animation;
		Animation ret=curAnimation;
	
		for(int i=0;i<theChain.size();i++) {
			AnimationTransformation at = (AnimationTransformation)theChain.get(i);
			// Each step sees the previous step's output; if the chain is empty, the input
			// animation is returned unchanged.
			ret=at.transformAnimation(ret);
		}
	return ret;
	}


	/**
	 * Removes every step, so later transform calls return their input as is.
	 */
	public void reset() {
		theChain.clear();
	}
	
}
