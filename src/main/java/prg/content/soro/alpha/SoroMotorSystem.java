/*
 * Drives a creature's animation layers each frame: a looping breathing idle, a pose graph of
 * full-body animations, eyelid blinks, mouth visemes and a look-at controller. The constructor
 * builds each layer inside its own WorkingMemory scope, and update() advances them in a fixed
 * order. The idle and body blend providers scale eye and mouth joints down by the lid and mouth
 * weights, so the blink and viseme layers take over those joints as their weights rise. Outside
 * callers steer it through string targets, blink and look-at requests, and speech or sound
 * playback. Playback can also start audio-energy tracking and timed viseme utterances from sidecar
 * files. A touch listener on the main view and two sensor objects turn events into rule triggers,
 * and update() polls the sensors at the end of each tick.
 */
package prg.content.soro.alpha;

import android.util.Log;
import android.view.View;

import zaltefen.platform.android.AndroidLaunchActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

import prg.content.soro.alpha.audio.AudioEnergyProvider;
import prg.content.soro.alpha.audio.Utterance;
import prg.content.soro.alpha.wedo.SoroWedoSystem;
import prg.content.tega.alpha.SoroRuleSystem;
import prg.innards.Key;
import prg.innards.NamedObject;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.Base;
import prg.innards.math.linalg.Vec;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.context.ContextTreeInternals;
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

public class SoroMotorSystem extends NamedObject implements iUpdateable
{
	private static final long serialVersionUID = 328867808521967000L;

	protected String posegraphStatusWindow = "Pose Graph status";
	/**
	 * Shared by the idle provider, both MSManagers and the look-at weight source; update() clears
	 * its weights at the start of every tick.
	 */
	protected HierarchyStatusMonitor hMonitor;
	protected BasicCreature soro;

	public static final Key IDLE_MOTOR_SYSTEM = new Key( "idle motorsystem" );
	public static final Key BODY_MOTOR_SYSTEM = new Key( "body motorsystem" );
	public static final Key LOOKAT_MOTOR_SYSTEM = new Key( "lookat motorsystem" );
	public static final Key BLINK_MOTOR_SYSTEM = new Key( "blink motorsystem" );
	public static final Key VISEME_MOTOR_SYSTEM = new Key( "viseme motorsystem" );

	public static final Key LOOKAT_TARGET = new Key( "Lookat Target" );
	protected SoroLookAt soroLookAt;

	/**
	 * Smoothed blink amount that feeds lidSystemWeight. Because it starts at 1, the lids begin
	 * fully in the blink layer and open over the first few ticks.
	 */
	protected float blinkWeight = 1.0f;

	/**
	 * Share of each eye joint given to the blink layer; the idle and body providers multiply those
	 * joints by one minus this value.
	 */
	protected float lidSystemWeight = 1.0f;
	/**
	 * These blink values are static, so every instance shares them; setupBLINK resets blinkBW,
	 * blinkTime and blinkTimer on each construction.
	 */
	protected static float blinkBW;
	protected static float blinkTarget = 0f;
	protected static float blinkTimer;
	protected static float blinkTime;

	public final static Key BLINK_KEY = new Key( "blink" );

	public Blinker blinker = new Blinker( BLINK_KEY, BLINK_MOTOR_SYSTEM );
	protected Set<String> blinkJoints = new HashSet<String>();

	protected PriorityBWP visemeBlender;
	/**
	 * Set to 0 or 1 by visemeDisable and visemeEnable; at 1 the idle and body providers give mouth
	 * joints zero weight.
	 */
	protected float mouthSystemWeight = 0.0f;
	protected Set<String> visemeJoints = new HashSet<String>();
	/**
	 * Time of the last visemeEnable call; update() turns visemes off once 200 ms pass without a
	 * new call.
	 */
	protected long lastVisemeUpdate;
	protected boolean visemeEnabled = false;

	public final static Key VISEME_TARGET = new Key( "VISEME_TARGET" );
	public final static Key VISEME_WRITE_KEY = new Key( "VISEME_WRITE_KEY" );
	private VisemeAdverbConverter vcv;
	/**
	 * Maps a phoneme code to a viseme animation name; filled by mapVisemes and handed to each
	 * Utterance.
	 */
	public HashMap<String, String> visemeMap;

	protected CreationTools idleCT, bodyCT, poseCT, blinkCT, visemeCT;
	protected MSUtils msUtils = new MSUtils( "backJoint", "waistJoint",
	"faceJoint", "leftEye_subRootBn", "leftEye_subRootBn", "rightEye_subRootBn",
	"rightEye_subRootBn" );
	protected WeightsFromAnotherSource lookatWeightsFromJointPrefs;
	protected MSManager bodyManager, poseManager, visemeManager;

	protected ContextTreeInternals.Bobj bodyCTContext, blinkCTContext,
			visemeCTContext;
	/**
	 * About one thirtieth of a second, set on every CreationTools graph.
	 */
	private static final double RESOLUTION = 0.0333333;
	/**
	 * Multiplier in every speed conversion; at 1 the value passed to MSUtils.setSpeed is just the
	 * reciprocal of the requested speed.
	 */
	private static final float SPEED_CONST = 1.0f;

	private iSoundPlayer soundPlayer;

	protected RealTimePlayback introSpeech;
	protected AnimSequence animSequence;

