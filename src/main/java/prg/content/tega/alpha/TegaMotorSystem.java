package prg.content.tega.alpha;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

import prg.content.tega.alpha.TegaCommons.FULLBODYANIMS;
import prg.content.tega.alpha.TegaCommons.VISEMEANIMS;
import prg.content.tega.alpha.audio.AudioEnergyProvider;
import prg.content.tega.alpha.audio.Utterance;
import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base.iTransform;
import prg.innards.math.linalg.Vec;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.context.ContextTreeInternals.Bobj;
import prg.research.creature.BasicCreature;
import prg.research.creature.posegraph.graphics.CreationTools;
import prg.research.creature.posegraph.graphics.RouteBlendWeightProvider;
import prg.research.creature.posegraph.iPosegraph_keys;
import prg.research.lookat.Blinker;
import prg.research.lookat.WeightsFromAnotherSource;
import prg.research.memory.WorkingMemory;
import prg.research.motor.dofs.LogicalDOF;
import prg.research.motor.util.DOFManager;
import prg.research.motor.util.MSUtils;
import prg.research.motor.weight.HierarchyStatusMonitor;
import prg.research.motor.weight.IdleBWP;
import prg.research.motor.weight.MSManager;
import prg.research.motor.weight.PriorityBWP;
import prg.research.sound.iSoundPlayer;

/**
 * Motor system for the Tega robot. See TegaCommons for the animations
 * and joints used by this system.
 */

public class TegaMotorSystem extends NamedObject implements iUpdateable{

	private static final long serialVersionUID = 328867808521967000L;

	protected String posegraphStatusWindow="Pose Graph status";
	

	protected HierarchyStatusMonitor hMonitor;

	protected BasicCreature tega;
	
	//------------------ KEYS

	// motor system for idle
	public static final Key IDLE_MOTOR_SYSTEM=new Key("idle motorsystem");
	// motor system for body
	public static final Key BODY_MOTOR_SYSTEM=new Key("body motorsystem");
	// motor system for lookat
	public static final Key LOOKAT_MOTOR_SYSTEM=new Key("lookat motorsystem");
	// motor system for blink
	public static final Key BLINK_MOTOR_SYSTEM=new Key("blink motorsystem");
	// motor system for visemes
	public static final Key VISEME_MOTOR_SYSTEM=new Key("viseme motorsystem");
	// LOOKAT target
	public static final Key LOOKAT_TARGET=new Key("Lookat Target");
	///The look at system
	protected TegaLookAt tegaLookAt;

	//----------------- BLINK
	/// Filtered blink weight
	protected float blinkWeight=1.0f;
	/// Lid weight from blinking, modulated by audio
	protected float lidSystemWeight=1.0f;
	// blink behaviour variables
	protected static float blinkBW;
	/**
	 * These fields are static, so all instances share the blink state and each construction resets
	 * it in setupBLINK.
	 */
	protected static float blinkTarget=0.0f;
	protected static float blinkTimer;
	protected static float blinkTime;
	public static final Key BLINK_KEY=new Key("blink");
	/// Triggers random blinks
	public Blinker blinker=new Blinker(BLINK_KEY,BLINK_MOTOR_SYSTEM);

	//----------------- VISEMES
	protected Set<String> blinkJoints=new HashSet<String>();
	protected PriorityBWP visemeBlender;
	protected float mouthSystemWeight=0.0f;
	protected Set<String> visemeJoints=new HashSet <String>();
	protected long lastVisemeUpdate;
	protected boolean visemeEnabled=false;
	public static final Key VISEME_TARGET=new Key("VISEME_TARGET");
	/// Key the viseme converter writes to
	public static final Key VISEME_WRITE_KEY=new Key("VISEME_WRITE_KEY");
	private VisemeAdverbConverter vcv;
	public HashMap<String,String> visemeMap; //Speech viseme class to Viseme

	//----------------- CreationTool and Motor Manager
	/// CreationTools 
	protected CreationTools idleCT; 
	protected CreationTools bodyCT;  
	protected CreationTools poseCT;  
	protected CreationTools blinkCT; 
	protected CreationTools visemeCT;

	protected MSUtils msUtils= new MSUtils("backJoint","waistJoint","faceJoint","leftEye_subRootBn","leftEye_subRootBn","rightEye_subRootBn","rightEye_subRootBn");


	protected WeightsFromAnotherSource lookatWeightsFromJointPrefs;
	///The bodyManager manages the body motor system
	protected MSManager bodyManager;
	protected MSManager poseManager;
	protected MSManager visemeManager;


	protected Bobj bodyCTContext;	//internal memory of bodyCT
	protected Bobj blinkCTContext;		// internal memory of blink CT    
	protected Bobj visemeCTContext;		//internal memory of visemeCT

