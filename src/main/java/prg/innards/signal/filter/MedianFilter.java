/*
 * Smooths a float stream: the first order calls only store their samples and return initial_value,
 * and each later call returns the median of the last order samples.
 */
package prg.innards.signal.filter;

import java.util.Collections;
import java.util.LinkedList;

public class MedianFilter {
	private LinkedList<Float> array = new LinkedList<Float>();
	private int order;
	private float initial_value;	
	
	public MedianFilter(int order, float initial_value)
	{
		this.order = order;
		this.initial_value = initial_value;
	}
	
	public float getValue(float value)
	{
		if (array.size() < order)
		{
			array.add(value);
			return initial_value;
		}
		else
		{
			array.removeFirst();
			array.add(value);
			
			LinkedList<Float> sorted = (LinkedList<Float>)array.clone();
			Collections.sort(sorted);
			// With an even order the two middle values are averaged; e.g. sorted {1,2,4,9} gives
			// (2+4)/2 = 3.
			if (order % 2 == 0)
				return (sorted.get(order/2) + sorted.get(order/2 -1))/2.0f;
			else
				return sorted.get(order/2);
		}
	}
}
