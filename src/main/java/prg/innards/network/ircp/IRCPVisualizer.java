/*
 * Shows a Swing window with one row per IRCP module that has been heard from: its remote IP and
 * port, and how many seconds have passed since its last packet on arReceiver and on mainReceiver.
 * update() refreshes the rows at most once a second. One instance is kept in the static vis field,
 * and building it adds a menu item that calls showDisplay. Each row's "packets" button opens a
 * DrawerManager window, which registers packet handlers on the receivers and prints matching
 * sub-packets, decoded in the chosen format, into a scrolling text area. Showing the main window
 * turns packet-info recording on in both receivers, and closing it turns recording off and closes
 * the drawer.
 */
package prg.innards.network.ircp;

import java.awt.Color;
import java.awt.Dimension;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingBox;
import prg.innards.ui.swingwidgets.SwingIntField;
import prg.innards.ui.swingwidgets.SwingLabeledView;
import prg.innards.ui.swingwidgets.SwingLayoutView;
import prg.innards.ui.swingwidgets.SwingOnOffButton;
import prg.innards.ui.swingwidgets.SwingRadioButtons;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.swingwidgets.SwingTextOutputScroller;
import prg.innards.ui.swingwidgets.SwingThingsPerSecondMonitor;
import prg.innards.ui.swingwidgets.SwingTriggerButton;
import prg.innards.util.log.Log;