	private static final double RESOLUTION=0.0333333; 
	private static final float SPEED_CONST = 1.0f;
	private iSoundPlayer soundPlayer;
	protected RealTimePlayback introSpeech;
	protected AnimSequence animSequence;

	private AudioEnergyProvider energyProvider = null;
	private boolean doSpeechEyes = false;
	private boolean doSpeechBody = false;
	private LogicalDOF bodyUpDown;

	public TegaMotorSystem(String name,BasicCreature tega,iSoundPlayer soundPlayer, DOFManager dofManager) {
		super(name);	

		this.tega=tega;
		this.soundPlayer = soundPlayer;
		// Created first because the idle, body and viseme managers and the lookat weight source
		// all take this monitor.
		hMonitor = new HierarchyStatusMonitor(TegaCommons.allAnimatedNodes);

		introSpeech = new RealTimePlayback(soundPlayer,"robots/tega/01/animations/intro.iy","robots/tega/01/speech/1-INTRO_jkw.wav",tega.getRootTransform(),"Introduction Speech",this);
		bodyUpDown = dofManager.getLogicalDOF("shoulderUpDownJoint");


		
		// These sets are filled before the setup calls because the blend providers created there
		// read them on every update. visemeBlender must likewise exist before setupViseme adds it.
		blinkJoints.addAll(Arrays.asList(TegaCommons.eyeDeformationNodes));
		visemeJoints.addAll(Arrays.asList(TegaCommons.mouthDeformationNodes));
		
		visemeBlender= new PriorityBWP(TegaCommons.mouthDeformationNodes);
		
		animSequence = new AnimSequence(this);
		
		setupIDLE();
		setupBLINK();
		setupBODY();
		setupLookat();
		setupViseme();
		setupAnimSequence();
		
		

	}


	/* IDLE MOTOR SYSTEM 
	 * Tega is ALWAYS in the Idle motor system 
	 * IDLE_CT
	 */
	protected void setupIDLE() {
		WorkingMemory.begin(IDLE_MOTOR_SYSTEM); 

		idleCT = new CreationTools();
		idleCT.provideAnimatedNodes(TegaCommons.allAnimatedNodes);  
		// idle blend weights, reduced on joints driven by the blink and viseme systems
		idleCT.addBlendProvider(new IdleBWP(hMonitor){
			
			@Override
		 	public double provideWeight(iTransform tc, int i, double time, double fractionOfRoute, double fractionAlpha)
			{
		
					double v = super.provideWeight(tc, i, time, fractionOfRoute, fractionAlpha);
					
					// The blink system gets lidSystemWeight on these joints, and idle keeps 1 -
					// lidSystemWeight of its weight. With lidSystemWeight 0.75, idle keeps a
					// quarter. At the start lidSystemWeight is 1, so idle gives the lids nothing.
					if (blinkJoints.contains(tc.getName())) {
						// lid joints yield to the blink system
						v*=(1.0f-lidSystemWeight);
					}
					if (visemeJoints.contains(tc.getName())) {
						// mouth joints yield to the viseme system
						v*=(1.0f-mouthSystemWeight);
						
					}
					return v;
		
		 	}
		 	
		 
		 }); 

		idleCT.begin(tega);
		idleCT.setResolution(RESOLUTION);
		String animPath = "robots/tega/01/animations/" + "BREATHING".toLowerCase() + ".iy";
		idleCT.setLooped();
		float runAtSpeed = 0.1f;
		MSUtils.setSpeed(idleCT, SPEED_CONST*(1/runAtSpeed), animPath);
		idleCT.installDefaultAnimation(ResourceLocator.getPathForResource(animPath), "BREATHING", null);
		idleCT.end("BREATHING");
		WorkingMemory.end(IDLE_MOTOR_SYSTEM);

	}

	
	protected void setupBLINK(){
		WorkingMemory.begin(BLINK_MOTOR_SYSTEM);
		
		// 0.5 to the power 1 is 0.5. update uses it as the share of the old blink weight kept each
		// update.
		blinkBW=(float)Math.pow(0.5,1.0);  // blink filter weight
		blinkTime=10.0f;			// number of updates a blink is held
		blinkTimer=0.0f;		//eye blink timer
		
		// lid joints
		blinkJoints.addAll(Arrays.asList(TegaCommons.eyeDeformationNodes));
		
		blinkCT = new CreationTools();
		blinkCT.provideAnimatedNodes(TegaCommons.eyeDeformationNodes);
		
		//The blink should be blended with the body and keep it's own weight handling
		RouteBlendWeightProvider bwp= new RouteBlendWeightProvider(){

			@Override
			public double provideWeight(double time, double fractionOfRoute, double fractionAlpha) {
				return lidSystemWeight; 
			}

			@Override
			public double manipulateAlpha(double time, double fractionOfRoute, double fractionAlpha) {
				return fractionAlpha;
			}
			
		};
		//At this time, the blink does not use a time scaler, but scales only the amplitude
		blinkCT.addBlendProvider(bwp);
		
		blinkCT.begin(tega);
		blinkCT.setResolution(RESOLUTION);
		String animName= "BLINKEDPOSE";
		String animPath = "robots/tega/01/animations/" + animName.toLowerCase() + ".iy";
		
		//install blinked pose
		installAnim(blinkCT,"BLINKEDPOSE",animPath,0.5f);
		
		//FORCE END
		blinkCT.end("BLINKEDPOSE");
		blinkCTContext=WorkingMemory.where();
		
		WorkingMemory.end(BLINK_MOTOR_SYSTEM);
	}

