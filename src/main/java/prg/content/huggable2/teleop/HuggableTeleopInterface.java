package prg.content.huggable2.teleop;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.ros.message.MessageListener;
import org.ros.namespace.GraphName;
import org.ros.node.ConnectedNode;
import org.ros.node.Node;
import org.ros.node.NodeMain;
import org.ros.node.topic.Publisher;

import prg.content.huggable2.HuggableCommons;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicProgram;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.util.LinearFunction;
import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.SafePacketHandler;
import prg.innards.ui.visualizer.camera.MouseCamera;
import prg.interfaces.software.ros.rosjava.NetworkUtils;
import prg.research.RobotWorldController;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderer;

import r1d1_msgs.HuggableAction;
import r1d1_msgs.HuggableState;

/**
 * A ROS Node class that lets you control Huggable, remotely. 
 *
 */
public class HuggableTeleopInterface extends RobotWorldController implements NodeMain
{
	//////////
	// Application Objects
	//////////

    // Publisher for sending actions
	private Publisher<HuggableAction> actionPublisher;
	
	// Our Subscription state
	private volatile boolean publisherInitialized;
    
	//////////
	// Control Values
	//////////

	/** Whether to print tons of debug statements */
	protected boolean DEBUG;

    /** Current frame number */
    protected long frameNumber;

    //////////
    // Huggable 2 Robot Objects
    //////////

	protected DOFManager dofManager;
	
	protected BasicHierarchy hierarchy;
	
	protected MotorRenderer motorRenderer;

	protected AutoDOFConfigurator dofConfig;
	
	//////////
	// Network Objects
	//////////

	protected IRCPUDPManager netMan;

	protected IRCPSender sender;
	
    //////////
    // GUI and Visualization Objects
    //////////  

    protected BasicGeometry geometry;
    protected long audioPacketsReceived;
    protected AudioFormat format;
    protected DataLine.Info  speakerInfo;
    protected SourceDataLine speaker;
    
    /** true if running in fullscreen mode */
    protected boolean fullscreen;

    /////////////
    // Image Panels and Viewing Windows
    ////////////
   
    CameraViewPanel upperPanel;
	ImagePanel lowerLeftPanel;
	/**
	 * This panel reports presses as list indices through getMotionTriggered and getAvTriggered,
	 * with -1 meaning none.
	 */
	HuggableTeleopPanel lowerRightPanel;
	
    ///////////////////
    // Lists for various user interface object groups
    ///////////////////
    
    private List<String> motionList;

	private List<String> arousalValenceList;

	private List<String> openCloseOption;
	
	//////////
	// Motor Position value holder
	//////////

    private int[] currentTicks;

    /**
     * reference to when last time update() was called
     */
    private long lastTime;
  
    private boolean motorInfoReceived;
    
    ///////////////////
    // Camera Feed objects
    ///////////////////
	protected BufferedImage latestImg;
	protected int imgWidth, imgHeight;
	
	//////////
	// Robot Voltage values
	///////////
	
    protected LinearFunction batteryA;
    
    protected LinearFunction batteryB;

    /////////////////
    // Status Display Freedom
    /////////////////
    
    /** Whether we are physical or virtual */
    protected boolean physical;
    
    /** The IRCP module id of this teleop; the robot's camera stream is sent to it. */
    public static final byte TELEOP_MODULE_ID = (byte) 0x7B;

    /** Shows setDebugLabel's text and the robot's state. */
    protected JLabel debugLabel;

    /** The last state the robot reported, null before the first. */
    protected volatile HuggableState robotState;

    /** Lines of the camera frame being received, by line number. */
    private final List<byte[]> frameLines = new ArrayList<byte[]>();
    private int receivingFrame = -1;

    /** The node started by onStart. */
    private ConnectedNode rosNode;

	public HuggableTeleopInterface()
	{	
		super();
	}
	
	//////////////////////
	// RobotWorld and Renderer initialization and launch
	//////////////////////
  
	@Override
	public void launch()
	{
		setupCommandList();
		initNetwork();
		// opens the GL window; buildDefaultSceneList loads the robot into it
		super.launch();
		initUI();
		setUpSpeaker();
		initBatteryInfoHandler();
		initMotorStatusHandler();
		initReceivingCamera();
		initPanoramaViewHandler();
		NetworkUtils.runROSNode(this, "huggable_teleop", InnardsDefaults.getProperty("ROS.masterURI"));
	}

	
	/////////////////////
	// Initialization Methods
	/////////////////////

