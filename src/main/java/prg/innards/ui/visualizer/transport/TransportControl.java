/*
 * Provides a window with a frame counter and stop, play and single-step buttons that pause or
 * resume the launcher's updateables. The button handlers only set request flags, and update acts
 * on them on its next call, checking play first, then single-step, then pause. A single step
 * unpauses for one call and sets pauseNextTick, so the following call pauses again. A separate
 * inner updateable counts its own update calls and refreshes the label at most every 100 ms while
 * the window is visible.
 */
package prg.innards.ui.visualizer.transport;

import java.awt.Font;

import javax.swing.JSeparator;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.swingwidgets.SwingTriggerButton;

public class TransportControl
		implements iUpdateable
	{
	public static TransportControl createAndAddToMenu()
		{		
		TransportControl tc=new TransportControl();

		Launcher.getLauncher().addMenuItem("Visualizers","Transport Control",tc,"show",1);	

		return tc;
		}	

	protected FrameNumberUpdateable frameNumber;	

	public TransportControl()
		{
		// The counter is registered on construction, so frames are counted even before the window
		// is first shown.
		Launcher.getLauncher().registerUpdateable(frameNumber=new FrameNumberUpdateable());
		}

	protected SwingWindow window;
	
	public void show()
		{
		if (window==null)
			{			
			window=new SwingWindow("Transport Control",true,SwingWindow.HIDE);
			window.setRemembersClosedness(false);

			setupWindow();
			}
		else
			window.setVisible(true);
		}

	protected SwingTriggerButton playButton;
	protected SwingTriggerButton stopButton;
	protected SwingTriggerButton advanceButton;

	protected SwingTextLabel frameNumberLabel;

	protected void setupWindow()
		{
		frameNumberLabel=new SwingTextLabel("(frame)");
		frameNumberLabel.setFont(frameNumberLabel.getFont().deriveFont(Font.BOLD, 30));
		window.addView(frameNumberLabel);

		window.addViewToRight(new JSeparator(JSeparator.VERTICAL));

		stopButton=new SwingTriggerButton("||",this,"stop");
		window.addViewToRight(stopButton);
		playButton=new SwingTriggerButton(">",this,"play");
		playButton.setSelected(true);
		window.addViewToRight(playButton);
		advanceButton=new SwingTriggerButton("|>",this,"advance");
		window.addViewToRight(advanceButton);
		}

	boolean pauseNextTick=false;
	boolean unpauseNextTick=false;
	boolean playNextTick=false;

	public void update()
		{
		if (playNextTick)
			{
			Launcher.getLauncher().unpauseAllUpdateables();
			playNextTick=false;
			unpauseNextTick=false;
			pauseNextTick=false;
			// The buttons exist only after show has built the window, so play can be requested
			// earlier without touching null buttons.
			if (advanceButton!=null)
				{
				advanceButton.setSelected(false);
				stopButton.setSelected(false);
				playButton.setSelected(true);
				}
			} 
		else
		if (unpauseNextTick)
			{
			// single step: run one tick, then pause again
			Launcher.getLauncher().unpauseAllUpdateables();
			pauseNextTick=true;
			unpauseNextTick=false;
			if (advanceButton!=null)
				{
				advanceButton.setSelected(true);
				stopButton.setSelected(false);
				playButton.setSelected(false);
				}
			frameNumber.refresh();
			}
		else if (pauseNextTick)
			{			
			// pauseNextTick is never cleared in this branch, so each later update pauses again
			// until play clears it.
			Launcher.getLauncher().pauseAllUpdateablesExceptCurrent();
			if (advanceButton!=null)
				{
				advanceButton.setSelected(false);
				stopButton.setSelected(true);
				playButton.setSelected(false);
				}
			frameNumber.refresh();
			}
		}	

	public class FrameNumberUpdateable
			implements iUpdateable
		{
		long lastUpdate=0;
		int frameNumber=0;

		public void update()
			{
			frameNumber++;
			if (window!=null && window.isVisible())
				{
				long u=System.currentTimeMillis();
				// Throttles label redraws to roughly ten per second while every frame is still
				// counted.
				if (u-lastUpdate>100)
					{
					refresh();
					lastUpdate=u;
					}
				}
			}	

		public void refresh()
			{
			if (frameNumberLabel!=null)
				frameNumberLabel.setStringValue(""+frameNumber);
			}
		}

	public void advance()
		{
		// Takes effect on the next update; if play is also pending, play is handled first.
		unpauseNextTick=true;
		frameNumber.refresh();
		}		

	public void play()
		{
		playNextTick=true;
		frameNumber.refresh();
		}		

	public void stop()
		{
		pauseNextTick=true;
		frameNumber.refresh();
		}		

	public void pauseNow()
		{
		stop();
		}		
	}