public class IRCPVisualizer
implements iUpdateable, SwingWindow.SwingWindowCloseListener, iLaunchable{

	/**
	 * Set by the first constructor call and never cleared here; addToMenu checks it so that a
	 * second instance is not registered.
	 */
	public static IRCPVisualizer vis;
	
	SwingWindow window;
	DrawerManager drawerManager;
	/**
	 * Maps a module's Byte id to its ModuleDisplay row. It is created only on the first
	 * showDisplay call, so update and the reset loop rely on the window having been built first.
	 */
	HashMap currentlyDisplayedSenders;
	
	/**
	 * A second construction still yields an object, but it leaves vis unchanged, adds no menu
	 * item, and logs and prints a stack trace of where it was made.
	 */
	public IRCPVisualizer(){
		if (vis==null){
			vis = this;
			addMyselfToMenu();
		}else{
			Log.println("you probably don't want to create two IRCPVisualizers.","ircp");
			new Exception("too many IRCPVisualizers! (location of second newing)").printStackTrace();
		}
	}
	
	public static void addToMenu(){
		
		if (vis==null){
			Launcher.getLauncher().registerUpdateable(new IRCPVisualizer());
		}else{
			Log.println("IRCPVisualizer is alread in the menu","ircp");
		}
		
	}
	
	
	public void launch() {
		// Registers an IRCPUDPManager built from the two suggested id bytes, then this object,
		// before opening the window at once.
		Launcher.getLauncher().registerUpdateable(IRCPUDPManager.createWithSuggestedID((byte)8,(byte)52));
		Launcher.getLauncher().registerUpdateable(this);
		showDisplay();
	}

		
	public void showDisplay() {
		if (window == null) {
			// The window is built only once; later calls show it again and blank every row with
			// reset, so old values are not taken for fresh ones until the next update fills them.
			window = new SwingWindow("IRCP Info", true, SwingWindow.HIDE);
			window.setRemembersClosedness(false);
			window.setBottomToTopMode(true);
			window
					.addView(new SwingTriggerButton("Ping Sweep", this, "pingSweep"));
			window.addCloseListener(this);
			window.setEnforcesMaxSize(false);
			currentlyDisplayedSenders = new HashMap();
			// Recording is tied to the window's life: it is switched on whenever the window is
			// shown and off in windowClosing.
			IRCPUDPManager.arReceiver.setRecordPacketInfo(true);
			IRCPUDPManager.mainReceiver.setRecordPacketInfo(true);
		} else {
			IRCPUDPManager.arReceiver.setRecordPacketInfo(true);
			IRCPUDPManager.mainReceiver.setRecordPacketInfo(true);
			// reset module displays to placeholder values
			if(currentlyDisplayedSenders!=null){
				Iterator ii = currentlyDisplayedSenders.values().iterator();
				while (ii.hasNext()) {
					ModuleDisplay md = (ModuleDisplay) ii.next();
					md.reset();
				}
			}
			window.setVisible(true);
		}
		// Runs a refresh at once, which is still subject to the one-second throttle on lastUpdate.
		update();
	}

	public void windowClosing(Object theMacWindow) {
		IRCPUDPManager.arReceiver.setRecordPacketInfo(false);
		IRCPUDPManager.mainReceiver.setRecordPacketInfo(false);
		if(drawerManager!=null){
			drawerManager.closeDrawer();
		}
	}

	protected void addMyselfToMenu() {
		Launcher.getLauncher().addMenuItem("Visualizers", "IRCP Info", this,
				"showDisplay", 0);
	}

	/**
	 * For each destination value from 0 to 254, sends every arSender a packet holding one empty
	 * sub-packet of major 0xff, minor 0. The lock on arSenders is taken and released once per
	 * destination rather than across the whole sweep.
	 */
	public void pingSweep() {
	
		for (int i = 0; i < 255; i++) {
			synchronized (IRCPUDPManager.arSenders) {
					for (IRCPUDPSender arSender : IRCPUDPManager.arSenders) {
						arSender.startSubPacket((byte) 0xff, (byte) 0);
						arSender.finishSubPacket();
						arSender.finishPacketAndSend((byte) i);
					}
			}
		}

	}
	
	
	/**
	 * Milliseconds of the last refresh; it starts at 0, so the first visible update always runs.
	 */
	protected long lastUpdate =0;
	
	public void update() {
		if (window != null && window.isVisible()) {
			long time = System.currentTimeMillis();
			// Throttle example: with lastUpdate at 5000, a call at 5800 gives a gap of 800 and is
			// skipped, while one at 6001 gives 1001 and refreshes.
			if (time - lastUpdate > 1000) {
				lastUpdate = time;
				Iterator ii = IRCPUDPManager.mainSenders.keySet().iterator();
				while (ii.hasNext()) {
					Byte B = (Byte) ii.next();
					ModuleDisplay md = (ModuleDisplay) currentlyDisplayedSenders.get(B);
					// Rows are created lazily, only once arReceiver, mainReceiver or the module's
					// multicast receiver has a recorded packet from that module. Once added, a row
					// is never removed.
					if (md == null) {
						// don't display ones we haven't heard from
						if (IRCPUDPManager.arReceiver.lastPacketFromModule(IRCPUDPUtils.intify(B.byteValue())) == null
								&& 
								IRCPUDPManager.mainReceiver.lastPacketFromModule(IRCPUDPUtils.intify(B.byteValue()))
									== null
								&&
								(IRCPUDPManager.getMulticastReceiver(B) == null ||
								IRCPUDPManager.getMulticastReceiver(B).lastPacketFromModule(B.byteValue())==null)
								
								) {
							continue;
						}
						md = new ModuleDisplay(B);
						currentlyDisplayedSenders.put(B, md);	
					}
					// keep displayed ip and port current
					IRCPUDPSender send = IRCPUDPManager.mainSenders.get(B);
					// The IP and port are compared with the row's cached values, so the labels are
					// rewritten only when they change.
					if (!send.getSender().getRemoteIP().equals(md.ip)) {md.setIP(send.getSender().getRemoteIP());}
					if (send.getSender().getPort()!= md.port) {md.setPort(send.getSender().getPort());}
					// update main and ARP times. 
					long tMain = -1;
					long tARP = -1;
					IRCPUDPReceiver.PacketInfo pia = IRCPUDPManager.arReceiver.lastPacketFromModule(IRCPUDPUtils.intify(B.byteValue()));
					if (pia != null) {
						tARP = pia.time;
						md.setARPTime((time - tARP) / 1000.0f);
					}
					IRCPUDPReceiver.PacketInfo pim = IRCPUDPManager.mainReceiver.lastPacketFromModule(IRCPUDPUtils.intify(B.byteValue()));
					if (pim != null) {
						tMain = pim.time;
						md.setMainTime((time - tMain) / 1000.0f);
					}
					
				} 
			}else{
			return;
			}
		}		
	}


	/**
	 * The DrawerManager is created on the first "packets" click and is shared by every row, so
	 * only one module's packets are shown at a time.
	 */
	public void showDrawer(byte b){
		if(drawerManager == null){
			drawerManager = new DrawerManager();
		}
		drawerManager.showDrawer(b);
	}
	
	/**
	 * Owns the single packet-log window and its three handlers. It tracks which of them are
	 * registered so that switching modules adds and removes each handler only once.
	 */
	public class DrawerManager implements SwingWindow.SwingWindowCloseListener{

		
			SwingWindow theDrawer;
			SwingTextOutputScroller textOutput;
			/**
			 * Id of the module whose packets are printed. MulticastHandler also returns it as its
			 * multicast channel id, which resetTo uses when the id is negative.
			 */
			protected byte drawerDisplaying;
			SwingTextLabel title;
			SwingIntField majorFilter;
			SwingIntField minorFilter;
			SwingIntField clipTo;
			SwingThingsPerSecondMonitor framesPerSecond;
			
			private DrawerManager(){}
			
			/**
			 * Delegates handles to an inner Handler, so multicast packets are filtered and printed
			 * the same way. Its channel id follows drawerDisplaying as it changes.
			 */
			private class MulticastHandler extends IRCPUDPReceiver.MulticastPacketHandler{
				private String myID;
				private Handler handler;
					public MulticastHandler(String myID) {
					super((byte) 0, "Multicast Visualizer ph", null, (byte) 0, (byte) 0);
					this.myID = myID;
					handler = new Handler(myID);
				}
				public byte getMulticastChannelID(){
					return drawerDisplaying;
				}
				public boolean handles(ByteBuffer bb){
					return handler.handles(bb);
				}
			}
			
			private class Handler extends IRCPUDPReceiver.PacketHandler{
					private Handler(String myID) {
					super("Visualizer ph", null, (byte) 0, (byte) 0);
					this.myID = myID;
				}
				private String myID;
				public boolean handles(ByteBuffer bb) {
					// Always returns false whether it prints or not, and prints nothing while
					// pause is on.
					if(pause.provideBoolean()) return false;
					// The sending module is read with an absolute get at index 4, and major and
					// minor are read at the current position without moving it.
					byte sendingModule = bb.get(4);
					if(sendingModule == drawerDisplaying){
						byte major = bb.get(bb.position());
						byte minor = bb.get(bb.position()+1);
						// A filter of -1 accepts any value; otherwise the filter is cast to byte,
						// so a filter of 200 matches the byte -56.
						if((filterMajorVal==-1 || (byte)filterMajorVal==major ) &&
								(filterMinorVal==-1 || (byte)filterMinorVal==minor )){
							
							framesPerSecond.thingHappened();
							String toPrint = myID;
							toPrint += "[";
							toPrint += IRCPUDPUtils.packetTypeForMajorMinor(
									bb.get(bb.position()), bb.get(bb
											.position() + 1));
							toPrint += "](" + IRCPUDPUtils.intify(major) + ","
									+ IRCPUDPUtils.intify(minor) + "):";
							int position = bb.position();
							// Moves past the sub-packet header and returns the payload length. The
							// position saved just before is restored at the end.
							int length = IRCPUDPUtils.skipSubPacketHeader(bb);
							// A clip of -1 decodes the whole payload; a clip of 6 with a 20-byte
							// payload decodes only 6 bytes.
							if(clipTo.getInt() != -1){
								length = Math.min(clipTo.getInt(),length);
							}
							switch(decodingType){
								case -1:
									if(length>0){
								 	 toPrint += length + " data bytes hidden";
								 	}
									break;
								case 0:
									for(int i = 0; i < length; i++){
													toPrint += " "
													+ IRCPUDPUtils
															.intify(bb.get());
									}
									break;
								case 1:
									// For a 10-byte payload this appends "(Length Error)", then
									// two ints, leaving the last two bytes unread.
									if ((length % 4 != 0)){
										toPrint += "(Length Error)";	
									}
									for(int i = 0; i < length / 4 ; i++){
										toPrint += " "
												+ bb.getInt();
									}
									break;
								case 2:
									if ((length % 4 != 0)){
										toPrint += "(Length Error)";	
									}
									for(int i = 0; i < length / 4; i++){
										toPrint += " "
												+ bb.getFloat();
									}
									break;
								case 3:
									// Keeps reading strings while the position is at or below
									// position plus length, where position was saved before the
									// header was skipped. A failed read appends its error text in
									// place of a string.
									while(bb.position()<=position+length){
										try {
											toPrint += IRCPUDPUtils
													.readString(bb);
										} catch (Exception ex) {
											toPrint += "[Error Reading String = " +ex.toString() +"]";
										}
									}
									break;
								case 4:
									// Each index/value pair takes eight bytes, so a 24-byte
									// payload gives three pairs.
									int[] indices = new int[length / 8];
									int[] vals = new int[length / 8];
									try{
										IRCPUDPUtils.readIndexedIntArray(vals,indices,bb,length);
										for(int i=0; i<vals.length; i++){
											toPrint+=" "+indices[i]+":"+vals[i];
										}
									}catch(Exception ex){
										toPrint += "[Error Reading Indexed Ints ="+ex.toString()+"]";
									}
									break;
								case 5:
									indices = new int[length / 8];
									float[] vals2 = new float[length / 8];
									try{
										IRCPUDPUtils.readIndexedFloatArray(vals2,indices,bb,length);
										for(int i=0; i<vals2.length; i++){
											toPrint+=" "+indices[i]+":"+vals2[i];
										}
									}catch(Exception ex){
										toPrint += "[Error Reading Indexed Floats ="+ex.toString()+"]";
									}
									break;
								case 6:
									// Uses a fixed 100 slots, and only the count returned by
									// readIndexedStringArray is printed.
									String[] names = new String[100];
									indices = new int[100];
									try{
										int num = IRCPUDPUtils.readIndexedStringArray(names,indices,bb,length);
										for(int i=0; i<num; i++){
											toPrint+=" "+indices[i]+":"+names[i];
										}
									}catch(Exception ex){
										toPrint += "[Error Reading Indexed Strings ="+ex.toString()+"]";
									}
									break;
								case 7:
									if ((length % 2 != 0)){
										toPrint += "(Length Error)";	
									}
									// Each char takes two bytes and is printed as a number through
									// intify.
									for(int i = 0; i < length / 2; i++){
										toPrint += " "
												+ IRCPUDPUtils.intify(bb.getChar());
									}
									break;
							
								default:
								break;
							}
							// Restoring the position leaves the buffer as it was found for the
							// receiver and any other handlers.
							bb.position(position);
							textOutput.addLine(toPrint);
						}
					}
					return false;
				}
			}
			
			
			public void setMajorFilter(int i){
				filterMajorVal = i;
			}
			public void setMinorFilter(int i){
				filterMinorVal = i;
			}
			/**
			 * Takes the Integer attached to the chosen radio button. "Char" maps to 7, so the
			 * button order does not follow the case numbers.
			 */
			public void setDecodingType(Object i){
				decodingType = ((Integer)i).intValue();
			}

			/**
			 * Written by the UI listeners and read by every Handler on each packet; -1 means no
			 * filter, or hidden data for decodingType.
			 */
			int filterMajorVal=-1;int filterMinorVal=-1;
			int decodingType = -1;
			SwingOnOffButton pause;
			
			
			Handler arpHandler;
			Handler directHandler;
			MulticastHandler mDirectHandler;
			
			/**
			 * Builds the drawer only once. The handlers "A", "D" and "M" put their id at the start
			 * of each line to show the source. They are created here but registered only by
			 * resetTo.
			 */
			private void createDrawer(){
				SwingLayoutView topView = new SwingLayoutView();
				topView.setBottomToTopMode(true);	
				
				pause = new SwingOnOffButton("pause",false);
				
				topView.addView(pause);
				title = new SwingTextLabel("-----------------");
				topView.addView(title);
		
				//decoding type
				SwingRadioButtons crb = new SwingRadioButtons("Conversion",
						new String[]{"Hide","Raw",
							"Int","Float","Char",
							"String","IInt","IFloat",
							"IString"
						},new Object[]{
								new Integer(-1),
								new Integer(0),
								new Integer(1),
								new Integer(2),
								new Integer(7),
								new Integer(3),
								new Integer(4),
								new Integer(5),
								new Integer(6)
								}
						,"Hide",this, "setDecodingType",5,8);
				topView.addViewToRight(crb);
				
				//major and minor type filters
				majorFilter = new SwingIntField(-1,255);
				majorFilter.setListener(this,"setMajorFilter");
				SwingBox filterBox = new SwingBox("Filter (-1 == none)");
				filterBox.setBottomToTopMode(true);
				SwingTextLabel lMajor = new SwingTextLabel("maj:");
				SwingTextLabel lMinor = new SwingTextLabel("min:");
				majorFilter.setPreferredSize(new Dimension(33,20));
				majorFilter.setStringValue("-1");
				minorFilter = new SwingIntField(-1,255);
				minorFilter.setListener(this,"setMinorFilter");
				minorFilter.setPreferredSize(new Dimension(33,20));
				minorFilter.setStringValue("-1");
				filterBox.addView(lMajor);
				filterBox.addViewToRight(majorFilter);
				filterBox.addViewToRight(lMinor);
				filterBox.addViewToRight(minorFilter);
				
				//clip length 
				filterBox.addViewToRight(
						new SwingLabeledView("clip:",clipTo = new SwingIntField(-1))
				);
				filterBox.addViewToRight(framesPerSecond = new SwingThingsPerSecondMonitor("pps:"));
				Launcher.getLauncher().registerUpdateable(framesPerSecond,30);
				topView.addViewToRight(filterBox);
				
				arpHandler = new Handler("A");
				directHandler = new Handler("D");
				mDirectHandler = new MulticastHandler("M");
				theDrawer = new SwingWindow("IRCP Drawer",true,SwingWindow.HIDE);
				theDrawer.setRemembersClosedness(false);
				theDrawer.setBottomToTopMode(true);
				
				textOutput = new SwingTextOutputScroller(50,10,50,true);
				
				theDrawer.addViewFullWidthAndStretchy(textOutput);
				theDrawer.addView(topView);
				
				theDrawer.addCloseListener(this);
			}

	
			
			/**
			 * Clicking the displayed module's button while the drawer is visible closes it;
			 * another module's button retargets it; otherwise it is retargeted and shown.
			 */
			public void showDrawer(byte modByte) {
				Log.println("showing drawer for byte:"+IRCPUDPUtils.intify(modByte));
				if(theDrawer == null){
					createDrawer();
				}
				if(theDrawer.isVisible() && drawerDisplaying == modByte){
					theDrawer.close();
				}else if(theDrawer.isVisible()){
					resetTo(modByte);
				}else{
					resetTo(modByte);
					theDrawer.setVisible(true);
				}
			}
			
			public void closeDrawer(){
				if (theDrawer != null){
					theDrawer.close();
				}
			}
			
			/**
			 * Removing the handlers stops printing while the drawer is hidden. Because the flags
			 * are cleared, the next resetTo registers them again.
			 */
			public void  windowClosing(Object theSwingWindow){
				// SwingWindow theSwingWindow -- window being closed	
				removeHandlers();
			}
			
			/**
			 * The multicast receiver is looked up by the current drawerDisplaying, so this must
			 * run before that id changes. All three flags are cleared at the end.
			 */
			private void removeHandlers(){
				Log.println("deregisting debug ircp handlers");
				IRCPUDPManager.arReceiver.removeHandler(arpHandler);
				if(addedMainHandler){
					IRCPUDPManager.mainReceiver.removeHandler(directHandler);
				}
				if(addedMultHandler){
					IRCPUDPManager.getMulticastReceiver(drawerDisplaying).removeHandler(mDirectHandler);
				}
				if(addedArpHandler){
					IRCPUDPManager.arReceiver.removeHandler(arpHandler);
				}
				addedArpHandler = addedMultHandler = addedMainHandler = false;
			}
			
			/**
			 * Registration flags that keep resetTo from adding a handler twice.
			 */
			boolean addedMainHandler = false;
			boolean addedArpHandler = false;
			boolean addedMultHandler = false;
			
			/**
			 * Registers directHandler only for non-negative ids, mDirectHandler only for negative
			 * ids, and arpHandler for any id. Example: going from -3 to 5 removes mDirectHandler
			 * from channel -3's receiver, then adds directHandler, and arpHandler if it is not
			 * already added.
			 */
			private void resetTo(byte modByte){
				// This runs before drawerDisplaying is overwritten so that the handler is removed
				// from the old channel's receiver.
				if(addedMultHandler && (modByte>=0 || modByte!=drawerDisplaying)){
					IRCPUDPManager.getMulticastReceiver(drawerDisplaying).removeHandler(mDirectHandler);
					addedMultHandler = false;
				}
				drawerDisplaying = modByte;
				title.setStringValue(IRCPUDPUtils.moduleForByte(modByte)+"("+ IRCPUDPUtils.intify(modByte) +")");
				textOutput.clear();
				
				//register handler X negative means don't register.
				if(!addedMainHandler){
					if(modByte >= 0){
						IRCPUDPManager.mainReceiver.addHandler(directHandler);
						addedMainHandler = true;
					}
				}else if(modByte<0){
						// remove handler if its active and it is going to be negative
						IRCPUDPManager.mainReceiver.removeHandler(directHandler);
						addedMainHandler = false;
				}
				if(!addedArpHandler){
					IRCPUDPManager.arReceiver.addHandler(arpHandler);
					addedArpHandler = true;
				}
				if(!addedMultHandler){
					if(modByte < 0){
						IRCPUDPManager.addPacketHandler(mDirectHandler);
						addedMultHandler = true;
					}
				}
			}
			
	}

	/**
	 * One row in the main window for a module. The constructor adds the row to window, so window
	 * must already exist.
	 */
	public class ModuleDisplay {
		
		protected String ip = "000.000.000.000";
		protected int port;
		protected float timeA;
		protected float timeM;
		protected byte myByte;
		
		protected SwingTextLabel ipField;
		protected SwingTextLabel portField;
		protected SwingTextLabel timeMainField;
		protected SwingTextLabel timeARPField;

		public ModuleDisplay(byte moduleID) {
			myByte = moduleID;
			String modName = IRCPUDPUtils.moduleForByte(moduleID);
			if (modName != null) {
				modName += "(" + IRCPUDPUtils.intify(moduleID) + "):";
			} else {
				modName = (IRCPUDPUtils.intify(moduleID)) + ":";
			}
			// The box is titled with the module name and id, or with the id alone when
			// moduleForByte returns null.
			SwingBox myView = new SwingBox(modName);
			myView.setBottomToTopMode(true);
			SwingTextLabel t = new SwingTextLabel("dT(ARP):");
			t.setFontSize(8);
			myView.addView(t);
			timeARPField = new SwingTextLabel("--------");
			myView.addViewToRight(timeARPField);
			timeARPField.setStringValue("--\ufffd--");
			
			t = new SwingTextLabel("dT(Direct):");
			t.setFontSize(8);
			myView.addViewToRight(t);
			timeMainField = new SwingTextLabel("--------");
			myView.addViewToRight(timeMainField);
			timeMainField.setStringValue("--\ufffd--");
		
			t = new SwingTextLabel("  port:");			
			t.setFontSize(8);
			myView.addViewToRight(t);
			portField = new SwingTextLabel("--------");
			myView.addViewToRight(portField);
			
			t = new SwingTextLabel("   ip:");			
			t.setFontSize(8);
			myView.addViewToRight(t);
			ipField = new SwingTextLabel(ip);
			myView.addViewToRight(ipField);
			// The button calls showDrawer by name, with this module's byte and a byte.class
			// parameter type.
			SwingTriggerButton button = new SwingTriggerButton("packets",IRCPVisualizer.this,"showDrawer",new Object[]{new Byte(myByte)},new Class[]{byte.class});
			myView.addViewToRight(button);
			window.addView(myView);
		}

		public void setIP(String ipString) {
			ip = ipString;
			ipField.setStringValue(ipString);
		}
		public void setPort(int p){
			port = p;
			portField.setStringValue(""+p);
		}
		public void setMainTime(float f) {
			timeM = f;
			String sf = ""+f;
			// The text is cut to eight characters (1.2345679 shows as 1.234567) and turns red when
			// more than 13 seconds have passed.
			timeMainField.setStringValue(sf.substring(0,Math.min(8,sf.length())));
			if (f > 13) {
				timeMainField.setForeground(Color.RED);
			} else {
				timeMainField.setForeground(Color.BLACK);
			}
		}

		public void setARPTime(float f) {
			timeA = f;
			String sf = ""+f;
			timeARPField.setStringValue(sf.substring(0,Math.min(8,sf.length())));
			if (f > 13) {
				timeARPField.setForeground(Color.RED);
			} else {
				timeARPField.setForeground(Color.BLACK);
			}
			
		}
		
		/**
		 * The IP and port are set to values that differ from the live ones, so the next update
		 * rewrites both labels.
		 */
		public void reset(){
			setIP("---.---.---.---");
			port = -1;
			portField.setStringValue("");
			timeM = -1;
			timeMainField.setStringValue("--\ufffd--");
			timeA = -1;
			timeARPField.setStringValue("--\ufffd--");
		}
	}

	

	
}
