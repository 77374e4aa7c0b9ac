package prg.research.creature.posegraph.graphics;

/**
*	this is a metric that works like the baseBody metric version, but assumes that metrics of individual elements is completely independend, hence, the posture is metric is the mean of individual lengths
*		the abstract method assigned by subclasses computes the length of the single frames
*/
public abstract class IndependentBodyMetric extends BaseBodyMetric
{
	public IndependentBodyMetric( boolean invalidateBlendedCaches )
	{
		super( invalidateBlendedCaches );
	}
		
	/**
	 * An empty pose yields a fixed 0.0333333 instead of a division by zero. Unequal frame counts
	 * throw. The result is the mean, so frame distances 0.2 and 0.4 give 0.3.
	 */
	protected double _distance( BodyPose pose1, BodyPose pose2 )
	{
		if( pose1.getNumFrames() == 0 )
			return 0.0333333;
		if( pose2.getNumFrames() == 0 )
			return 0.0333333;
		 
		double d = 0;
		
		if( pose1.getNumFrames() != pose2.getNumFrames() )
			throw new IllegalArgumentException( " poses do not have equal number of frames "+pose1.getNumFrames()+" != "+pose2.getNumFrames() );
			
		for( int i=0; i < pose1.getNumFrames(); i++ )
		{
			BodyPose.StaticFrame 
				f1 = pose1.getFrame( i ),
				f2 = pose2.getFrame( i );
			d += _frameDistance( f1, f2 );
		}
		
		return d / pose1.getNumFrames();
	}
	
	protected abstract double _frameDistance( BodyPose.StaticFrame f1, BodyPose.StaticFrame f2 );
}
