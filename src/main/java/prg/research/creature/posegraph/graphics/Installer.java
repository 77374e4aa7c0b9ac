/*
 * Registers the factories a MotorSystem draws on to build metrics, poses, routes, memory and a
 * pose renderer. Default installs the whole set; each other static method installs one named entry
 * that Default also installs (the "interpolant" route, or the "time" or "default" metric). Every
 * method ends by calling completeInstallation with a fresh Graph named "unnamed". Two nested
 * classes supply the default renderer and a MotorProgram that takes its goal from WorkingMemory.
 */
package prg.research.creature.posegraph.graphics;

import java.util.List;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.NamedGroup;
import prg.innards.namespace.factory.UniqueFactoryProduction;
import prg.innards.namespace.factory.iProduction;
import prg.research.creature.PhysicalObject;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.Metric;
import prg.research.creature.posegraph.base.MotorProgram;
import prg.research.creature.posegraph.base.MotorSystem;
import prg.research.creature.posegraph.base.PoseRenderer;
import prg.research.creature.posegraph.base.iMotion;
import prg.research.creature.posegraph.general.GeneralMemory;
import prg.research.memory.WorkingMemory;

public class Installer
{
	public static boolean USE_FAST_INTERPOLATOR = true;
	
	public static void Default( MotorSystem into, PhysicalObject object )
	{
		// The parameters are copied into final locals because the anonymous productions below
		// capture them; each produced object reads them when it is built, not when this method
		// runs.
		final PhysicalObject fObject = object;
		final MotorSystem fInto = into;
		
		// Metrics are wrapped in UniqueFactoryProduction, while poses, routes, memory and the
		// renderer are installed as plain productions.
		into.installMetric( "default", new UniqueFactoryProduction
			(
				 new iProduction()
				  {
					   public Object produce( Object params )
					   	{
					   		return new BodyMetricI();
					   }
				  }
			  ) 
		  );

				  
		// "time" is the metric name FastSquadRouteInterpolator.start asks the motor system for, to
		// turn each pair of route nodes into a duration.
		into.installMetric( "time", new UniqueFactoryProduction
			(
				 new iProduction()
				  {
					   public Object produce( Object params )
					   	{
					   		return new BodyTimeByDistanceMetric( true );
					   	}
				  }
			  )
		  );
		  
		into.installPose( "default",
			 new iProduction()
			  {
				   public Object produce( Object params )
				   {
					   return new BodyPose();				
				   }
			  }	
		 );
																		
		into.installRoute( "interpolant", new iProduction()
			{
					public Object produce( Object params )
					{
						// The root transform becomes the route's scenegraph object;
						// FastSquadRouteInterpolator.execute searches beneath it by frame name to
						// find the transform each frame drives.
						FastSquadRouteInterpolator route = new FastSquadRouteInterpolator();

						route.setScenegraphObject( fObject.getRootTransform() );
						route.setPhysicalObject( fObject );
						return route;
					}
			 } );

		into.installMemory( "default",
			 new iProduction()
			  {
				   public Object produce( Object params )
				   {
					   	GeneralMemory gm = new GeneralMemory( 50 );
					   	// The memory is linked back to the same system this method is configuring.
					   	gm.setMotorSystem( fInto );
					   	return gm;
				   }
			  }	
		 );

		into.installPoseRenderer( "default",
			 new iProduction()
			  {
				   public Object produce( Object params )
				   {
					   	return new DefaultPoseRenderer( fObject );
				   }
			  }	
		 );

		 	//	default root context				 
		into.completeInstallation( new Graph( "unnamed" ) );
	}

	public static void AddConstraints( MotorSystem into, PhysicalObject object, List endEffectors )
	{
		// The end-effector names are copied into a new Vector now, so changing the caller's list
		// later does not alter the routes produced afterwards.
		final Vector effectors = new Vector();
		effectors.addAll( endEffectors );
		final PhysicalObject fobject = object;

		into.installRoute( "interpolant", new iProduction()
		{
			public Object produce( Object params )
			{
				FastConstrainedSquadRouteInterpolator route = new FastConstrainedSquadRouteInterpolator();
		
				route.setScenegraphObject( fobject.getRootTransform() );
				
				//	one end effector per name
				for( int i=0; i < effectors.size(); i++ )
				{
					// Both transform arguments are the root transform; one end effector is added
					// per name, in list order.
					route.addEndEffector( fobject.getRootTransform(),
										  fobject.getRootTransform(), 
									      (String)effectors.get( i ) );
				}
				
				route.setPhysicalObject( fobject );
				
				return route;
			}
		 } );
		 	//	default root context				 
		into.completeInstallation( new Graph( "unnamed" ) );
	}

