/*
 * Builds MCBMini motor controllers from an XML configuration and runs them over one serial
 * connection. parseXMLConfigFile collects board descriptions into boards and creates one
 * MCBMiniMotor per configured channel, and getPort reads the port name. start then opens an
 * MCBMiniServer on that port with those boards, so both must run before start. start also
 * registers three updateables with the launcher: the diagnostic GUI, the server itself and this
 * bus, whose update passes the server to every motor.
 */
package prg.research.motor.motorserver.implementations.mcbmini;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mcbmini.MCBMiniBoard;
import mcbmini.MCBMiniConstants;
import mcbmini.MCBMiniGUI;
import mcbmini.MCBMiniServer;
import mcbmini.serial.MCBMiniNativeLoader;
import mcbmini.utils.XMLUtils;

import org.jdom.Element;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.research.motor.motorserver.controller.MotorController;
import prg.research.motor.motorserver.controller.MotorControllerBoard;

public class MCBMiniSerialBus extends MotorControllerBoard implements iUpdateable {
    static {
        MCBMiniNativeLoader.disableNativeLoading();
        ResourceLocator.loadLibrary("rxtxSerial");
    }

    protected MCBMiniServer server;
    protected String portName;
    /**
     * -1 means no minimum firmware version is passed to the server.
     */
    protected int minimum_firmware_number = -1;

    public MCBMiniSerialBus() {
        super("MCB Mini Serial Bus");
    }

    public boolean canStart() {
        return true;
    }

    public void start() {
        // The -1.0 default acts as a marker: without an MCBMini.framerate property the server is
        // built with its own default rate, otherwise with the configured rate as a float.
        double fps = InnardsDefaults.getDoubleProperty("MCBMini.framerate", -1.0d);
        try {
            if (fps == -1.0d) {
                this.server = new MCBMiniServer(this.portName, this.boards);
            } else {
                this.server = new MCBMiniServer(this.portName, this.boards, (float) fps);
            }
        } catch (IOException e) {
            // A port that cannot be opened becomes an unchecked exception carrying the port name,
            // so start fails rather than continuing without a server.
            throw new RuntimeException("MCBMiniSerialBus could not open serial port " + this.portName, e);
        }
        if (this.minimum_firmware_number != -1) {
            this.server.setMinimumFirmwareVersion(this.minimum_firmware_number);
        }

        // Channels that report a fault get re-enabled.
        this.server.setFaultHandlingPolicy(MCBMiniServer.FaultHandlingPolicy.RE_ENABLE);
        // The GUI, the server and this bus each get their own updateable, so all three are driven
        // by the launcher's update calls.
        final MCBMiniGUI gui = new MCBMiniGUI(this.server);
        Launcher.getLauncher().registerUpdateable(new iUpdateable() {
            public void update() {
                gui.update();
            }
        });
        Launcher.getLauncher().registerUpdateable(new iUpdateable() {
            public void update() {
                MCBMiniSerialBus.this.server.update();
            }
        });
        Launcher.getLauncher().registerUpdateable(this);
    }

    public void stop() {
    }

    public void update() {
        // Each controller is cast to MCBMiniMotor, which holds for every controller
        // parseXMLConfigFile adds.
        for (MotorController ctrl : this.controllers.values()) {
            ((MCBMiniMotor) ctrl).update(this.server);
        }
    }

    /**
     * Boards parsed from the configuration, in file order; passed to the server in start, so they
     * must be complete before start runs.
     */
    protected ArrayList<MCBMiniBoard> boards = new ArrayList<MCBMiniBoard>();

    public MCBMiniServer getMCBMiniServer() {
        return this.server;
    }

    public void getPort(Element root) {
        // The port is optional here, so portName may stay unset; start passes whatever is stored
        // to the server.
        this.portName = XMLUtils.getOptional(root, "port");
    }

