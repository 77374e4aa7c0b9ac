package prg.content.huggable2.teleop;

import java.awt.image.BufferedImage;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.ros.namespace.GraphName;
import org.ros.node.ConnectedNode;
import org.ros.node.Node;
import org.ros.node.NodeMain;
import org.ros.node.topic.Publisher;

import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.util.LinearFunction;
import prg.innards.network.ircp.IRCPSender;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.research.RobotWorldController;
import prg.research.motor.util.AutoDOFConfigurator;
import prg.research.motor.util.DOFManager;
import prg.research.rendering.MotorRenderer;

import unnamed.HuggableAction;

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
	private boolean publisherInitialized;
    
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
    
	public HuggableTeleopInterface()
	{	
		super();
		throw new Error("Unresolved compilation problems: \n\tThe import r1d1_msgs.HuggableAction cannot be resolved\n\tThe import r1d1_msgs.HuggableState cannot be resolved\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tr1d1_msgs.HuggableState cannot be resolved to a type\n\tr1d1_msgs.HuggableState cannot be resolved to a variable\n\tThe type new MessageListener<HuggableState>(){} must implement the inherited abstract method MessageListener<HuggableState>.onNewMessage(HuggableState)\n\tr1d1_msgs.HuggableState cannot be resolved to a type\n\tHuggableState cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a variable\n");
	}
	
	//////////////////////
	// RobotWorld and Renderer initialization and launch
	//////////////////////
  
	@Override
	public void launch()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	
	/////////////////////
	// Initialization Methods
	/////////////////////

	private void initBatteryInfoHandler()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	private void initReceivingCamera()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
    public void initRig()
    {
		throw new Error("Unresolved compilation problem: \n");
    }

    public void setUpSpeaker()
    {
		throw new Error("Unresolved compilation problem: \n");
    }
                       
	public void setDebugLabel(final String msg)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void initNetwork()
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public void initUI()
	{        		
		throw new Error("Unresolved compilation problem: \n");
	}

	public void initStreamingAudio()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
		
	public void initMotorStatusHandler()
	{ 
		throw new Error("Unresolved compilation problem: \n");
	}

	public void initPanoramaViewHandler()
	{  
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void updateJointStatus()
	{  
		throw new Error("Unresolved compilation problem: \n");
	}

	private float calculateLogicalDOFValue(int index, int minTicks, int maxTicks)
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public void updateDebugGUI()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	////////////////////
	// GUI Callbacks and Animation
	////////////////////
	
	@Override
	protected void buildDefaultSceneList()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private void updateCameraImage(BufferedImage img)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	private int[] convertJointToViewPos(float x, float y)
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	@Override
	public void update()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
		
	public void sendMotion(int trigger)
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	public void sendArousalValence(int trigger)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	public void sendAnimCommand(String command)
	{
		throw new Error("Unresolved compilation problems: \n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n");
	}
	
	protected void sendLookAt(Vec2 g)
	{
		throw new Error("Unresolved compilation problems: \n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n");
	}

	protected void sendPointAt(Vec2 g)
	{
		throw new Error("Unresolved compilation problems: \n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n");
	}

	private void setupCommandList()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	///////////////////////////
	// ROS Lifecycle Callbacks
	///////////////////////////
	
	public void onError(Node node, Throwable error)
	{
		// rosjava calls this when the node reports an error.
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * rosjava calls this when the node begins shutting down, before onShutdownComplete.
	 */
	public void onShutdown(Node node)
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Called once shutdown has finished, when the node can no longer publish.
	 */
	public void onShutdownComplete(Node node)
	{
		throw new Error("Unresolved compilation problem: \n");
	}
	
	/**
	 * rosjava calls onStart once the node is connected to the master; publishers are created from
	 * the ConnectedNode passed here.
	 */
	@Override
	public void onStart(final ConnectedNode node)
	{
		throw new Error("Unresolved compilation problems: \n\tr1d1_msgs.HuggableState cannot be resolved to a type\n\tr1d1_msgs.HuggableState cannot be resolved to a variable\n\tThe type new MessageListener<HuggableState>(){} must implement the inherited abstract method MessageListener<HuggableState>.onNewMessage(HuggableState)\n\tr1d1_msgs.HuggableState cannot be resolved to a type\n\tHuggableState cannot be resolved to a type\n\tHuggableAction cannot be resolved to a type\n\tHuggableAction cannot be resolved to a variable\n");
	}
	
	/**
	 * rosjava uses this name unless the node configuration supplies another.
	 */
	@Override
	public GraphName getDefaultNodeName()
	{
		throw new Error("Unresolved compilation problem: \n");
	}
}