	/* BODY ANIMS
	 * This is a MS manager for handling of body systems
	 * This sets up the anim DB
	 * BODY_CT
	 */
	protected void setupBODY(){
		WorkingMemory.begin(BODY_MOTOR_SYSTEM);

		bodyManager=new MSManager(BODY_MOTOR_SYSTEM,hMonitor,1.0f,TegaCommons.FULLBODYANIMS.IDLESTILL.name());

		bodyCT = new CreationTools();
		bodyCT.provideAnimatedNodes(TegaCommons.allAnimatedNodes);

		
		// body blend weights, reduced on joints driven by the blink and viseme systems
		bodyCT.addBlendProvider(bodyManager.new BWP(){
			public double provideWeight(iTransform tc,int i,double time, double fractionOfRoute, double fractionAlpha)
			{
				double v = super.provideWeight(tc, i, time, fractionOfRoute, fractionAlpha);
				
				// Same split as in idle: body keeps 1 - lidSystemWeight on lids and 1 -
				// mouthSystemWeight on mouth joints.
				if (blinkJoints.contains(tc.getName())) {
					// lid joints yield to the blink system
					v*=(1.0f-lidSystemWeight);
				}
				if (visemeJoints.contains(tc.getName())) {
					// mouth joints yield to the viseme system
					v*=(1.0f-mouthSystemWeight);
					
				}
				
				
				return v;
				
			}
		});
		
		
		
		
		
		
		bodyCT.begin(tega);
		bodyCT.setResolution(RESOLUTION);



		// Every FULLBODYANIMS value becomes a node linked to IDLESTILL and registered with
		// bodyManager. A new enum value needs a matching lower-case .iy file in the animations
		// folder.
		for(FULLBODYANIMS anim: FULLBODYANIMS.values()){
			float interSpeed=anim.getInterpolationSpeed();
			//install node
			installAnim(bodyCT,anim.name(),"robots/tega/01/animations/"+anim.name().toString().toLowerCase()+".iy",anim.getSpeed());
			//connect node	
			connectAnims(bodyCT,anim.name(),FULLBODYANIMS.IDLESTILL.name(),interSpeed);
			bodyManager.addAnim(anim.name(),msUtils.jointPrefs(BODY_MOTOR_SYSTEM, Arrays.asList(TegaCommons.allAnimatedNodes),0.0f,anim.getDoTorsoLookat(),true,true,anim.getDoEyesLookat()));
		}

		//FORCE END
		bodyCT.end(FULLBODYANIMS.IDLESTILL.name());
		bodyCTContext=WorkingMemory.where();

		WorkingMemory.end(BODY_MOTOR_SYSTEM);
	}

	/* Lookat SYSTEM 
	 * This is a lookat system. It takes the current look target and moves the eyes, head and torso 
	 * LookAt_MS
	 */

	protected void setupLookat()
	{

		// the target to look at in memory - the look at controller monitors this value
		WorkingMemory.propagate(LOOKAT_TARGET,TegaCommons.LOOKAT_DEFAULT_TARGET);

		WorkingMemory.begin(LOOKAT_MOTOR_SYSTEM);

		// full lookat weights for eyes, base and head
		WorkingMemory.set(TegaLookAt.LOOKAT_EYE_WEIGHT, 1);
		WorkingMemory.set(TegaLookAt.LOOKAT_EYE_RELATIVENESS,1);
		WorkingMemory.set(TegaLookAt.LOOKAT_BASE_LR_WEIGHT, 1);
		WorkingMemory.set(TegaLookAt.LOOKAT_BASE_UD_WEIGHT, 1);
		WorkingMemory.set(TegaLookAt.LOOKAT_HEAD_UD_WEIGHT, 1);
		WorkingMemory.set(TegaLookAt.LOOKAT_MOTORS_RELATIVENESS,1);
		//create the look at system. Notice that the look at system will now pick this up because 
		//propagate was used
		tegaLookAt= new TegaLookAt(tega.getRootTransform(),LOOKAT_TARGET);
		
		//Ensure that if joints are contaminated by another system, they will not interfere with look at at all
		lookatWeightsFromJointPrefs=new WeightsFromAnotherSource(new String[]{"backJoint","waistJoint","faceJoint","leftEye_subRootBn"},
				new Key[]{	TegaLookAt.LOOKAT_BASE_UD_WEIGHT,
				TegaLookAt.LOOKAT_BASE_LR_WEIGHT,
				TegaLookAt.LOOKAT_HEAD_UD_WEIGHT,
				TegaLookAt.LOOKAT_EYE_WEIGHT},hMonitor);
		
		WorkingMemory.end(LOOKAT_MOTOR_SYSTEM);
	}


