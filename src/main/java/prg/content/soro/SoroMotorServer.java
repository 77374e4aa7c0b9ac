package prg.content.soro;

import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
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
 * This class extends MotorServer, but adds functionality only required for the sorocito,
 * such as the touch handler
 */
public class SoroMotorServer extends MotorServer implements iUpdateable, View.OnTouchListener  {
    /**
     * No touch listener is registered here.
     */
    public SoroMotorServer() {}

    public SoroMotorServer(AndroidGLController glController) {
        // touching the view enables the motors
        glController.setOnTouchListener(this);
    }


    /**
     * Reads the XML config and creates an AndroidFTDISerialBus board for each child element,
     * which uses the xml config to get the correct serial port
     */
    public void initialize(String config_file_path) {
        // Each child of the XML root becomes one AndroidFTDISerialBus board. A missing file
        // throws. A JDOM or I/O error prints the trace and is thrown on as a RuntimeException. The
        // server starts only if canStart() is true, but it is registered for updates whether or
        // not it started.
        SAXBuilder builder = new SAXBuilder();
        motorboards = new ArrayList<MotorControllerBoard>();

        /*
        Get the XML file and open a document
         */
        File in_file = new File(config_file_path);

        if (!in_file.exists()) {
            throw new RuntimeException("Can't find configuration file " + config_file_path);
        }

        Document doc;
        try {
            doc = builder.build(in_file);

            Element root = doc.getRootElement();
            List<Element> children = root.getChildren();
            Iterator<Element> it = children.iterator();

            /*
            Create a motor controller board for each port (children of the XML element)
             */
            while (it.hasNext()) {
                Element curr = it.next();
                AndroidFTDISerialBus controller_board = new AndroidFTDISerialBus();
                controller_board.getPort(curr);
                controller_board.parseXMLConfigFile(curr);
                motorboards.add(controller_board);
            }

            // done parsing config, now populate SoroMotorServer (parent) fields
            controllers = new ArrayList();

            for (MotorControllerBoard board : motorboards) {
                Collection<MotorController> curr = board.getControllers().values();
                for (MotorController controller : curr) {
                    // skip fakeBn controllers
                    if (!controller.getName().equalsIgnoreCase("fakeBn")) {
                        System.out.println("Motorserver: adding motor controller named " + controller.getName());
                        controllers.add(controller);
                    }
                }
            }
            // if boards were able to start, then start follow thread automatically
            if (canStart())
                start();

        } catch (org.jdom.JDOMException jd) {
            jd.printStackTrace();
            throw new RuntimeException("Can't parse configuration file " + config_file_path, jd);
        } catch (IOException io) {
            io.printStackTrace();
            throw new RuntimeException("Can't read configuration file " + config_file_path, io);
        }
        // after motor server initialized, register update
        Launcher.getLauncher().registerUpdateable(this);


    }

    public void update() {
        super.update();
    }

    /*
    Re-enable all the motors
      */
    public void enableAllMotors() {
        System.out.println("Enabling all motors");
        int success_cnt = 0;
        for (int i = 0; i < controllers.size(); i++) {
            // Only controllers whose putValue reports success are counted.
            if(controllers.get(i).putValue("enabled", 1.0f)) {
                success_cnt ++;
            }
        }
        System.out.println("Successfully enabled " + success_cnt+  " out of " + controllers.size());
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        System.out.println("Registered Touch event");
        // Every touch event, including moves and releases, re-enables all motors once the server
        // has started.
        if (started()) {
            enableAllMotors();
        } else {
            System.out.println("Failed to enable motors since motorserver has not started");
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
