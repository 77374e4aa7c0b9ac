package prg.content.tega.alpha;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.ui.Inflator;

public class SerialTest implements iLaunchable, PacketizedSerialCommunicator.iPacketizedSerialListener {

    protected PacketizedSerialCommunicator communicator;
    
    /**
     * Set up the serial communicator and the test buttons.
     */
    public void launch() {

        // determine the platform
        ResourceLocator.Platform dPlatform = ResourceLocator.getPlatform();
        
        String serialID = InnardsDefaults.getProperty("SerialID", "FTVY1WIDB");
        System.out.println("Using SerialID=" + serialID);
        if (dPlatform == ResourceLocator.Platform.ANDROID) {
            communicator = new AndroidPacketizedSerialCommunicator(serialID, 57600);
        } else {
            communicator = new DesktopPacketizedSerialCommunicator(serialID, 57600);
        }

        // add a few buttons to control things
        Inflator.makeTriggerButton("Hello", this, "testSendString", new Object[]{"Hello"}, new Class<?>[]{String.class});
        Inflator.makeTriggerButton("I AM A ROBOT", this, "testSendString", new Object[]{"I AM A ROBOT"}, new Class<?>[]{String.class});
        Inflator.makeTriggerButton("DIPLOMAT", this, "testSendString", new Object[]{"DIPLOMAT"}, new Class<?>[]{String.class});

        // register
        communicator.addListener(this);
        Launcher.getLauncher().registerUpdateable(communicator);
    }

    /**
     * Test send a string through the communicator.
     * @param anything the text to send
     */
    public void testSendString(String anything) {
        communicator.sendMessage(anything);
    }

    /**
     * Process a newly received message.
     *
     * (implements iPacketizedSerialListener)
     *
     * @param message the received bytes
     * @param length the number of valid bytes
     */
    public void processMessage(byte[] message, int length) {

        // translate into something useful yet debugable... convert into a string here (if it's text).
        String sMessage = communicator.messageToString(message, length);

        // check that it actually converted
        if (sMessage != null) {
            // it was a string... display it
            Inflator.displayText("Incoming", sMessage);

        } else {
            // it wasn't a string
            Inflator.displayText("Incoming", "error decoding string!");

        }

    }

}
