/*
 * Connects an RFCOMM socket to one remote device on a background thread and exposes progress
 * through a synchronized status, socket and readable event log that the UI can poll.
 * attemptConnection checks the adapter, sets status to connecting and starts a ConnectionThread.
 * Its tryOnce arms two delayed watchdogs before blocking in connect(): one closes the socket once
 * the connect timeout passes, and one power-cycles the radio if that close is still stuck after
 * the close timeout. run then records success, starts another attempt through attemptConnection
 * while retries remain, or settles on a permanent failure.
 */
package zaltefen.platform.android.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import prg.innards.util.log.Log;

/** deals with blocking connectivity of bluetooth - 
 *  connects an rfcomm socket to the remote device, using the SPP service id (SPP_UUID) unless another is given
 * 
 * watchdogs guard the blocking calls:
 * if socket.connect() does not come back in time, the socket is closed to cancel it,
 * and if that socket.close() does not come back quickly either, bluetooth is disabled/reenabled
 */
public class BluetoothSocketConnector {
	public static final UUID SPP_UUID= UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	protected BluetoothSocket socket=null;
	/**
	 * waiting holds before any attempt; bluetooth_unsupported and bluetooth_disabled stop an
	 * attempt before any thread starts; each failed try sets connection_temp_failure, which run
	 * turns into connection_perm_failure once retries run out.
	 */
	public static enum BluetoothConnectionStatus {waiting, bluetooth_unsupported, bluetooth_disabled, connecting, connection_succeeded, connection_temp_failure, connection_perm_failure}
	protected BluetoothConnectionStatus status=BluetoothConnectionStatus.waiting;
	protected String remoteMACAddress;
	protected UUID serviceUUID;
	
	/**
	 * Extra tries allowed after failures, decremented by run; effectively unlimited until the
	 * two-argument attemptConnection sets it.
	 */
	protected int retries=Integer.MAX_VALUE;
	/**
	 * Counts tries across every thread of this connector and is never reset; run allows a
	 * between-trials power cycle from the second failure on.
	 */
	protected int attempts=0;
	protected boolean allowPowerCycle=true;

	/**
	 * With these defaults the connect watchdog fires 16 s after a try arms it, and the power-cycle
	 * watchdog fires at 16 + 4 = 20 s.
	 */
	protected long connectTimeoutMS=16000;
	protected long closeTimeoutMS=4000;

	public BluetoothSocketConnector(String remoteMACAddress) {this(remoteMACAddress, SPP_UUID);}
	public BluetoothSocketConnector(String remoteMACAddress, UUID serviceUUID) {
		// getRemoteDevice only accepts upper-case hex addresses, and the fixed locale keeps the
		// result independent of the device's default locale.
		this.remoteMACAddress=remoteMACAddress.toUpperCase(Locale.ENGLISH);
		this.serviceUUID=serviceUUID;
	}
	public BluetoothSocketConnector setConnectTimeout(long timeoutMS) { connectTimeoutMS=timeoutMS; return this;}
	public BluetoothSocketConnector setCloseTimeout(long timeoutMS) { closeTimeoutMS=timeoutMS; return this;}
	
	public boolean isConnecting() {	if (getStatus()==BluetoothConnectionStatus.connecting) return true;return false;}
	synchronized public BluetoothConnectionStatus getStatus() { return status; }
	synchronized public BluetoothSocket getSocket() { return socket; }
	
	
	protected List<String> connectionEvents = new LinkedList<String>();
	/**
	 * Returns a copy so callers can read it while connection threads keep appending.
	 */
	synchronized public List<String> getConnectionLog() {return new LinkedList<String>(connectionEvents);} 
	synchronized public String getConnectionLogForDisplay(int lines)
	{
		ListIterator<String> last20=connectionEvents.listIterator(Math.max(0,connectionEvents.size()-lines));
		String l="";
		String delim="";
		while(last20.hasNext()) { l+=delim+last20.next(); delim="\n";}
		return l;
	}
	synchronized protected void addConnectionEvent(String e) {connectionEvents.add(e);}
	
