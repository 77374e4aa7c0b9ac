/*
 * Provides the base activity that first shows a program chooser with an editable ROS master
 * address field at the bottom. Once ExecChooser reports a choice through selected(), it swaps in
 * an AndroidLayoutView and hands the choice to the subclass's internalExecutableSelected. The live
 * instance is published statically in onCreate, so other code, including the static power check,
 * reaches it through getActivity. The address field is filled from a one-line file on external
 * storage, which saveNewIpAddress overwrites. Configuration changes go out to the handler list,
 * and stopping or destroying the activity ends the whole process.
 */
package zaltefen.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import zaltefen.platform.android.ui.AndroidLayoutView;
import zaltefen.platform.android.ui.AndroidMenubar;
import zaltefen.platform.android.ui.AndroidTextField;
import zaltefen.platform.android.ui.ExecChooser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import prg.innards.appcore.InnardsDefaults;

/** Base android activity for IFRobots
 * shows an ExecChooser and launches the program selected in it
 */
public abstract class AndroidLaunchActivity extends Activity implements ExecChooser.iSelectedProgram, TextToSpeech.OnInitListener {
	/**
	 * Set in onCreate and null until the first onCreate runs, so getActivity and
	 * isConnectedToRobot rely on the activity having been created.
	 */
	static protected AndroidLaunchActivity theActivity = null;
    protected ExecChooser executableChooser;
    public EditText ipAddress;
    
    public static AndroidLaunchActivity getActivity() { return theActivity; }

    protected String shutDownSound=null;
    protected View mainView =null;
    protected Vibrator vibrator;
    
    /** handy method to get rid of status bar and make full-screen
     * must be called before content is set
     */
    public void makeWindowFullScreen()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Besides hiding the title and status bar, the flags keep the screen on while this window
        // is shown, and the orientation is locked to reverse landscape.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);}
    