	/* Viseme SYSTEM 
	 * A system for the generation of visemes which will modulate the head blend shapes
	 * VISEME_CT
	 */
	protected void setupViseme(){
		//First, map the phonemes to our viseme animation set
		mapVisemes();
		
		visemeManager=new MSManager(VISEME_MOTOR_SYSTEM,hMonitor,1.0f,TegaCommons.FULLBODYANIMS.IDLESTILL.name());

		WorkingMemory.begin(VISEME_MOTOR_SYSTEM);
		String anim=null;


		visemeCT = new CreationTools();
		visemeCT.provideAnimatedNodes(TegaCommons.mouthDeformationNodes);

		//add the visemeBWP as a blend weight source
		visemeCT.addBlendProvider(visemeBlender);
		visemeCT.begin(tega);
		visemeCT.setResolution(RESOLUTION);

		// Set up IDLE VISEME
		anim = "robots/tega/01/animations/" +"idlestill" + ".iy";
		visemeCT.setLooped();
		visemeCT.sampleNumberAndRate(2,2.0);
		visemeCT.installDefaultAnimation(ResourceLocator.getPathForResource(anim), "IDLE", null);

		// Set up CONVERTER
		// Take the Key and transform into the name of the leaf node
		vcv=new VisemeAdverbConverter("VisemeConverter", new Key[]{VISEME_TARGET},VISEME_WRITE_KEY);
		visemeCT.declareAdverbConverter(vcv.getName(),VISEME_WRITE_KEY,vcv);

		// Set up VISEME
		visemeCT.setLooped();
		visemeCT.sampleNumberAndRate(2,2.0);
		// blended leaf node with one animation per viseme
		visemeCT.installBlendedAnimation(new String[] {ResourceLocator.getPathForResource("robots/tega/01/animations/" +"aa_ah"+ ".iy"), 
				ResourceLocator.getPathForResource("robots/tega/01/animations/" +"ao_aw" + ".iy"), 
				ResourceLocator.getPathForResource("robots/tega/01/animations/" +"ch_sh_zh" + ".iy"), 
				ResourceLocator.getPathForResource("robots/tega/01/animations/" +"eh_ae_ay" + ".iy"), 
				ResourceLocator.getPathForResource("robots/tega/01/animations/" +"ey" + ".iy"), 
				ResourceLocator.getPathForResource("robots/tega/01/animations/" +"l" + ".iy"), 
				ResourceLocator.getPathForResource("robots/tega/01/animations/" +"m_b_p" + ".iy"), 
				ResourceLocator.getPathForResource("robots/tega/01/animations/" +"n_ng_d_z" + ".iy"), 
				ResourceLocator.getPathForResource("robots/tega/01/animations/" +"r_er" + ".iy"), 
				ResourceLocator.getPathForResource("robots/tega/01/animations/" +"idlestill" + ".iy")}, "VISEME",	"VisemeConverter",null);


		visemeManager.addAnim("VISEME",msUtils.jointPrefs(VISEME_MOTOR_SYSTEM,Arrays.asList(TegaCommons.mouthDeformationNodes),0.0f,true,true,true,true));


		//connect nodes
		visemeCT.connectEnds("IDLE","VISEME",0.1f);
		visemeCT.connectEnds("VISEME","IDLE",0.1f); 

		visemeCTContext=WorkingMemory.where();


		//FORCE the task network
		visemeCT.end("VISEME");

		// set the VISEME key immediately
		Vec initViseme=new Vec(9);
		initViseme.set(0,1.0f);  
		WorkingMemory.set(VISEME_TARGET,initViseme);

		WorkingMemory.end(VISEME_MOTOR_SYSTEM);

	}
	/*
	 * Add sequence of animations
	 * AnimSequence animSequence
	 */
	protected void setupAnimSequence(){
		for (int i = 0; i < TegaCommons.ANIMSEQUENCE.length; i++) {
			animSequence.add(TegaCommons.ANIMSEQUENCE[i]);
		}
	}
	
	
	public void visemeEnable() {

		System.out.println("VISEME: enabled");

		lastVisemeUpdate = System.currentTimeMillis();
		visemeEnabled = true;
		
		//Enable all visemes by default
		mouthSystemWeight=1.0f;
		visemeBlender.setWeight(1.0f);

		WorkingMemory.begin(VISEME_MOTOR_SYSTEM);
		WorkingMemory.end(VISEME_MOTOR_SYSTEM);
	}

