/*
 * Drives aida's pose with two parts each frame: a looped idle animation and an AIDALookAt
 * controller. The idle animation is built with CreationTools in its own IDLE_MOTOR_SYSTEM
 * working-memory context, and the look-at controller reads LOOKAT_TARGET. The constructor builds
 * both, idle first. Every update clears the shared HierarchyStatusMonitor, then updates idle and
 * look-at in that order. setLookatTarget writes into the working-memory context recorded at
 * construction.
 */
package prg.content.aida.basic;

import prg.content.aida.core.AIDACommon;
import prg.content.aida.core.AIDALookAt;
import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.context.ContextTreeInternals;
import prg.research.creature.BasicCreature;
import prg.research.creature.posegraph.graphics.CreationTools;
import prg.research.memory.WorkingMemory;
import prg.research.motor.util.DOFManager;
import prg.research.motor.util.MSUtils;
import prg.research.motor.weight.HierarchyStatusMonitor;
import prg.research.motor.weight.IdleBWP;

/** 
*** Motor system for aida: runs a looped idle animation and a look-at controller.
 */
public class AIDAMotorSystem extends NamedObject implements iUpdateable, AIDACommon
{
	protected HierarchyStatusMonitor hMonitor;
	protected BasicCreature aida;
	protected AIDALookAt aidaLookAt;
	protected Base.iTransform root;
	
	
	
	public final static Key IDLE_MOTOR_SYSTEM = new Key("idle motorsystem"); 
	public final static Key LOOKAT_TARGET = new Key("LOOKAT TARGET");
	protected CreationTools idleCT;
	protected ContextTreeInternals.Bobj lookatContext;
	/**
	 * Step size handed to the idle CreationTools, about one thirtieth.
	 */
	private static final double RESOLUTION = 0.0333333;
	private static final float SPEED_CONST= 1f;
	
	public AIDAMotorSystem(BasicCreature aida, DOFManager mainDOFManager, Base.iTransform root)
	{
		super("Aida Motorsystem");
		this.aida=aida;
		this.root=root;
		
		// share nodes
		hMonitor=new HierarchyStatusMonitor(allAnimatedNodes);
		
		// setupIDLE opens and closes its own context before setupLOOKAT records the current one
		// with where().
		this.setupIDLE();
		this.setupLOOKAT();
	}
	
	// Looks at the target stored under LOOKAT_TARGET in this working memory context
	protected void setupLOOKAT()
	{
		System.out.println("jinx"+WorkingMemory.pwd());
		// Records the context that is current while the constructor runs; setLookatTarget writes
		// into it.
		this.lookatContext = WorkingMemory.where();
		this.aidaLookAt= new AIDALookAt(this.root, LOOKAT_TARGET);
		this.aidaLookAt.setAllWeightsToFull();
	}
	
	protected void setupIDLE()
	{
        WorkingMemory.begin(IDLE_MOTOR_SYSTEM);
        // create a motor system to do idle stuff
        idleCT=new CreationTools();
	        idleCT.provideAnimatedNodes(allAnimatedNodes);
	        idleCT.addBlendProvider(new IdleBWP(hMonitor));
	        idleCT.begin(aida);
	        idleCT.setResolution(RESOLUTION);

	        	// Install idle animation
	        	String anim = "robots/aida/01/anims/zero_idle_long.iy";
        		// Looping is set before the clip is installed, and connectEnds joins the clip to
        		// itself by the same name used in installDefaultAnimation.
        		idleCT.setLooped();
	        	float runAtSpeed = 1f;
	        	// With SPEED_CONST 1 and runAtSpeed 1 this is 1; a runAtSpeed of 2 would give 0.5.
	        	float gotoSpeed =SPEED_CONST*( 1/runAtSpeed);
	        	MSUtils.setSpeed(idleCT, gotoSpeed, anim);
	        	idleCT.installDefaultAnimation(ResourceLocator.getPathForResource(anim), "zero_idle_long.iy", null);
	        	idleCT.connectEnds("zero_idle_long.iy", "zero_idle_long.iy");

	        // end takes the name of the clip installed above.
	        idleCT.end("zero_idle_long.iy");
        WorkingMemory.end(IDLE_MOTOR_SYSTEM);
	}
	
	
	public void update()
	{
		// Weights are reset at the start of each frame, before the idle blend provider reads the
		// monitor.
		this.hMonitor.clearWeights();
		
		this.updateIDLE();
		this.updateLOOKAT();
	}
	
	
	protected void updateLOOKAT()
	{
		this.aidaLookAt.update();
	}
	
    protected void updateIDLE()
    {
    	// The idle motor system updates inside the same context it was built in.
    	WorkingMemory.begin(IDLE_MOTOR_SYSTEM);
    	idleCT.getMotorSystem().update();
        WorkingMemory.end(IDLE_MOTOR_SYSTEM);
    }
	
	public void setLookatTarget(Vec3 target)
	{
		// Goes to the recorded context rather than whatever context is current, under the key the
		// look-at controller was given.
		this.lookatContext.set(LOOKAT_TARGET, target);
	}
}
