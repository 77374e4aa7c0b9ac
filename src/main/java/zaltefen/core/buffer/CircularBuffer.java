package zaltefen.core.buffer;

import java.lang.reflect.Array;

/**
 * T is an array type such as float[]. Equal heads mean empty, and one slot always stays unused so
 * that full differs from empty, giving a capacity of size - 1.
 */
public class CircularBuffer<T> {
	protected T buffer;
	protected int size;
	protected int frameSize;
	protected int readHead, writeHead;
	protected Class arrayClass;

	public CircularBuffer(int size, Class<T> arrayClass) {
		// arrayClass must be an array class. The backing array holds size elements of its
		// component type.
		this.buffer = ((T) Array.newInstance(arrayClass.getComponentType(), size));
		this.arrayClass = arrayClass;
		this.size = size;
		this.readHead = 0;
		this.writeHead = 0;
		setFrameSize(1);
	}
	
	public Class getComponentType() {
		return arrayClass.getComponentType();
	}

	public CircularBuffer<T> setFrameSize(int frameSize) {
		// Plain reads and writes round lengths down to multiples of this. The blocking and
		// all-or-nothing calls reject lengths that are not multiples.
		this.frameSize = frameSize;
		return this;
	}
	
	public int getFrameSize() {
		return frameSize;
	}
	
	/**
	 * Return the number of data written with the write function
	 * returns 0 if there fewer than length available
	 */
	public synchronized int writeAllOrNothing(T input, int offset, int length) {
		if(length % frameSize != 0) 
			throw new IllegalArgumentException("All or Nothing write of length "+length+" cannot ever terminate with framesize "+frameSize);
		if(availableToWrite() >= length) {
			return write(input, offset, length);
		} else {
			return 0;
		}
	}
	
	/**
	 * Essentially a write where
	 * while(write(...) != length) ... wait
	 */
	public synchronized int writeBlocking(T input, int offset, int length) {
		if(length % frameSize != 0) 
			throw new IllegalArgumentException("Blocking write of length "+length+" cannot ever terminate with framesize "+frameSize);
		int numWrote = 0;
		while(numWrote < length) {
			// this should eventually get to length
			numWrote += write(input, offset+numWrote, length-numWrote);
			// this should get sorted out 
			if(numWrote < length) {
				try {
					// wait() releases the monitor so a reader can free space. An interrupt is
					// printed and the loop retries.
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return numWrote;
	}
	
	/**
	 * Writes as much of the given input as possible 
	 * i.e., min(length, bufferspace available)
	 * @return the amount written
	 */
	public synchronized int write(T input, int offset, int length) {
		int available = availableToWrite();
		
		// A partial trailing frame is dropped, e.g. frameSize 2 and length 7 writes at most 6.
		length -= length % frameSize;
		
		int numToWrite = Math.min(available, length);
		int numWritten = 0;
		
        // First copy to the write buffer head in chunks
        // (which may not be able to occupy the entire copy
        // if it would write to them after the end of the array)
		if(writeHead >= readHead) {
			// from writehead to end of array
			int writeThisCopy = Math.min(numToWrite, size-writeHead);
			System.arraycopy(input, offset, buffer, writeHead, writeThisCopy);
			
			offset += writeThisCopy;
			numWritten += writeThisCopy;
			writeHead = (writeHead + writeThisCopy) % size;
		}
		
        // Now write at the start of the array up until the read head  
        // (readhead-1 since we cannot write until the entire way around).
		if(numToWrite - numWritten > 0) {
			int writeThisCopy = numToWrite - numWritten;
			System.arraycopy(input, offset, buffer, writeHead, writeThisCopy);
			writeHead = (writeHead + writeThisCopy) % size;
		}
		
		// Wakes one thread waiting in readBlocking or writeBlocking, since both wait on this
		// object's monitor.
		notify();
		return numToWrite;
	}
	
	/**
	 * Returns the number of data read from the previous calls to write
	 * Return 0 if fewer than length available
	 */
	public synchronized int readAllOrNothing(T output, int offset, int length) {
		if(length % frameSize != 0) 
			throw new IllegalArgumentException("All or Nothing read of length "+length+" cannot ever succeed with framesize "+frameSize);
		if(availableToRead() >= length) {
			return read(output, offset, length);
		} else {
			return 0;
		}
	}
	
	/**
	 * Essentially a read where
	 * while(read(...) != length) ... wait
	 */
	public synchronized int readBlocking(T output, int offset, int length) {
		if(length % frameSize != 0) 
			throw new IllegalArgumentException("Blocking read of length "+length+" cannot ever terminate with framesize "+frameSize);
		int numRead = 0;
		while(numRead < length) {
			// this should eventually get to length
			numRead += read(output, offset+numRead, length-numRead);
			// this should get sorted out 
			if(numRead < length) {
				try {
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return numRead;
	}
	
	/**
	 * Returns the number of data read from the previous calls to write
	 */
	public synchronized int read(T output, int offset, int length) {
		int available = availableToRead();
		
		length -= length % frameSize;
		
		int numToRead = Math.min(available, length);
		int numRead = 0;
		
        // First copy from the read buffer head in chunks
        // (which may not be able to occupy the entire copy
        // if it would read to them after the end of the array)
		if(readHead > writeHead) {
			// from readhead to end of array
			int readThisCopy = Math.min(numToRead, size-readHead);
			System.arraycopy(buffer, readHead, output, offset, readThisCopy);
			
			offset += readThisCopy;
			numRead += readThisCopy;
			readHead = (readHead + readThisCopy) % size;
		}
		
        // Now read at the start of the array up until the write head
        // since we cannot read past what was written.
		if(numToRead - numRead > 0) {
			int readThisCopy = numToRead - numRead;
			System.arraycopy(buffer, readHead, output, offset, readThisCopy);
			readHead = (readHead + readThisCopy) % size;
		}
		
		notify();
		return numToRead;
	}
	
	public synchronized int availableToWrite() {
		int available;
		// For example, size 8, readHead 3 and writeHead 5 give 8 - 5 + 2 = 5 free slots.
		if(writeHead >= readHead) available = size - writeHead + (readHead - 1);
		else available = (readHead - writeHead) - 1;
		// The result is rounded down to whole frames.
		available -= available % frameSize;
		return available;
	}
	
	public synchronized int availableToRead() {
		int available;
		// For example, size 8, readHead 6 and writeHead 2 give 8 - 6 + 2 = 4 readable elements.
		if(readHead <= writeHead)  available = writeHead - readHead;
		else available = size - readHead + writeHead;
		available -= available % frameSize;
		return available;
	}

	/**
	 * Simply rounds something down to the nearest multiple of the frame size
	 */
	public int roundDownToNearestFrameMultiple(int max) {
		max -= max % frameSize;
		return max;
	}

}