	public void visemeDisable() {
		System.out.println("VISEME: disabled");
		// transitions back to idle are smooth, so visemes are simply switched off here
		visemeEnabled = false;
		mouthSystemWeight=0.0f;
		visemeBlender.setWeight(0.0f);

		WorkingMemory.begin(VISEME_MOTOR_SYSTEM);
		// This is cleared in the viseme context as well as dropping the weights.
		WorkingMemory.set(MSManager.Read.SUPPRESS_IDLE_RETURN, Boolean.valueOf(false));
		WorkingMemory.end(VISEME_MOTOR_SYSTEM);	
	}


	public void mapVisemes(){
		// Keys are case-sensitive and mix upper-case phonemes with lower-case consonants, so
		// lookups must use the same spelling. Values must be VISEMEANIMS names for visemeToVec to
		// find them.
		visemeMap = new HashMap<String,String>();
		// phonemes mapped to viseme animation names
		visemeMap.put("AA", "AA_AH");
		visemeMap.put("AE", "EH_AE_AY");
		visemeMap.put("AH", "AA_AH");
		visemeMap.put("AO", "AO_AW");
		visemeMap.put("AW", "AO_AW");
		visemeMap.put("AY", "EH_AE_AY");
		visemeMap.put("b", "M_B_P");
		visemeMap.put("CH", "CH_SH_ZH");
		visemeMap.put("d", "N_NG_D_Z");
		visemeMap.put("DH", "N_NG_D_Z");
		visemeMap.put("EH", "EH_AE_AY");
		visemeMap.put("ER", "R_ER");
		visemeMap.put("EY", "EY");
		visemeMap.put("f", "M_B_P");
		visemeMap.put("g", "IDLESTILL");
		visemeMap.put("h", "AO_AW");
		visemeMap.put("IH", "EY");
		visemeMap.put("IY", "EY");
		visemeMap.put("j", "CH_SH_ZH");
		visemeMap.put("k", "L");
		visemeMap.put("l", "L");
		visemeMap.put("m", "M_B_P");
		visemeMap.put("n", "N_NG_D_Z");
		visemeMap.put("NG", "N_NG_D_Z");
		visemeMap.put("OW", "AO_AW");
		visemeMap.put("OY", "AO_AW");
		visemeMap.put("p", "M_B_P");
		visemeMap.put("r", "R_ER");
		visemeMap.put("s", "L");
		visemeMap.put("SH", "CH_SH_ZH");
		visemeMap.put("t", "L");
		visemeMap.put("TH", "L");
		visemeMap.put("UH", "AO_AW");
		visemeMap.put("UW", "AO_AW");
		visemeMap.put("v", "M_B_P");
		visemeMap.put("w", "AO_AW");
		visemeMap.put("x", "IDLESTILL");
		visemeMap.put("y", "EY");
		visemeMap.put("z", "N_NG_D_Z");
		visemeMap.put("ZH", "CH_SH_ZH");
	}


	//general function for setting up animation from iy file
	protected void installAnim(CreationTools CT,String animName,String animPath, float runAtSpeed){
		System.out.println("Installing "+animName + " from "+animPath);
		CT.setLooped();
		// The speed is passed as a reciprocal: runAtSpeed 0.5 gives 2.0, and the idle breathing's
		// 0.1 gives 10. A runAtSpeed of 0 gives infinity in float arithmetic, not an exception.
		MSUtils.setSpeed(CT, SPEED_CONST*(1/runAtSpeed), animPath);
		CT.installDefaultAnimation(ResourceLocator.getPathForResource(animPath), animName, null);
	}

	//general function for setting up interpolation between anims connected to both
	protected void connectAnims(CreationTools CT, String node,String idle,float interpolationSpeed){
		// Each node gets an edge from idle and one back at interpolationSpeed, plus a self-loop.
		// For IDLESTILL itself, all three edges join IDLESTILL to itself.
		System.out.println("Connecting ends: "+node + " and "+idle);
		CT.connectEnds(idle,node,interpolationSpeed);
		CT.connectEnds(node,node);
		CT.connectEnds(node,idle,interpolationSpeed);
	}


	float audioEnergy = 0;
	
