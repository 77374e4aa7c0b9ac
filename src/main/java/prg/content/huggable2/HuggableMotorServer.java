/*
 * Configures a motor server from an XML file and enables its motors on touch. initialize builds
 * one FTDI serial bus per child element of the root, collects every controller those buses expose
 * except ones named "fakeBn", starts the server if it can, and registers for per-frame updates.
 * Touch events on the GL view then vibrate the device and, once the server has started, enable
 * every collected controller.
 */
package prg.content.huggable2;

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
import prg.innards.appcore.android.AndroidMainActivity;
import prg.innards.appcore.iUpdateable;
import prg.interfaces.software.android.graphics.AndroidGLController;
import prg.interfaces.software.android.motor.AndroidFTDISerialBus;
import prg.research.motor.motorserver.MotorServer;
import prg.research.motor.motorserver.controller.MotorController;
import prg.research.motor.motorserver.controller.MotorControllerBoard;

public class HuggableMotorServer extends MotorServer implements iUpdateable, View.OnTouchListener
{
	/**
	 * Builds a server with no touch listener, so motors are only enabled by calling
	 * enableAllMotors directly.
	 */
	public HuggableMotorServer()
	{
	}
	
	public HuggableMotorServer(AndroidGLController glc)
	{
		glc.setOnTouchListener(this);
	}
	
	public void initialize(String config_file_path)
	{
		SAXBuilder builder = new SAXBuilder();
		// Resets the board list, so a repeated call rebuilds from the file rather than appending.
		motorboards = new ArrayList();
		
		// open the xml configuration file for the motor controller boards
		  File in_file = new File(config_file_path);
		  if(!(in_file).exists())
		    throw new RuntimeException("Can't find configuration file "+config_file_path);

		  try
		  {
			  Document doc = builder.build(in_file);
			  Element root = doc.getRootElement();
			  
			  // now find the controllers
			  List<Element> children = (List<Element>)root.getChildren();
			  for (Element element: children)
			  {
				  AndroidFTDISerialBus board = new AndroidFTDISerialBus();
				  // The port is read from the element before the rest of that element's
				  // configuration is parsed.
				  board.getPort(element);
				  board.parseXMLConfigFile(element);
				  motorboards.add(board);	
			  }
		  }
		  catch(JDOMException jdome)
		  {
		    jdome.printStackTrace();
		    // A malformed file or read error ends the whole process with exit status zero.
		    System.exit(0);
		  }
		  catch(IOException jdome)
		  {
		    jdome.printStackTrace();
		    System.exit(0);
		  }
		
		  
		controllers = new ArrayList<MotorController>();
		for (MotorControllerBoard controllerboard: motorboards)
			for(MotorController controller: controllerboard.getControllers().values())
			if (!controller.getName().equalsIgnoreCase("fakeBn"))
			{
				System.out.println("Motorserver: adding motor controller named " + controller.getName());
				controllers.add(controller); 
			}
				
		if(canStart())
			start();
		
		// Registration happens whether or not start ran, so update is called on every tick either
		// way.
		Launcher.getLauncher().registerUpdateable(this);
	}

	public void update()
	{
		super.update();
	}
	
	public void enableAllMotors()
	{
		System.out.println("Enabling all motors");
		int success_cnt = 0;
		for (int i=0;i<controllers.size();i++)
			if (controllers.get(i).putValue("enabled",1.0f)) success_cnt++;
		System.out.println("Successfully enabled " + success_cnt + " out of " + controllers.size());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		System.out.println("Registered Touch event");
		AndroidMainActivity.getActivity().vibrate();
		if(started())
			enableAllMotors();
		else
			System.out.println("Failed to enable motors since motorserver has not started");
		// Returning false tells Android the touch was not consumed, so the view still receives it.
		return false;
	}

}
