/*
 * Builds the lower-right control panel: a BIG/SMALL toggle with a status label above a grid of
 * motion buttons and a grid of emotion buttons. A button press sends nothing; it only stores that
 * button's list index in motionTriggered or avTriggered. HuggableTeleopInterface.update polls
 * getMotionTriggered and getAvTriggered, sends the matching command, and resets each to -1 through
 * the setters. It reads getOpenMotion to choose the BIG or SMALL form of a motion.
 */
package prg.content.huggable2.teleop;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import prg.innards.util.log.Log;

/**
 * This panel contains several robot motion/arousal/valence and other controls (for the open/cancel options).
 */
public class HuggableTeleopPanel extends ImagePanel 
{

	/**
	 * Starts the label at BIG to match openMotion's initial true.
	 */
	private static final String INITIAL_TEXT = "BIG";
	private JLabel openCloseStatusLabel;
	private JButton openCloseButton;
	private static int gridSize = 4;

	// variables related to setting up the controls
	boolean openMotion=true;
	boolean soundOn=true;
	
	int soundOnX=598, soundOnY=393, soundOnW=40, soundOnH=40;
	
	/** index of arousal valence triggered, -1 if none */
	private int avTriggered=-1;
	
	/** whether arousal valence components are triggered */
	boolean[] arousalValenceTrigger=new boolean[16];
	
	/** angles marking boundaries of arousal valence components */
	int[] arousalValenceAngle=new int[16];
	int arousalValenceX=278, arousalValenceY=95, arousalValenceW=348, arousalValenceH=335; 
	
	/** index of motion triggered, -1 if none */
	private int motionTriggered=-1;
	
	/** whether motion components are triggered */
	boolean[] motionTrigger=new boolean[20];
	
	/** coordinate of motion components */
	Point[] motionTriggerCoord=new Point[20];
	int motionTriggerXStart=645, motionTriggerYStart=13, motionTriggerW=122, motionTriggerH=33;
	int motionTriggerXGap=19, motionTriggerYGap=10;
	int openX=307,openY=17,openW=146,openH=62;
	int closeX=457,closeY=17,closeW=146,closeH=62;
	
	/** names of the motions shown as buttons */
	protected List<String> motionList;

	/** names of the emotions shown as buttons */
	protected List<String> emotionList;
	
	/**
	 * Both lists must be non-null, because setUpGUI walks them here. Each button's index is its
	 * position in its list, so the caller must look the index up in the same list it passed in.
	 */
	public HuggableTeleopPanel(Image background, List<String> motions, List<String> emotions)
	{
		super(background);
		this.motionList = motions;
		this.emotionList = emotions;
		
		setUpGUI();
	}

