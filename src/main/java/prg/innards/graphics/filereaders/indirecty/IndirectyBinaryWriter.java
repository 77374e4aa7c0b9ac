/*
 * Serializes an Animation tree into the stream layout that IndirectyBinaryParser reads. writeFile
 * opens the file, and an inner traversal first writes the time stamp and node count, then calls
 * writeNode for each node it visits. The output stream and the root reference are fields shared by
 * these steps, so writeFile must set them before the traversal starts. Each node's rotation
 * samples, and its translation samples when a translation track exists, are collapsed into runs of
 * identical consecutive values.
 */
package prg.innards.graphics.filereaders.indirecty;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import prg.innards.NamedObject;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.animation.AnimationData;
import prg.innards.graphics.animation.QuaternionInterpolator;
import prg.innards.graphics.animation.QuaternionSampledData;
import prg.innards.graphics.animation.Vec3Interpolator;
import prg.innards.graphics.animation.Vec3SampledData;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.CountProgeny;

/**
 *	Writes an Animation hierarchy in the binary format read by IndirectyBinaryParser,
 *	run-length encoding the rotation and translation samples of each node.
 */
public class IndirectyBinaryWriter {
	
	/**
	 * Node type flags written at the head of each node record; the parser compares against these
	 * same constants.
	 */
	public static final int CHILD_OF = 1;
	public static final int CHILD_OF_WITH_TRANSLATION = 2;
	public static final int ROOT_NODE = 3;
	
	private DataOutputStream out = null;
	/**
	 * Compared by identity in writeNode to pick the ROOT_NODE flag, whose record carries no parent
	 * name.
	 */
	private Animation rootAnimation;
	

	public void writeFile(String outFileName, Animation rootAnimation, long timeStamp) {
		this.rootAnimation = rootAnimation;
		try {
			out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream(outFileName) ) );
		} catch (IOException ex) {
			ex.printStackTrace(); // TODO handle this better
			System.exit(0);
		}

		BinaryWriterTraversalAction bwtAction = new BinaryWriterTraversalAction();
		bwtAction.applyAction(rootAnimation, timeStamp);

		try {
			out.close();
		} catch (IOException ex) {
			ex.printStackTrace(); // TODO handle this better
			System.exit(0);
		}
			
	}

	/**
	 * IndirectyBinaryParser loops exactly this many times reading node records, so the value must
	 * match the number of nodes the traversal passes to writeNode.
	 */
	public void writeNodeCount(Animation animNode) {
		writeInt( CountProgeny.apply(animNode) );
	}

	private void writeNode(Animation animNode) {
		AnimationData animData = animNode.getAnimationData();
		QuaternionInterpolator rotTrack = animData.getRotationTrack();
		Vec3Interpolator transTrack = animData.getTranslationTrack();

		boolean isRootNode = animNode==rootAnimation; 
		boolean hasTranslationData = transTrack != null;
			
		QuaternionSampledData rotData = rotTrack.getQuaternionSampledData();
		Vec3SampledData transData = null;
		if(hasTranslationData) {
			transData = transTrack.getVec3SampledData();
		}
		
		String name = animNode.getName();
			
		if( isRootNode ) {
			writeInt(ROOT_NODE);
			writeString(name);
		} else {
			if(hasTranslationData) {
				writeInt(CHILD_OF_WITH_TRANSLATION);
			} else {
				writeInt(CHILD_OF);
			}
			writeString(name);
			writeString(animNode.getParent().getName());
		}
		
		// The rotation track's sample count is also used as the length of the translation track.
		int sampleCount = rotData.getNumSamples(); 
		writeInt( sampleCount );
		float timeStep = 0f;
		// The step is taken from the first two keys only, each cast to float before subtracting;
		// with zero or one sample it stays 0.
		if(sampleCount > 1) {
			timeStep = (float) rotData.getKey(1) - (float) rotData.getKey(0);
		}
		writeFloat(timeStep);
		
		Vec3 currentVec = new Vec3();
		Vec3 newVec = new Vec3();
		Quaternion currentQuat = new Quaternion();
		Quaternion newQuat = new Quaternion();
		
		int instanceCount = 0;
		int sampleIndex = 0;
		while(sampleIndex < sampleCount) {
			// Seeding currentQuat with sample 0 and a count of 0 makes the first comparison match
			// and raise the count to 1. Samples q1,q1,q2 thus write run (2,q1) when q2 arrives and
			// (1,q2) after the loop.
			if(sampleIndex == 0) {
				rotData.getValue(sampleIndex, currentQuat);
				instanceCount = 0;
			}
			rotData.getValue(sampleIndex, newQuat);
			if( !currentQuat.equals(newQuat) ) {
				writeInt( instanceCount );
				// Components are written in index order 0 to 3, which the parser passes to the
				// Quaternion constructor as w, x, y, z.
				for(int i=0; i<4; i++) {
					writeFloat( currentQuat.get(i) );
				}
				currentQuat.setValue(newQuat);
				instanceCount = 1;
			} else {
				instanceCount++;
			}
			sampleIndex++;
		}
		writeInt( instanceCount );
		for(int i=0; i<4; i++) {
			writeFloat( currentQuat.get(i) );
		}
		
		// This matches the CHILD_OF flag chosen above for non-root nodes, for which the parser
		// reads no translation runs.
		if(!hasTranslationData) {
			return;
		}
		
		instanceCount = 0;
		sampleIndex = 0;
		while(sampleIndex < sampleCount) {
			if(sampleIndex == 0) {
				transData.getValue(sampleIndex, currentVec);
				instanceCount = 0;
			}
			transData.getValue(sampleIndex, newVec);
			if( !currentVec.equals(newVec) ) {
				writeInt( instanceCount );
				for(int i=0; i<3; i++) {
					writeFloat( currentVec.get(i) );
				}
				currentVec.setValue(newVec);
				instanceCount = 1;
			} else {
				instanceCount++;
			}
			sampleIndex++;
		}
		writeInt( instanceCount );
		for(int i=0; i<3; i++) {
			writeFloat( currentVec.get(i) );
		}
	}

	/**
	 * The write helpers print any IOException and exit the process with status 0.
	 */
	private void writeInt(int value) {
		try {
			out.writeInt( value );
		} catch (IOException ex) {
			ex.printStackTrace(); // TODO handle this better
			System.exit(0);
		}
	}
	
	private void writeLong(long value) {
		try {
			out.writeLong( value );
		} catch (IOException ex) {
			ex.printStackTrace(); // TODO handle this better
			System.exit(0);
		}
	}

	private void writeFloat(float value) {
		try {
			out.writeFloat(value);
		} catch(IOException ex) {
			ex.printStackTrace();
			System.exit(0);
		}
	}

	private void writeString(String string) {
		try {
			out.writeUTF(string);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			System.exit(0);
		}
	}


	// traversal that writes the header and then each animation node to the output stream
	private class BinaryWriterTraversalAction extends BaseTraversalAction {
		public BinaryWriterTraversalAction() {
			super();
		}
		/**
		 * Writes the time stamp and node count before the base traversal visits any node, matching
		 * the order in which the parser reads them.
		 */
		public Object applyAction(NamedObject root, long timeStamp) {
			writeLong(timeStamp);
			writeNodeCount((Animation) root);
			return super.applyAction(root);
		}

		public boolean actionImplementation(iNamedObject no) {
			return true;
		}
		
		/**
		 * Each invocation appends one complete node record for the given node.
		 */
		protected void pushAction( NamedObject node ) {
			writeNode( (Animation)node );
		}
	}
	
}
