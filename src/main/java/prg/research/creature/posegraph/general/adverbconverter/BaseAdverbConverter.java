package prg.research.creature.posegraph.general.adverbconverter;

import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.math.linalg.Vec;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;
import prg.innards.provider.iFloatProvider;
import prg.innards.util.log.Log;
import prg.research.memory.WorkingMemory;

/**
 * this is a class for defining a bunch of real-valued inputs from working
 * memory levels into some other form (also a series of real valued inputs)
 * which are by their nature involved with physical perception and not
 * necessarily by objectified in the working memory. a good example of this
 * is taking the x-y position of the heating element on a toaster and 
 * transforming that into a fuzzy multidimensional value measuring the degree
 * to which the toaster is &quot;inner&quot;,&quot;outer&quot; etc.
 */

public abstract class BaseAdverbConverter extends NamedObject implements
		AdvancedAdverbConverter {
	
	/**
	 * Static, so one flag covers every converter. When it is true, each get keeps copies of the
	 * input and output for getLastInput and getLastOutput.
	 */
	public static boolean DEBUG_TRACE = true;

	/**
	 * array of keys that this converter has to read. this array will not
	 * change so don't expect it to! the index order in this list
	 * determines the order by which values will be passed to the 
	 * convert function. index[i] is treated as the ith data component 
	 * in the input vector.
	 */
	protected Key[] readKeys;
	
	/**
	 * the key to which the output is to be written. this key is unlikely 
	 * to change.
	 */
	protected Key writeKey;
	
	/**
	 * the Vec in which input values are stored. it is filled from the
	 * working memory items found under the read keys.
	 */
	private Vec readValues = null;
	
	/**
	 * the Vec holding the converted output, which is written to the
	 * working memory under the write key.
	 */
	private Vec writeValues = null;
	
	/**
	 * Both are -1 until updateInputOutputSizes reads them from the overridable getters, whose base
	 * versions return -1.
	 */
	int outputSize = -1;
	int inputSize = -1;

	int [] indexArray;
	
	private Vec lastInput;
	private Vec lastOutput;
	
	
	public BaseAdverbConverter(String name, Key[] readKeys, Key writeKey) {
		super(name);
		this.readKeys = readKeys;
		this.writeKey = writeKey;
		// This runs inside the constructor, so subclass overrides of getInputSize and
		// getOutputSize run before the subclass's own fields are set. They must not depend on
		// those fields.
		updateInputOutputSizes();
		// Java zero-fills this, so every key reads element 0 of a Vec or Vec2 until setIndexArray
		// is called.
		indexArray = new int[readKeys.length];
		// A key count that differs from inputSize only prints a warning.
		if(readKeys.length!=inputSize){
			System.err.println("warning:"+getName()+": expected "+inputSize+" input keys but got "+readKeys.length);
		}
		
	}
	
	
	
	/**
	 * sets an array of indices, one per read key, telling which element
	 * of a vec2, vec3 or vec value is read into the corresponding element
	 * of the input vector. an index of -1 means the key holds no vector.
	 */
	public void setIndexArray(int [] indexArray){
		this.indexArray = indexArray;
	}


	public void activate() {
		// Writes a converted value as soon as the converter is activated.
		apply();
	}

	public void deactivate() {
	}
	
	
	public void updateInputOutputSizes() {
		outputSize = getOutputSize();
		inputSize = getInputSize();
		readValues = new Vec(inputSize);
		writeValues = new Vec(outputSize);
	}


	public abstract void convert(Vec input, Vec output) ;

	public void apply() {
		get(writeValues);
		WorkingMemory.set(writeKey,writeValues);
	}

	public int getNumReadKeys() {
		return readKeys.length;
	}

	public Key getReadKey(int i) {
		return readKeys[i];
	}

	public Key getWriteKey() {
		return writeKey;
	}

	/**
	 * reads the values under the read keys from the working memory in
	 * sequence into a Vec and passes it through convert to get fuzzified.
	 * numbers and float providers become doubles, vectors are read whole
	 * or by the index array.
	 */
	public void get(Vec inplace) {
		for (int i = 0; i < readKeys.length; i++) {
			Object value = WorkingMemory.get(readKeys[i]);
			// if you insert a vector, then it should have the exact # of 
			//elements
			if(value instanceof Vec && ((Vec)value).size()==readValues.size() ){
				readValues.set((Vec)value);
				
				break;
				
			}else if (value instanceof Number) {
					readValues.set(i, ((Number)value).doubleValue());
			} else if(value instanceof iFloatProvider){
					readValues.set(i,((iFloatProvider)value).evaluate());
					
			} else if(value instanceof Vec3 && i+3==readValues.size()
					&& (i==readKeys.length-1 || readKeys[i+1].equals(readKeys[i]))){
				// a whole vector fills the last three slots; a key after it repeats the same key
				readValues.set(i, ((Vec3)value).get(0));
				i++;
				readValues.set(i, ((Vec3)value).get(1));
				i++;
				readValues.set(i, ((Vec3)value).get(2));
				
			} else {
				// -1 marks a key that must hold a scalar. Any other index picks one element out of
				// a Vec or Vec2.
				if(indexArray[i]!=-1){
					if(value instanceof Vec){
						readValues.set(i,((Vec)value).get(indexArray[i]));
					} else if(value instanceof Vec2){
						readValues.set(i,((Vec2)value).get(indexArray[i]));
					} else if(value instanceof Vec3){
						readValues.set(i,((Vec3)value).get(indexArray[i]));
					} else {
						Log.println(getName()+": tried to read key "+
								readKeys[i]+" but it a <"+value.getClass().getName()+"> not or not a Number, iDoubleProvider, or DoubleValue, Vec, Vec2, Vec3.");
						// An unreadable value type ends the whole process.
						System.exit(1);
					}
					
				} else {
					Log.println(getName()+": tried to read key "+
							readKeys[i]+" but it was of class <"+value.getClass().getName()+"> not a Number, iDoubleProvider, or DoubleValue.");
					System.exit(1);
				}

			}
		}
		// These are copies, so the trace keeps the values seen at this call.
		if(DEBUG_TRACE)lastInput = new Vec(readValues);
		convert(readValues, inplace);
		if(DEBUG_TRACE)lastOutput = new Vec(inplace);
	}


	/**
	 * constructs a Vec of the size of the output of the vector
	 */
	public Vec construct() {
		return new Vec(outputSize);
	}



	public int getInputSize() {
		return -1;
	}


	public int getOutputSize() {
		return -1;
	}



	public Vec getLastInput() {
		return lastInput;
	}



	public Vec getLastOutput() {
		return lastOutput;
	}
	
	public String toString(){
		return "adverbconverter:"+getName()+" reading from <"+java.util.Arrays.toString(this.readKeys)+"> writing to <"+this.writeKey+"> \n last read<"+lastInput+"> last wrote <"+lastOutput+"> ";
	}



	/**
	 * By default every axis prefers the range -1 to 1.
	 */
	public double getPreferedInputMin(int axis) {
		return -1;
	}



	public double getPreferedInputMax(int axis) {
		return 1;
	}

	

}
