/*
 * Builds and runs an operator console for a scripted stage demo with a robot. launch() creates one
 * CmdSender, eight AnimSequencers (each built with a sound file name and a timed list of
 * animations) and six panels of script lines and buttons, then shows them in one window. Each
 * button either calls a method on the shared CmdSender with a look-at target or animation name, or
 * calls start on one sequencer, so panels and sequencers all go through that single sender. The
 * instance also registers itself with the Launcher, and update() can then send a look-at point
 * over UDP when an Inflator impulse fires. Every field is set in launch(), so it must run before
 * the other methods are used.
 */
package prg.content.tega.SponsorWeekDemo;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;

import prg.content.tega.SponsorWeekDemo.Swingwidgets.Box;
import prg.content.tega.SponsorWeekDemo.Swingwidgets.TriggerButton;
import prg.content.tega.SponsorWeekDemo.Swingwidgets.Window;
import prg.content.tega.alpha.TegaCommons;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.linalg.Vec3;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.ui.Inflator;

/**
 * Both interfaces are implemented here: launch() builds everything once, and update() runs through
 * the registration made near the end of launch().
 */
public class ControllerGUI implements iUpdateable, iLaunchable
{	
	/** Main GUI */
	protected Window main_window;
	
	/** Section 1 of demo */
	protected Box introPanel;
	
	/** Section 2 of demo */
	protected Box sarPanel;
	
	/** Section 3 of demo */
	protected Box empathyPanel;
	
	/** Section 4 of demo */
	protected Box huggablePanel;
	
	/** Section 5 of demo */
	protected Box soroPanel;
	
	/** Section 6 of demo */
	protected Box closingPanel;
	
	/** AnimSequencer for SAR Part1 */
	protected AnimSequencer sar1;
	
	/** AnimSequencer for SAR Part2 */
	protected AnimSequencer sar2;	

	/** AnimSequencer for Empathy Part1*/
	protected AnimSequencer empathy1;
	
	/** AnimSequencer for Empathy Part2 */
	protected AnimSequencer empathy2;
	
	/** AnimSequencer for Huggable Part1 */
	protected AnimSequencer huggable1;
	
	/** AnimSequencer for Huggable Part2 */
	protected AnimSequencer huggable2;
	
	/** AnimSequencer for SORO */
	protected AnimSequencer soro;
	
	/** AnimSequencer for closing */
	protected AnimSequencer closing;
	
	/** Interaion with tega */
	protected CmdSender cmdSender;
	
	/** Predefined lookat targets */
	protected enum LOOKAT_TARGET
	{
		/**
		 * Each constant holds the fixed point handed to triggerLookAt. SAM, SLIDE, JINX and
		 * CEILING are literal coordinates, while AUDIENCE reuses the shared default from
		 * TegaCommons, so changing that default moves this target too.
		 */
		SAM(new Vec3(90.0f,10.0f,100.0f)),
		AUDIENCE(TegaCommons.LOOKAT_DEFAULT_TARGET),
		SLIDE(new Vec3(90.0f,40.0f,50.0f)),
		JINX(new Vec3(-40.0f,40.0f,-10.0f)),
		CEILING(new Vec3(0.0f,100.0f,20.0f));
		
		/**
		 * Only the constructor sets this. getTarget hands out this same Vec3 object rather than a
		 * copy, so a change made through any caller is seen by every later use of the constant.
		 */
		private Vec3 target;
		LOOKAT_TARGET(Vec3 target)
		{
			this.target = target;
		}
		public Vec3 getTarget() {return this.target;}
	}
	