	private void initBatteryInfoHandler()
	{
		// No module reports the robot's battery voltages, so there is nothing to receive.
	}

	/**
	 * Puts together the camera frames that CameraStreamer sends over IRCP (major 49, minor 3):
	 * each sub-packet holds the frame number, a line number, a colour flag and the width, then the
	 * luminance of that line (of two lines when in colour). The frame is shown in grey.
	 */
	private void initReceivingCamera()
	{
		IRCPUDPManager.addPacketHandler(new SafePacketHandler("camera frame lines", null, (byte) 49, (byte) 3)
		{
			private static final long serialVersionUID = 1L;

			public void safeHandle(ByteBuffer bb, int length)
			{
				int frame = bb.getChar();
				int line = bb.getChar();
				int lines = bb.getChar() == 1 ? 2 : 1;
				int width = bb.getChar();
				if (frame != receivingFrame && !frameLines.isEmpty())
				{
					updateCameraImage(assembleFrame());
				}
				receivingFrame = frame;
				imgWidth = width;
				for (int i = 0; i < lines; i++)
				{
					byte[] row = new byte[width];
					bb.get(row);
					while (frameLines.size() <= line + i)
						frameLines.add(null);
					frameLines.set(line + i, row);
				}
			}
		});
	}

	private BufferedImage assembleFrame()
	{
		imgHeight = frameLines.size();
		BufferedImage img = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < imgHeight; y++)
		{
			if (frameLines.get(y) != null && frameLines.get(y).length == imgWidth)
				img.getRaster().setDataElements(0, y, imgWidth, 1, frameLines.get(y));
		}
		frameLines.clear();
		return img;
	}
	
    public void initRig()
    {
		String rig = HuggableCommons.getRigPathLight();
		geometry = new BasicGeometry("huggable teleop geometry");
		hierarchy = new BasicHierarchy("huggable teleop hierarchy");
		BasicShaderLibrary shaderLibrary = new BasicShaderLibrary();
		BasicProgram.SimpleVertexProgram shader = shaderLibrary.ambientWithFixedLight("huggable teleop shader");
		new DirectXReader(hierarchy, geometry, shaderLibrary, new BasicSkinning.Factory(geometry, getSceneList())).loadFile(rig);
		shader.addChild(geometry);
		getSceneList().addChild(shader);
		getSceneList().addChild(hierarchy);
		dofConfig = AutoDOFConfigurator.getInstance(rig, hierarchy);
		dofConfig.fixenateModel(hierarchy);
		dofManager = dofConfig.createDOFManager(hierarchy);
    }

    /** opens the line that plays the robot's microphone: 16 kHz, 16-bit mono, low byte first. */
    public void setUpSpeaker()
    {
		format = new AudioFormat(16000, 16, 1, true, false);
		speakerInfo = new DataLine.Info(SourceDataLine.class, format);
		try
		{
			speaker = (SourceDataLine) AudioSystem.getLine(speakerInfo);
			speaker.open(format);
			speaker.start();
		}
		catch (LineUnavailableException | IllegalArgumentException e)
		{
			System.out.println("HuggableTeleopInterface: no line to play the robot's microphone on: " + e);
			speaker = null;
		}
    }
                       
	public void setDebugLabel(final String msg)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				debugLabel.setText(msg);
			}
		});
	}
	
	public void initNetwork()
	{
		netMan = IRCPUDPManager.createWithSuggestedID((byte) 0x02, TELEOP_MODULE_ID);
		Launcher.getLauncher().registerUpdateable(netMan);
	}

	/** the window: the camera view above, the status and the motion and emotion controls below. */
	public void initUI()
	{        		
		upperPanel = new CameraViewPanel(loadImage("camera.png"));
		lowerLeftPanel = new ImagePanel(loadImage("status.png"));
		lowerLeftPanel.setLayout(new BorderLayout());
		debugLabel = new JLabel("waiting for the robot");
		lowerLeftPanel.add(debugLabel, BorderLayout.NORTH);
		lowerRightPanel = new HuggableTeleopPanel(loadImage("controls.png"), motionList, arousalValenceList);

		JFrame frame = new JFrame("Huggable Teleop");
		frame.getContentPane().add(upperPanel, BorderLayout.CENTER);
		javax.swing.JPanel lower = new javax.swing.JPanel(new BorderLayout());
		lower.add(lowerLeftPanel, BorderLayout.WEST);
		lower.add(lowerRightPanel, BorderLayout.CENTER);
		frame.getContentPane().add(lower, BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);
	}

	private static BufferedImage loadImage(String name)
	{
		try
		{
			return ImageIO.read(new File(ResourceLocator.getPathForResource("robots/huggable2/teleop/" + name)));
		}
		catch (IOException e)
		{
			throw new IllegalStateException("HuggableTeleopInterface: cannot read " + name, e);
		}
	}

	/**
	 * plays what the robot's microphone publisher sends (samples as four hex digits each) on a
	 * thread of its own, so that the robot's state goes on arriving while the audio plays.
	 */
	public void initStreamingAudio()
	{
		final ExecutorService player = Executors.newSingleThreadExecutor();
		rosNode.<std_msgs.String>newSubscriber("android_audio", "std_msgs/String").addMessageListener(new MessageListener<std_msgs.String>()
		{
			public void onNewMessage(final std_msgs.String audio)
			{
				player.execute(() -> playAudio(audio.getData()));
			}
		});
	}

	private void playAudio(String hex)
	{
		audioPacketsReceived++;
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		if (speaker != null)
		{
			speaker.write(bytes, 0, bytes.length);
		}
	}
		
	public void initMotorStatusHandler()
	{ 
		// No module sends the robot's motor positions here; the robot's state arrives over ROS.
	}

	public void initPanoramaViewHandler()
	{  
		// No module sends panorama views.
	}
	
	public void updateJointStatus()
	{  
		// Nothing sends motor positions (see initMotorStatusHandler), so the rig stays as loaded.
	}

	private float calculateLogicalDOFValue(int index, int minTicks, int maxTicks)
	{
		return (currentTicks[index] - minTicks) / (float) (maxTicks - minTicks);
	}

	public void updateDebugGUI()
	{
		HuggableState state = robotState;
		setDebugLabel(state == null ? "waiting for the robot"
				: "<html>robot: " + state.getInMotion() + (state.getDoingMotion() ? " (moving)" : "")
						+ (state.getIsPlayingSound() ? "<br>playing a sound" : "") + "<br>audio packets: " + audioPacketsReceived + "</html>");
	}
	
	////////////////////
	// GUI Callbacks and Animation
	////////////////////
	
	@Override
	protected void buildDefaultSceneList()
	{
		super.buildDefaultSceneList();
		initRig();
	}
	
	private void updateCameraImage(BufferedImage img)
	{
		latestImg = img;
		int[] pos = convertJointToViewPos(0, 0);
		upperPanel.updateCameraView(img, pos[0], pos[1], upperPanel.camViewR);
		upperPanel.repaint();
	}
	
	/** the panel position of the camera view for the head turned x, y in [-1, 1] of its range. */
	private int[] convertJointToViewPos(float x, float y)
	{
		return new int[] {(int) (upperPanel.width / 2 + x * (upperPanel.width - upperPanel.camViewWidth) / 2),
				(int) (upperPanel.height / 2 + y * (upperPanel.height - upperPanel.camViewHeight) / 2)};
	}

	@Override
	public void update()
	{
		super.update();
		frameNumber++;
		if (lowerRightPanel == null)
		{
			return;
		}
		if (lowerRightPanel.getMotionTriggered() >= 0)
		{
			sendMotion(lowerRightPanel.getMotionTriggered());
			lowerRightPanel.setMotionTriggered(-1);
		}
		if (lowerRightPanel.getAvTriggered() >= 0)
		{
			sendArousalValence(lowerRightPanel.getAvTriggered());
			lowerRightPanel.setAvTriggered(-1);
		}
		if (upperPanel.lookAtAvailable)
		{
			upperPanel.lookAtAvailable = false;
			sendLookAt(upperPanel.lastLeftClickNorm);
		}
		if (upperPanel.pointAtAvailable)
		{
			upperPanel.pointAtAvailable = false;
			sendPointAt(upperPanel.lastRightClickNorm);
		}
		updateJointStatus();
		// the status at most five times a second
		if (System.currentTimeMillis() - lastTime > 200)
		{
			updateDebugGUI();
			lastTime = System.currentTimeMillis();
		}
	}
		
	/** plays the motion, in its BIG or SMALL form where it has both, as the panel is set. */
	public void sendMotion(int trigger)
	{
		String motion = motionList.get(trigger);
		String sized = motion + "_" + openCloseOption.get(lowerRightPanel.getOpenMotion() ? 0 : 1);
		for (HuggableCommons.FULLBODYANIMS anim : HuggableCommons.FULLBODYANIMS.values())
		{
			if (anim.name().equals(sized))
			{
				motion = sized;
			}
		}
		sendAnimCommand(motion);
	}

	public void sendArousalValence(int trigger)
	{
		sendAnimCommand(arousalValenceList.get(trigger));
	}
	
	public void sendAnimCommand(String command)
	{
		if (!publisherInitialized)
		{
			return;
		}
		HuggableAction action = actionPublisher.newMessage();
		action.setDoMotion(true);
		action.setMotion(command);
		actionPublisher.publish(action);
		setDebugLabel("sent " + command);
	}
	
	/** looks at the point the click shows, at the default target's distance. */
	protected void sendLookAt(Vec2 g)
	{
		if (!publisherInitialized)
		{
			return;
		}
		HuggableAction action = actionPublisher.newMessage();
		action.setDoLookAt(true);
		toTarget(g, action.getLookAt(), HuggableCommons.LOOKAT_DEFAULT_TARGET.z());
		actionPublisher.publish(action);
	}

	protected void sendPointAt(Vec2 g)
	{
		if (!publisherInitialized)
		{
			return;
		}
		HuggableAction action = actionPublisher.newMessage();
		action.setDoPointAt(true);
		toTarget(g, action.getPointAt(), HuggableCommons.POINTAT_DEFAULT_TARGET.z());
		actionPublisher.publish(action);
	}

	/** a click at g (x right, y down, each in [-1, 1]) as a point at distance in front of the robot. */
	private static void toTarget(Vec2 g, r1d1_msgs.Vec3 into, float distance)
	{
		into.setX(g.getX() * distance);
		into.setY(-g.getY() * distance);
		into.setZ(distance);
	}

	/** the motions (one entry for a BIG and a SMALL form) and the emotions the robot plays. */
	private void setupCommandList()
	{
		motionList = new ArrayList<String>();
		arousalValenceList = new ArrayList<String>();
		openCloseOption = List.of("BIG", "SMALL");
		List<String> into = motionList;
		for (HuggableCommons.FULLBODYANIMS anim : HuggableCommons.FULLBODYANIMS.values())
		{
			// the emotions follow the motions, from FRANTIC on
			if (anim == HuggableCommons.FULLBODYANIMS.FRANTIC)
				into = arousalValenceList;
			String name = anim.name().replaceAll("_(BIG|SMALL)$", "");
			if (anim != HuggableCommons.FULLBODYANIMS.IDLE_STILL && !into.contains(name))
				into.add(name);
		}
	}
	
	///////////////////////////
	// ROS Lifecycle Callbacks
	///////////////////////////
	
	public void onError(Node node, Throwable error)
	{
		// rosjava calls this when the node reports an error.
	}
	
	/**
	 * rosjava calls this when the node begins shutting down, before onShutdownComplete.
	 */
	public void onShutdown(Node node)
	{
	}

	/**
	 * Called once shutdown has finished, when the node can no longer publish.
	 */
	public void onShutdownComplete(Node node)
	{
	}
	
	/**
	 * rosjava calls onStart once the node is connected to the master; publishers are created from
	 * the ConnectedNode passed here.
	 */
	@Override
	public void onStart(final ConnectedNode node)
	{
		node.<HuggableState>newSubscriber("/huggable_state", "r1d1_msgs/HuggableState").addMessageListener(new MessageListener<HuggableState>()
		{
			public void onNewMessage(HuggableState state)
			{
				robotState = state;
			}
		});
		rosNode = node;
		initStreamingAudio();
		actionPublisher = node.newPublisher("/huggable", "r1d1_msgs/HuggableAction");
		publisherInitialized = true;
	}
	
	/**
	 * rosjava uses this name unless the node configuration supplies another.
	 */
	@Override
	public GraphName getDefaultNodeName()
	{
		return null;
	}
}