	protected SoroRuleSystem ruleHandler;
	protected ArrayList<SoroSensorObject> sensors;

	protected SoroWedoSystem wedo;

	/**
	 * Non-null only while a .mag.bin energy track is running; update() drops it once it reports
	 * finished.
	 */
	private AudioEnergyProvider energyProvider = null;
	/**
	 * Gates for audio-reactive lids and body bounce; both start false, and while both are false no
	 * energy provider is created.
	 */
	private boolean doSpeechEyes = false;
	private boolean doSpeechBody = false;


	private LogicalDOF bodyUpDown;
	String TAG = "SoroMotorSystem";

	/**
	 * Order matters here: hMonitor, the joint sets and visemeBlender must exist before the setup
	 * methods that use them, and setupViseme fills visemeMap before any playback can reach an
	 * Utterance.
	 */
	public SoroMotorSystem(
		String name, BasicCreature soro, iSoundPlayer player, DOFManager dofs )
	{
		super( name );
		this.soro = soro;
		this.soundPlayer = player;

		this.hMonitor = new HierarchyStatusMonitor(
			SoroCommons.allAnimatedNodes );

		introSpeech = new RealTimePlayback( player,
			"robots/soro/01/animations/intro.iy",
			"robots/soro/01/speech/1-INTRO_jkw.wav", soro.getRootTransform(), "Introduction Speech", this );
		// Looked up once; update() moves this DOF directly for the audio body bounce.
		bodyUpDown = dofs.getLogicalDOF( "shoulderUpDownJoint" );
		this.blinkJoints.addAll( Arrays.asList( SoroCommons.eyeDeformationNodes ) );
		this.visemeJoints.addAll( Arrays.asList(SoroCommons. mouthDeformationNodes ) );
		visemeBlender = new PriorityBWP(SoroCommons. mouthDeformationNodes );

		this.animSequence = new AnimSequence( this );

		sensors = new ArrayList<SoroSensorObject>();
		// Create WEDO s/m before creating rule s/m
		wedo = new SoroWedoSystem( AndroidLaunchActivity.getActivity(), this );
		ruleHandler = new SoroRuleSystem( this, wedo );

		setupIDLE();
		setupBLINK();
		setupBODY();
		setupLookat();
		setupViseme();
		setupAnimSequence();
		setupSensoryInterface();
	}

	/**
	 * Builds a looping breathing layer over all animated nodes, inside the IDLE_MOTOR_SYSTEM
	 * scope. Its provider gives up eye and mouth joints to the blink and viseme layers.
	 */
	protected void setupIDLE()
	{
		WorkingMemory.begin( IDLE_MOTOR_SYSTEM );
		this.idleCT = new CreationTools();
		this.idleCT.provideAnimatedNodes( SoroCommons.allAnimatedNodes );
		IdleBWP idwp = new IdleBWP( hMonitor ) {
			@Override
			public double provideWeight(
				Base.iTransform tc, int depth, double time, double fractionOfRoute,
				double fractionAlpha )
			{
				double value = super.provideWeight( tc, depth, time,
					fractionOfRoute, fractionAlpha );
				// Example: with lidSystemWeight 0.8, an eye joint keeps 0.2 of its idle weight; at
				// 1 it gets none.
				if (SoroMotorSystem.this.blinkJoints.contains( tc.getName() )) {
					value *= (1f - SoroMotorSystem.this.lidSystemWeight);
				}
				if (SoroMotorSystem.this.visemeJoints.contains( tc.getName() )) {
					value *= (1f - SoroMotorSystem.this.mouthSystemWeight);
				}

				return value;
			}
		};
		this.idleCT.addBlendProvider( idwp );
		this.idleCT.begin( soro );
		this.idleCT.setResolution( RESOLUTION );

		String name = "BREATHING";
		
		String resource = "robots/soro/01/animations/" + name.toLowerCase()
				+ ".iy";
		this.idleCT.setLooped();
		// setSpeed receives 1 / 0.1 = 10 here, the same reciprocal form that installAnim uses.
		float runAtSpeed = 0.1f;
		MSUtils.setSpeed( this.idleCT, SPEED_CONST * (1.0f / runAtSpeed), resource );
		this.idleCT.installDefaultAnimation(
			ResourceLocator.getPathForResource( resource ), name, null );
		this.idleCT.end( name );
		WorkingMemory.end( IDLE_MOTOR_SYSTEM );
	}

	/**
	 * Builds the eyelid layer, a single looped BLINKEDPOSE clip over the eye deformation nodes,
	 * whose whole weight follows lidSystemWeight.
	 */
	protected void setupBLINK()
	{
		WorkingMemory.begin( BLINK_MOTOR_SYSTEM );
		// TWEAK THIS 0.5 to increase/decrease speed of blink,
		// it's the blend weight/used for slow in-out transitions.
		blinkBW = (float) Math.pow( 0.5, 1 );
		// Counted in update ticks, not seconds; see the countdown in update().
		blinkTime = 10;
		blinkTimer = 0;
		// The set ignores names the constructor already added.
		this.blinkJoints.addAll( Arrays.asList( SoroCommons.eyeDeformationNodes ) );
		this.blinkCT = new CreationTools();
		this.blinkCT.provideAnimatedNodes( SoroCommons.eyeDeformationNodes );
		RouteBlendWeightProvider bwp = new RouteBlendWeightProvider() {
			@Override
			public double provideWeight(
				double time, double fractionOfRoute, double fractionAlpha )
			{
				return lidSystemWeight;
			}

			@Override
			public double manipulateAlpha(
				double time, double fractionOfRoute, double fractionAlpha )
			{
				return fractionAlpha;
			}
		};
		this.blinkCT.addBlendProvider( bwp );
		this.blinkCT.begin( soro );
		this.blinkCT.setResolution( RESOLUTION );
		String name = "BLINKEDPOSE";
		String resource = "robots/soro/01/animations/" + name.toLowerCase()
				+ ".iy";
		// A speed of 0.5 becomes a setSpeed argument of 2.
		installAnim( this.blinkCT, name, resource, 0.5f );
		this.blinkCT.end( name );
		// Handle kept so triggerBlink can write BLINK_KEY into this context from outside update().
		this.blinkCTContext = WorkingMemory.where();
		WorkingMemory.end( BLINK_MOTOR_SYSTEM );
	}

