/*
 * Reads a binary animation stream from a file and replays it as a sequence of IndirectyDispatcher
 * callbacks. The stream holds a long time stamp, an int node count, then one record per node. Each
 * record has an int type flag, a UTF name, a parent name unless the flag is ROOT_NODE, an int
 * sample count, a float time step, run-length rotation runs and, for ROOT_NODE and
 * CHILD_OF_WITH_TRANSLATION nodes, run-length translation runs. parse consumes the stream once and
 * closes it, so a parser instance is single use.
 */
package prg.innards.graphics.filereaders.indirecty;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import prg.innards.graphics.filereaders.indirecty.dispatchers.AnimationDataDispatcher;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.Parser;

public class IndirectyBinaryParser implements Parser {

	
	protected IndirectyDispatcher dispatcher;
	protected DataInputStream in;
	/**
	 * Lets readTimeStamp be called before parse without consuming the stream's first eight bytes a
	 * second time.
	 */
	protected boolean haveReadTimeStamp;
	protected long timeStamp;
	
	public IndirectyBinaryParser(String dataFileName, IndirectyDispatcher dispatcher) {
		super();
		this.dispatcher = dispatcher;
		this.haveReadTimeStamp = false;
		try {
			in = new DataInputStream( new BufferedInputStream( new FileInputStream(dataFileName) ) );
		} catch (FileNotFoundException e) {
			e.printStackTrace(); // TODO handle this better
			System.exit(0);
		}
		
	}

	public void parse() throws ParseException {
		// The static AnimationDataDispatcher.doConj flag is held false for the whole parse, and
		// the finally block sets it back to true even when a ParseException escapes.
		AnimationDataDispatcher.doConj = false;
		try {
			readTimeStamp();
			
			int nodeCount = readInt();
			dispatcher.handleNodeCount(nodeCount);
			for(int nodeIndex=0; nodeIndex<nodeCount; nodeIndex++) {
				parseNode();
			}
		} finally {
			AnimationDataDispatcher.doConj = true;
			try {
				in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public long readTimeStamp() {
		if(!haveReadTimeStamp) {
			timeStamp = readLong(); 
			haveReadTimeStamp = true;
		}
		return timeStamp;
	}

	
	private void parseNode() throws ParseException {
		boolean isRootNode = false;
		int nodeTypeFlag = readInt();
		String name = readString();
		
		if(nodeTypeFlag==IndirectyBinaryWriter.ROOT_NODE) {
			isRootNode = true;
			dispatcher.handleRootNode(name);
		}
		else {
			String parentName = readString();
			if(nodeTypeFlag==IndirectyBinaryWriter.CHILD_OF) {
				dispatcher.handleNodeAndParent(name, parentName);
			}
			else if(nodeTypeFlag==IndirectyBinaryWriter.CHILD_OF_WITH_TRANSLATION) {
				dispatcher.handleNodeAndParentWithTranslation(name, parentName);
				isRootNode = true;
			}
			else {
				throw new ParseException("Invalid node type flag: "+nodeTypeFlag);
			}
		}

		// samples are run-length encoded: a repeat count followed by the value,
		// with time advancing by a fixed step per sample
		
		int sampleCount = readInt();
		dispatcher.handleSampleCount(sampleCount);
		float timeStep = readFloat();
		float timeStamp = 0f;
		
		int rep;
		float w, x, y, z;
		
		int i=0;
		// Each run supplies rep samples, so i advances by rep, and times are rebuilt from zero as
		// multiples of timeStep; for example, step 0.5 with runs (2,q1),(1,q2) gives q1 at 0 and
		// 0.5 and q2 at 1.0.
		while(i<sampleCount) {
			rep = readInt();
			w = readFloat();
			x = readFloat();
			y = readFloat();
			z = readFloat();
			for(int r=0; r<rep; r++) {
				dispatcher.handleTimeIndex(timeStamp);
				dispatcher.handleRotationData( new Quaternion(w,x,y,z) );
				timeStamp += timeStep;
			}
			i += rep;
		}
			
		// Translation runs use the same run-length layout with three floats, and isRootNode is
		// also set for CHILD_OF_WITH_TRANSLATION nodes so they are read here.
		if(isRootNode) {
			i=0;
			timeStamp = 0f;
			while(i<sampleCount) {
				rep = readInt();
				x = readFloat();
				y = readFloat();
				z = readFloat();
				for(int r=0;r<rep; r++) {
					dispatcher.handleTranslationData( new Vec3(x,y,z) );
				}
				i += rep;
			}
		}
			
	}

	/**
	 * Each read helper prints the IOException and exits the process with status 1; the trailing
	 * return only satisfies the compiler.
	 */
	protected int readInt() {
		try {
			return in.readInt();
		} catch (IOException ex) {
			ex.printStackTrace();
			System.exit(1);
			return 0;
		}
	}
	
	protected long readLong() {
		try {
			return in.readLong();
		} catch (IOException ex) {
			ex.printStackTrace();
			System.exit(1);
			return 0L;
		}
	}

	protected float readFloat() {
		try {
			return in.readFloat();
		} catch (IOException ex) {
			ex.printStackTrace();
			System.exit(1);
			return 0f;
		}
	}
	
	protected String readString() {
		try {
			return in.readUTF();
		}
		catch (IOException ex) {
			ex.printStackTrace();
			System.exit(1);
			return null;
		}
	}

	

}