	protected void setUpGUI()
	{
		setLayout(new BorderLayout());
		setOpaque(false);
		
		JPanel leftPanel=new JPanel();
		
		JPanel labelPanel=new JPanel();
        openCloseStatusLabel=new JLabel(INITIAL_TEXT, SwingConstants.LEFT);
		JPanel buttonLeftPanel=new JPanel();
		
        openCloseButton = new JButton("Change to SMALL");
        openCloseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The toggle state comes from the button's text, so the literals here and at
				// construction must stay in step. For example, the first click sees "Change to
				// SMALL", sets openMotion false and shows "set for SMALL motions".
				if(openCloseButton.getText().equals("Change to SMALL"))
				{
				    openCloseStatusLabel.setText("set for SMALL motions");
				    openCloseButton.setText("Change to BIG");
					openMotion=false;
				}
				else
				{
				    openCloseStatusLabel.setText("set for BIG motions");
				    openCloseButton.setText("Change to SMALL");
					openMotion=true;
				}
			}
		});
        labelPanel.add(openCloseStatusLabel);
        buttonLeftPanel.add(openCloseButton);
		leftPanel.add(labelPanel);
		leftPanel.add(buttonLeftPanel);
		leftPanel.setOpaque(false);
		
		JPanel buttonPanel=new JPanel();
		buttonPanel.setLayout(new GridLayout(1,2));

		JPanel motionButtonPanel=new JPanel();
		motionButtonPanel.setLayout(new GridLayout(0,2));
		motionButtonPanel.setOpaque(false);
		
		for (int j = 0; j < motionList.size(); j++)
		{
			JButton button = new JButton(motionList.get(j));
			// The index travels as the action command string and is parsed back in the listener.
			// The third motion button carries "2", so pressing it sets motionTriggered to 2. A
			// second press before the value is polled replaces the first.
			button.setActionCommand(j + "");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					JButton but = (JButton) ae.getSource();
					openCloseStatusLabel.setText(but.getText() + " selected");
					motionTriggered = Integer.parseInt(but.getActionCommand());
				}
			});
			motionButtonPanel.add(button);
		}
		
		buttonPanel.add(motionButtonPanel);
		
		JPanel emotionButtonPanel=new JPanel();
		emotionButtonPanel.setLayout(new GridLayout(0,3));
		
		for(int j = 0; j < emotionList.size(); j++)
		{
			JButton button=new JButton(emotionList.get(j));
			button.setActionCommand(j+"");
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					JButton but = (JButton) ae.getSource();
					openCloseStatusLabel.setText(but.getText()+" selected");
					avTriggered = Integer.parseInt(but.getActionCommand());
				}
			});
			button.setMargin(new Insets(20,20,20,20));
			emotionButtonPanel.add(button);
		}
		// GridLayout ignores the EAST constraint, so the emotion grid simply fills the second of
		// buttonPanel's two columns.
		buttonPanel.add(emotionButtonPanel,BorderLayout.EAST);
		
		buttonPanel.setOpaque(false);
		
		emotionButtonPanel.setOpaque(false);
		
		// With no constraint this goes to BorderLayout's CENTER, so the buttons fill the space
		// under the toggle row added to NORTH.
		add(buttonPanel);
		add(leftPanel, BorderLayout.NORTH);
		
        setVisible(true);
	}
	
	
    /**
     * Draws this panel
     */ 
    protected void paintComponent(Graphics g)
    {
		super.paintComponent(g);
	}
    
    public void mouseReleased(MouseEvent me)
    {
    }

    /**
     * Tests the 20 rectangles in motionTriggerCoord as two rows of ten, with index i*10+j. Edges
     * count as inside. It returns the first rectangle hit or -1. Every entry must be set before
     * the call.
     */
    protected int checkMotionTrigger(int x, int y)
    {
		int index = 0;
		
		for (int i = 0; i < 2; i++)
        {
			for (int j = 0; j < 10; j++)
            {
				int leftUpX = motionTriggerCoord[index].x;
				int leftUpY = motionTriggerCoord[index].y;
				if(leftUpX <= x && x <= leftUpX + motionTriggerW)
                {
				    if(leftUpY <= y && y <= leftUpY + motionTriggerH)
                    {
						return index;
					}
				}
				index++;
			}
		}
		
		return -1;
    }
    
    protected int checkArousalValence(int x, int y)
    {
		Point center = new Point(arousalValenceX + arousalValenceW / 2, arousalValenceY + arousalValenceH / 2);
		Point newCoord=new Point(x - center.x, y - center.y);
		// Folds atan's (-90, 90) result into [0, 360) by quadrant and then takes 360 minus it.
		// With screen y pointing down, x=10, y=-10 (up-right) gives -45, then 315, then 45.
		// Down-right (10, 10) gives 315.
		double angle = Math.toDegrees(Math.atan(newCoord.getY() / newCoord.getX()));
		if(newCoord.getX()<0) angle+=180;
		else if(newCoord.getY()<0) angle+=360;
		angle=360-angle; // go clockwise
		
		// find emotion triggered
		for(int i=0; i<15; i++)
        {
			// Bounds are inclusive, so an angle on a shared boundary goes to the lower slice. An
			// angle outside slices 0 to 14 falls through to 15.
			if(arousalValenceAngle[i]<=angle && angle<=arousalValenceAngle[i+1])
            {
				Log.println("arousal valence: "+i);
				return i;
			}
		}
		return 15;
    }
    
	public int getAvTriggered() {
		return avTriggered;
	}
	
	public void setAvTriggered(int avSet) {
		this.avTriggered = avSet;
	}

	public int getMotionTriggered() {
		return motionTriggered;
	}
	
	public void setMotionTriggered(int motionSet) {
		this.motionTriggered = motionSet;
	}
	

	public boolean getOpenMotion()
	{
		return openMotion;
	}
	
	public void setSoundOn(int motionSoundOn)
	{
		// Only 1 turns sound on; 0 or any other value turns it off.
		if(motionSoundOn == 1)
		{
			soundOn = true;
		}
		else
		{
			soundOn = false;
		}
	}
	
	public boolean getSoundOn()
	{
		return soundOn;
	}
}