	/**
	 * Builds the full-body pose graph. Every FULLBODYANIMS entry is installed as a looping node,
	 * wired both ways to IDLESTILL, and registered with bodyManager along with joint preferences
	 * that carry its torso and eye look-at flags.
	 */
	protected void setupBODY()
	{
		WorkingMemory.begin( BODY_MOTOR_SYSTEM );
		this.bodyManager = new MSManager( BODY_MOTOR_SYSTEM, this.hMonitor,
			1 * SoroMotorSystem.SPEED_CONST,
			SoroCommons.FULLBODYANIMS.IDLESTILL.name() );
		this.bodyCT = new CreationTools();
		this.bodyCT.provideAnimatedNodes( SoroCommons.allAnimatedNodes );
		// Applies the same eye and mouth yielding as the idle provider, on top of the weight
		// bodyManager gives.
		this.bodyCT.addBlendProvider( bodyManager.new BWP(){
			@Override
			public double provideWeight(
				Base.iTransform tc, int depth, double time, double fractionOfRoute,
				double fractionAlpha )
			{
				double value = super.provideWeight( tc, depth, time,
					fractionOfRoute, fractionAlpha );
				if (SoroMotorSystem.this.blinkJoints.contains( tc.getName() )) {
					value *= (1f - SoroMotorSystem.this.lidSystemWeight);
				}
				if (SoroMotorSystem.this.visemeJoints.contains( tc.getName() )) {
					value *= (1f - SoroMotorSystem.this.mouthSystemWeight);
				}
				return value;
			}
		} );
		this.bodyCT.begin( soro );
		this.bodyCT.setResolution( RESOLUTION );
		for (SoroCommons.FULLBODYANIMS anim : SoroCommons.FULLBODYANIMS.values())
		{
			float interSpeed = anim.getInterpolationSpeed();
			installAnim( this.bodyCT, anim.name(), "robots/soro/01/animations/"
					 + anim.name().toString().toLowerCase() + ".iy",
					anim.getSpeed() );
			// IDLESTILL is one of the entries, so it also passes through here with itself as both
			// ends.
			connectAnims( this.bodyCT, anim.name(),
				SoroCommons.FULLBODYANIMS.IDLESTILL.name(), interSpeed );
			this.bodyManager.addAnim( anim.name(),
				msUtils.jointPrefs( BODY_MOTOR_SYSTEM,
					Arrays.asList( SoroCommons.allAnimatedNodes ), 0.0f,
					anim.getDoTorsoLookat(), true, true, anim.getDoEyesLookat() ) );
		}
		this.bodyCT.end( SoroCommons.FULLBODYANIMS.IDLESTILL.name() );
		// Captured inside the BODY scope so setBodyCTTarget and the status getters can reach it
		// later.
		bodyCTContext = WorkingMemory.where();
		WorkingMemory.end( BODY_MOTOR_SYSTEM );
	}

	protected void setupLookat()
	{
		// The default target is set before the look-at scope opens; setLookATTarget later writes
		// the same key.
		WorkingMemory.propagate( LOOKAT_TARGET, SoroCommons.LOOKAT_DEFAULT_TARGET );
		WorkingMemory.begin( LOOKAT_MOTOR_SYSTEM );
		WorkingMemory.set( SoroLookAt.LOOKAT_EYE_WEIGHT, 1);
		WorkingMemory.set(SoroLookAt.LOOKAT_EYE_RELATIVENESS,1);
		WorkingMemory.set(SoroLookAt.LOOKAT_BASE_LR_WEIGHT, 1);
		WorkingMemory.set(SoroLookAt.LOOKAT_BASE_UD_WEIGHT, 1);
		WorkingMemory.set(SoroLookAt.LOOKAT_HEAD_UD_WEIGHT,1);
		WorkingMemory.set(SoroLookAt.LOOKAT_MOTORS_RELATIVENESS,1);

		this.soroLookAt = new SoroLookAt( soro.getRootTransform(), LOOKAT_TARGET);
		// Pairs four joints with the look-at weight keys, in order: backJoint with base up-down,
		// waistJoint with base left-right, faceJoint with head up-down, and leftEye_subRootBn with
		// eye weight. update() refreshes these each tick.
		this.lookatWeightsFromJointPrefs = new WeightsFromAnotherSource(
			new String[] { "backJoint", "waistJoint", "faceJoint",
				"leftEye_subRootBn" },
			new Key[] { SoroLookAt.LOOKAT_BASE_UD_WEIGHT,
				SoroLookAt.LOOKAT_BASE_LR_WEIGHT, SoroLookAt.LOOKAT_HEAD_UD_WEIGHT,
				SoroLookAt.LOOKAT_EYE_WEIGHT }, hMonitor );
		WorkingMemory.end( LOOKAT_MOTOR_SYSTEM );
	}

