/*
 * A single step that receives an animation and returns one, possibly the same object modified.
 */
package prg.research.creature.posegraph.graphics.animationtransformation;

import prg.innards.graphics.animation.Animation;

public interface AnimationTransformation {

	public Animation transformAnimation(Animation currentAnimationThatWeCanModifyAndReturn);
	
}