	@Override
	public void update() {
		// This runs before any motor system updates, so the lookat step at the end of this method
		// sees only weights recorded during this update.
		hMonitor.clearWeights();
		if(doSpeechEyes || doSpeechBody)
		{
			if(energyProvider != null)
			{
				audioEnergy = energyProvider.getEnergyBasedOnElapsedTime();
				if(energyProvider.finished())
				{
					energyProvider = null;
				}
			}
			else if(audioEnergy > 0.001f)
				audioEnergy *= 0.95f;
	
		}
		
		
		//**************************************** VISEME
		WorkingMemory.begin(VISEME_MOTOR_SYSTEM);



		// Visemes switch off once 200 ms pass without a visemeEnable call. Each setVisemeCTTarget
		// refreshes lastVisemeUpdate, so a caller must send visemes more often than that to keep
		// the mouth driven.
		if (visemeEnabled&&System.currentTimeMillis() - lastVisemeUpdate > 200) {
			visemeDisable();
		} 
		
		visemeCT.getMotorSystem().update();
		
		WorkingMemory.end(VISEME_MOTOR_SYSTEM);
		
		
		//**************************************** BODY
		
		

		WorkingMemory.begin(BODY_MOTOR_SYSTEM);
		
		bodyManager.update();
		bodyCT.getMotorSystem().update();
		
		String targetAnim = iPosegraph_keys.Read.MOTOR_DESIRED.get();
		String actualAnim = iPosegraph_keys.Write.MOTOR_NODE_LABEL.get();
		
		updateBodySound(targetAnim, actualAnim);
		
		WorkingMemory.end(BODY_MOTOR_SYSTEM);

		//**************************************** BLINK
		WorkingMemory.begin(BLINK_MOTOR_SYSTEM);
		
		// blink behaviour
		blinker.blinkRandom();
		// Random and external requests both arrive as "blink". Resetting to "no" makes each
		// request start exactly one blink, and a request during a blink restarts the 11-update
		// hold.
		if(WorkingMemory.get(BLINK_KEY,"no").equals("blink")){
			blinkTarget=1.0f;
			blinkTimer=blinkTime;
			WorkingMemory.set(BLINK_KEY,"no");
		}

		blinkCT.getMotorSystem().update();

		//After the blink time set blink back to zero
		if (blinkTimer>=0.0f){
			blinkTimer-=1.0f;
			if (blinkTimer<0.0f){
				blinkTarget=0.0f;
			}
		}

		// filter the blink target; with speech eyes, audio energy narrows the lids
		blinkWeight=blinkBW*blinkWeight+(1.0f-blinkBW)*blinkTarget;
		if (doSpeechEyes){
			float lidAudioAmount = 0.10f;
			// With lidAudioAmount 0.10 the audio term spans 0 to 0.1 of the lid range left over by
			// the blink. For example, with blinkWeight 0, energy 0 gives 0.1, energy 0.5 gives
			// 0.05, and energy 1 or more gives 0. With blinkWeight 1 the result is always 1.
			lidSystemWeight = blinkWeight + (1.0f-blinkWeight)*(lidAudioAmount-Math.min(lidAudioAmount,audioEnergy*lidAudioAmount));
		   	  
		}
		else
		{
			lidSystemWeight=blinkWeight;			
		}
	
		WorkingMemory.end(BLINK_MOTOR_SYSTEM);

		//**************************************** IDLE
		WorkingMemory.begin(IDLE_MOTOR_SYSTEM);
		idleCT.getMotorSystem().update();
		WorkingMemory.end(IDLE_MOTOR_SYSTEM);

		//*********************** RealTime Intro Speech
		introSpeech.update();

		//**************************************** Lookat
		if (tegaLookAt!=null){
			// Lookat runs after the viseme, body, blink and idle systems have updated, so it reads
			// their joint weights and redoes the final poses last.
			WorkingMemory.begin(LOOKAT_MOTOR_SYSTEM);
			// first read in the head/eye/base parameters
			lookatWeightsFromJointPrefs.update();
			// now make the target look at the lookat target, re do the final poses
			tegaLookAt.update();
			
			WorkingMemory.end(LOOKAT_MOTOR_SYSTEM);
		}
		
		if (doSpeechBody){
			// apply sound
			float current = bodyUpDown.getPosition();
			float bounceAmount = 1.0f * audioEnergy;
			float newTarget = current + bounceAmount;
			// Positive targets clamp to the DOF maximum and all others to its minimum.
			if(newTarget > 0)
				newTarget = Math.min(newTarget,bodyUpDown.getMax());
			else
				newTarget = Math.max(newTarget,bodyUpDown.getMin());
			bodyUpDown.setPosition(newTarget);
			if(newTarget < bodyUpDown.getMin() || newTarget > bodyUpDown.getMax())
			{
				System.err.println("ERROR IN BOUNCING WITH AUDIO "+newTarget+" out of "+bodyUpDown.getMin()+" & "+bodyUpDown.getMax());
			}
		}
	}

	////////////////////

	// CONSOLE COMMANDS

	/////////////////


	// Set BODY MOTOR. The BODYTARGET is defined in the enum FULLBODYANIMS
	String lastAnim = "";

