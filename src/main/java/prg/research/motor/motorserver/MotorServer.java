package prg.research.motor.motorserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mcbmini.serial.MCBMiniNativeLoader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.ShutdownHook;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.ui.Inflator;
import prg.innards.util.log.Log;
import prg.research.motor.motorserver.controller.MotorController;
import prg.research.motor.motorserver.controller.MotorControllerBoard;
import prg.research.motor.motorserver.controller.MotorHoming;
import prg.research.motor.motorserver.packethandlers.DisableMotorsPacketHandler;
import prg.research.motor.motorserver.packethandlers.EnableMotorsPacketHandler;
import prg.research.motor.motorserver.packethandlers.RequestResponsePacketHandler;
import prg.research.motor.motorserver.packethandlers.RequestValuesPacketHandler;
import prg.research.motor.motorserver.packethandlers.SetTargetPositionsPacketHandler;
import prg.research.motor.motorserver.packethandlers.SetValuesPacketHandler;
import prg.research.rendering.LocalMotorRenderer;

/**
 * Overall container for the whole motor server
 */
public class MotorServer implements iUpdateable, iLaunchable, LocalMotorRenderer.iMotorServer {
	
	
	
	/**
	 * List of all motor boards we have
	 */
	protected List<MotorControllerBoard> motorboards;

	/**
	 * List of all the individual controllers that exist
	 */
	protected List<MotorController> controllers;
	

	
	
	/**
	 * Homing mechanisms of all controllers that require homing, null once none are needed
	 */
	private ArrayList<MotorHoming> homers;



	@Override
	public void launch() {
		
		// Native loading by the MCBMini loader is switched off first, so the serial library is
		// loaded only through ResourceLocator on the next line.
		MCBMiniNativeLoader.disableNativeLoading();
		ResourceLocator.loadLibrary("rxtxSerial");
		
		//get the config file to load
		String motor_config_path = InnardsDefaults.getProperty("configFilePath");
		// A missing or empty configFilePath prints the usage line and exits with status 0, so
		// nothing below runs without a config path.
		if (motor_config_path == null || motor_config_path.length() == 0) {
			System.err.println("Usage: launch {path}.MotorServer -configFilePath configfile.xml");
			System.exit(0);
		}
		// The property is resolved through ResourceLocator, and parseXMLFile receives the resolved
		// path rather than the raw property value; a name not found gives the path where it would
		// be, so that parseXMLFile's check reports it.
		motor_config_path = ResourceLocator.getPathForResource(motor_config_path, false);
		Log.println("Using config file: " + motor_config_path);
		
		// The UDP manager is created and registered before initialize(), so it already exists when
		// start() adds the packet handlers.
		IRCPUDPManager ircp = IRCPUDPManager.createWithSuggestedID((byte)12, (byte)5);
		Launcher.getLauncher().registerUpdateable(ircp);
		
		//as usual, just do our initialization stuff
		initialize(motor_config_path);
		
	}
	
	/**
	 * Creates the boards described in the config file, collects their motor controllers
	 * and starts them if all boards are ready.
	 * @param config_file_path absolute path to the config file
	 */
	public void initialize (String config_file_path) {
		
		//allocate our boards according to what the config file says
		motorboards = MotorServer.parseXMLFile(config_file_path);
		
		// The position of a controller in this list is its index for getMotorNames() and
		// setTargetPositions(). The order follows the board order, then each board's map iteration
		// order.
		controllers = new ArrayList<MotorController>();
		
		//grab all the individual motor controllers
		for (MotorControllerBoard board : motorboards) {
			
			// Only the map values are used here. The board's keys play no part in naming or
			// indexing.
			Collection<MotorController> conts = board.getControllers().values();
			
				for (MotorController controller : conts) {
					
					//skip controllers named "fakeBn"
					if (controller.getName().equalsIgnoreCase("fakeBn"))
						continue;
					
					System.out.println("Motorserver: adding motor controller named " + controller.getName());
					controllers.add(controller);
				}
		}
		
		//if we can start right now, then do so
		if (canStart())
			start();
		
		//regardless, we want to be notified of things
		Launcher.getLauncher().registerUpdateable(this);
	}
	
	
	
	//only target positions whose source matches this flag are acted on
	private boolean accept_data_from_remote = true;
	
	/**
	 * Selects whether target positions from a remote source or from a local source are acted on
	 * @param bool should we use data from remote?
	 */
	public void setRemoteDataSource (boolean bool) {
		this.accept_data_from_remote = bool;
	}
	
	
	
