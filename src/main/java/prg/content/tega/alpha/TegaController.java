/*
 * Starts and runs one Tega robot: launch() picks a per-robot motor config, starts the base
 * controller, builds the TegaMotorSystem, and wires commands into it from three sources. Those
 * sources are UDP packets, text messages over an optional wired serial link, and, on the desktop,
 * Inflator UI widgets. Every command path ends in the same motorSystem calls, such as
 * setBodyCTTarget, playSpeech, setLookATTarget and the intro and anim-sequence start/reset pair.
 * update() runs each launcher tick; it draws status and reads buttons on COMPUTER, and when
 * useFTDIwiredComm is set it sends the current animation and player status back over the wire.
 */
package prg.content.tega.alpha;

import java.nio.ByteBuffer;

import prg.content.tega.alpha.TegaCommons.FULLBODYANIMS;
import prg.content.tega.alpha.TegaCommons.VISEMEANIMS;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.linalg.Vec3;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.ui.Inflator;
import prg.innards.ui.visualizer.glmousetarget.GLMouseTarget;
import prg.research.AndroidRobotController;
import prg.research.memory.WorkingMemory;

/** 
 * Main controller for Tega. Also used for platform-specific UI
 */
public class TegaController extends AndroidRobotController implements iLaunchable,
  iUpdateable, PacketizedSerialCommunicator.iPacketizedSerialListener {
  
  /** Motor system */
  public TegaMotorSystem motorSystem;  

  /** Do we use the wired communication link to Android? Default is false (off) */
  protected boolean useFTDIwiredComm = false;
  
  /** Communicator */
  protected PacketizedSerialCommunicator communicator;
  

  /**
   * Order matters here: motorSystem is created only after super.launch, and the UI widgets and
   * packet handlers that call it are set up after that.
   */
  @Override
  public void launch() {
    // Make universal remote
    IRCPUDPManager ircpManager = IRCPUDPManager.createWithSuggestedID((byte)(0x10), (byte)(0x7F));
    // Both the UDP manager and this controller are registered, so each gets update calls from the
    // launcher.
    Launcher.getLauncher().registerUpdateable(ircpManager);
    Launcher.getLauncher().registerUpdateable(this);
    
      String whichTega = InnardsDefaults.getProperty("whichTega");
      // A missing or empty whichTega property ends the process at startup, because the motor
      // config path below depends on it.
      if(whichTega == null || whichTega.length() == 0) {
        System.err.println("Usage: need to specify -whichTega [int] ");
        System.exit(0);
      }
  
      // For example, whichTega "2" resolves the resource "robots/tega/motor_config_tega_2.xml".
      String motorConfigPath = 
          ResourceLocator.getPathForResource("robots/tega/motor_config_tega_" + whichTega + ".xml");

      System.out.println("Using config file: " + motorConfigPath);

      // The base launch receives the robot name, the light and face rig paths, the face bounds and
      // the motor config; robot, soundPlayer and the DOF manager used below come from the base
      // class.
      super.launch("tega",
         TegaCommons.getRigPathLight(),
         TegaCommons.getRigPathFace(),
         TegaCommons.face_bounds,
         motorConfigPath);
    
    
    // Make TegaMotor System
      WorkingMemory.begin(robot.getKey());
      // The motor system is constructed between WorkingMemory.begin and end for the robot's key,
      // and is then attached to the robot.
      motorSystem = new TegaMotorSystem("tegamotorsystem", robot, soundPlayer, this.getDOFmanager());
      WorkingMemory.end(robot.getKey());
      robot.setMotorSystem(motorSystem);
      
    // UI stuff: hook up GLMouseTarget to look at
    if(robotController != null) {
        // The local is never read; its setPosition override forwards each position to
        // motorSystem.setLookATTarget, so the mouse target steers the gaze.
        @SuppressWarnings("unused")
        GLMouseTarget lookAtMouseTarget = new GLMouseTarget(robotController){
          @Override
          public void setPosition(Vec3 newPosition) {
            motorSystem.setLookATTarget(newPosition);
          }
        };
    }
    
    // UI stuff: anims target
    FULLBODYANIMS[] fullBodyAnims = FULLBODYANIMS.values();
    // Builds the choice list from the enum names in declaration order, so adding an enum constant
    // adds a UI choice.
    String bodyAnims[] = new String[fullBodyAnims.length];
    int cnt = 0;
    for(FULLBODYANIMS anim : fullBodyAnims){
      bodyAnims[cnt++] = anim.name();
    }
    // The chosen name is passed to motorSystem.setBodyCTTarget under the "MotorSystem Interface"
    // panel, with IDLESTILL as the initial selection.
    Inflator.makeMultiChoice("BodyCT Targets", bodyAnims, null, FULLBODYANIMS.IDLESTILL.name(), "MotorSystem Interface", motorSystem, "setBodyCTTarget");
    VISEMEANIMS[] visemeAnims = VISEMEANIMS.values();
    String visemeAnimsNames[] = new String[visemeAnims.length];
    cnt = 0;
    for(VISEMEANIMS anim : visemeAnims){
      visemeAnimsNames[cnt++] = anim.name();
    }
    // The same pattern drives setVisemeCTTarget from the viseme enum names.
    Inflator.makeMultiChoice("VisemeCT Targets", visemeAnimsNames, null, FULLBODYANIMS.IDLESTILL.name(), "MotorSystem Interface", motorSystem, "setVisemeCTTarget");
        
    // Set up remote interface
    setupWirelessInterface();
    setupWiredInterface();
  }
  

  /**
   * Registers one SafePacketHandler per command, each keyed by a pair of byte codes; each handler
   * reads its payload from the ByteBuffer and calls the motor system.
   */
  public void setupWirelessInterface() {
    
    // Animation packet
    IRCPUDPManager.addPacketHandler(new SafePacketHandler("anim trigger package", null, (byte)(0x31), (byte)(0x0D) ) {
      private static final long serialVersionUID = 8567473959822796322L;
      public void safeHandle(ByteBuffer bb, int length) {
        // The payload is a single string naming the body animation, passed unchanged to
        // setBodyCTTarget.
        String target = IRCPUDPUtils.readString(bb);
        motorSystem.setBodyCTTarget(target);
      }});

    // Speech package
    IRCPUDPManager.addPacketHandler(new SafePacketHandler("play speech package", null, (byte)(0x31), (byte)(0x05) ) {
      private static final long serialVersionUID = -3890683029464124791L;
      public void safeHandle(ByteBuffer bb, int length) {
        // The string is the speech file name given to playSpeech.
        String filename = IRCPUDPUtils.readString(bb);
        motorSystem.playSpeech(filename);
      }});
    
    
    // Look-at packet
    IRCPUDPManager.addPacketHandler(new SafePacketHandler("lookat target package", null, (byte)(0x31), (byte)(0x30) ) {
      private static final long serialVersionUID = 5393074704145711114L;
      public void safeHandle(ByteBuffer bb, int length) {
        float[] data = new float[3];
        // The byte count is 3 * 32 / 8 = 12, enough for three floats for x, y and z.
        int numReadRead = IRCPUDPUtils.readFloatArray(data, bb, 3 * Float.SIZE / 8);
        // If fewer than three floats were read, the packet is ignored and the look-at target stays
        // as it was.
        if (numReadRead >= 3){
          Vec3 target = new Vec3(data[0], data[1], data[2]);
          System.out.println("prg: inside look at");
          motorSystem.setLookATTarget(target);
        }
      }});
    
    // Intro speech
    IRCPUDPManager.addPacketHandler(new SafePacketHandler("intro speech package", null, (byte)(0x31), (byte)(0x12) ) {
      private static final long serialVersionUID = -1817818832934795550L;
      public void safeHandle(ByteBuffer bb, int length) {
        String state = IRCPUDPUtils.readString(bb);
        // Matching ignores case, so "START" also works; any string other than start or reset is
        // ignored.
        if (state.equalsIgnoreCase("start")) {
          motorSystem.startIntro();
        } else if (state.equalsIgnoreCase("reset")) {
          motorSystem.resetIntro();
        }
      }});

    // Animation sequence
    IRCPUDPManager.addPacketHandler(new SafePacketHandler("anim sequence package", null, (byte)(0x31), (byte)(0x40) ) {
      private static final long serialVersionUID = 7825738103948372143L;
      public void safeHandle(ByteBuffer bb, int length) {
        System.out.println("prg: inside animsequence speech");
        // Uses the same start/reset convention as the intro packet, applied to the animation
        // sequence.
        String state = IRCPUDPUtils.readString(bb);
        if (state.equalsIgnoreCase("start")) {
          motorSystem.startAnimSequence();
        } else if (state.equalsIgnoreCase("reset")) {
          motorSystem.resetAnimSequence();
        }
      }});
    
    
  } // end setupWirelessInterface
  
  
  /** Setup wired interface to Android */
  public void setupWiredInterface(){
    // The wired link is set up only on Android and only when useFTDIwiredComm is true; otherwise
    // communicator stays unset.
    if(this.getPlatform() == ResourceLocator.Platform.ANDROID) {
      
      // Get SerialID from config file
      String serialID = InnardsDefaults.getProperty("SerialID", "FTVY1WIDB");
      // The serial ID comes from the SerialID property, with a built-in default when it is absent.
      System.out.println("Using SerialID=" + serialID);
      
      // Actually set up wired comm
      if (useFTDIwiredComm){
        communicator = new AndroidPacketizedSerialCommunicator(serialID, 57600);
        // This controller becomes the listener, so decoded messages arrive in processMessage;
        // registering the communicator gives it launcher updates.
        communicator.addListener(this);
        Launcher.getLauncher().registerUpdateable(communicator);
      }
    }    
  }
  
  
  /** Process message coming over wired interface */
  @Override
  public void processMessage(byte[] message, int length) {
    // Wired messages are text of the form PREFIX:payload; a null result here means decoding
    // failed.
    String s = communicator.messageToString(message, length);
    
    if(s != null) { // success
      
      System.out.println("Incoming wired msg: " + s);
      
      // The payload is everything after the first colon, so "ANIM:IDLESTILL" gives "IDLESTILL";
      // without a colon, indexOf returns -1 and the whole string is used.
      String target = s.substring(s.indexOf(":") + 1, s.length());
      // Each prefix includes its colon, so "ANIMSEQ:start" does not match "ANIM:" and reaches the
      // ANIMSEQ branch.
      if(s.startsWith("ANIM:")) {
        motorSystem.setBodyCTTarget(target);
      } else if(s.startsWith("SPEECH:")) {
        motorSystem.playSpeech(target);
      } else if(s.startsWith("INTRO:")) {
        if (target.equalsIgnoreCase("start")){
          motorSystem.startIntro();
        } else if (target.equalsIgnoreCase("reset")){
          motorSystem.resetIntro();
        }
      } else if(s.startsWith("LOOKAT:")) {
        // For "LOOKAT:0.1:0.2:0.3" the payload "0.1:0.2:0.3" splits into three parts that become
        // x, y and z.
        String [] data = target.split(":");
        motorSystem.setLookATTarget(new Vec3(Float.valueOf(data[0]), Float.valueOf(data[1]),Float.valueOf(data[2])));
      } else if(s.startsWith("ANIMSEQ:")) {
        if (target.equalsIgnoreCase("start")){
          motorSystem.startAnimSequence();
        } else if (target.equalsIgnoreCase("reset")){
          motorSystem.resetAnimSequence();
        }
      }
    } else { // communication error
      System.out.println("Incoming wired msg: error decoding string!");
    }
  }
  

  /**
   * Runs each launcher tick: it drives the desktop UI first, then, if enabled, the wired status
   * output.
   */
  @Override
  public void update() {
    
    // UI interface stuff starts here
    if(this.getPlatform() == ResourceLocator.Platform.COMPUTER) {
      
      // See what animation is playing
      Inflator.displayText("Body CT Target Anim: "   ,   motorSystem.getBodyAnimTargetStatus(), "MotorSystem Interface");
      // Target and actual are shown side by side, so it is visible when the motor system has not
      // yet reached the requested animation.
      Inflator.displayText("Body CT Actual Anim: "   ,   motorSystem.getBodyAnimActualStatus(), "MotorSystem Interface");
      
      Inflator.displayText("Viseme CT Target Anim: "   ,   motorSystem.getVisemeAnimTargetStatus(), "MotorSystem Interface");
      Inflator.displayText("Viseme CT Actual Anim: "   ,   motorSystem.getVisemeAnimActualStatus(), "MotorSystem Interface");
      Inflator.displayText("Viseme posegraph position: ", motorSystem.getVisemePosegraphStatus(), "MotorSystem Interface");

      
      // See if speech is playing
      Inflator.displayText("SoundPlayer: ", String.valueOf(motorSystem.getSoundPlayerStatus()), "MotorSystem Interface");

      
      // Trigger a new look at target
      Vec3 target = Inflator.getVec3("look at", TegaCommons.LOOKAT_DEFAULT_TARGET, "LOOKAT");
      // The vector widget is read every tick, but the look-at target changes only on a tick where
      // the button impulse is true.
      if(Inflator.getBooleanImpulse("Look New Target", "LOOKAT")) {
        motorSystem.setLookATTarget(target);        
      }
      
      // Start or reset animation sequence
      if(Inflator.getBooleanImpulse("AnimSequence Start", "MotorSystem Interface")) {
        motorSystem.startAnimSequence();
      }
      if(Inflator.getBooleanImpulse("AnimSequence Reset", "MotorSystem Interface")) {
        motorSystem.resetAnimSequence();
      }
      
      // Trigger speech playback of file
      String filename = Inflator.getString("Filename", "Awesome.wav", "MotorSystem Interface");
      // The filename field defaults to "Awesome.wav" and is used only when Play Speech fires.
      if(Inflator.getBooleanImpulse("Play Speech", "MotorSystem Interface")) {
        motorSystem.playSpeech(filename);
      }
      
      // Trigger a blink
      if(Inflator.getBooleanImpulse("Blink", "MotorSystem Interface")){
        motorSystem.triggerBlink();
      }
      
      // Start or reset intro speech
      if(Inflator.getBooleanImpulse("Start", "Introduction Speech")){
        motorSystem.startIntro();
      }
      if(Inflator.getBooleanImpulse("Reset", "Introduction Speech")){
        motorSystem.resetIntro();
      }
      
    } // end computer-specific UI stuff

    
    // If this flag is false, we don't bother talking to the serial device.
    if(useFTDIwiredComm) {
      // Send current animation over wired interface
      String animStatus = motorSystem.getBodyAnimActualStatus();
      // The animation status is sent as "A:<name>" and skipped on a tick where it is null.
      if (animStatus != null){
        communicator.sendMessage("A:" + animStatus);
      }
      
      // Send current speech status over wired interface
      Boolean rtplayerStatus = motorSystem.getRealTimePlayerStatus();
      // Concatenating the Boolean yields "R:true", "R:false", or "R:null" when the status is null.
      communicator.sendMessage("R:" + rtplayerStatus);
    }
  } // end update

}