	public void updateBodySound(String targetAnim, String actualAnim)
	{
		try
		{
			// valueOf throws for a target that is not a FULLBODYANIMS name, including null. The
			// catch logs it, and lastAnim then keeps its old value.
			FULLBODYANIMS anim = FULLBODYANIMS.valueOf(targetAnim);
			String soundFile = anim.getSoundfile();
			
			// A sound plays only on the update where the running node first equals the target,
			// right after an update that ran IDLESTILL. lastAnim starts empty, so the first sound
			// after start-up needs IDLESTILL to have run once.
			if(soundFile != null && lastAnim.equals(FULLBODYANIMS.IDLESTILL.name()) && actualAnim.equals(targetAnim))
			{
				playSound(soundFile);
			}
			lastAnim = actualAnim;
		}
		catch(Exception e)
		{
			System.err.println("Problem! Target animation: "+targetAnim +", Actual animation: "+ actualAnim);
			System.err.println(e);
		}		
		
	}	
	
	public void setBodyCTTarget(String target){
		System.out.println("Setting Body Anim to: "+target);
		if ("INTRO_START".equals(target)) {
			startIntro();
		}
		else if ("INTRO_RESET".equals(target)) {
			resetIntro();
		}
		else if ("ANIMSEQUENCE_START".equals(target)) {
			startAnimSequence();
		}
		else if ("ANIMSEQUENCE_RESET".equals(target)) {
			resetAnimSequence();
		}
		else 
		{
			// Only targets beginning with POSE set SUPPRESS_IDLE_RETURN to true; any other target
			// clears it. The four command strings above never reach the body graph. The desired
			// node is written straight into bodyCTContext, captured in setupBODY.
			MSManager.Read.SUPPRESS_IDLE_RETURN.set(Boolean.valueOf(target.startsWith("POSE")));
			// set the Key 
			bodyCTContext.set(MSManager.Read.MOTOR_DESIRED_EXTERNAL, target);
		}
		
	}
	
	public void resetBodyCTPose(){
		MSManager.Read.SUPPRESS_IDLE_RETURN.set(Boolean.valueOf(false));
	}

	// Visemes Mapping
	////////////////////////////////// Viseme functions

	public Vec visemeToVec(String viseme){  //Get viseme index by name
		System.out.println("visemeToVec: "+viseme);
		Vec res=new Vec(1);
		// An unknown name leaves the result at VISEMEANIMS.values().length, one past the last
		// index. Names are compared case-sensitively, so visemeMap values must match VISEMEANIMS
		// names exactly.
		res.set(0,VISEMEANIMS.values().length); 
		for (int i =0; i<VISEMEANIMS.values().length; i++){
			String s=VISEMEANIMS.values()[i].name();
			if (s.equals(viseme)){
				res.set(0, i);
			}
		}
		System.out.println("vector: "+res.toString());
		return res;
	}

	// Set VISEME. The VISEMEANIMS is defined in the enum 
	public void setVisemeCTTarget(String visemeName){
		
		visemeBlender.setWeight(1.0f);
		visemeEnable();

		// A one-element Vec holding the viseme index; it becomes VISEME_TARGET, the key
		// VisemeAdverbConverter reads.
		Vec viseme=visemeToVec(visemeName);

		Vec visemeWrite=new Vec(new double[]{0.,0.,0.,0.,0.,0.,0.,0.,0.,0.});
		visemeWrite.set((int) viseme.get(0),1.0f);
		
		
		WorkingMemory.begin(VISEME_MOTOR_SYSTEM);
		// set the Key 
		WorkingMemory.set(MSManager.Read.MOTOR_DESIRED_EXTERNAL, "VISEME");
		WorkingMemory.set(VISEME_TARGET, viseme);
		
		// The target is written both to the context opened by begin and to the context captured in
		// setupViseme.
		visemeCTContext.set(MSManager.Read.MOTOR_DESIRED_EXTERNAL, "VISEME");
		visemeCTContext.set(VISEME_TARGET, viseme);
		


		WorkingMemory.end(VISEME_MOTOR_SYSTEM);

		System.out.println("Setting viseme "+visemeName);

	}

	/////////////////////////////////

	//For externalised blink setting
	public void triggerBlink(){

		// This is written into the context captured in setupBLINK. update reads BLINK_KEY inside
		// BLINK_MOTOR_SYSTEM and resets it to "no".
		blinkCTContext.set(BLINK_KEY,"blink");
		System.out.println("Setting Blink");
	}

	// set the target Head/Eye Position using a Vec3
	
	public void setLookATTarget(Vec3 target){
		System.out.println("set LOOKAT_TARGET to "+target);
		WorkingMemory.set(LOOKAT_TARGET, target);
	}
	