	/**
	 * Builds the mouth graph: an IDLE node and a blended VISEME node over ten clips. The blended
	 * node uses a converter built with VISEME_TARGET as its input key, and visemeBlender scales
	 * the whole layer.
	 */
	protected void setupViseme()
	{
		mapVisemes();
		this.visemeManager = new MSManager( VISEME_MOTOR_SYSTEM,
				this.hMonitor, 1 * SoroMotorSystem.SPEED_CONST,
				SoroCommons.FULLBODYANIMS.IDLESTILL.name() );
		WorkingMemory.begin( VISEME_MOTOR_SYSTEM );

		String anim = null;
		this.visemeCT = new CreationTools();

		this.visemeCT.provideAnimatedNodes( SoroCommons.mouthDeformationNodes );
		this.visemeCT.addBlendProvider( this.visemeBlender );
		this.visemeCT.begin( soro );
		this.visemeCT.setResolution( RESOLUTION );

		anim = "robots/soro/01/animations/idlestill.iy";
		visemeCT.setLooped();
		visemeCT.sampleNumberAndRate( 2, 2.0 );
		visemeCT.installDefaultAnimation( ResourceLocator.getPathForResource( anim ),
				"IDLE", null );

			// Declare the viseme converter
			this.vcv = new VisemeAdverbConverter( "VisemeConverter", new Key[] { VISEME_TARGET }, VISEME_WRITE_KEY ); // all viseme Vecs included

			this.visemeCT.declareAdverbConverter( this.vcv.getName(), VISEME_WRITE_KEY, vcv );

			this.visemeCT.setLooped();
			this.visemeCT.sampleNumberAndRate( 2, 2.0 );

			this.visemeCT.installBlendedAnimation(
					new String[]{
							ResourceLocator.getPathForResource( "robots/soro/01/animations/aa_ah.iy" ),
							ResourceLocator.getPathForResource( "robots/soro/01/animations/ao_aw.iy" ),
							ResourceLocator.getPathForResource( "robots/soro/01/animations/ch_sh_zh.iy" ),
							ResourceLocator.getPathForResource( "robots/soro/01/animations/eh_ae_ay.iy" ),
							ResourceLocator.getPathForResource( "robots/soro/01/animations/ey.iy" ),
							ResourceLocator.getPathForResource( "robots/soro/01/animations/l.iy" ),
							ResourceLocator.getPathForResource( "robots/soro/01/animations/m_b_p.iy" ),
							ResourceLocator.getPathForResource( "robots/soro/01/animations/n_ng_d_z.iy" ),
							ResourceLocator.getPathForResource( "robots/soro/01/animations/r_er.iy" ),
							ResourceLocator.getPathForResource( "robots/soro/01/animations/idlestill.iy" )
					},
					"VISEME",
					"VisemeConverter",
					null );
			this.visemeManager.addAnim( "VISEME",
				msUtils.jointPrefs( VISEME_MOTOR_SYSTEM,
					Arrays.asList( SoroCommons.mouthDeformationNodes ),
					0.0f, true, true, true, true ) );
			// Paired links at 0.1 let the graph move from IDLE to VISEME and back again.
			this.visemeCT.connectEnds( "IDLE", "VISEME", 0.1f );
		this.visemeCT.connectEnds( "VISEME", "IDLE", 0.1f );
			// Handle kept so setVisemeCTTarget and the status getters can write to and read this
			// context later.
			this.visemeCTContext = WorkingMemory.where();

			this.visemeCT.end( "VISEME" );
			// Initialise the value in WorkingMemory
			Vec initViseme = new Vec(9);
			initViseme.set(0,1.0f);
			WorkingMemory.set( VISEME_TARGET, initViseme );
			WorkingMemory.end( VISEME_MOTOR_SYSTEM );
	}

	/**
	 * Copies SoroCommons.ANIMSEQUENCE into animSequence in array order.
	 */
	protected void setupAnimSequence(){
		for (int i=0; i < SoroCommons.ANIMSEQUENCE.length; i++) {
			this.animSequence.add(SoroCommons.ANIMSEQUENCE[i]);
		}
	}

	/**
	 * Wires three events to rule triggers: any click on the main view, plus two sensor objects
	 * that update() polls through updateData.
	 */
	protected void setupSensoryInterface() {
		View.OnClickListener m_click = new View.OnClickListener() {
			public void onClick(View v) {
				triggerRule(BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_TOUCH);
			}
		};

		// generic square touch-screen trigger
		AndroidLaunchActivity.getActivity().getMainView().setOnClickListener(m_click);


		SoroSensorObject proxTrigger = new SoroSensorObject(8, 4.0f, false); // Distance sensor at port 8, 4.0f value
		proxTrigger.setTriggerListener(new SoroSensorObject.SensorTriggeredListener() {
			@Override
			public void onEvent() {
				triggerRule(BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_SEE );
			}
		});

		SoroSensorObject lightTrigger = new SoroSensorObject(5, 1500.0f, true); // Light sensor at port 5, 1500 value
		lightTrigger.setTriggerListener(new SoroSensorObject.SensorTriggeredListener() {
			@Override
			public void onEvent() {
				triggerRule(BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_LIGHT );
			}
		});

		sensors.add(proxTrigger);
		sensors.add(lightTrigger);
	}

