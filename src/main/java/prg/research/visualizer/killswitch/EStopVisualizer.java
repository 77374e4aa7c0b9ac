/*
 * Connects a serial port to an EStop client and shows it in a Swing window opened from the
 * launcher's Visualizers menu. The static entry opens the port at 19200 baud, builds the
 * visualizer, adds it as a menu item and registers it as an updateable. The constructor adapts the
 * port to the generic serial interface and subclasses EStop, so soft-disable requests reach the
 * motor renderer and log lines reach either the terminal or the window. Widgets are built lazily
 * in showWindow, so the slider, logging and output fields stay null until the window is first
 * shown.
 */
package prg.research.visualizer.killswitch;

import ifrobots.clients.prg.estop.EStop;
import ifrobots.interfaces.serial.iGenericSerial;

import java.io.IOException;
import java.nio.ByteBuffer;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.provider.iBooleanProvider;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingBox;
import prg.innards.ui.swingwidgets.SwingOnOffButton;
import prg.innards.ui.swingwidgets.SwingRadioButtons;
import prg.innards.ui.swingwidgets.SwingSlider;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.swingwidgets.SwingTextOutputScroller;
import prg.innards.ui.swingwidgets.SwingTriggerButton;
import prg.interfaces.hardware.serial.PSerial;
import prg.research.motor.hardware.RemoteMotorParamsInterface;
import prg.research.rendering.MotorRenderer;

public class EStopVisualizer implements iUpdateable {

	protected EStop estop;
	protected iBooleanProvider logMessagesProvider;
	protected iBooleanProvider logPingsProvider;
	protected SwingSlider redSlider;
	protected SwingSlider greenSlider;
	protected SwingSlider blueSlider;
	protected SwingTextOutputScroller outputScroller;
	protected SwingRadioButtons outputChooser;
	protected MotorRenderer motorRenderer;
	protected PSerial pSerial;
	
	public static void initAndAddToMenu(String serial, MotorRenderer _motorRenderer) {
		// If the port cannot be opened, pSerial stays null and the visualizer is still built and
		// registered, but with no EStop, so its window shows only the two notice labels.
		PSerial pSerial = null;
		try {
			pSerial = new PSerial(serial, 19200);
		} catch (IOException e) {
			System.out.println("Failed to get serial port (" + serial
					+ ") required for soft-disable EStopping!");
			e.printStackTrace();
		}
		EStopVisualizer estopVisualizer = new EStopVisualizer(pSerial,
				_motorRenderer);
		Launcher.getLauncher().addMenuItem("Visualizers", "EStop Interface",
				estopVisualizer, "showWindow", 1);
		Launcher.getLauncher().registerUpdateable(estopVisualizer);

	}
	
	SwingWindow win;
	public void showWindow() {
		// The window is built only once and later calls just show it again. The logging and color
		// widgets are assigned only in the branch with an estop, so logMessage's null checks on
		// the providers also ensure outputChooser exists.
		if (win != null) {
			win.showWindow();
		} else {
			win = new SwingWindow("EStop Window");
			if (estop == null) {
				win.addView(new SwingTextLabel(
						"Dongle was not present at launch (or FTDI driver not installed)"));
				win.addView(new SwingTextLabel("No E-stop functionality."));
			} else {
				SwingBox logBox = new SwingBox("Logging");
				logBox.addView((SwingOnOffButton) (logMessagesProvider = new SwingOnOffButton(
						"Print XBEE Non-Ping Message", false)));
				logBox.addView((SwingOnOffButton) (logPingsProvider = new SwingOnOffButton(
						"Print XBEE Pings", false)));
				outputChooser = new SwingRadioButtons("Output", new String[] {
						"Terminal", "Window" }, null, "Window");
				logBox.addView(outputChooser);
				win.addView(logBox);

				win.addView(new SwingTriggerButton("Trigger Hard Stop", estop,
						"hardDisable"));

				SwingBox color = new SwingBox("color");

				color.addView(new SwingTriggerButton("Exit Color Mode", estop,
						"exitColorMode"));

				redSlider = new SwingSlider("red", 0.0, 1.0, 0.0, this,
						"colorUpdated");
				color.addView(redSlider);
				greenSlider = new SwingSlider("green", 0.0, 1.0, 0.0, this,
						"colorUpdated");
				color.addView(greenSlider);
				blueSlider = new SwingSlider("blue", 0.0, 1.0, 0.0, this,
						"colorUpdated");
				color.addView(blueSlider);

				win.addView(color);
				win.addView(outputScroller = new SwingTextOutputScroller(45,
						15, 200));
			}

		}

	}
	
