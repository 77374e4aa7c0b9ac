/*
 * Callbacks that IndirectyBinaryParser invokes in stream order as it decodes node headers, sample
 * counts, time indices, and rotation and translation values.
 */
package prg.innards.graphics.filereaders.indirecty;

import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;

public interface IndirectyDispatcher {

	public void handleNodeCount(int nodeCount);
	
	public void handleRootNode(String name);
	
	public void handleNodeAndParent(String name, String parentName);
	
	public void handleSampleCount(int sampleCount);
	
	public void handleTimeIndex(double time);
	
	public void handleRotationData( Quaternion data );
	
	public void handleTranslationData( Vec3 data );

	public void handleNodeAndParentWithTranslation(String name, String parentName);
	
	/**
	 * Returns a fresh dispatcher; IndirectyLoader uses it to reset state after each load.
	 */
	public IndirectyDispatcher construct();

}