	/**
	 * Each call also refreshes the 200 ms timeout checked in update(), so a steady stream of
	 * viseme targets keeps the mouth layer on.
	 */
	public void visemeEnable() {
		System.out.println("VISEME: enabled");
		this.lastVisemeUpdate = System.currentTimeMillis();
		visemeEnabled = true;
		mouthSystemWeight = 1.0f;
		visemeBlender.setWeight( 1.0f );
		WorkingMemory.begin( VISEME_MOTOR_SYSTEM );
		WorkingMemory.end( VISEME_MOTOR_SYSTEM );
	}

	/**
	 * Hands the mouth joints back to the idle and body layers and clears SUPPRESS_IDLE_RETURN
	 * inside the viseme scope.
	 */
	public void visemeDisable() {
		System.out.println("VISEME: disabled");
		visemeEnabled = false;
		mouthSystemWeight = 0.0f;
		visemeBlender.setWeight( 0.0f );
		WorkingMemory.begin( VISEME_MOTOR_SYSTEM );
		WorkingMemory.set( MSManager.Read.SUPPRESS_IDLE_RETURN, false );
		WorkingMemory.end( VISEME_MOTOR_SYSTEM );
	}

	/**
	 * Keys are case-sensitive: single consonants are lower case, while vowels and digraphs are
	 * upper case. So "b" maps to M_B_P but "B" finds nothing. Several phonemes share one clip, and
	 * "g" and "x" map to IDLESTILL.
	 */
	public void mapVisemes() {
		this.visemeMap = new HashMap<String, String>();
		this.visemeMap.put("AA","AA_AH");
		this.visemeMap.put("AE", "EH_AE_AY");
		this.visemeMap.put("AH","AA_AH");
		this.visemeMap.put("AO","AO_AW");
		this.visemeMap.put("AW","AO_AW");
		this.visemeMap.put("AY","EH_AE_AY");
		this.visemeMap.put("b","M_B_P");
		this.visemeMap.put("CH","CH_SH_ZH");
		this.visemeMap.put("d","N_NG_D_Z");
		this.visemeMap.put("DH","N_NG_D_Z");
		this.visemeMap.put("EH","EH_AE_AY");
		this.visemeMap.put("ER","R_ER");
		this.visemeMap.put("EY","EY");
		this.visemeMap.put("f","M_B_P");
		this.visemeMap.put("g","IDLESTILL");
		this.visemeMap.put("h","AO_AW");
		this.visemeMap.put("IH","EY");
		this.visemeMap.put("IY","EY");
		this.visemeMap.put("j","CH_SH_ZH");
		this.visemeMap.put("k","L");
		this.visemeMap.put("l","L");
		this.visemeMap.put("m","M_B_P");
		this.visemeMap.put("n","N_NG_D_Z");
		this.visemeMap.put("NG","N_NG_D_Z");
		this.visemeMap.put("OW","AO_AW");
		this.visemeMap.put("OY","AO_AW");
		this.visemeMap.put("p","M_B_P");
		this.visemeMap.put("r","R_ER");
		this.visemeMap.put("s","L");
		this.visemeMap.put("SH","CH_SH_ZH");
		this.visemeMap.put("t","L");
		this.visemeMap.put("TH","L");
		this.visemeMap.put("UH","AO_AW");
		this.visemeMap.put("UW","AO_AW");
		this.visemeMap.put("v","M_B_P");
		this.visemeMap.put("w","AO_AW");

		this.visemeMap.put("x","IDLESTILL");

		this.visemeMap.put("y","EY");
		this.visemeMap.put("z","N_NG_D_Z");
		this.visemeMap.put("ZH","CH_SH_ZH");
	}

	/**
	 * Every clip installed here is looped. The speed is turned into its reciprocal, so a speed of
	 * 2.0 yields a setSpeed argument of 0.5.
	 */
	protected void installAnim( CreationTools CT, String animName,
			String animResource, float speed )
	{
		System.out.println( "Installing " + animName + " from " + animResource );
		CT.setLooped();
		MSUtils.setSpeed( CT, SPEED_CONST * (1.0f / speed), animResource );
		CT.installDefaultAnimation(
			ResourceLocator.getPathForResource( animResource ), animName,
			null );
	}

	protected void connectAnims( CreationTools CT, String node1, String node2, float interpolationSpeed )
	{
		// node2 is the idle node; node1 loops on itself and connects both ways with it
		System.out.println( "Connecting ends: " + node1 + " and " + node2 );
		CT.connectEnds( node2, node1, interpolationSpeed );
		// The self edge lets node1 repeat without passing through idle; unlike the other two, it
		// is made without an interpolation speed.
		CT.connectEnds( node1, node1 );
		CT.connectEnds( node1, node2, interpolationSpeed );
	}

	/**
	 * Latest energy value, 0 at start; it is kept between ticks so it can decay after a track
	 * ends.
	 */
	float audioEnergy = 0;