	protected boolean started = false;  //all boards are currently running, and all the associated packet handlers are active
	
	/**
	 * Will motor server accept/act on incoming data?
	 * @return
	 */
	public boolean started () {
		return started;
	}
	
	/**
	 * Returns true for an empty board list, so a config with no boards starts at once.
	 */
	protected boolean canStart() {
		//if all the boards say they are ok to start
		for (MotorControllerBoard board : motorboards) {
			if (board.canStart() == false) {
				return false;
			}
		}
		return true;
		
	}
	
	/**
	 * Starts all boards and sets up the packet handlers for incoming udp packets.
	 */
	protected void start () {
		// The boards are started before the shutdown hook is added, so the hook only ever stops
		// boards that were started.
		for (MotorControllerBoard board : motorboards) {
			board.start();
		}
		
		//setup a shutdown hook so that we can clean up our boards when we close
		Runtime.getRuntime().addShutdownHook(new ShutdownHook() {
			@Override
			public void safeRun() {
				// This runs at JVM exit, including after System.exit, and stops every board in the
				// list.
				for (MotorControllerBoard board : motorboards) {
					board.stop();
				}
			}
		});
		
		//get the list of all homers
		homers = new ArrayList<MotorHoming>();
		// Only controllers that declare homing_required get a homer. getHomingMechanism() returns
		// one shared instance per controller.
		for (MotorController ctrl : controllers) {
			if (ctrl.getValue("homing_required") != null) {
				homers.add(ctrl.getHomingMechanism());
			}
		}
		// An empty list becomes null, and update() treats null as "no homing to show or run".
		if (homers.size() == 0) {
			homers = null;
		}

		// Handlers are added only after every board has started, so no packet reaches a controller
		// before that. They share the same controllers list, so packet indices match
		// getMotorNames().
		IRCPUDPManager.addPacketHandler( new RequestResponsePacketHandler(controllers, "Handles response requests from r1d1"));
		IRCPUDPManager.addPacketHandler( new DisableMotorsPacketHandler(controllers, "Handles disable motor requests from r1d1"));
		IRCPUDPManager.addPacketHandler( new EnableMotorsPacketHandler(controllers, "Handles enable motor requests from r1d1"));
		IRCPUDPManager.addPacketHandler( new RequestValuesPacketHandler(controllers, "Handles value requests from r1d1"));
		IRCPUDPManager.addPacketHandler( new SetValuesPacketHandler(controllers, "Handles set value from r1d1"));
		IRCPUDPManager.addPacketHandler( new SetTargetPositionsPacketHandler(this, "Handles set target pos from r1d1"));
		// The flag is set last, so setTargetPositions() ignores data until the boards, the hook
		// and the handlers are all in place.
		this.started = true;
	}
	
	
	@Override
	public Map<String, Integer> getMotorNames() {
		
		// Maps each name to its index in controllers. If two controllers share a name, the later
		// index wins.
		Map<String, Integer> ret_val = new HashMap<String, Integer>();

		//set motor with name
		for (int cnt = 0; cnt < controllers.size(); cnt++) {
			ret_val.put(controllers.get(cnt).getName(), cnt);
		}

		return ret_val;
	}
	
	/**
	 * Sets the requested positions of the controllers at the given indices,
	 * but only once started and if the source is the one we accept data from
	 * @param indices
	 * @param radians
	 */
	@Override
	public void setTargetPositions(int[] indices, float[] radians, boolean is_remote_source) {
		
		// Positions that arrive before start() are dropped, not queued.
		if (this.started() == false)
			return;
		
		//only act on data from the source we accept
		if (is_remote_source == this.accept_data_from_remote) {
		
			// If the arrays differ in length, only the shorter length is used. For example, 3
			// indices with 2 radians sets 2 controllers.
			int count = Math.min(indices.length, radians.length);
			for (int cnt = 0; cnt < count; cnt++) {
	
					int index = indices[cnt];
					// Out-of-range indices are skipped silently, and the rest of the batch is
					// still applied.
					if (index < 0 || index >= controllers.size())
						continue;
					// putValue returns false if the controller never declared this key, and that
					// result is ignored here.
					controllers.get(index).putValue("requested_position_radians", radians[cnt]);
	
			}
			
		}
	}

	public List<MotorControllerBoard> getMotorboards() {
		return motorboards;
	}
	
