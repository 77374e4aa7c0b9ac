package prg.research.creature.posegraph.graphics;

import java.util.List;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.NamedGroup;
import prg.innards.graphics.Base;
import prg.innards.iClock_Keys;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.FindByName;
import prg.innards.namespace.context.ContextTree;
import prg.research.creature.PhysicalObject;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Metric;
import prg.research.creature.posegraph.base.Route;
import prg.research.creature.posegraph.general.AbstractMotorSystem;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.memory.WorkingMemory;

//	interpolates between keyframes using spherical 
//	linear blend.
public class FastSquadRouteInterpolator extends NamedGroup
	implements Route, iClock_Keys.Write, iPosegraph_keys.Context
{
	/**
	 * Holds the nodes in the reverse of the order given to setContent. start reads entries 0 and
	 * 1, so the route needs at least two entries.
	 */
	Vector 					route;
	double					blendWeight = 1.0;
	float					timestep;
	
	protected double			startTime; // all other times are relative to this, the start time
	protected Graph.Node	fromNode;
	protected double			fromTime;
	protected Graph.Node	toNode;
	protected double			toTime;
	protected boolean		over;
	protected int			index;	
	protected Base.iTransform		top;

	PhysicalObject physicalObject;
	
	protected AbstractMotorSystem	system;
	protected Metric			timeMetric;
	
	public FastSquadRouteInterpolator()
	{
		super( "unnamed" );
	}
		
	/**
	 * An empty vector leaves the route empty, and start then fails on get(0). A single node is
	 * doubled so that there is always a from node and a to node.
	 */
	public void setContent( Vector ofGraphNodes )
	{
		//	copy in reverse order
		timestep = WorkingMemory.getFloat( TIMESTEP_KEY );
		route = new Vector();
		for( int i=0; i < ofGraphNodes.size(); i++ )
			route.add( ofGraphNodes.get( ofGraphNodes.size()-1-i ) );

		if( route.size() == 1 )
			route.add( route.get( 0 ) );	
	}
	
	public void setBlendWeight( double alpha )
	{
		this.blendWeight = alpha;
	}
	
	public void setScenegraphObject( Base.iTransform top )
	{
		this.top = top;
	}
	
	public Base.iTransform getScenegraphObject()
	{
		return top;
	}
	
	public PhysicalObject getPhysicalObject()
	{
		return physicalObject;
	}
	
	public void setPhysicalObject( PhysicalObject obj )
	{
		physicalObject = obj;
	}
	
	public void restart( float externalTimeNow )
	{
		start( externalTimeNow );
	}
	
	/**
	 * startTime is one timestep before externalTimeNow, so the first execute already sees one step
	 * elapsed. All from and to times are offsets from startTime.
	 */
	public void start( float externalTimeNow )
	{
		
	//	cache it, instead of looking it up every time
		system = (AbstractMotorSystem)WorkingMemory.get( MOTOR_SYSTEM );		
				
		//	the system had better have something like a time metric available
		timeMetric = system.newMetric( "time", new Class[] { route.get( 0 ).getClass() , 
															 route.get( route.size()-1 ).getClass() } );
	
		//	from node
		startTime = 
			externalTimeNow 
		  - WorkingMemory.getFloat( TIMESTEP_KEY );
			//	remember that I start on a node afterall
		fromTime = 0;
		fromNode = (Graph.Node)route.get( 0 );

		//	to node
		toNode = (Graph.Node)route.get( 1 );
			//	set things up for the transtion
			( (BodyPose)fromNode.getPayload() ).activate( externalTimeNow, this );
			( (BodyPose)fromNode.getPayload() ).update( this );;				

			( (BodyPose)toNode.getPayload() ).activate( externalTimeNow, this );
			( (BodyPose)toNode.getPayload() ).update( this );;	

				//	times are relative to startTime
			toTime = timeMetric.distance( fromNode, (BodyPose)toNode.getPayload() );
			
			// alpha is later divided by toTime - fromTime, so a NaN duration is rejected here
			// rather than turned silently into a stuck blend.
			if( Double.isNaN( toTime ) )
				throw new IllegalStateException(" got NAN for timeMetric between <"+fromNode+"> -> <"+toNode+">" );
			
		index = 0;
		over = false;
	}

	protected boolean isHybrid = false;
	protected Route motorActionRoute = null;
	
	//	advance along the route until the given time lies before toTime
	protected void bracket( double time )
	{
		// This ends once time falls inside the current segment or the route is over. Once over is
		// set, toTime stops growing.
		while( ( ( time - startTime ) > toTime ) && ( !over ) )
			advance( time );
	}

	protected void advance( double t )
	{	
		// index stops at size-2 so that index+1 stays in bounds. At the last pair it sets over
		// instead of moving on.
		if( index < route.size()-2 )
		{
			index++;
			fromNode = toNode;
			fromTime = toTime;
			toNode = (Graph.Node)route.get( index+1 );
			
			//	set things up for the transtion
			( (BodyPose)toNode.getPayload() ).activate( t, this );
			( (BodyPose)toNode.getPayload() ).update( this );;
			
			// Segment times add up. Durations of 0.5 then 0.3 give a toTime of 0.5, then 0.8.
			double forward = timeMetric.distance( fromNode, (BodyPose)toNode.getPayload() );
			toTime += forward;
		}
		else
			over = true;
	}

	/**
	 * Keeps only the current from/to pair at index and index+1, so the next advance past it sets
	 * over.
	 */
	public void stop( float t )
	{		
		int size = route.size();
		// This always removes at index+2 because each remove shifts the tail down. It runs
		// size-index-2 times.
		for( int i=index+2; i < size; i++ )
			route.remove( index + 2 );	
	}

	protected Object/*either of the two below*/ provider = null;
	
	/**
	 * null is accepted and clears the provider. Any other type except the two provider interfaces
	 * throws.
	 */
	public void setBlendWeightProvider( Object provider )
	{
		if( provider != null )
		{
			//	check for legality
			if( ( !( provider instanceof RouteBlendWeightProvider) ) &&
				( !( provider instanceof PerNodeRouteBlendWeightProvider) ) )
				throw new IllegalArgumentException( "funcion \"setBlendWeightProvider\" of \"FastSquadRouteInterpolator\" (often called by theb \"AddBlendWeightProvider\" method of \"Installer\") must take either a \"RouteBlendWeightProvider\" or a \"PerNodeRouteBlendWeightProvider\", not <"+provider+"> which is of type <"+provider.getClass()+">." );
		}
		
		//	store
		this.provider = provider;
	}
	
	/**
	 * These are reused on every execute call instead of being allocated per frame.
	 */
	private Quaternion _result = new Quaternion();

	private Quaternion wasR = new Quaternion();
	private Vec3 was = new Vec3();
	
	private Vec3 closeVel = new Vec3( 0, 0, 0 );
	private Vec3 farVel = new Vec3( 0, 0, 0 );
	private Vec3 soonVel = new Vec3( 0, 0, 0 );
	private Vec3 nowVel = new Vec3( 0, 0, 0 );
	private Vec3 planeTranslation = new Vec3( 0, 0, 0 );
			
	protected static final Key TRANSFORM_CONTROLLERS_BY_ORDER = new Key( "transform controllers by order" );

	double debugAlpha;
	double debugDuration;
	BodyPose debugFrom, debugTo;
	
	public Object execute( float currentTime )
	{

		//	load the "transform controller" cache
		Vector transformControllersByOrder = (Vector)ContextTree.get( TRANSFORM_CONTROLLERS_BY_ORDER, false );
		// The cache is shared through ContextTree and indexed by frame order. Poses executed in
		// the same context must therefore list their frames in the same order.
		if( transformControllersByOrder == null )
		{
			transformControllersByOrder = new Vector();
			ContextTree.set( TRANSFORM_CONTROLLERS_BY_ORDER, transformControllersByOrder );
		}
		
		bracket( currentTime );

		//	compute alpha
		double alpha = 
			( ( ( ( currentTime - startTime ) - fromTime ) / ( toTime - fromTime ) ) );
		// Example: startTime 9.9, fromTime 0.2, toTime 0.6, currentTime 10.3 gives (0.4-0.2)/0.4 =
		// 0.5. The value is clamped to [0,1]. A zero-length segment gives NaN or infinity, which
		// is mapped to 1.
		if( alpha > 1 )
			alpha = 1;
		if( alpha < 0 )
			alpha = 0;
		if( Double.isNaN( alpha ) )
			alpha = 1;
		if( Double.isInfinite( alpha ) )
			alpha = 1;

		debugAlpha = alpha;
		debugDuration = toTime - fromTime;
		
		BodyPose closePose = ( (BodyPose)fromNode.getPayload() );
		BodyPose farPose = ( (BodyPose)toNode.getPayload() );
		
		//	make sure the target is updated
		( (BodyPose)toNode.getPayload() ).update( this );
		
		debugFrom = closePose;
		debugTo = farPose;
		
		// Frames beyond the shorter pose are ignored.
		int numNames = Math.min( closePose.getNumFrames(), farPose.getNumFrames() );

		//	if there is a blend weight provider, use it
		if( provider instanceof RouteBlendWeightProvider )
		{
			// The route-level provider runs once per execute, before the frame loop. Its weight
			// and alpha then apply to every frame.
			blendWeight = ( (RouteBlendWeightProvider)provider ).provideWeight( currentTime, currentTime - startTime, alpha );
			alpha = ( (RouteBlendWeightProvider)provider ).manipulateAlpha( currentTime, currentTime - startTime, alpha );
		}
		
		
		for( int i=0; i < numNames; i++ )
		{			
			BodyPose.StaticFrame	closeFrame = closePose.getFrame( i );
			BodyPose.StaticFrame	farFrame = farPose.getFrame( i );

			//	fast check for idetity
			if( closeFrame.value.equals( farFrame.value ) == true )
			{
				_result.setValue( closeFrame.value );
			}
			else
			//	interpolate rotation
			{
				Quaternion.slerp( closeFrame.value, farFrame.value, alpha, _result );
			}						
			
			//	look up the transform controller for this frame
			Base.iTransform tc = (Base.iTransform)safeGet( transformControllersByOrder, i );
			// A miss is looked up by name under top and appended. This assumes frames are visited
			// in order i, so the append lands at index i.
			if( tc == null )
			{
				tc = 
					(Base.iTransform)FindByName.findFirst( closeFrame.getName(), (NamedGroup)top );
			
				transformControllersByOrder.add( tc );
			}
			
				//	additional metrics?
			if( provider instanceof PerNodeRouteBlendWeightProvider )
			{
				// Runs after this frame's slerp, so the new alpha affects this frame's translation
				// and the rotation of later frames. Each call receives the alpha returned by the
				// previous frame's call.
				blendWeight = ( (PerNodeRouteBlendWeightProvider)provider ).provideWeight( tc, i, currentTime, currentTime - startTime, alpha );
				alpha = ( (PerNodeRouteBlendWeightProvider)provider ).manipulateAlpha( tc, i, currentTime, currentTime - startTime, alpha );
			}
			
			//	track the current body position

			if( ( closeFrame.hasTranslationInformation() == false ) &&
				( farFrame.hasTranslationInformation() == false ) ||
				( farPose.absolutePose == closePose ) )
			//	if we dont have open access to the real information
			{
				// Reached when neither frame has a translational delta, or when
				// farPose.absolutePose is closePose (the && binds before the ||). Extra
				// translation is used only when both frames carry it.
				if( ( closeFrame.hasExtraTranslation() == true ) && 
					( farFrame.hasExtraTranslation() == true ) ) 
				{
					//	I need to check this condition because some frames only have future or current info
					closeFrame.getExtraTranslation( closeVel );
					farFrame.getExtraTranslation( farVel );

					Vec3.lerp( closeVel, farVel, (float)alpha, nowVel );
					//	that's the velocity to correcly advance a current pose to a future pose 
					tc.blendTranslation( nowVel, (float)blendWeight ); 
				}
			}
			//	do we have inverse jacobian information?
			else
			{
				closeVel.zero();
				farVel.zero();
				
				if( closeFrame.hasTranslationInformation() == true )
				{
					closeFrame.getTranslationalDelta( closeVel );
				}
				if( farFrame.hasTranslationInformation() == true )
				{
					farFrame.getTranslationalDelta( farVel );
				}
				
				Vec3.lerp( closeVel, farVel, (float)alpha, nowVel );

				//	start from the current pose
				tc.getCurrentTranslation( was );
				tc.getCurrentRotation( wasR );

				//	linear interpolation
				double dt;
				// A segment shorter than one timestep jumps straight to the far velocity with a
				// full step.
				if( ( toTime - fromTime ) < timestep )
				{
					soonVel.setValue( farVel );
					dt = 1;
				}
				else
				{
					// soonVel is sampled one timestep ahead. With timestep 0.04, duration 0.4 and
					// alpha 0.5, this samples at 0.6 with dt 0.1.
					Vec3.lerp( closeVel, farVel, (float)( alpha + ( timestep / ( toTime - fromTime ) ) ), soonVel );
					dt = timestep / ( toTime - fromTime );
				}
				
				
				//	we assume that velocity translation always works in the planes and there is no relevant extra info in the 3rd dimensions
				double wasZ = RotationTools.findForwardRotation( wasR );
				// The current heading is kept in the blended rotation. The planar step below is
				// the trapezoid mean of nowVel and soonVel times dt, rotated by wasR.
				RotationTools.setZRotationOfQuaternion( _result, wasZ );
				
				
				//	this should still be in local space
				planeTranslation.setValue( 
										   (float)( nowVel.get( 0 )*dt/2.f + soonVel.get( 0 )*dt/2.f ),
										   (float)( nowVel.get( 1 )*dt/2.f + soonVel.get( 1 )*dt/2.f ),
										   0 									   
										   );
										   
				//	now rotate
				wasR.rotateVec( planeTranslation, planeTranslation );
				
				
				//	we may not blend here, because its not jacobian-ish
				was.set( 0, was.get( 0 ) + planeTranslation.x() );
				was.set( 1, was.get( 1 ) + planeTranslation.y() );
				
				//	but we do blend z
				was.set( 2, nowVel.get( 2 ) );
				
				// x and y are accumulated onto the current position, while z is taken directly
				// from nowVel.
				tc.blendTranslation( was, (float)blendWeight ); 
			}
			
			//	rotation		
			tc.blendRotation( _result, (float)( blendWeight ) );	
		}
		
		//	stepahead
		bracket( currentTime + (float)1*timestep );
		
		// The bracket call just above has already moved one timestep ahead, so the node returned
		// can belong to the next segment.
		return getCurrentNode();
	}
	
	public boolean isOver( float t )
	{
		return over;
	}
	
	/**
	 * Returns the from node while running and the last to node once over.
	 */
	public Graph.Node getCurrentNode()
	{
		if( over )
			return toNode;
		return fromNode;
	}
	
		/**
		 * Returns null instead of throwing for an index past the end.
		 */
		protected Object safeGet( List l, int i )
		{
			if( i < l.size() )
				return l.get( i );
			return null;
		}
		
		public double getDebugAlpha()
		{
			return debugAlpha;
		}
		
		public double getDebugDuration()
		{
			return debugDuration;
		}
		
		public BodyPose getDebugFrom()
		{
			return this.debugFrom;
		}
		
		public BodyPose getDebugTo()
		{
			return this.debugTo;
		}

		/**
		 * Always false.
		 */
		public boolean isResultNew()
		{
			return false;
		}
}
