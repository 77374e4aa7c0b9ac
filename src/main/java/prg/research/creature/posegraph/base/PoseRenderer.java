package prg.research.creature.posegraph.base;

/**
 * Shows a pose on a body.
 */
public interface PoseRenderer {

	void renderPose(iMotion pose);
}
