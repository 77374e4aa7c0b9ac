/*
 * Interprets a Vector of ProgramElements as a small state program for a motor system. execute runs
 * the element at programCounter and returns targetState. Elements set targetState, advance or jump
 * the counter, and many of them call execute again at once, so a chain of elements runs within one
 * tick until one of them waits or stops advancing. Wait elements keep the counter in place until
 * the motor system reports the wanted node or alias. If and IfAndBranch drive a nested program
 * until it is over. start must be called first to reset the counter, and the program ends once the
 * counter runs past the last element or an element sets finished.
 */
package prg.research.creature.posegraph.general;

import java.util.List;
import java.util.Vector;

import prg.innards.NamedGroup;
import prg.innards.math.linalg.Vec;
import prg.innards.math.linalg.Vec3;
import prg.innards.provider.ConstantVectorProvider;
import prg.innards.provider.iVectorProvider;
import prg.innards.util.Generics;
import prg.research.creature.posegraph.base.Graph;
import prg.research.creature.posegraph.base.MotorProgram;
import prg.research.creature.posegraph.base.MotorSystem;
import prg.research.creature.posegraph.base.iMotion;
import prg.research.creature.posegraph.graphics.BodyPose;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.memory.WorkingMemory;

public class SimpleStateProgram extends NamedGroup implements 
															MotorProgram, 
															iPosegraph_keys.Context {

	protected boolean isResultNew = false;
	
	/**
	 * A finished program never reports a new result, whatever the flag holds.
	 */
	public boolean isResultNew() { 
		if( finished )
			return false;
		else
			return isResultNew; 
	}

	
	protected MotorSystem ms;
	
	public SimpleStateProgram( String name )
	{
		super( name );
		// The motor system is read from working memory and cast to BaseMotorSystem, so this
		// constructor throws if a different MotorSystem is stored there. setMotorSystem can
		// replace it later.
		ms = (BaseMotorSystem)WorkingMemory.get( MOTOR_SYSTEM );
		init();
	}

	public SimpleStateProgram( 	String name, 
						String fpl, 
						List targetKeys, 
						List currentKeys,
						List startValues,
						List endValues,
						String delayPL )
	{
		super( name );
		ms = (BaseMotorSystem)WorkingMemory.get( MOTOR_SYSTEM );
		init( fpl, targetKeys, currentKeys, startValues, endValues, delayPL );
	}

	protected void init() {
		
	}

	public void init( 	String fpl, 
				List 	targetKeys,
				List 	currentKeys,
				List 	startValues, 
				List      endValues,
				String 	delayPL )
	{
	}

	public void setContent( Vector v )
	{
	}

	
	/**
	 * program holds the elements, programCounter indexes into it, and targetState is what every
	 * execute call returns.
	 */
	public Vector program = new Vector();
	public int programCounter;
	public Object targetState;
	
	public void setMotorSystem( MotorSystem system ) {
		this.ms = system;
	}
	
	public void start( float currentTime )
	{
		// Only the counter and finished are reset; targetState and isResultNew keep their values
		// from the previous run.
		programCounter = 0;
		finished = false;
	}

	public void add( ProgramElement pe ) {
		program.add( pe );
	}
	
	public Object execute( float currentTime )
	{ 
		// An empty program, or one whose counter has moved past the last element, becomes finished
		// here. After that, execute only returns the last targetState.
		if( programCounter > program.size() - 1 ) {
			// auto end
			finished = true;
		}
		if( !finished ) {
			((ProgramElement)program.get( programCounter )).execute( currentTime );
		}
		return targetState;  
	}
	
	public class Set implements ProgramElement { 
		protected Object toState;
		
		public Set( Object toState ) {
			this.toState = toState;
		}
		
		public void execute( float currentTime ) {
			// Sets the target, advances, and runs the next element in the same call.
			targetState = toState;
			programCounter++;
			SimpleStateProgram.this.execute( currentTime );		
		}
	}
	
	public class Wait implements ProgramElement { 
		String toState;
		Object lastTime;

		public Wait( String toState ) {
			this.toState = toState;
		}
		
		public void execute( float currentTime ) {
			if( ms instanceof BaseMotorSystem ) {

				BaseMotorSystem bms = (BaseMotorSystem)ms;
				
				// 1. ask motor system: Is there a location?
				Object otarget = bms.inquireChildTarget( SimpleStateProgram.this );
				// lastTime is read only by toString.
				lastTime = otarget;
				if( otarget == null ) {
					// use current state in graph
					otarget = ms.getCurrentNode();
				}
					
				// A String target advances the counter without calling execute again, so the next
				// element waits for the next tick. A node target instead re-enters at once.
				if( otarget instanceof String ) {
					// as label?
					if( toState.equals( otarget ) ) 
						programCounter++;
				}
				else if( otarget instanceof Graph.Node ) { 
					Graph.Node ctarget = (Graph.Node)otarget;
					if( ctarget != null ) {
						// if i am at this node, then i have reached target then 'advance to next operator'
						String label = bms.findAliasForNode( ctarget );
						lastTime = label;
						if( label  != null && toState.equals( label ) ) {
							programCounter++;
							SimpleStateProgram.this.execute( currentTime );
						}
					}
				}
			}
			else throw new IllegalArgumentException( " cannont use operand wait"
					+" (in program <"+SimpleStateProgram.this.getName()+">)"
					+" in a motor system that isn't a BaseMotorSystem ");
		}

		public String toString() { 
			return "WAIT, for <"+toState+"> at <"+lastTime+">";
		}
	}
	
	public class WaitForNode implements ProgramElement { 
		Graph.Node toState;
		
		public WaitForNode( Graph.Node toState ) { 
			this.toState = toState;
		}
		
		public void execute( float currentTime ) {
			if( ms instanceof BaseMotorSystem ) {				

				BaseMotorSystem bms = (BaseMotorSystem)ms;
				
				// 1. ask motor system: 
				Object otarget = resolve( SimpleStateProgram.this, bms );
				if( otarget instanceof String ) { 
					// An alias that resolves to no node makes equals return false, so the element
					// keeps waiting.
					Graph.Node node = (Graph.Node)bms.lookupAlias( (String)otarget );
					if( toState.equals( node ) ) {
						programCounter++;
						SimpleStateProgram.this.execute( currentTime );
					}
				}
				else if( otarget instanceof Graph.Node ) { 
					Graph.Node ctarget = (Graph.Node)otarget;
					if( toState.equals( ctarget ) ) {
						programCounter++;
						SimpleStateProgram.this.execute( currentTime );
					}
				}
			}
			else throw new IllegalArgumentException( " cannont use operand wait"
					+" (in program <"+SimpleStateProgram.this.getName()+">)"
					+" in a motor system that isn't a BaseMotorSystem ");
			
		}
		protected Object resolve( MotorProgram mp, BaseMotorSystem ms )
		{
			// When the top of the stack is a Pair, its right element is used.
			Object o = ms.getTopOfLocationStack();
			if( o instanceof Generics.Pair ) { 
				// lloking for child, not parent activity (for now )
				Generics.Pair pair = ((Generics.Pair)o);
				return pair.right;
			}
			else {
				return o;
			}
		}
	}

	public class WaitForAnyNode implements ProgramElement { 
		Graph.Node[] toState;
		public WaitForAnyNode( Graph.Node[] toState ) { 
			this.toState = toState;
		}
		
		public void execute( float currentTime ) {
			if( ms instanceof BaseMotorSystem ) {				

				BaseMotorSystem bms = (BaseMotorSystem)ms;
				
				// 1. ask motor system: 
				Object otarget = resolve( SimpleStateProgram.this, bms );
				if( otarget instanceof String ) { 
					Graph.Node node = (Graph.Node)bms.lookupAlias( (String)otarget );
					if( equalsAny(toState, node) ) {
						programCounter++;
						SimpleStateProgram.this.execute( currentTime );
					}
				}
				else if( otarget instanceof Graph.Node ) { 
					Graph.Node ctarget = (Graph.Node)otarget;
					if( equalsAny(toState, ctarget) ) {
						programCounter++;
						SimpleStateProgram.this.execute( currentTime );
					}
				}
			}
			else throw new IllegalArgumentException( " cannont use operand wait"
					+" (in program <"+SimpleStateProgram.this.getName()+">)"
					+" in a motor system that isn't a BaseMotorSystem ");
			
		}

		private boolean equalsAny( Graph.Node[] toState2, Graph.Node node) {
			for( int i = 0; i < toState2.length; i++ ) { 
				// The comparison is by identity, whereas WaitForNode uses equals.
				if( toState2[i] == node ) {
					return true;
				}
			}
			return false;
		}

		protected Object resolve( MotorProgram mp, BaseMotorSystem ms )
		{
			Object o = ms.getTopOfLocationStack();
			if( o instanceof Generics.Pair ) { 
				// lloking for child, not parent activity (for now )
				Generics.Pair pair = ((Generics.Pair)o);
				return pair.right;
			}
			else {
				return o;
			}
		}
	}

	public interface ProgramElement {
		public void execute( float currentTime );
	}
	
	public class Goto implements ProgramElement {
		int pc;
		
		// goto zero is 'begin'
		public Goto( int pc ) {
			this.pc = pc;
		}
		
		public void execute( float currentTime ) {
			// Jumps and continues at once; a pc of 0 restarts from the first element.
			programCounter = pc;
			SimpleStateProgram.this.execute( currentTime );
		}
	}
	
	public class GotoAndStop implements ProgramElement {
		int pc;
		
		public GotoAndStop( int pc ) {
			this.pc = pc;
		}
		
		public void execute( float currentTime ) {
			// Because finished is already set, the re-entrant execute returns without running the
			// element at pc. An enclosing IfAndBranch still reads this pc as the place to
			// continue.
			programCounter = pc;
			finished = true;
			SimpleStateProgram.this.execute( currentTime );
		}
	}
	
	
	
    public class SetEffector implements ProgramElement { 
    	String effector;
    	iVectorProvider provider;
    	Vec v3;
    	public SetEffector( String effector, Vec3 closeTo ) {
    		this( effector, new ConstantVectorProvider( closeTo ) );
    	}
    	public SetEffector( String effector, iVectorProvider provider ) {
    		this.effector = effector;
    		this.provider = provider; 
    		// One buffer is built per element and reused. Its dimension is checked up front
    		// because the scoring code treats it as a Vec3.
    		this.v3 = provider.construct();
			if( v3.dim() != 3 ) throw new IllegalArgumentException( " SetEffector"
					+" given a VectorProvider with dim()="+v3.dim()+" != 3" );
    	}
		public void execute( float currentTime ) {
			provider.get( v3 );
			// take a copy of the provider's current value
			final Vec3 v = new Vec3( v3 );
			Graph graph = ms.getGraph();
			// The search scores every node as effector distance plus ten times the pose's energy
			// estimate, for example 0.3 + 10 × 0.05 = 0.8. Nodes without a Vec3 label score
			// infinity. Each payload must be a BodyPose, or the cast fails.
			minEffectorPose = graph.findMinimum( new Graph.Function() {
				public double function( Graph.Node node ) {
					iMotion pose = (iMotion)node.getPayload();
					
					Object o = pose.getLabel( effector ); 
					if( o instanceof Vec3 ) { 
						double d1 = ((Vec3)o).distanceFrom( v );
						double d2 = ((BodyPose)pose).computeEnergyEstimate()*10;
						return d1 + d2;
					}
					else return Double.POSITIVE_INFINITY;
				}
			});
			
			// -- move on to next program program element
			targetState = minEffectorPose;
			// The counter advances without re-entering execute, so the next element, typically
			// WaitEffector, runs on the following tick.
			programCounter++; 

		}
	}
	
    
    /** same as SetEffector but penalises the pose of the current node */
    public class SetEffectorDownWeighted implements ProgramElement { 
    	String effector;
    	iVectorProvider provider;
    	Vec v3;
    	public SetEffectorDownWeighted( String effector, Vec3 closeTo ) {
    		this( effector, new ConstantVectorProvider( closeTo ) );
    	}
    	public SetEffectorDownWeighted( String effector, iVectorProvider provider ) {
    		this.effector = effector;
    		this.provider = provider; 
    		this.v3 = provider.construct();
			if( v3.dim() != 3 ) throw new IllegalArgumentException( " SetEffector"
					+" given a VectorProvider with dim()="+v3.dim()+" != 3" );
    	}
		public void execute( float currentTime ) {
			provider.get( v3 );
			// take a copy of the provider's current value
			final Vec3 v = new Vec3( v3 );
			Graph graph = ms.getGraph();
			minEffectorPose = graph.findMinimum( new Graph.Function() {
				public double function( Graph.Node node ) {
					iMotion pose = (iMotion)node.getPayload();
					
					Object o = pose.getLabel( effector ); 
					if( o instanceof Vec3 ) {
						double penalty = 0;
						// The current node's pose is matched by identity. Example: if it would
						// score 0.5 it now scores 0.7, so another node scoring 0.6 wins instead.
						if( pose == ((iMotion)ms.getCurrentNode().getPayload()) ) {
							penalty = 0.2;
						} 
						double d1 = ((Vec3)o).distanceFrom( v );
						double d2 = ((BodyPose)pose).computeEnergyEstimate()*10;
						return d1 + d2 + penalty;
					}
					else return Double.POSITIVE_INFINITY;
				}
			});
			
			// -- move on to next program program element
			targetState = minEffectorPose;
			programCounter++; 

		}
	}
	
    
	public class WaitEffector implements ProgramElement {     	
    	@Override
    	public void execute(float currentTime) {
    		Object node = ms.getCurrentNode();
    		// The current node is compared with the minEffectorPose chosen by the most recent
    		// SetEffector variant; the field is shared by all of them.
    		if( node != null && node.equals( minEffectorPose ) )  {
    			programCounter++;
    		}
    	}
	}
	
	
	public interface IfPredicate { 
		public boolean is( SimpleStateProgram prog );
	}

	/** run till complete, then come back. */
	public class If implements ProgramElement {     	
    	
    	SimpleStateProgram prog;
    	int localPC = 0;
		IfPredicate ip;
		boolean notExec = true;
    	
    	public If( IfPredicate ip, SimpleStateProgram prog ) {
    		this.ip = ip;
    		this.prog = prog;
    	}

    	@Override
    	public void execute(float currentTime) {
    		// notExec is true while no sub-program is running. The predicate is tested only on
    		// entry; when it is false, the If is skipped and the next element runs at once.
    		if( notExec ) { 
    			if( ip.is( SimpleStateProgram.this ) ) {
    				notExec = false;
    				// The sub-program shares this motor system and is restarted on each entry,
    				// which resets its counter to 0.
    				prog.setMotorSystem( ms );
    				prog.start( currentTime );
    			}
    			else {
    				programCounter++;
    				SimpleStateProgram.this.execute( currentTime );
    			}
    		}
    		if( !notExec ) {   				
    			// While the sub-program runs, its target becomes this program's target on every
    			// tick.
    			Object o = prog.execute( currentTime );
     			targetState = o;			
    			if( prog.isOver( currentTime ) ) {
    				prog.stop( currentTime );
   					// notExec is reset so that a later jump back to this If tests the predicate
   					// again.
   					notExec = true;
    				programCounter++;
    				SimpleStateProgram.this.execute( currentTime );
    			}
    		}
    	}
	}
	
	/** run till complete, then continue at the program counter the sub-program ended on. */
	public class IfAndBranch implements ProgramElement {     	
    	
    	SimpleStateProgram prog;
    	int localPC = 0;
		IfPredicate ip;
		boolean notExec = true;
    	
    	public IfAndBranch( IfPredicate ip, SimpleStateProgram prog ) {
    		this.ip = ip;
    		this.prog = prog;
    	}

    	@Override
    	public void execute(float currentTime) {
    		if( notExec ) { 
    			if( ip.is( SimpleStateProgram.this ) ) {
    				notExec = false;
    				prog.setMotorSystem( ms );
    				prog.start( currentTime );
    			}
    			else {
    				programCounter++;
    				SimpleStateProgram.this.execute( currentTime );
    			}
    		}
    		if( !notExec ) {   				
    			Object o = prog.execute( currentTime );
     			targetState = o;			
    			if( prog.isOver( currentTime ) ) {
    				prog.stop( currentTime );
    				notExec = true;
    				// The sub-program's final counter is used as an index into this program.
    				// Example: a sub-program ending with GotoAndStop(5) makes this program
    				// continue at its own element 5.
    				programCounter = prog.programCounter;
    				SimpleStateProgram.this.execute( currentTime );// immediate responsiveness...
    			}
    		}
    	}
	}

	
    public class End implements ProgramElement { 
		
		public void execute( float currentTime ) {
			// The counter does not advance, so once finished, execute returns before any further
			// element runs, Begin included, until start is called.
			finished = true;
		}
	}

    public class Begin implements ProgramElement { 
		
		public void execute( float currentTime ) {
			// Begin clears finished and continues with the next element.
			finished = false;
			programCounter++;
			SimpleStateProgram.this.execute( currentTime );
		}
	}
    
    public class SetIsResultNew implements ProgramElement { 
		private boolean b;

		public SetIsResultNew( boolean b ) {
			this.b = b;
		}
		public void execute( float currentTime ) {
			isResultNew = b;		
			programCounter++;
			SimpleStateProgram.this.execute( currentTime );		
		}
	}

	
    public class Nop implements ProgramElement { 
		public void execute( float currentTime ) {
			// Nop advances without re-entering, so it uses up one tick.
			programCounter++;
		}
	}

    // used for minimum of the last SetEffector call
    Object minEffectorPose;
	
    
	/**
	 * This field is set by SetClosestOf and read by WaitClosestOf. It stays null until a
	 * SetClosestOf has run.
	 */
	String lastSetClosestOfWinner = null;

    public class SetClosestOf implements ProgramElement { 
        String[] toState, toProgram;
        
        public SetClosestOf( String[] toState, String[] toProgram ) {
            this.toState = toState;
            this.toProgram = toProgram;
        }
        
		public void execute( float currentTime ) {
            float minDist = Float.POSITIVE_INFINITY;
            Vector result = new Vector();
            // toState and toProgram are parallel arrays. Ties keep the earlier index, and if every
            // distance is infinite, index 0 wins.
            int winner = 0;
            for( int i = 0; i < toState.length; i++ ) { 
                // A route from the current node to each alias is searched and then measured with a
                // fresh default metric. Example: route lengths of 3.0 and 1.5 select index 1, so
                // targetState becomes toProgram[1].
                ms.getGraph().searchForRoute( 
                        ms.getCurrentNode(), 
                        (Graph.Node)((BaseMotorSystem)ms).lookupAlias( toState[i] ),
                        ms.newMetric( "default" ), result );
                float dist = ms.newMetric( "default" ).distance( result );
                if( dist < minDist ) {
                    minDist = dist;
                    winner = i;
                }
            }
            
            targetState = toProgram[winner];
			lastSetClosestOfWinner = toProgram[winner];
            programCounter++;
			SimpleStateProgram.this.execute( currentTime );		
		}
	}

    /** like wait for, but takes the last winner of SetClosestOf as it's 
     * argument in state */
    public class WaitClosestOf implements ProgramElement { 
		
		public void execute( float currentTime ) {
			if( ms instanceof BaseMotorSystem ) {
				BaseMotorSystem bms = (BaseMotorSystem)ms;
				
				// 1. ask motor system: Is there a location?
				Object otarget = bms.inquireChildTarget( SimpleStateProgram.this );
				if( otarget == null ) {
					// use current state in graph
					otarget = ms.getCurrentNode();
				}
					
				if( otarget instanceof String ) {
					// as label?
					if( lastSetClosestOfWinner.equals( otarget ) ) 
						programCounter++;
				}
				else if( otarget instanceof Graph.Node ) { 
					Graph.Node ctarget = (Graph.Node)otarget;
					if( ctarget != null ) {
						// if i am at this node, then i have reached target then 'advance to next operator'
						String label = bms.findAliasForNode( ctarget );
						if( label  != null && lastSetClosestOfWinner.equals( label ) ) {
							programCounter++;
							SimpleStateProgram.this.execute( currentTime );
						}
					}
				}								
			}
			else throw new IllegalArgumentException( " cannont use operand WaitClosestOf"
					+" (in program <"+SimpleStateProgram.this.getName()+">)"
					+" in a motor system that isn't a BaseMotorSystem ");
	   }
	}
	
	/**
	 * finished is set by stop, End and GotoAndStop, or when execute runs past the end; only start
	 * and Begin clear it.
	 */
	protected boolean finished = false;

	public boolean isOver( float t ) { return finished; }
	public void stop( float t ) { finished = true; }
	
}