	/**
	 * The argument is ignored. All three sliders (each 0.0 to 1.0) are read again and sent
	 * together. The win check matters because the sliders are created only when the window is
	 * built.
	 */
	public void colorUpdated(float f) {
		if (estop != null && win != null) {
			estop.setColor(redSlider.evaluate(),
					greenSlider.evaluate(),
					blueSlider.evaluate());
		}
	}
	@Override
	public void update() {
		if (estop != null) {
			estop.update();

			// Contact is true only if motor server data arrived less than 2000 ms ago. For
			// example, data 1500 ms old gives true and data 2500 ms old gives false. The result is
			// sent on every update, even when there is no renderer.
			boolean contact = false;
			if (motorRenderer != null) {
				RemoteMotorParamsInterface rmpi = RemoteMotorParamsInterface
						.getRemoteMotorParamsInterface(motorRenderer
								.getDestinationID());
				if (rmpi != null) {
					if (System.currentTimeMillis()
							- rmpi.getLastIncomingDataTime() < 2000) {
						contact = true;
					}
				}
			}
			estop.setConnectedToMotorServer(contact);
		}

	}

	public EStopVisualizer(final PSerial pSerial, MotorRenderer _motorRenderer) {
		this.pSerial = pSerial;
		this.motorRenderer = _motorRenderer;

		iGenericSerial gs = null;
		if (pSerial != null) {
			gs = new iGenericSerial() {
				@Override
				public int read(ByteBuffer byteBuffer, int offset, int numToRead) {
					byte[] temp = new byte[numToRead];
					int read = pSerial.readBytes(temp);
					byteBuffer.position(offset);
					byteBuffer.limit(byteBuffer.position() + read);
					byteBuffer.put(temp, 0, read);
					return read;
				}

				@Override
				public int getNumAvailableBytes() {
					return pSerial.available();
				}

				// This is a no-op: the baud rate is fixed when the port is opened. close is also
				// empty.
				@Override
				public void setBaudRate(int baud) {

				}

				@Override
				public int write(ByteBuffer byteBuffer, int offset,
						int numToWrite) {
					// The write copies numToWrite bytes starting at offset and changes the
					// buffer's position and limit. An IOException is printed and reported as 0
					// bytes written instead of being thrown.
					byte[] temp = new byte[numToWrite];
					byteBuffer.position(offset);
					byteBuffer.limit(offset + numToWrite);
					byteBuffer.get(temp);
					try {
						pSerial.write(temp);
						return numToWrite;
					} catch (IOException e) {
						e.printStackTrace();
						return 0;
					}
				}

				@Override
				public void close() {

				}
			};
		}
		if (gs != null) {
			this.estop = new EStop(gs) {
				@Override
				protected void performSoftDisable() {
					System.out.println("EStop indicated we should disable motors");
					if (EStopVisualizer.this.motorRenderer != null) {
						System.out.println("Trying to do it!");
						EStopVisualizer.this.motorRenderer.disableAllTrigger();
						EStopVisualizer.this.motorRenderer.disableAll();
					} else {
						System.out.println("But, we can't do anything, we have no motor renderer!");
					}
				}

				@Override
				protected void logMessage(boolean isPing, String message) {
					// Pings and other messages are gated by separate toggles. A message is dropped
					// unless its toggle exists and is on.
					if ((!isPing
							&& EStopVisualizer.this.logMessagesProvider != null && EStopVisualizer.this.logMessagesProvider
								.provideBoolean())
							|| (isPing
									&& EStopVisualizer.this.logPingsProvider != null && EStopVisualizer.this.logPingsProvider
										.provideBoolean())) {
						if (outputChooser.evaluate().equals("Window")) {
							EStopVisualizer.this.outputScroller
									.addLine(message);
						} else {
							System.out.println("ESTOP:" + message);
						}
					}
				}

			};
		}
	}

}