	public List<MotorController> getControllers () {
		return controllers;
	}
	int cnt = 0;
	
	private boolean is_homing = false;
	private String homing_window_name = "Homing Window";
	/**
	 * Called every render loop tick
	 */
	@Override
	public void update() {
		
		if (this.started() == false)
		{
			if (this.canStart())
				this.start();
		}
		else {
			cnt++;			
			
			//handle homing
			if (this.homers != null) {
				Inflator.displayText("Homing DoFs", "", homing_window_name);
				Inflator.displayText( "","", homing_window_name);

				for (MotorHoming homer : this.homers) {
					Inflator.displayText(homer.getController().getName(), homer.getState() + "", homing_window_name);
				}

				// The impulse starts homing only once. While is_homing is true, later presses are
				// ignored.
				if (Inflator.getBooleanImpulse("Should initiate homing of all DoFs that need it") && (this.is_homing == false)) {
					this.is_homing = true;
					for (MotorHoming homer : this.homers) 
						homer.startHoming();
				}
				
				if (this.is_homing) {
					int cnt = 0;
					for (MotorHoming homer : this.homers) {
						if (homer.isDone())
							cnt++;
					}
					
					// When every homer reports done, homers becomes null, so the window and this
					// branch stop for good.
					if (cnt == this.homers.size()) {
						//kill this mechanism because he won't be needed anymore
						this.homers = null;
						Inflator.displayText("DONE HOMING !", "", homing_window_name);
						
					}
					return;
				}
			}
			
		}
	}
	

	
	
	/**
	 * Parses out the xml file and gives you back the appropriate motorcontroller boards
	 * @param filename
	 */
	static public List<MotorControllerBoard> parseXMLFile (String filename)  {
		SAXBuilder builder = new SAXBuilder();
		//don't resolve external entities in the config file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc;
		
		
		List<MotorControllerBoard> motorboards = new ArrayList<MotorControllerBoard>();
		
		File in_file = new File(filename);
		// A missing file throws before any parsing starts.
		if (in_file.exists() == false)
			throw new RuntimeException("Can't find configuration file " + filename); 

		
		try {
			doc = builder.build(in_file);
			
			Element root = doc.getRootElement();
			
			List<Element> children = root.getChildren();
			for (Element element : children) {
								
				// Every direct child of the root must be named motorboard, in any letter case. Any
				// other node aborts the whole parse.
				if (element.getName().toLowerCase().compareTo("motorboard") != 0) {
					throw new RuntimeException("XML Config file parsing error: Found non \"MotorBoard\" node under root: " + element.getName() );
				}
				
				if (element.getAttribute("class") == null) {
					throw new RuntimeException("XML Config file parsing error: Found \"MotorBoard\" without a class attribute" );
				}
				
				Class<MotorControllerBoard> motorboard_class;
				MotorControllerBoard controller_board = null;
				try {
					// The class attribute must name a MotorControllerBoard subclass. newInstance
					// below also needs a public no-argument constructor.
					motorboard_class = (Class<MotorControllerBoard>) Class.forName(
							element.getAttribute("class").getValue());
				} catch (ClassNotFoundException e) {
					throw new RuntimeException("XML Config file parsing error: " +
							"MotorBoard class file " +
							"\"" + element.getAttribute("class").getValue() + "\"" +
							" not found. This might mean that this type of motorcontroller hasn't been implemented. " +
							"Or that the java package name has changed.");
				} 

				try {
					controller_board = motorboard_class.newInstance();
				} catch (InstantiationException e) {
					throw new RuntimeException("XML Config file parsing error: MotorBoard class \"" + element.getAttribute("class").getValue() + "\" could not be instantiated", e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("XML Config file parsing error: MotorBoard class \"" + element.getAttribute("class").getValue() + "\" has no accessible no-argument constructor", e);
				}
				
				//now beat up the controller board for our port
				controller_board.getPort(element);
				
				//and parse up the rest of the XML file
				controller_board.parseXMLConfigFile(element);
				
				// Boards keep document order, and that order feeds the controller indices in
				// initialize().
				motorboards.add(controller_board);
				
			}
			return motorboards;
			} catch (JDOMException e) {
			e.printStackTrace();
			// Malformed XML or a read failure prints the stack trace and is thrown on.
			throw new RuntimeException("Can't parse configuration file " + filename, e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Can't read configuration file " + filename, e);
		}
	}

	

}