	/**
	 * Order within a tick: clear monitor weights, audio energy, visemes, body and its sounds,
	 * blink, idle, intro, look-at, body bounce, rules, sensors. The body graph updates before
	 * lidSystemWeight is recomputed, and the idle graph updates after.
	 */
	@Override public void update()
	{
		this.hMonitor.clearWeights();

		// update audio energy
	if (this.doSpeechEyes || this.doSpeechBody) {
		if (this.energyProvider!= null) {
			audioEnergy = this.energyProvider.getEnergyBasedOnElapsedTime();
			// Cleared once finished, so later ticks take the decay branch.
			if (energyProvider.finished()) this.energyProvider = null;
		} else {
			// Decays by 5% per tick while above 0.001; for example, 0.5 falls to about 0.18 after
			// 20 ticks.
			if (audioEnergy > 0.001f) {
				audioEnergy *= 0.95f;
			}
		}
	}

	// viseme update
		WorkingMemory.begin( VISEME_MOTOR_SYSTEM );
		if (this.visemeEnabled) {
			// Example: enabled at time t with no further setVisemeCTTarget, the layer is disabled
			// on the first tick after t + 200 ms.
			if (System.currentTimeMillis() - this.lastVisemeUpdate > 200) {
				this.visemeDisable();
			}
		}
		visemeCT.getMotorSystem().update();			// update viseme animation
		WorkingMemory.end( VISEME_MOTOR_SYSTEM );

		// posegraph update
		WorkingMemory.begin( BODY_MOTOR_SYSTEM );
		bodyManager.update();
		bodyCT.getMotorSystem().update( );
	// sound update
		String targetAnim = iPosegraph_keys.Read.MOTOR_DESIRED.get();
		String actualAnim = iPosegraph_keys.Write.MOTOR_NODE_LABEL.get();

		this.updateBodySound(targetAnim, actualAnim);
		WorkingMemory.end( BODY_MOTOR_SYSTEM );

		// blink update
		WorkingMemory.begin( BLINK_MOTOR_SYSTEM );
		// Runs inside the BLINK scope that the Blinker was built with, before the request key is
		// checked.
		blinker.blinkRandom();
		// Consumes the request: the key resets to "no", so one request starts one blink.
		if (WorkingMemory.get( BLINK_KEY, "no" ).equals( "blink" )) {
			blinkTarget = 1f;
			blinkTimer = blinkTime;
			WorkingMemory.set( BLINK_KEY, "no" );
		}
		blinkCT.getMotorSystem().update();
		// Countdown trace: set to 10 on the request tick, it reads 9 through 0 over ten ticks with
		// blinkTarget at 1. The tick that takes it to -1 drops blinkTarget to 0, and it then stays
		// below zero until the next request.
		if (blinkTimer >= 0f) {
			blinkTimer -= 1f;
			if (blinkTimer < 0f) {
				blinkTarget = 0f;
			}
		}
		blinkWeight = blinkBW * blinkWeight + (1f - blinkBW) * blinkTarget;
		if (this.doSpeechEyes) {
			float lidAudioAmount = 0.1f;
			// Silence slightly opens the layer further and loud audio does not. Example:
			// blinkWeight 0.5 and energy 0.4 give 0.1 - 0.04 = 0.06, so the lid weight is 0.5 +
			// 0.5 * 0.06 = 0.53. Energy of 1 or more adds nothing.
			this.lidSystemWeight = blinkWeight
					+ (1f - blinkWeight)
					* (lidAudioAmount - Math.min(lidAudioAmount, audioEnergy
							* lidAudioAmount ));
		} else {
			this.lidSystemWeight = blinkWeight;
		}
		WorkingMemory.end( BLINK_MOTOR_SYSTEM );

		// idle update
		WorkingMemory.begin( IDLE_MOTOR_SYSTEM );
		idleCT.getMotorSystem().update();
		WorkingMemory.end( IDLE_MOTOR_SYSTEM );

		this.introSpeech.update();

		if (this.soroLookAt != null) {
			WorkingMemory.begin( LOOKAT_MOTOR_SYSTEM );
			// Look-at weights are pulled from hMonitor after the body and idle graphs have run
			// this tick, then the look-at controller moves.
			this.lookatWeightsFromJointPrefs.update();
			this.soroLookAt.update();
			WorkingMemory.end( LOOKAT_MOTOR_SYSTEM );
		}

		if (this.doSpeechBody) {
			float current = this.bodyUpDown.getPosition();
			float bounceAmount = 1.0f;
			// Example: position 0.2 plus energy 0.3 gives 0.5, capped at the DOF max; a
			// non-positive sum is floored at the DOF min.
			float newTarget = current + bounceAmount * this.audioEnergy;
			if (newTarget > 0) {
				newTarget = Math.min( newTarget, this.bodyUpDown.getMax() );
			} else {
				newTarget = Math.max( newTarget, this.bodyUpDown.getMin() );
			}
			this.bodyUpDown.setPosition( newTarget );
			if (newTarget < this.bodyUpDown.getMin()
					|| newTarget > this.bodyUpDown.getMax()) {
				System.err.println( "ERROR IN BOUNCING WITH AUDIO " + newTarget
						+ " out of " + this.bodyUpDown.getMin() + " & "
						+ this.bodyUpDown.getMax() );
			}
		}
		// rulehandler and sensors update
		ruleHandler.update();
		for (SoroSensorObject sensorObj: sensors) {
			sensorObj.updateData();
		}
	}

