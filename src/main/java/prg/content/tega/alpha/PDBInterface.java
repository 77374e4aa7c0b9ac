/*
 * Exchanges raw, unframed bytes with an Android FTDI device at a fixed 9600 baud. While no device
 * is bound, each update retries the connection every five seconds. Once connected, update reads up
 * to 100 bytes and passes the shared read buffer to every listener, printing the data when there
 * are none. send copies a string or byte array into a reusable 100-byte write buffer. The nested
 * Test launcher wires up a display listener and sends "b" roughly every 300 ms.
 */
package prg.content.tega.alpha;

import ifrobots.interfaces.serial.ftdi.FTDIInfo;
import ifrobots.interfaces.serial.ftdi.android.AndroidFTDIManager;
import ifrobots.interfaces.serial.ftdi.iFTDIDevice;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.provider.iObjectAcceptor;
import prg.innards.ui.Inflator;

public class PDBInterface implements iUpdateable {

    protected String mySerial;
    protected AndroidFTDIManager androidFTDIManager;
    protected iFTDIDevice ftdi;
    protected ByteBuffer readBuffer;
    protected ByteBuffer writeBuffer;
    protected List<iObjectAcceptor<ByteBuffer>> listeners = new LinkedList<>();
    protected Charset US_ASCII = Charset.forName("US-ASCII");

    public PDBInterface(String ftdiSerial) {
        mySerial = ftdiSerial;
        androidFTDIManager = new AndroidFTDIManager();
        // Connecting before the buffers are allocated works because attemptConnection touches
        // neither buffer.
        attemptConnection();
        readBuffer = ByteBuffer.allocateDirect(100);
        writeBuffer = ByteBuffer.allocateDirect(100);
    }

    protected void attemptConnection() {
        ftdi = androidFTDIManager.getBySerial(mySerial, false);
        if (ftdi != null) {
            ftdi.setBaudRate(9600);
        }
        printConnectionStatus();
    }

    public boolean isConnected() {
        if (ftdi != null) return true;
        return false;
    }

    public void send(String s) {
        if (ftdi != null) {
            byte[] bytes = s.getBytes(US_ASCII);
            send(bytes);
        }
    }

    public void send(byte[] bytes) {
        if (ftdi != null) {
            writeBuffer.clear();
            // Arrays longer than the 100-byte buffer make put throw BufferOverflowException, so
            // messages must stay within that size.
            writeBuffer.put(bytes);
            writeBuffer.flip();
            ftdi.write(writeBuffer, 0, bytes.length);
        }
    }

    /**
     * Starting at zero, the first disconnected update retries immediately.
     */
    protected long lastTrial = 0;

    @Override
    public void update() {
        if (ftdi == null) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastTrial > 5000) {
                attemptConnection();
                lastTrial = curTime;
            }
        } else {
            readBuffer.clear();
            int bytesRead = ftdi.read(readBuffer, 0, readBuffer.capacity());
            if (bytesRead > 0) {
                if (listeners.size() != 0) {
                    for (iObjectAcceptor<ByteBuffer> listener : listeners) {
                        readBuffer.position();
                        // Each listener sees the limit set to the count read, for example 12 bytes
                        // gives limit 12. The same buffer is cleared and overwritten on the next
                        // update, so listeners must copy any data they keep.
                        readBuffer.limit(bytesRead);
                        listener.set(readBuffer);
                    }
                } else {
                    System.out.println("PDBInterface.  no listeners, printout out data.");
                    printBuffer("PDBInterface read:", readBuffer, bytesRead);
                }
            }
        }
    }

    public void addListener(iObjectAcceptor<ByteBuffer> listener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(iObjectAcceptor<ByteBuffer> listener) {
        listeners.remove(listener);
    }

    /**
     * Prints the first numBytes bytes twice, first as unsigned decimals and then as characters
     * with control codes shown as XX. It reads by absolute index, so the buffer's position and
     * limit stay untouched; for example, a newline prints 10 and XX.
     */
    public static void printBuffer(String message, ByteBuffer printBuffer, int numBytes) {
        System.out.println(message);
        for (int i = 0; i < numBytes; i++) {
            int asInt = (0xFF & (int) printBuffer.get(i));
            System.out.print(" " + asInt);
        }
        System.out.println();
        for (int i = 0; i < numBytes; i++) {
            int asInt = (0xFF & (int) printBuffer.get(i));
            System.out.print(" " + ((Character.isISOControl(asInt)) ? "XX" : (char)asInt));
        }
        System.out.println();
    }

    private void printConnectionStatus() {
        if (ftdi == null) {
            System.out.println("PDBInterface: failed to get serial:" + mySerial + ", will try again later!");
            FTDIInfo[] connectedDevices = androidFTDIManager.getConnectedDevices();
            System.out.println("There are " + connectedDevices.length + " connected FTDI Devices:");
            for (FTDIInfo connectedDevice : connectedDevices) {
                System.out.println("\t" + connectedDevice.getSerial());
            }
        } else {
            System.out.println("PDBInterface: FTDI " + mySerial + " Connected");
        }
    }

    public static class Test implements iLaunchable {

        @Override
        public void launch() {

            // Without an FTDI property, the built-in default serial is used.
            String serial = InnardsDefaults.getProperty("FTDI", "FTVY1WIDA");
            final PDBInterface pdbInterface = new PDBInterface(serial);

            pdbInterface.addListener(new iObjectAcceptor<ByteBuffer>(){
                @Override
                public void set(ByteBuffer buffer) {
                    // The limit equals the byte count that update set just before this call.
                    printBuffer("PDBInterface read:",buffer,buffer.limit());
                    String got = "";
                    for (int i = 0; i < buffer.limit(); i++) {
                        int asInt = (0xFF & (int) buffer.get(i));
                        got += " " + ((Character.isISOControl(asInt)) ? "XX" : (char) asInt);
                    }
                    Inflator.displayText("Got Serial Data", got);
                }
            });

            // Registration makes the launcher call update, which is what polls the device and
            // feeds the listener.
            Launcher.getLauncher().registerUpdateable(pdbInterface);

            Launcher.getLauncher().registerUpdateable(new iUpdateable(){
                long lastWrite = 0;
                int writeCount = 0;
                @Override
                public void update() {
                    long curTime = System.currentTimeMillis();
                    // lastWrite starts at zero, so the first tick sends; after that, a send
                    // happens once more than 300 ms have passed.
                    if (curTime - lastWrite > 300) {
                        Inflator.displayText("PDBInterface Connection", ((pdbInterface.isConnected()) ? "connected" : "not connected"));

                        String toSend = "b";
                        Inflator.displayText("Sending Serial Data", toSend) ;
                        // While disconnected, send does nothing, though the display still shows
                        // what would be sent.
                        pdbInterface.send(toSend);
                        writeCount++;
                        lastWrite = curTime;
                    }

                }
            });
        }
    }
}