	/**
	 * Setup order matters. The sender must exist before the sequencers that take it, and the
	 * sequencers before the panels whose buttons hold them. The window and boxes must exist before
	 * the init methods that add into them, or those calls would meet null fields.
	 */
	@Override
	public void launch()
	{
		//Tega communication goes through the CmdSender
		this.cmdSender = new CmdSender();
		
		/* the first param of AnimInfo is the lookup name of the obj in tega,
		 * the second param is the anim name in engine */
		
		//INTIALIZATION AND TRIGGER FOR SAR's PART1 
		this.sar1 = new AnimSequencer("sar part 1", this.cmdSender, "2-SAR1.wav");
		// In every sequencer below, entries are added in increasing order of the third value.
		// Lookup names stay distinct within one sequencer, which is why the two PERKUP entries
		// here are named perkup1 and perkup2.
		this.sar1.add(new AnimSequencer.AnimInfo("yes", "YES", 6000));
		this.sar1.add(new AnimSequencer.AnimInfo("perkup1", "PERKUP", 8300));
		this.sar1.add(new AnimSequencer.AnimInfo("perkup2", "PERKUP", 13500));
		this.sar1.add(new AnimSequencer.AnimInfo("bouncingtilt", "BOUNCINGTILT", 16900));
		this.sar1.add(new AnimSequencer.AnimInfo("headpointback", "HEADPOINTBACK", 18700));
		
		//INTIALIZATION AND TRIGGER FOR SAR's PART2 
		this.sar2 = new AnimSequencer("sar part 2", this.cmdSender, "3-SAR2.wav");
		// A third value of 0 places this entry ahead of the later ones at 2500, 5500 and 10000.
		this.sar2.add(new AnimSequencer.AnimInfo("perkup", "PERKUP", 0));
		this.sar2.add(new AnimSequencer.AnimInfo("bouncingtilt", "BOUNCINGTILT", 2500));
		this.sar2.add(new AnimSequencer.AnimInfo("sideperk", "SIDEPERK", 5500));
		this.sar2.add(new AnimSequencer.AnimInfo("headpointback", "HEADPOINTBACK", 10000));
		
		//INTIALIZATION AND TRIGGER FOR EMPATHY's PART1 
		this.empathy1 = new AnimSequencer("empathy part1", this.cmdSender, "4-EMPATHY1.wav");
		this.empathy1.add(new AnimSequencer.AnimInfo("dance", "DANCE", 1000));
		this.empathy1.add(new AnimSequencer.AnimInfo("no", "NO", 4000));
		this.empathy1.add(new AnimSequencer.AnimInfo("frustrated", "FRUSTRATED", 9500));
		this.empathy1.add(new AnimSequencer.AnimInfo("thinking", "THINKING", 14000));
		this.empathy1.add(new AnimSequencer.AnimInfo("perkup", "PERKUP", 18000));
		this.empathy1.add(new AnimSequencer.AnimInfo("puzzled", "PUZZLED", 19500));
		
		//INTIALIZATION AND TRIGGER FOR EMPATHY's PART2 
		this.empathy2 = new AnimSequencer("empathy part2", this.cmdSender, "5-EMPATHY2.wav");
		this.empathy2.add(new AnimSequencer.AnimInfo("dance", "DANCE",			 0));
		this.empathy2.add(new AnimSequencer.AnimInfo("bouncingtilt", "BOUNCINGTILT",  4000));
		this.empathy2.add(new AnimSequencer.AnimInfo("perkup", "PERKUP", 	11000));
		
		//INTIALIZATION AND TRIGGER FOR HUGGABLE's PART1 
		this.huggable1 = new AnimSequencer("huggable part1", this.cmdSender, "6-HUGGABLE1.wav");
		this.huggable1.add(new AnimSequencer.AnimInfo("perkup", "PERKUP", 0));
		this.huggable1.add(new AnimSequencer.AnimInfo("bouncingtilt", "BOUNCINGTILT", 3000));
		this.huggable1.add(new AnimSequencer.AnimInfo("sad", "SAD", 4500));
		this.huggable1.add(new AnimSequencer.AnimInfo("sideperk", "SIDEPERK", 11000));
		
		//INTIALIZATION AND TRIGGER FOR HUGGABLE's PART2 
		this.huggable2 = new AnimSequencer("huggable part2", this.cmdSender, "7-HUGGABLE2.wav");
		this.huggable2.add(new AnimSequencer.AnimInfo("laugh"					, "LAUGH"		, 5300));
		this.huggable2.add(new AnimSequencer.AnimInfo("interested"				, "INTERESTED"	, 11000));
		this.huggable2.add(new AnimSequencer.AnimInfo("headpointback"			, "HEADPOINTBACK", 14700));
		this.huggable2.add(new AnimSequencer.AnimInfo("perkup"					, "PERKUP"		, 17000));
		this.huggable2.add(new AnimSequencer.AnimInfo("sideperk"				, "SIDEPERK"	, 22700));
		
		//INTIALIZATION AND TRIGGER FOR SORO 
		this.soro = new AnimSequencer("soro", this.cmdSender, "8-SORO.wav");
		this.soro.add(new AnimSequencer.AnimInfo("bouncingtilt", "BOUNCINGTILT", 4200));
		this.soro.add(new AnimSequencer.AnimInfo("headpointback", "HEADPOINTBACK", 7000));
		this.soro.add(new AnimSequencer.AnimInfo("pose2", "POSE2", 11000));
		// The lookup name need not match the engine name: here idle maps to IDLESTILL, the same
		// animation that the intro's Stop Sleeping Pose button sends directly.
		this.soro.add(new AnimSequencer.AnimInfo("idle", "IDLESTILL", 12500));
		
		//INTIALIZATION AND TRIGGER FOR CLOSING 
		this.closing = new AnimSequencer("closing", this.cmdSender, "9-CLOSING.wav");
		this.closing.add(new AnimSequencer.AnimInfo("circling", "CIRCLING", 0));
		this.closing.add(new AnimSequencer.AnimInfo("perkup"	, "PERKUP"	, 5000));
		
		//initalize UDP sender
		IRCPUDPManager man = IRCPUDPManager.createWithSuggestedID( (byte)16 , (byte)123 );
		//start for updates
		Launcher.getLauncher().registerUpdateable(man);
		
		// Registering this instance is what lets update() run. The manager created above is
		// registered the same way and is not kept in a field, so this registration is the only
		// hold on it.
		Launcher.getLauncher().registerUpdateable(this);
		
		{ //INITIALIZE WIDGETS
			
			// The window is created before the init methods because each of them ends by calling
			// main_window.addView on it.
			this.main_window = new Window("Speech GUI");
			
			// All six boxes must exist before the populate block, since each init method adds
			// straight into its box.
			this.introPanel			= new Box();
			this.sarPanel			= new Box();
			this.empathyPanel		= new Box();
			this.huggablePanel		= new Box();
			this.soroPanel			= new Box();
			this.closingPanel		= new Box();
			
		}
		{  //POPULATE WIDGETS
			// Because the init methods are called in this order, the panels reach the window as
			// Intro, SAR, Empathy, Huggable, Soro, Closing.
			this.initIntroPanel();
			
			this.initSarPanel();
			
			this.initEmpathyPanel();
			
			this.initHuggablePanel();
			
			this.initSoroPanel();
			
			this.initClosingPanel();
		}
		{
			// pack() sizes the frame to its contents first. The next line then widens it by 20
			// pixels and caps the height at 700. For example, a packed 500 x 900 frame becomes 520
			// x 700, and a 500 x 600 frame becomes 520 x 600.
			this.main_window.pack(); 
			this.main_window.setSize(this.main_window.getSize().width + 20, Math.min(700, this.main_window.getSize().height));
			this.main_window.setResizable(true);
			this.main_window.setVisible(true);
			// Closing the window ends the JVM, the same effect as the KILL PROCESS button on the
			// closing panel.
			this.main_window.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
		}
	}