	public static void AddConstraints( MotorSystem into, PhysicalObject object, List endEffectors, final Object fprovider )
	{
		final Vector effectors = new Vector();
		effectors.addAll( endEffectors );
		final PhysicalObject fobject = object;

		into.installRoute( "interpolant", new iProduction()
		{
			public Object produce( Object params )
			{
				FastConstrainedSquadRouteInterpolator route = new FastConstrainedSquadRouteInterpolator();
		
				route.setScenegraphObject( fobject.getRootTransform() );
				
				//	one end effector per name
				for( int i=0; i < effectors.size(); i++ )
				{
					route.addEndEffector( fobject.getRootTransform(),
										  fobject.getRootTransform(), 
									      (String)effectors.get( i ) );
				}
				
				route.setPhysicalObject( fobject );
				route.setBlendWeightProvider( fprovider );
				
				return route;
			}
		 } );
		 	//	default root context				 
		into.completeInstallation( new Graph( "unnamed" ) );
	}
	
	public static void AddBlendWeightProvider( MotorSystem into, PhysicalObject object, Object provider )
	{
		final Object fprovider = provider;
		final PhysicalObject fobject = object;

		into.installRoute( "interpolant", new iProduction()
		{
			public Object produce( Object params )
			{
				// Unlike the AddConstraints productions, routes built here get no end effectors,
				// only the provider.
				FastConstrainedSquadRouteInterpolator route = new FastConstrainedSquadRouteInterpolator();
		
				route.setScenegraphObject( fobject.getRootTransform() );
								
				route.setBlendWeightProvider( fprovider );
				route.setPhysicalObject( fobject );
				
				return route;
			}
		 } );
		 	//	default root context				 
		into.completeInstallation( new Graph( "unnamed" ) );
	}	
	
	public static void OverrideTimeMetric( MotorSystem into, final Metric metric )
	{
		into.installMetric( "time", new UniqueFactoryProduction
			(
				 new iProduction()
				  {
					   public Object produce( Object params )
					   	{
					   		// The same metric instance is returned on every production, so every
					   		// consumer of "time" shares it and any state it keeps.
					   		return metric;
					   }
				  }
			  )
		 );
		into.completeInstallation( new Graph( "unnamed" ) );
	}
	
	public static void OverrideSpaceMetric( MotorSystem into, final Metric metric )
	{
		into.installMetric( "default", new UniqueFactoryProduction
			(
				 new iProduction()
				  {
					   public Object produce( Object params )
					   	{
					   		return metric;
					   }
				  }
			  )
		 );
		into.completeInstallation( new Graph( "unnamed" ) );
	}
	
	public static class DefaultPoseRenderer extends NamedGroup implements PoseRenderer
	{
		PhysicalObject fObject;
		
		public
		DefaultPoseRenderer( PhysicalObject object )
		{
			fObject = object;
		}
		
		/**
		 * The cast assumes each motion passed in is a BodyPose, and any other motion type throws
		 * ClassCastException; the root transform is fetched again on every call.
		 */
		public void renderPose( iMotion thisPose )
		{
			( (BodyPose)thisPose ).apply(  
				fObject.getRootTransform()
			  );		
		}
	}
	
	public static void modulateMaxVelocityTimeMetric( MotorSystem into, final double maxVelocity )
	{
	final double fmaxVel = maxVelocity;
		into.installMetric( "time", new UniqueFactoryProduction
			(
				 new iProduction()
				  {
					   public Object produce( Object params )
					   	{
							// The translation limit is ten times the rotation limit; for example,
							// maxVelocity 0.5 gives VELOCITY_ROTATION 0.5 and VELOCITY_TRANSLATION
							// 5.
							BodyTimeByDistanceMetric bt = new BodyTimeByDistanceMetric( true );
							bt.VELOCITY_ROTATION = fmaxVel;	
							bt.VELOCITY_TRANSLATION = fmaxVel*10;
							
							return bt;
					   }
				  }
			  )
		 );

		into.completeInstallation( new Graph( "unnamed" ) );
	}
	
	/**
	 * A MotorProgram whose result is whatever WorkingMemory holds under its key at each execute;
	 * its lifecycle methods do nothing and isOver always returns false, so it never finishes by
	 * itself.
	 */
	public static class WorkingMemoryStackHead extends NamedGroup implements MotorProgram
	{
		Key key;
		
		public WorkingMemoryStackHead( Key key )
		{
			super( " working memory stack head,  key = "+key );
			
			this.key = key;
		}
		
		public Object execute( float timeNow )
		{
			Object goal = WorkingMemory.get( key );				
			return goal;
		}
		
		public boolean isOver( float time )
		{
			return false;
		}

		public void setMotorSystem( MotorSystem system )
		{
		}
		
		public void setContent( Vector ofNodes )
		{
		}
		
		public void start( float time )
		{
		}
		
		public void stop( float timeNow )
		{
		}

		public boolean isResultNew()
		{
			return false;
		}
	}
}