	/**
	 * Previous tick's actual body node; it starts empty, so nothing plays on the first tick.
	 */
	String lastAnim = "";
	/**
	 * Plays a body animation's sound once, on the first tick where the actual node equals the
	 * target right after IDLESTILL. Example: IDLESTILL then the target node plays; a third tick on
	 * the target does not, because lastAnim is no longer IDLESTILL. valueOf throws on null or an
	 * unknown name; the catch logs it and leaves lastAnim unchanged.
	 */
	public void updateBodySound(String targetAnim, String actualAnim) {
		// Get correct sound based on animation
		try {
			SoroCommons.FULLBODYANIMS anim = SoroCommons.FULLBODYANIMS.valueOf(targetAnim);
			String soundFile = anim.getSoundfile();
			if (soundFile != null) {
				if (lastAnim.equals("IDLESTILL") && actualAnim.equals(targetAnim)) { // ensures we play sound only once
					this.playSound(soundFile);
				}
			}
			lastAnim = actualAnim;
		} catch (Exception e) {
			System.err.println("Problem! Target animation: " + targetAnim + ", Actual animation: " + actualAnim);
			System.err.println(e);
		}
	}

	/**
	 * Four control strings route to intro and sequence playback; any other string is a body node
	 * name. A name starting with "POSE" sets SUPPRESS_IDLE_RETURN true, and any other name sets it
	 * false.
	 */
	public void setBodyCTTarget(String target)
	{
		System.out.println("Setting Body Anim to: " + target);
		if ("INTRO_START".equals(target)) {
			this.startIntro();
		} else if ("INTRO_RESET".equals(target)){
			this.resetIntro();
		} else if ("ANIMSEQUENCE_START".equals(target)) {
			this.startAnimSequence();
		} else if ("ANIMSEQUENCE_RESET".equals(target)) {
			this.resetAnimSequence();
		} else {
			// Once a pose is set all other body anims are blocked. Some sort of clutch.
			MSManager.Read.SUPPRESS_IDLE_RETURN.set( target.startsWith( "POSE" ) );
			this.bodyCTContext.set(
				MSManager.Read.MOTOR_DESIRED_EXTERNAL, target );
		}
	}

	// Release pose
	public void resetBodyCTPose() {
		// Only clears the flag; the desired body node stays as last set.
		MSManager.Read.SUPPRESS_IDLE_RETURN.set(false);
	}

	/**
	 * Returns a one-element vector holding the index of the VISEMEANIMS constant whose name
	 * matches exactly. An unknown or null name leaves the number of constants there, one past the
	 * last index.
	 */
	public Vec visemeToVec(String viseme) {
		System.out.println("visemeToVec: "+viseme);
		Vec res = new Vec(1);
		res.set(0, SoroCommons.VISEMEANIMS.values().length);
		for (int i=0;i<SoroCommons.VISEMEANIMS.values().length;i++)
		{
			String s = SoroCommons.VISEMEANIMS.values()[i].name();
			if (s.equals(viseme)) {
				res.set(0,i);
			}
		}
		System.out.println("vector: "+res.toString());
		return res;
	}

	/**
	 * Writes the desired VISEME node and VISEME_TARGET both inside the viseme scope and through
	 * the stored visemeCTContext. The visemeEnable call refreshes the 200 ms timeout.
	 */
	public void setVisemeCTTarget( String visemeName )
	{
		visemeBlender.setWeight(1.0f);
		visemeEnable();

		Vec viseme = visemeToVec(visemeName);

		Vec visemeWrite = new Vec( new double[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0} );
		visemeWrite.set((int)viseme.get(0), 1.0f);

		WorkingMemory.begin( VISEME_MOTOR_SYSTEM );
		WorkingMemory.set(MSManager.Read.MOTOR_DESIRED_EXTERNAL, "VISEME");
		WorkingMemory.set( VISEME_TARGET, viseme );

		this.visemeCTContext.set(
				MSManager.Read.MOTOR_DESIRED_EXTERNAL, "VISEME" );
		this.visemeCTContext.set( VISEME_TARGET, viseme );
		WorkingMemory.end( VISEME_MOTOR_SYSTEM );

		System.out.println("Setting viseme " + visemeName);
	}

	public void triggerBlink()
	{
		// Picked up on the next update(), which starts a ten-tick blink.
		this.blinkCTContext.set( BLINK_KEY, "blink" );
		System.out.println("Setting Blink");
	}

	public void setLookATTarget(Vec3 target)
	{
		System.out.println( "set LOOKAT_TARGET to " + target );
		WorkingMemory.set(LOOKAT_TARGET, target);
	}

	/**
	 * Sidecar files share the base name: for a.wav it looks under the speech folder for a.mag.bin
	 * for energy and a.txt for viseme timing. A missing file is skipped or logged, and audio
	 * playback has already started either way.
	 */
	public void playSpeech( String filename )
	{
		System.out.println( "Playing speech audio file: " + filename );
		this.soundPlayer.playAudioFile( "robots/soro/01/speech/" + filename );
	// audio energy code
		if (this.doSpeechEyes || this.doSpeechBody) {
			try {
				String resource = ResourceLocator
						.getPathForResource( "robots/soro/01/speech/"
								+ FilenameUtils.removeExtension( filename )
								+ ".mag.bin" );
				if (new File( resource ).isFile()) {
					this.energyProvider = new AudioEnergyProvider( resource );
					this.energyProvider.start();
				}
			} catch (Exception e) {
				System.err.println( "Failed to run energyProvider for this audio. File might be missing. Problem file: " + filename );
				System.err.println( e );
			}
		}
	// viseme playing
		try
{
	String resource = ResourceLocator
		.getPathForResource( "robots/soro/01/speech/"
			 + FilenameUtils.removeExtension( filename ) + ".txt" );
	if (resource != null && new File( resource ).isFile()) {
		Utterance utt = new Utterance( resource, 1000, this, visemeMap );
		utt.play( 400L );
	}
} catch (Exception e) {
			System.err.println( "Failed to play this utterance's viseme. File " +
			"might be missing. Problem file: " + filename );
			System.err.println( e );
		}
}

