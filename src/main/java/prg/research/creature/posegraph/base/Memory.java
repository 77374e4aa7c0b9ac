package prg.research.creature.posegraph.base;

import prg.innards.appcore.iUpdateable;

/**
 * A record of the descriptions (nodes) a motor system visited, most recent first.
 */
public interface Memory extends iUpdateable {

	int getNumDescription();

	Description getDescription(int i);

	float getDescriptionTime(int i);

	Description getDescriptionAtTime(float time);

	void setMotorSystem(MotorSystem system);

	/** @return a memory holding the descriptions visited between start and end. */
	Memory duplicate(float start, float end);
}