	public void attemptConnection(boolean allowPowerCycle, int retries)
	{
		this.retries=retries;
		this.allowPowerCycle=allowPowerCycle;
		attemptConnection();
	}
	/** basically starts/continues a non-blocking attempt to connect, by starting the connection thread's async run	 */
	public void attemptConnection()
	{
		// A call while status is connecting is ignored, so only one connection thread is meant to
		// run at a time.
		if (isConnecting()) return;
		addConnectionEvent("Starting Attempt ("+remoteMACAddress+")");
			// Clears any earlier socket so getSocket returns null until this attempt succeeds.
			setSocket(null);
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter ==null){addConnectionEvent("Cancelling Attempt, BT unsupported"); setStatus(BluetoothConnectionStatus.bluetooth_unsupported);return;}
			if (!bluetoothAdapter.isEnabled()){ addConnectionEvent("Cancelling Attempt, BT disabled");setStatus(BluetoothConnectionStatus.bluetooth_disabled);return;}
			BluetoothDevice device=bluetoothAdapter.getRemoteDevice(remoteMACAddress);

			ConnectionThread trialRunner=new ConnectionThread(device);
			// Status becomes connecting before the thread starts, so a call made in the meantime
			// is turned away by the check above.
			setStatus(BluetoothConnectionStatus.connecting);
			Thread t=new Thread(trialRunner);
			t.start(); //to actually start the connection thread at it's run() method
	}

	/** effectively uses blocking sleeps to disable and re-enable the bluetooth radio	 */
	protected void blockingCycleBluetoothPower(String reason)
	{
		Log.println("BluetoothSocketConnector: cycling bluetooth power ("+reason+")");
		addConnectionEvent("Disabling BT ("+reason+"), waiting..."); 
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter refuses to turn off, the cycle is abandoned without waiting.
		if (!bluetoothAdapter.disable()) {addConnectionEvent("BT could not be disabled"); return;}
		// Polls every 50 ms with no upper limit and then lets the radio settle for 4 s, so a
		// completed cycle blocks its caller for at least 8 s.
		while (bluetoothAdapter.getState()!=BluetoothAdapter.STATE_OFF)
		{
			Log.println("BluetoothSocketConnector: Waiting for bluetooth to turn off");
			blockingDelay(50);
		}
		blockingDelay(4000);
		addConnectionEvent("Enabling BT, waiting...");
		Log.println("BluetoothSocketConnector: Turning bluetooth back on");
		// A refused enable leaves the radio off and returns without the settle delay.
		if (!bluetoothAdapter.enable()) {addConnectionEvent("BT could not be enabled"); return;}
		while (bluetoothAdapter.getState()!=BluetoothAdapter.STATE_ON)
		{
			Log.println("BluetoothSocketConnector: Waiting for bluetooth to turn on");
			blockingDelay(50);
		}
		blockingDelay(4000);
		addConnectionEvent("BT Back On");
		Log.println("BluetoothSocketConnector: bluetooth reports ON");
	}
	
	/**
	 * Runs exec once on its own thread after delayMS unless neverMind is called first; the flags
	 * let the connect code and the other watchdog tell whether exec never started, is running or
	 * has finished.
	 */
	private abstract class ExecuteThreadedAndDelayed 
	{
		long delayMS;
		AtomicBoolean startedExec= new AtomicBoolean(false);
		AtomicBoolean exitedExec = new AtomicBoolean(false);
		AtomicBoolean neverMind = new AtomicBoolean(false);
		public ExecuteThreadedAndDelayed(long delayMS) {super(); this.delayMS=delayMS;}
		public void start()
		{
			Thread t = new Thread(new Runnable(){ public void run() {
				blockingDelay(delayMS);
				synchronized(this) {
					if (neverMind.get()) return;
					startedExec.set(true);
				}
				exec(); exitedExec.set(true);}},"delay "+delayMS); t.start();}
		public abstract void exec();
		public boolean getExitedExec() { return exitedExec.get();}
		public boolean getStartedExec() { return startedExec.get(); }
		/**
		 * Returns true only if exec had not yet been marked started, meaning the watchdog was
		 * called off in time.
		 */
		public synchronized boolean neverMind() {
			neverMind.set(true);
			return !startedExec.get();
		}
	};AtomicBoolean waitForBluetoothPowerToReturn=new AtomicBoolean(false);
	protected class ConnectionThread implements Runnable
	{
		protected BluetoothDevice device;
		public ConnectionThread(BluetoothDevice device) {super(); this.device=device; }

		/**
		 * True only while this try is inside socket.connect(); the connect watchdog closes the
		 * socket only if it is still set.
		 */
		AtomicBoolean connectIsBlocked = new AtomicBoolean(false);
		public void tryOnce()
		{
			BluetoothSocket socket = null;
			try { 
				addConnectionEvent("Searching For Device...");
				socket = device.createRfcommSocketToServiceRecord(serviceUUID); 
			} catch (IOException e) {e.printStackTrace();setStatus(BluetoothConnectionStatus.connection_temp_failure);addConnectionEvent("Device Not Found");return;}
			if (socket == null) {setStatus(BluetoothConnectionStatus.connection_temp_failure);addConnectionEvent("Device Not Found"); return;}
		
			
			// Discovery is cancelled before connecting because an ongoing scan slows down
			// connection setup.
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			

			final BluetoothSocket toClose=socket;
			final ExecuteThreadedAndDelayed cancelBlockedConnect = new ExecuteThreadedAndDelayed(connectTimeoutMS) {public void exec() {
				Log.println("BluetoothSocketConnector:connect watchdog checking blocked state of .connect()");
				if (connectIsBlocked.get())
				{
					Log.println("BluetoothSocketConnector:connect watchdog starting to cancel .connect()");
					/*closing the socket cancels an outstanding .connect()*/
					try { addConnectionEvent("Watchdog \".close()\"ing to unstall \".connect()\""); toClose.close(); Log.println("BluetoothSocketConnector:connect watchdog done cancelling .connect()");}
					catch (IOException e) {e.printStackTrace();}
				} else
					Log.println("BluetoothSocketConnector: watchdog exiting, connect already terminated");
			}};
			cancelBlockedConnect.start();
			
			final ExecuteThreadedAndDelayed powerCycle;
			if (allowPowerCycle)

			{ 
				// Does nothing if the connect watchdog never ran, and power-cycles only when that
				// watchdog started its close but has not yet returned from it.
				powerCycle = new ExecuteThreadedAndDelayed(connectTimeoutMS + closeTimeoutMS) {public void exec() {
					Log.println("BluetoothSocketConnector:close watchdog checking if .close() blocked");
					if (!cancelBlockedConnect.getStartedExec())
					{
						Log.println("BluetoothSocketConnector:close watchdog found close never needed.");
						return;
					}
					if (!cancelBlockedConnect.getExitedExec()) {
						// Marks that this try's watchdog already cycled the radio, so run does not
						// cycle again between trials.
						iPowerCycled.set(true);
							Log.println("BluetoothSocketConnector:close watchdog found close blocked, cycling bluetooth");
							addConnectionEvent("Watchdog Disabling BT to unstall \".close()\"");
							waitForBluetoothPowerToReturn.set(true);
							blockingCycleBluetoothPower("to unblock");
							waitForBluetoothPowerToReturn.set(false);
							Log.println("BluetoothSocketConnector:close watchdog done cycling bluetooth");
					} else
						Log.println("BluetoothSocketConnector:close watchdog found close not blocked");
				}};
				powerCycle.start();
			} else
				powerCycle=null;
			//do the actual blocking connect
			try { 
				addConnectionEvent("Connecting...");
				connectIsBlocked.set(true);
				socket.connect();
				connectIsBlocked.set(false);
				// connect returned, but if the watchdog has already begun closing the socket the
				// connection cannot be kept, so it is treated as a temporary failure.
				if (!cancelBlockedConnect.neverMind()) {
					/* if the cancellation is unsuccesful (ie - neverMind() won't pause the thread before it actually runs exec(); */
					addConnectionEvent("Failed to cancel watchdog");
					try { socket.close(); } catch (IOException e2) {e2.printStackTrace();}
					setStatus(BluetoothConnectionStatus.connection_temp_failure);
					return;
				}
				// Once the connect watchdog is called off it never starts, so a power-cycle
				// watchdog that still fires finds it unstarted and returns.
				if (powerCycle!=null) powerCycle.neverMind();
				addConnectionEvent("Connected!");
			} catch (IOException e) {cancelBlockedConnect.neverMind();if(powerCycle!=null) powerCycle.neverMind();e.printStackTrace(); setStatus(BluetoothConnectionStatus.connection_temp_failure);
				try { socket.close(); } catch (IOException e2) {e2.printStackTrace();}
				while (waitForBluetoothPowerToReturn.get()) blockingDelay(50);
				return;}

			// The socket is published before the status, so a caller that sees
			// connection_succeeded also finds the socket.
			setSocket(socket);
			setStatus(BluetoothConnectionStatus.connection_succeeded);		}
		AtomicBoolean iPowerCycled= new AtomicBoolean(false);
		public void run() {
			Log.println("Gonna block on bt connection for a bit");
			attempts++;
			tryOnce();
			Log.println("Considering bt retry, status="+getStatus()+" retries="+retries);
			// For example, with retries 2 the first two failures are retried (the second after a
			// power cycle if allowed), and a third failure becomes connection_perm_failure.
			if (getStatus()==BluetoothConnectionStatus.connection_temp_failure && retries>0)
			{
				retries--;
				blockingDelay(1000);
				Log.println("Re-attemping bluetooth connection, "+retries+" retries remaining! (did i ps?"+iPowerCycled.get()+" attempts:"+attempts+")");
				// iPowerCycled belongs to this thread's try, so the extra cycle is skipped only
				// when the watchdog already cycled during the try that just failed.
				if (!iPowerCycled.get() && attempts>=2 && allowPowerCycle)
				{
					Log.println("I might as well power cycle, I didn't last time and I've failed at least twice!");
					addConnectionEvent("Attempt: "+attempts+" failed, (>=2 failures, power cycling)");
					blockingCycleBluetoothPower("between trials");
				} else
				addConnectionEvent("Attempt: "+attempts+" failed...");
				blockingDelay(1000);
				// Status is still connection_temp_failure here, so the check in attemptConnection
				// passes and a new thread with fresh watchdogs takes over while this one ends.
				attemptConnection();
			} else
			{
				// Reached on success or on a temporary failure with no retries left.
				if (getStatus()==BluetoothConnectionStatus.connection_succeeded)
					addConnectionEvent("Connection Succeeded!");
				else
					setStatus(BluetoothConnectionStatus.connection_perm_failure);
			}
		}
	}
	
 	protected void blockingDelay(long ms)
	{
		long startTime=System.currentTimeMillis();
		// Sleeps in slices of a tenth of the delay, at least 5 ms, until the wall-clock time has
		// passed: 1000 ms uses 100 ms slices and 50 ms uses 5 ms slices. An interrupt is printed
		// and the wait goes on, and the total can overrun by up to one slice.
		long blockTimeMS=Math.max(ms/10,5);
		while (System.currentTimeMillis()-startTime<ms)
			try { Thread.sleep(blockTimeMS);
			} catch (InterruptedException e) { e.printStackTrace();}
	}


 	/**
 	 * Synchronized like getStatus, so connection threads and the UI see the latest status.
 	 */
 	synchronized protected void setStatus(BluetoothConnectionStatus status) {this.status=status;}
	synchronized protected void setSocket(BluetoothSocket socket) {this.socket=socket;	}
	
	
}