	/**
	 * Adds the opening script to its box in call order. Narration labels are only reminders for
	 * the operator, and only the buttons act. Each TriggerButton gets the shared sender, a method
	 * name, the argument values and a Class array listing their types one to one, e.g.
	 * LOOKAT_TARGET.AUDIENCE with LOOKAT_TARGET.class.
	 */
	public void initIntroPanel()
	{
		this.introPanel.addView(new TriggerButton("Lookat: Audience", this.cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.AUDIENCE},new Class[]{LOOKAT_TARGET.class}));
		// Animation buttons pass a plain engine animation name. This pose is paired with the Stop
		// Sleeping Pose button below, which sends IDLESTILL.
		this.introPanel.addView(new TriggerButton("Sleeping Pose", this.cmdSender, "triggerAnim", new Object[] {"POSE_SLEEPING"},new Class[]{String.class}));
		
		{//some dialog	
			this.addSamText("Hi, I'm Alex!  In the Personal Robots Group, ...", this.introPanel);
			this.addSamText("... getting out INTO the real world?", this.introPanel);
		}
		{//wake up... .n shake up the booty
			this.introPanel.addView(new TriggerButton("Stop Sleeping Pose", this.cmdSender, "triggerAnim", new Object[] {"IDLESTILL"},new Class[]{String.class}));
			this.addSamText("why don\ufffdt you wake up and introduce yourself?" , this.introPanel);
			this.introPanel.addView(new TriggerButton("Yawn Anim", this.cmdSender, "triggerAnim", new Object[] {"YAWN"},new Class[]{String.class}));
		}
		//say intro speech + reset intro speech
		{
			// Start and reset both call triggerIntro and differ only in the string argument.
			// addViewToRight places reset beside start rather than after it.
			this.introPanel.addView(new TriggerButton("Start Intro Speech", this.cmdSender, "triggerIntro", new Object[] {"start"},new Class[]{String.class}, Color.RED));
			this.introPanel.addViewToRight(new TriggerButton("Reset Intro Speech", this.cmdSender, "triggerIntro", new Object[] {"reset"},new Class[]{String.class}, Color.RED));
			
			this.addTegaText("Hello, my name is Tega! I\ufffdm...", this.introPanel);
			this.addTegaText("...sweet new features will let me play with kids for hours!", this.introPanel);
		}
		//segue into WOZZIE experience with REALTIMEPLAYER
		{
			this.addDivider(this.introPanel);
			// This label has no action; it marks where the operator waits before pressing SAR1
			// Speech.
			this.introPanel.addView(new JLabel("WAIT FOR REALTIMEPLAYER"));
			
			// Sequencer buttons take no argument arrays. They call start on the AnimSequencer,
			// which was built in launch() with its sound file name and timed animation list.
			this.introPanel.addView(new TriggerButton("SAR1 Speech", this.sar1, "start", Color.RED));
			this.addTegaText("In the Personal Robots Group, we\ufffdre all getting ready... ", this.introPanel);
			this.addTegaText("...or, in spanish, Deseame suerte!", this.introPanel);
			this.addTegaText("Tell them, Alex!", this.introPanel);
			
		}
		//introduce sar section
		{
			this.introPanel.addView(new TriggerButton("Lookat: Alex", this.cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SAM},new Class[]{LOOKAT_TARGET.class}));
			this.addSamText("We\ufffdre a few weeks away from launching a long-term, on-site study...", this.introPanel);
		}
		
		this.main_window.addView("Intro", this.introPanel);
	}
	
	/**
	 * Follows the same pattern as the intro: narration labels interleaved with look-at buttons
	 * that move the gaze between audience, slide and presenter, plus one red button starting sar2.
	 */
	public void initSarPanel()
	{
		
		//explain SAR mechanism (simply)
		{
			this.addSamText("...and we want Tega to be able to identify where that is for each individual child", this.sarPanel);
						
			this.sarPanel.addView(new TriggerButton ("Lookat: Audience", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.AUDIENCE},new Class[]{LOOKAT_TARGET.class}));
			
			this.sarPanel.addView(new TriggerButton("SAR2 Speech", this.sar2, "start", Color.RED));
			this.addTegaText("Yeah! And of course we want it to be fun!...", this.sarPanel);
			this.addTegaText("...We\ufffdve developed a series of tablet games to play together - check them out", this.sarPanel);
			
			//introduce tablet
			{
				this.sarPanel.addView(new TriggerButton ("Lookat: Slide", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SLIDE},new Class[]{LOOKAT_TARGET.class}));
				
				// A timing cue for the operator between looking at the slide and looking back at
				// the presenter.
				this.sarPanel.addView(new JLabel("<--count to 5 or PACK...-->"));
				
				this.sarPanel.addView(new TriggerButton ("Lookat: Alex", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SAM},new Class[]{LOOKAT_TARGET.class}));	
			}
			//show video of students playing games
			{
				// Only a VIDEO reminder label is added here; nothing in this panel plays the
				// video.
				this.addVideoText(this.sarPanel);
			
				this.sarPanel.addView(new TriggerButton ("Lookat: Slide", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SLIDE},new Class[]{LOOKAT_TARGET.class}));
				
			}
			{
				this.addSamText("At the same time..." , this.sarPanel);
				this.sarPanel.addView(new TriggerButton ("Lookat: Alex", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SAM},new Class[]{LOOKAT_TARGET.class}));
			}
		}
		
		this.main_window.addView("SAR", this.sarPanel);
	}
	
	/**
	 * Builds the empathy section. empathy1 and empathy2 are started by separate red buttons, with
	 * dividers between the parts of the section.
	 */
	private void initEmpathyPanel()
	{
		this.addSamText("...personalize to each individual\ufffds style / each child\ufffds preferred method of emotional support.", this.empathyPanel);
		this.empathyPanel.addView(new TriggerButton ("Lookat: Audience", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.AUDIENCE},new Class[]{LOOKAT_TARGET.class}));
		
		{
			this.empathyPanel.addView(new TriggerButton ("EMPATHY1 Speech", this.empathy1, "start", Color.RED));
			this.addTegaText("That\ufffds right - Social Robots like me...", this.empathyPanel);
			this.addTegaText("...or if they think of us as only machines.", this.empathyPanel);
		}
		
		this.addDivider(this.empathyPanel);
		
		//introduce the researchers
		{
			this.addSamText("To investigate Dana and Noor...", this.empathyPanel);
			this.empathyPanel.addView(new TriggerButton ("Lookat: Alex", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SAM},new Class[]{LOOKAT_TARGET.class}));
		}

		{	
			this.addSamText("...then, the experimenters GAVE PARTICIPANTS", this.empathyPanel);
			this.empathyPanel.addView(new TriggerButton ("Lookat: Audience", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.AUDIENCE},new Class[]{LOOKAT_TARGET.class}));
			this.addSamText("a hammer, and ASKED/TOLD them to smash the robots!", this.empathyPanel);
			// Sent right after the narration line it reacts to, and followed by a count label
			// before the gaze returns to the presenter.
			this.empathyPanel.addView(new TriggerButton ("Scared Anim", cmdSender, "triggerAnim", new Object[] {"SCARED"},new Class[]{String.class}));//tega gets scared
			
			this.empathyPanel.addView(new JLabel("<--count to 5...-->"));//generally provide time to react
			
			this.empathyPanel.addView(new TriggerButton ("Lookat: Alex", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SAM },new Class[]{LOOKAT_TARGET.class}));
		}
		
		this.addDivider(this.empathyPanel);
		
		//answer why, why not hammering
		{
			this.addSamText("...with psychometric testing and multi-factor analysis we found that", this.empathyPanel);
			this.addSamText("names and backstories are an important contributing factor to the amound of empathy people HAVE/FEEL." , this.empathyPanel);
			
			this.empathyPanel.addView(new TriggerButton ("Lookat: Audience", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.AUDIENCE}	,new Class[]{LOOKAT_TARGET.class}));
			this.addSamText("for robots." , this.empathyPanel);
		}
		
		//section with Tega + Huggable tie in
		{
			this.empathyPanel.addView(new TriggerButton ("EMPATHY2 Speech",this.empathy2, "start", Color.RED));
			this.addTegaText("That\ufffds why everyone looooves me, right?...", this.empathyPanel);
			this.addTegaText("...Like Huggable who works with children in hospitals! ", this.empathyPanel);
		}

		this.addDivider(this.empathyPanel);
		
		{
			//segue into Huggable
			this.addSamText("When children and their parents...", this.empathyPanel);
			this.empathyPanel.addView(new TriggerButton ("Lookat: Alex", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SAM},new Class[]{LOOKAT_TARGET.class}));
		}
		
		this.main_window.addView("Empathy", this.empathyPanel);
	}
	
	/**
	 * Builds the huggable section. huggable1 and huggable2 each get a red start button, with
	 * look-at buttons before and after each spoken block.
	 */
	private void initHuggablePanel()
	{
		this.addSamText("...where we think social robots can make a difference", this.huggablePanel);
		this.huggablePanel.addView(new TriggerButton ("Lookat: Audience", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.AUDIENCE},new Class[]{LOOKAT_TARGET.class}));
		
		//explain Huggable's BCH pipeline
		{
			this.huggablePanel.addView(new TriggerButton("HUGGABLE1 Speech",this.huggable1, "start", Color.RED));
			
			this.addTegaText("Huggable is currently at the Boston Children\ufffds Hospital...", this.huggablePanel);
			this.addTegaText("...Here\ufffds how Huggable is helping Mia, an oncology patient at BCH", this.huggablePanel);
			
			this.huggablePanel.addView(new TriggerButton ("Lookat: Slide", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SLIDE},new Class[]{LOOKAT_TARGET.class}));
			this.addVideoText(this.huggablePanel);
					
			this.addSamText("Currently, the Huggable team is running ...", this.huggablePanel);
			this.huggablePanel.addView(new TriggerButton ("Lookat: Alex", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SAM},new Class[]{LOOKAT_TARGET.class}));
		}
		
		this.addDivider(this.huggablePanel);
		
		//introduce key Huggable views
		{
			this.addSamText("...physically and emotionally to a robot compared to an on-screen character", this.huggablePanel);
			this.addSamText("and both are better than the push bear", this.huggablePanel);
			
			this.huggablePanel.addView(new TriggerButton ("Lookat: Audience", cmdSender, "triggerLookAt",new Object[] {LOOKAT_TARGET.AUDIENCE}	,new Class[]{LOOKAT_TARGET.class}));
			
			this.huggablePanel.addView(new TriggerButton("HUGGABLE2 Speech", this.huggable2, "start", Color.RED));
			
			this.addTegaText("So for those of you watching remotely, just know ...", this.huggablePanel);
			this.addTegaText("...educational tool to help young children learn how to code. ", this.huggablePanel);
					
			this.addSamText("Robin Hale and Jordan Pike have developed..." , this.huggablePanel);
			this.huggablePanel.addView(new TriggerButton ("Lookat: Alex", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SAM },new Class[]{LOOKAT_TARGET.class}));
		
		}
		
		this.main_window.addView("Huggable", this.huggablePanel);
	}
	
	/**
	 * Builds the soro section around a single sequencer button. Look-at buttons switch between
	 * audience, slide and presenter.
	 */
	private void initSoroPanel()
	{
		this.addSamText("...event-triggers, sequences, control flow, non-deterministic actions", this.soroPanel);
		this.addSamText("(through a craft space tangible interface)" , this.soroPanel);
			
		this.soroPanel.addView(new TriggerButton ("Lookat: Audience", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.AUDIENCE},new Class[]{LOOKAT_TARGET.class}));
		
		{
			this.soroPanel.addView(new TriggerButton("SORO Speech", this.soro,"start", Color.RED));
			
			this.addTegaText("The children use vinyl stickers to...", this.soroPanel);
			this.addTegaText("...thumbs down gesture, DragonBot should laugh", this.soroPanel);
			
			this.soroPanel.addView(new TriggerButton ("Lookat: Slide", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SLIDE},new Class[]{LOOKAT_TARGET.class}));
			
			this.addSamText("85% of children..." , this.soroPanel);
			this.soroPanel.addView(new TriggerButton ("Lookat: Alex", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.SAM},new Class[]{LOOKAT_TARGET.class}));
		}
		
		
		this.main_window.addView("Soro", this.soroPanel);
	}
	
	/**
	 * Builds the final section. It twice pairs an audience look-at with a nod, then adds the
	 * closing sequencer, a last look-at to JINX and the button that ends the program.
	 */
	private void initClosingPanel()
	{
		
		
		
		//make claim about future of robots
		{
			this.addSamText("One of the visions of our group is that personal robots will BE a widespread/ubitqutious technology..." , this.closingPanel);
			
			this.closingPanel.addView(new TriggerButton ("Lookat: Audience", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.AUDIENCE}	,new Class[]{LOOKAT_TARGET.class}));
			// The nod uses the engine animation YES, the same one sar1 plays first under the
			// lookup name yes.
			this.closingPanel.addView(new TriggerButton ("Nod Anim", cmdSender, "triggerAnim", new Object[] {"YES"},new Class[]{String.class}));
			
			//pause - wait for tegas reaction or 3 seconds
			this.closingPanel.addView(new JLabel("<--count 3 seconds..>"));

			this.closingPanel.addView(new TriggerButton ("Lookat: Alex", cmdSender, "triggerLookAt",new Object[] {LOOKAT_TARGET.SAM},new Class[]{LOOKAT_TARGET.class}));
			
			this.addSamText("...thanks to new technologies and new ROBOTS like Tega" , this.closingPanel);
			
			this.closingPanel.addView(new TriggerButton ("Lookat: Audience", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.AUDIENCE}	,new Class[]{LOOKAT_TARGET.class}));
			this.closingPanel.addView(new TriggerButton ("Nod Anim", cmdSender, "triggerAnim", new Object[] {"YES"},new Class[]{String.class}));
			
			this.addSamText("...real people in REAL environements." , this.closingPanel);
		}
		
		//final Tega appearence
		{
			this.closingPanel.addView(new TriggerButton("CLOSING Speech", this.closing, "start", Color.RED));
			
			this.addTegaText("You\ufffdll get to see all the robots and more, ", this.closingPanel);
			this.addTegaText("later at the open house! Come visit me on the 4th floor", this.closingPanel);
			
			this.addSamText("Thank YOU Tega Note: <Pick up Tega....>" , this.closingPanel);
			this.closingPanel.addView(new TriggerButton ("Lookat: Jinx", cmdSender, "triggerLookAt", new Object[] {LOOKAT_TARGET.JINX},new Class[]{LOOKAT_TARGET.class}));
		}
		
		// This button targets the controller itself through the method name string "endProcess"
		// with no arguments, so that method and this string must be renamed together.
		this.closingPanel.addView(new TriggerButton("KILL PROCESS", this, "endProcess"));
		
		this.main_window.addView("Closing", this.closingPanel);
	}
	
	/** End the process */
	public void endProcess()
	{
		// Ends the JVM at once with status 0, together with the launcher's update calls.
		System.exit(0);
	}
	
	/** Create a JLabel to enforce stylized style (and color) of the presenter's narration
	 * @param text text to display, stylized by addition
	 * @param panel panel to display text in
	 */
	public void addSamText(String text, Box panel)
	{
		// The fixed speaker prefix, blue colour and 18-point Serif font set presenter lines apart
		// from the red robot lines.
		JLabel sam = new JLabel("ALEX: " + text);
		sam.setForeground(Color.BLUE);
		sam.setFont(new Font("Serif", Font.PLAIN,18));
		panel.addView(sam);
	}
	
	/** Create a JLabel to enforce stylized style (and color) of Tega Sounds
	 * @param text text to display, stylized by addition
	 * @param panel panel to display text in
	 */
	public void addTegaText(String text, Box panel)
	{
		// Uses the same font as addSamText but a TEGA prefix and red, the colour also given to the
		// speech buttons.
		JLabel tega = new JLabel("TEGA: " + text);
		tega.setForeground(Color.RED);
		tega.setFont(new Font("Serif", Font.PLAIN,18));
		panel.addView(tega);
	}
	
	/** Create a JLabel that acts as a divider between parts of a section
	 * @param panel panel to display text in
	 */
	public void addDivider(Box panel)
	{
		// A fixed run of dashes in a plain label; it has no behaviour, only a visual break between
		// parts.
		panel.addView(new JLabel("--------------------------------------------------------------"));	
	}
	
	/** Create a JLabel to remember when to show the video
	 * @param panel panel to display text in
	 */
	public void addVideoText(Box panel)
	{
		panel.addView(new JLabel("<---VIDEO--->"));
	}

	/**
	 * Runs on each launcher update. It reads the "look at" vector through Inflator, defaulting to
	 * (0, 25.5, 80), and copies it into a float triple on every call, but sends only when the
	 * "Send LooKat" impulse reads true.
	 */
	@Override
	public void update()
	{
		//detects look at
		{
			// The key strings must match exactly, including the mixed case of "Send LooKat" below.
			Vec3 target = Inflator.getVec3("look at", new Vec3 (0,25.5,80));
			
			float[] data = new float[3];
			data[0] = target.getX();
			data[1] = target.getY();
			data[2] = target.getZ();
			
			if( Inflator.getBooleanImpulse("Send LooKat") )
			{
				// The sender is looked up on each send rather than cached. If the lookup returns
				// null, the send is skipped and only a message is printed.
				IRCPUDPSender sender = IRCPUDPManager.getSenderForID( (byte)127 );
				if( sender != null )
				{
					System.out.println("Sending...");
					// The two byte values go out ahead of the payload, which holds x, y and z in
					// that order.
					sender.send( (byte)'1', (byte)'0', data);	
				}
				else
				{
					System.out.println("Sender equals null....did not send");
				}
			}
		}
	}
	
}
