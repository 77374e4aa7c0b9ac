/*
 * Loads motor controller boards from an XML configuration, starts the inherited motor server when
 * it can, and lets a touch on the GL view enable every motor. initialize parses the file and turns
 * each child of the root element into an FTDI serial bus board. It then collects every controller
 * except those named fakeBn into the shared controllers list, starts the server if canStart
 * allows, and registers with the launcher for update calls. onTouch and enableAllMotors work on
 * the controllers list that initialize fills.
 */
package prg.content.soro.alpha;

import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

public class SoroMotorServer extends MotorServer implements iUpdateable, View.OnTouchListener {

	/**
	 * Unlike the other constructor, this one does not register for touch events.
	 */
	public SoroMotorServer() {
	}

	/**
	 * The c'tor that registers this object as something that will receive touch
	 * events from the user
	 * 
	 * @param glController
	 */
	public SoroMotorServer(AndroidGLController glController) {
		super();
		glController.setOnTouchListener(this);
	}

	@Override
	public void initialize(String config_file_path) {
		SAXBuilder builder = new SAXBuilder();
		// don't resolve external entities or DTDs from the config file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Boards and controllers are rebuilt from scratch on each call, discarding any from an
		// earlier initialize.
		this.motorboards = new ArrayList<MotorControllerBoard>();

		File inFile = new File(config_file_path);
		// A missing file fails immediately, before any parsing.
		if (!inFile.exists()) {
			throw new RuntimeException("Can't find configuration file " + config_file_path);
		}

		try {
			Document doc = builder.build(inFile);
			Element root = doc.getRootElement();
			List<Element> children = root.getChildren();

			for (Element element : children) {

				// Each child element describes one board, and getPort runs before
				// parseXMLConfigFile on the same element.
				AndroidFTDISerialBus controllerBoard = new AndroidFTDISerialBus();

				// Init the Controller Board
				controllerBoard.getPort(element);
				controllerBoard.parseXMLConfigFile(element);

				motorboards.add(controllerBoard);
			}

		} catch (JDOMException e) {
			e.printStackTrace();
			// Any parse or read failure is reported to the caller as an exception.
			throw new RuntimeException("Can't parse configuration file " + config_file_path, e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Can't read configuration file " + config_file_path, e);
		}

		this.controllers = new ArrayList<MotorController>();
		for (MotorControllerBoard board : this.motorboards) {
			// Controllers from all boards are flattened into one list; any named fakeBn, in any
			// letter case, is left out.
			for (MotorController controller : board.getControllers().values()) {
				// if its not a fake add it
				if (!controller.getName().equalsIgnoreCase("fakeBn")) {
					System.out.println("Motorserver: adding motor controller named " + controller.getName());
					this.controllers.add(controller);
				}
			}
		}

		// IF WE CAN START THEN DO
		// Launch the Motor server
		if (this.canStart())
			this.start();

		// Registration happens whether or not the server started, so the launcher can call update
		// either way.
		Launcher.getLauncher().registerUpdateable(this);
	}

	public void update() {
		super.update();
	}

	public void enableAllMotors() {
		int successCount = 0;
		System.out.println("Enabling all motors");
		for (int i = 0; i < this.controllers.size(); i++) {
			// putValue reports success per controller; with four controllers where one refuses,
			// the log reads 3 out of 4.
			if (this.controllers.get(i).putValue("enabled", 1.0f))
				successCount++;
		}
		System.out.println("Successfully enabled " + successCount + " out of " + this.controllers.size());

	}

	public boolean onTouch(View view, MotionEvent event) {
		System.out.println("Registered Touch event");
		if (this.started())
			this.enableAllMotors();
		else {
			System.out.println("Failed to enable motors since motorserver has not started");
		}
		// Returning false leaves the touch unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

}