		/**
		 * Same flow as playSpeech but from the sounds folder, passing 1010 and 200 to the
		 * Utterance instead of 1000 and 400.
		 */
		public void playSound(String filename) {
			Utterance utt = null;
			System.out.println("Playing sound audio file: " + filename);
			this.soundPlayer.playAudioFile("robots/soro/01/sounds/" + filename);
			// audio energy code
			if (this.doSpeechEyes || this.doSpeechBody) {
				try {
					String resource = ResourceLocator
							.getPathForResource("robots/soro/01/sounds/"
									+ FilenameUtils.removeExtension(filename)
									+ ".mag.bin");
					if (new File(resource).isFile()) {
						this.energyProvider = new AudioEnergyProvider(resource);
						this.energyProvider.start();
					}
				} catch (Exception e) {
					System.err.println("Failed to run energyProvider for this audio. File might be missing. Problem file: " + filename);
					System.err.println(e);
				}
			}
			// viseme playing
			try
			{
				String resource = ResourceLocator.getPathForResource("robots/soro/01/sounds/"
					+ FilenameUtils.removeExtension(filename) + ".txt");
				if (resource != null && new File(resource).isFile())
				{
					utt = new Utterance(resource, 1010, this, visemeMap);
					utt.play(200L);
				}
			} catch (Exception e)
			{
				System.err.println("Failed to play this utterance's viseme. File might be missing. Problem file: "
					+ filename);
				System.err.println(e);
			}
		}

		public void startIntro()
		{
			System.out.println( "STARTING intro" );
			this.introSpeech.start();
		}

		public void resetIntro()
		{
			System.out.println( "RESETTING intro" );
			this.introSpeech.reset();
		}

		public void startAnimSequence()
		{
			System.out.println( "STARTING animation sequence" );
			this.animSequence.start();
		}
		public void resetAnimSequence()
		{
			System.out.println( "STARTING animation sequence" );
			this.animSequence.reset();
		}

		public String getBodyAnimTargetStatus()
		{
			// Returns null when the body context holds no MOTOR_DESIRED value.
			String status = (String) this.bodyCTContext.get(
				iPosegraph_keys.Read.MOTOR_DESIRED, null );
			return status;
		}

		public String getBodyAnimActualStatus()
		{
			// Reads the running animation the body graph writes back, to compare with the target
			// from getBodyAnimTargetStatus.
			String status = (String) this.bodyCTContext.get(
				iPosegraph_keys.Write.MOTOR_ACTION_RUNNING_ANIMATION, null );
			return status;
		}
		public String getVisemeAnimTargetStatus()
		{
			String status = (String) this.visemeCTContext.get(
				iPosegraph_keys.Read.MOTOR_DESIRED, null );
			return status;
		}

		public String getVisemeAnimActualStatus()
		{
			String status = (String) this.visemeCTContext.get(
				iPosegraph_keys.Write.MOTOR_ACTION_RUNNING_ANIMATION, null );
			return status;
		}

		public String getVisemePosegraphStatus()
		{
			WorkingMemory.begin( VISEME_MOTOR_SYSTEM );
			String status = "";
			WorkingMemory.end( VISEME_MOTOR_SYSTEM );
			return status;
		}

		public boolean getSoundPlayerStatus()
		{
			boolean status = this.soundPlayer.isPlaying();
			return status;
		}

		public boolean getRealTimePlayerStatus()
		{
			return this.introSpeech.getPlayingStatus();
		}

		// Rules are handled by the rule system
		public void deleteRule(String rule){
			this.ruleHandler.deleteRule(rule);
		}

		public void executeRule(String rule){
			this.ruleHandler.executeRule(rule);
		}

		public void deleteAllRules(){
			System.out.println("motor system delete all rules");
			this.ruleHandler.deleteAllRules();
		}

		public void addRule(String rule){
			System.out.println("motor system add rule "+rule);
			this.ruleHandler.addRule(rule);
		}

		/**
		 * Called by the touch listener and both sensor listeners, as well as by outside callers.
		 */
		public void triggerRule(BlocklyCommand.BLOCKLY_COMMANDS trigger){
			this.ruleHandler.triggerRule(trigger);
		}

		public void startRuleTrigger()
		{
			this.ruleHandler.triggerRule( BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_START );
		}

		public void stopRuleTrigger()
		{
			this.ruleHandler.triggerRule( BlocklyCommand.BLOCKLY_COMMANDS.TRIGGER_STOP );
		}

		public void addWedo(){
			Log.d(TAG, "Start wedo device scan");
			// Starts a device scan through the wedo system created in the constructor.
			this.wedo.startDeviceScan();
		}

}
