package prg.content.tega.alpha;

import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.interfaces.software.android.graphics.AndroidGLController;
import prg.interfaces.software.android.motor.AndroidFTDISerialBus;
import prg.research.motor.motorserver.MotorServer;
import prg.research.motor.motorserver.controller.MotorController;
import prg.research.motor.motorserver.controller.MotorControllerBoard;

/**
 * Motor server that builds one AndroidFTDISerialBus per child of the XML root and, once started,
 * enables every motor when the GL view is touched.
 */
public class TegaMotorServer extends MotorServer implements iUpdateable, View.OnTouchListener
{
	public TegaMotorServer()
	{
		super();
	}

	public TegaMotorServer(AndroidGLController glController)
	{
		super();
		// Touches on the GL view reach onTouch, the only path in this class that enables motors.
		glController.setOnTouchListener(this);
	}

	/**
	 * Initializes the motor server by loading all boards and controllers from the given path
	 * to a configuration file.
	 * @post if the configuration file cannot be read or parsed, a RuntimeException is thrown
	 * @param config_file_path String path to the xml configuration file
	 */
	@Override
	public void initialize(String config_file_path)
	{
		// ************************************************************************
		// Look through the XML configuration file to find all of the controller boards
		// ************************************************************************
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities from the configuration file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// init the list of boards by searching in XML description file
		motorboards = new ArrayList<MotorControllerBoard>();
		File in_file = new File(config_file_path);

		// A missing file throws here, and so do read or parse failures below.
		if (!in_file.exists())
		{
			throw new RuntimeException("Can't find configuration file " + config_file_path);
		}
		else
		{
			try
			{
				Document doc = builder.build(in_file);
				Element root = doc.getRootElement();
				List<Element> children = root.getChildren();
				// Every direct child of the root is taken as one board, in document order. An
				// empty root leaves both lists empty.
				for (Element element : children)
				{
					AndroidFTDISerialBus controller_board = new AndroidFTDISerialBus();
					controller_board.getPort(element);
					controller_board.parseXMLConfigFile(element);
					motorboards.add(controller_board);
				}
			}
			catch (JDOMException e)
			{
				e.printStackTrace();
				throw new RuntimeException("Can't parse configuration file " + config_file_path, e);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw new RuntimeException("Can't read configuration file " + config_file_path, e);
			}

		}

		// ************************************************************************
		// Collect all controllers contained in all MotorControllerBoard objects
		// ************************************************************************
		controllers = new ArrayList<MotorController>(); // so the first board appears first on list
		for (MotorControllerBoard board : motorboards)
		{
			Collection<MotorController> controllers_on_board = board.getControllers().values();
			for (MotorController controller : controllers_on_board)
			{
				// Controllers named "fakeBn" in any letter case stay on their board but are kept
				// off the server's list, so enableAllMotors never writes to them.
				if (!controller.getName().equalsIgnoreCase("fakeBn"))
				{
					System.out.println("Motorserver: adding motor controller named " + controller.getName());
					controllers.add(controller);
				}
			}
		}

		// ************************************************************************
		// Start the movement timer if all objects created successfully
		// ************************************************************************
		if (canStart())
		{
			start();
		}

		// Registered whether or not start() ran, so update() is called every frame either way.
		Launcher.getLauncher().registerUpdateable(this);

	}

	@Override
	public void update()
	{
		super.update();
	}

	/**
	 * Writes 1.0 to "enabled" on each listed controller. A failed write does not stop the rest,
	 * and the log gives the count, e.g. "3 out of 4".
	 */
	public void enableAllMotors()
	{
		System.out.println("Enabling all motors");
		int success_cnt = 0;
		for (int i = 0; i < controllers.size(); i++)
		{
			if (controllers.get(i).putValue("enabled", 1.0F))
			{
				success_cnt++;
			}
		}
		System.out.println("Successfully enabled " + success_cnt + " out of " + controllers.size());
	}

	/**
	 * Handles touch events, enables all motors
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		System.out.println("Registered Touch event");
		// Before the server has started, no controller receives a value.
		if (started())
		{
			enableAllMotors();
		}
		else
		{
			System.out.println("Failed to enable motors since motorserver has not started");
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

}