    @Override protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        makeWindowFullScreen();
        // Publishes this instance for getActivity; a later onCreate replaces it.
        theActivity=this;
		checkForVoiceCapabilities =false;
		executableChooser= new ExecChooser(getAssets(),this,this);
		executableChooser.setCacheColorHint(0);
        // The chooser fills the window, and the address field is layered over it at the bottom,
        // prefilled from the last saved address or the configured default.
        setContentView(executableChooser);
        ipAddress = new EditText(this.getApplicationContext());
        ipAddress.setText(readRecentIpAddress());
        FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);        	
        params.gravity=Gravity.BOTTOM;
		addContentView(ipAddress, params);
        vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (checkForVoiceCapabilities) {Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		startActivityForResult(checkIntent, SPEECH_SYNTH_REQUEST_CODE);
		super.onCreate(savedInstanceState);}
    }
    
    public void disableKeyboard(AndroidTextField text) {
    	InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// A flags value of 0 hides the soft keyboard with no extra conditions, for whatever window
    	// holds the given field.
    	imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // Ends the process so nothing from this run carries over into the next launch.
        System.exit(0);
    }
    

    //handlers notified whenever the device configuration (e.g. orientation) changes
    public interface iHandleConfigurationChanges { void handleConfigurationChange(Configuration c); };
    /**
     * Notified in list order on every configuration change, after the superclass has handled it.
     */
    protected List<iHandleConfigurationChanges> configurationChangeHandlers = new ArrayList<iHandleConfigurationChanges>();
    @Override public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	for(iHandleConfigurationChanges h : configurationChangeHandlers)
    		h.handleConfigurationChange(newConfig);
    }
    
    /** action to perform when the ExecChooser in the UI reports a program has been selected
     * @param content the class name of the selected program, args its arguments
     */
    public void selected(String content, String[] args)
    {
    	// Opening the options menu once makes Android call onCreateOptionsMenu, so the
    	// AndroidMenubar exists before the program starts.
    	openOptionsMenu();closeOptionsMenu();
    	AndroidLayoutView v=new AndroidLayoutView();
    	// Replaces the chooser and the address field with a fresh layout view before the subclass
    	// starts the chosen program.
    	setContentView(v);
    	internalExecutableSelected(content, args);
    }
    protected abstract void internalExecutableSelected(String content, String[] args);
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	new AndroidMenubar(menu);
    	// Returning true lets Android display the menu that AndroidMenubar builds on the given
    	// Menu.
    	return true; }	

	/**
	 * Keeps the view for getMainView as well as showing it, and invalidate asks for a redraw.
	 */
	public void setMainView(View view) {mainView=view;setContentView(view); mainView.invalidate(); }
	public View getMainView() { return mainView;}
	static private final int SPEECH_SYNTH_REQUEST_CODE=1235;
	protected boolean checkForVoiceCapabilities ;
	public void onInit(int arg0) {	/*not used*/ }
	public String getDeviceParam(){return android.os.Build.MODEL;}
	public void setShutDownSound(String shutDownSound) {this.shutDownSound=shutDownSound;}	

	/** ask android for whether or not we are plugged into AC or USB power */
	public static boolean isConnectedToRobot() {
		// Registering with a null receiver only returns the last sticky battery broadcast, so this
		// reads the current plug state without listening for changes.
		Intent intent = getActivity()
				.getApplicationContext()
				.registerReceiver(null,
				new IntentFilter( Intent.ACTION_BATTERY_CHANGED));		
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
				-1);
		// A missing extra yields -1 and counts as unplugged, as do plug types other than AC and
		// USB, such as wireless charging.
		if (plugged == BatteryManager.BATTERY_PLUGGED_AC
				|| plugged == BatteryManager.BATTERY_PLUGGED_USB)
			return true;	
		return false;}
	public void vibrate()
	{
		vibrator.vibrate(300);
	}
	public void onStop() {
		super.onStop();
		// Exits as soon as the activity is no longer visible, so switching away ends the program
		// rather than pausing it.
		System.exit(0);
	}

	public String readRecentIpAddress()
	{
	  // This default (the ROS.masterURI setting's, where there is one) is returned when the file is
	  // missing or reading it fails.
	  String ROS_MASTER_IP = InnardsDefaults.getProperty("ROS.masterURI", "http://192.168.1.254:11311/"); 
	  StringBuilder text = new StringBuilder();
	  try
		{   		  
		        // Reads from the same contentroot/last_ROS_MASTER_IP.txt under external storage
		        // that saveNewIpAddress writes.
		        File contentDir = new File(Environment.getExternalStorageDirectory(), "contentroot");
		        File myipAddressFile = new File(contentDir, "last_ROS_MASTER_IP.txt");

		if (myipAddressFile.exists())
		       { 
		         BufferedReader br = new BufferedReader(new FileReader(myipAddressFile));
		         try {
		         // Only the first line is used; an empty file makes readLine return null, and that
		         // null is returned instead of the default.
		         ROS_MASTER_IP =br.readLine();
		         } finally {
		         br.close(); 
		         }
		      } 
		}catch (IOException e)
		{
		      e.printStackTrace();
		}
	  return ROS_MASTER_IP;
	}
	

	protected void saveNewIpAddress(String new_ip)
	{

		try 
		{
			File contentDir = new File(Environment.getExternalStorageDirectory(), "contentroot");
			if (!contentDir.exists())
			{
				contentDir.mkdirs();
			}
		       
			File newipaddressfile = new File(contentDir, "last_ROS_MASTER_IP.txt");

		    // FileWriter without an append flag truncates, so each save replaces the previous
		    // address; no line break is written, so readRecentIpAddress's single readLine gets the
		    // whole value unless the value itself contains a line break.
		    FileWriter fw = new FileWriter(newipaddressfile);
		    try {
		    fw.append(new_ip);
		    fw.flush();
		    } finally {
		    fw.close();          
		    }
		 }catch (IOException e) 
		 {
	         e.printStackTrace();
	     }
	 }
	
}