	public void playSpeech(String filename){
		System.out.println("Playing speech audio file: "+filename);
		soundPlayer.playAudioFile("robots/tega/01/speech/"+filename);
		if(doSpeechEyes || doSpeechBody)
		{
			try
			{
				// Side files share the audio's base name: "hello.wav" pairs with "hello.mag.bin"
				// for energy and "hello.txt" for visemes, in the same speech folder. Energy is
				// loaded only with speech eyes or body on, while the utterance is tried every
				// time. A missing file is skipped, and any exception is logged without stopping
				// the audio.
				String energyFilePath =  ResourceLocator.getPathForResource("robots/tega/01/speech/"+FilenameUtils.removeExtension(filename)+".mag.bin");
				if(energyFilePath != null && new File(energyFilePath).isFile())
				{
					// A new provider replaces any earlier one, so overlapping clips take energy
					// from the latest only.
					energyProvider = new AudioEnergyProvider(energyFilePath);
					energyProvider.start();
				}
			}
			catch(Exception e)
			{
				System.err.println("Failed to run energyProvider for this audio. File might be missing. Problem file: "+filename);
				System.err.println(e);
			}
		}
		try
		{
			String utteranceFilePath =  ResourceLocator.getPathForResource("robots/tega/01/speech/"+FilenameUtils.removeExtension(filename)+".txt");

			if(utteranceFilePath != null && new File(utteranceFilePath).isFile())
			{
				Utterance utt = new Utterance(utteranceFilePath,1000,this,visemeMap);
				utt.play(400);
			}
		}
		catch(Exception e)
		{
			System.err.println("Failed to play this utterance's viseme. File might be missing. Problem file: "+filename);
			System.err.println(e);
		}
	}
	
	public void playSound(String filename){
		System.out.println("Playing sound audio file: "+filename);
		soundPlayer.playAudioFile("robots/tega/01/sounds/"+filename);
		if(doSpeechEyes || doSpeechBody)
		{
			try
			{
				String energyFilePath =  ResourceLocator.getPathForResource("robots/tega/01/sounds/"+FilenameUtils.removeExtension(filename)+".mag.bin");
				if(energyFilePath != null && new File(energyFilePath).isFile())
				{
					// Same lookup as playSpeech, in the sounds folder.
					energyProvider = new AudioEnergyProvider(energyFilePath);
					energyProvider.start();
				}
			}
			catch(Exception e)
			{
				System.err.println("Failed to run energyProvider for this audio. File might be missing. Problem file: "+filename);
				System.err.println(e);
			}
		}
		try
		{
			String utteranceFilePath =  ResourceLocator.getPathForResource("robots/tega/01/sounds/"+FilenameUtils.removeExtension(filename)+".txt");
			if(utteranceFilePath != null && new File(utteranceFilePath).isFile())
			{
				Utterance utt = new Utterance(utteranceFilePath,1010,this,visemeMap);
				utt.play(200);
			}
		}
		catch(Exception e)
		{
			System.err.println("Failed to play this utterance's viseme. File might be missing. Problem file: "+filename);
			System.err.println(e);
		}
		
	}
	
	public void startIntro(){
		System.out.println("STARTING intro");
		introSpeech.start();
		
	}
	
	public void resetIntro(){
		System.out.println("RESETTING intro");
		introSpeech.reset();
	}
	
	public void startAnimSequence(){
		System.out.println("STARTING animation sequence");
		animSequence.start();
	}
	
	public void resetAnimSequence(){
		System.out.println("RESETTING animation sequence");
		animSequence.reset();
	}
	
	////////////////////////////////
	// STATUS FUNCTIONS
	////////////////////////////////
	
	public String getBodyAnimTargetStatus() {
		
		// Returns null when the key was never set in that context.
		String status = (String) bodyCTContext.get(iPosegraph_keys.Read.MOTOR_DESIRED,null);
		
		return status;
	}
	
	public String getBodyAnimActualStatus() {
		
		String status = (String) bodyCTContext.get(iPosegraph_keys.Write.MOTOR_ACTION_RUNNING_ANIMATION,null);
		
		return status;
	}
	
	
	public String getVisemeAnimTargetStatus() {
		
		String status = (String) visemeCTContext.get(iPosegraph_keys.Read.MOTOR_DESIRED,null);
		
		return status;
	}
	
	public String getVisemeAnimActualStatus() {
		
		String status = (String) visemeCTContext.get(iPosegraph_keys.Write.MOTOR_ACTION_RUNNING_ANIMATION,null);
		
		return status;
	}
	
	public String getVisemePosegraphStatus(){
		
		WorkingMemory.begin(VISEME_MOTOR_SYSTEM);
				
		WorkingMemory.end(VISEME_MOTOR_SYSTEM);
		
		return "";
	}
	
	
	public boolean getSoundPlayerStatus(){
		
		boolean status = soundPlayer.isPlaying();
		
		return status;
	}
	
	public boolean getRealTimePlayerStatus(){
		
		return introSpeech.getPlayingStatus();
	}
	
}