    public void parseXMLConfigFile(Element root) {
        if (root.getChild("MiniBoards") == null) {
            throw new RuntimeException("MCBMiniSerialBus-board has no MiniBoards list !");
        }
        List<Element> miniBoards = root.getChild("MiniBoards").getChildren();
        for (Element board : miniBoards) {
            // Per-board scratch arrays with two slots, one per channel index; a channel listed
            // twice on one board overwrites its earlier values.
            String[] name = new String[2];
            String[] description = new String[2];
            boolean[] exists = new boolean[2];
            boolean[] is_current_limited = new boolean[2];
            boolean[] is_mixed_feedback = new boolean[2];
            int[] max_ticks = new int[2];
            int[] min_ticks = new int[2];
            int[] center_ticks = new int[2];
            float[] ticks_per_unit = new float[2];
            float[] current_limits = new float[2];
            int[] pot_min_ticks = new int[2];
            int[] pot_max_ticks = new int[2];
            MCBMiniBoard miniBoard = XMLUtils.parseMCBMiniBoard(board);
            boards.add(miniBoard);
            if (board.getChild("Channels") == null) {
                throw new RuntimeException("MCBMiniSerialBus-board " + miniBoard.getId() + "  has no \"Channels\"!");
            }
            List<Element> channels = board.getChild("Channels").getChildren();
            for (Element motor : channels) {
                MCBMiniConstants.Channel channel = XMLUtils.getRequiredEnum(motor, "channel", MCBMiniConstants.Channel.values());
                name[channel.index] = XMLUtils.getRequired(motor, "name");
                description[channel.index] = XMLUtils.getRequired(motor, "description");

                center_ticks[channel.index] = Integer.parseInt(XMLUtils.getRequired(motor, "center_ticks"));
                max_ticks[channel.index] = Integer.parseInt(XMLUtils.getRequired(motor, "max_ticks"));
                min_ticks[channel.index] = Integer.parseInt(XMLUtils.getRequired(motor, "min_ticks"));
                ticks_per_unit[channel.index] = Float.parseFloat(XMLUtils.getRequired(motor, "ticks_per_unit"));

                String currentLimitCheck = XMLUtils.getOptional(motor, "current_limit");
                // A channel is current limited exactly when a current_limit value is present.
                is_current_limited[channel.index] = (currentLimitCheck != null);
                if (is_current_limited[channel.index]) {
                    current_limits[channel.index] = Float.parseFloat(currentLimitCheck);
                }
                String mixedFeedbackCheck = XMLUtils.getOptional(motor, "mixed_feedback");
                // Mixed feedback is turned on only by the exact text "1"; when it is,
                // pot_min_ticks and pot_max_ticks must also be given as integers.
                is_mixed_feedback[channel.index] = "1".equals(mixedFeedbackCheck);
                if (is_mixed_feedback[channel.index]) {
                    String potMinTicksCheck = XMLUtils.getOptional(motor, "pot_min_ticks");
                    pot_min_ticks[channel.index] = Integer.parseInt(potMinTicksCheck);

                    String potMaxTicksCheck = XMLUtils.getOptional(motor, "pot_max_ticks");
                    pot_max_ticks[channel.index] = Integer.parseInt(potMaxTicksCheck);
                }
                exists[channel.index] = true;
            }

            // Slot 0 becomes channel A and slot 1 becomes channel B. The constructor depends on
            // which optional settings were found; for example, a channel with current_limit but no
            // mixed_feedback uses the variant without pot ticks, which leaves them at 0.
            for (int i = 0; i < 2; i++) {
                if (exists[i]) {
                    if (is_current_limited[i] && is_mixed_feedback[i]) {
                        controllers.put(name[i], new MCBMiniMotor(name[i], description[i], miniBoard, i == 0 ? MCBMiniConstants.Channel.A : MCBMiniConstants.Channel.B, min_ticks[i], center_ticks[i], max_ticks[i], ticks_per_unit[i], current_limits[i], pot_min_ticks[i], pot_max_ticks[i]));
                    } else if (is_current_limited[i]) {
                        controllers.put(name[i], new MCBMiniMotor(name[i], description[i], miniBoard, i == 0 ? MCBMiniConstants.Channel.A : MCBMiniConstants.Channel.B, min_ticks[i], center_ticks[i], max_ticks[i], ticks_per_unit[i], current_limits[i]));
                    } else if (is_mixed_feedback[i]) {
                        controllers.put(name[i], new MCBMiniMotor(name[i], description[i], miniBoard, i == 0 ? MCBMiniConstants.Channel.A : MCBMiniConstants.Channel.B, min_ticks[i], center_ticks[i], max_ticks[i], ticks_per_unit[i], pot_min_ticks[i], pot_max_ticks[i]));
                    } else {
                        controllers.put(name[i], new MCBMiniMotor(name[i], description[i], miniBoard, i == 0 ? MCBMiniConstants.Channel.A : MCBMiniConstants.Channel.B, min_ticks[i], center_ticks[i], max_ticks[i], ticks_per_unit[i]));
                    }
                }
            }
        }
    }
}
