package zaltefen.core.buffer;

import java.lang.reflect.Array;

/**
 * The constructor starts a thread that fills chunks from the buffer and hands them to pushNow.
 * Subclasses report how many leading elements they accepted.
 */
public abstract class CircularBufferPushOut<T> {
	
	protected T chunk, chunk2;

	protected int chunkSize;
	protected CircularBuffer<T> circularBuffer;
	
	volatile boolean keepRunning = true;
	
	public CircularBufferPushOut(CircularBuffer<T> circularBuffer, int chunkSize) {
		if(chunkSize % circularBuffer.getFrameSize() != 0) 
			throw new IllegalArgumentException("Error, chunksize ("+chunkSize+") should be a multiple of framesize ("+circularBuffer.getFrameSize()+")");
		this.circularBuffer = circularBuffer;
		// chunk2 is a spare array that receives leftovers before the two arrays are swapped.
		this.chunk = (T) Array.newInstance(circularBuffer.getComponentType(), chunkSize);
		this.chunk2 = (T) Array.newInstance(circularBuffer.getComponentType(), chunkSize);
		this.chunkSize = chunkSize;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int dataInChunk = 0;
				while(keepRunning) {
					// Fills only the part of chunk after any leftover elements, and blocks until
					// the chunk is full.
					circularBuffer.readBlocking(chunk, dataInChunk, chunkSize - dataInChunk);
					// if only part of the chunk is accepted, the left over elements
					// are moved to the beginning of the chunk before it is filled up in the next iteration
					int successfulWrite = pushNow(chunk);
					if(successfulWrite == 0) {
						try {
							// When nothing was accepted, the thread sleeps 1 ms. The next
							// readBlocking asks for 0 elements, so the same full chunk is offered
							// again.
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(successfulWrite % circularBuffer.getFrameSize() != 0) 
						throw new RuntimeException("Error, you accepted a number of elements ("+successfulWrite+") inconsistent with the framesize ("+circularBuffer.getFrameSize()+")");
					
					// For example, chunkSize 8 with 6 accepted carries 2 elements over, and 6 are
					// read next.
					dataInChunk = chunkSize - successfulWrite;
					if(dataInChunk > 0 && dataInChunk < chunkSize) {
						// transfer the left over portion of the chunk to the start of the spare chunk, then swap them
						System.arraycopy(chunk, successfulWrite, chunk2, 0, dataInChunk);
						T tmp = chunk2;
						chunk2 = chunk;
						chunk = tmp;
					}
				}
			}
		}, "CircularBufferPushOut").start();
	}
	
	/**
	 * Kill the thread after it enters the accepting function again
	 */
	public void stop() {
		// The flag is checked only between iterations, so the thread may stay blocked in
		// readBlocking.
		keepRunning = false;
	}
	
	/**
	 * Return the number of elements accepted starting at 0
	 */
	protected abstract int pushNow(T chunk);
}
