/*
 * Builds a teleoperation panel out of Inflator widgets and sends what the operator picks as IRCP
 * messages over UDP. launch() creates an IRCPUDPManager and registers it and this object with the
 * Launcher's update loop. It also builds a multi-choice menu of full-body animation names that
 * calls back into sendTarget, and adds the IRCP visualizer to the menu. update() polls one impulse
 * button per spoken phrase and, for each button that fires, sends a .wav file name through the
 * sender for ID 127. Every send in the class looks that sender up fresh and drops the message,
 * with a console note, when none exists.
 */
package prg.content.tega.alpha;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iLaunchable;
import prg.innards.appcore.iUpdateable;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.network.ircp.IRCPVisualizer;
import prg.innards.ui.Inflator;

/**
 * Let's use Inflator a **lot**.
 * 
 */
public class tegaRF2Teleop implements iLaunchable, iUpdateable{

	
	/**
	 * Names of every TegaCommons.FULLBODYANIMS constant, in declaration order, filled once per
	 * launch() call. Its contents become the menu choices, so a string passed to sendTarget from
	 * the menu is one of these names.
	 */
	protected String[] bodyAnims;
	
	/** Wait.... why is this a launchable just to make the interface?*/
	@Override
	public void launch() {

		//Set up the connection manager
		IRCPUDPManager man = IRCPUDPManager.createWithSuggestedID((byte) 16, (byte) 123);
		// The manager goes to the Launcher's update loop first, then this object, so both are
		// driven by the same loop that later calls update().
		Launcher.getLauncher().registerUpdateable(man);
		
		//And this tool for updating
		Launcher.getLauncher().registerUpdateable(this);
		
		
		//Construct the menu entry for triggering body animations
		bodyAnims = new String[TegaCommons.FULLBODYANIMS.values().length];		
		// cnt advances in step with values(), which has the same length as the array just
		// allocated. The loop therefore fills each slot exactly once: an enum of 4 constants fills
		// indices 0 to 3.
		int cnt = 0;
		for(TegaCommons.FULLBODYANIMS ft: TegaCommons.FULLBODYANIMS.values()) {
			// name() gives the constant's declared identifier, so the menu shows that exact text
			// and sendTarget later sends the same text unchanged.
			bodyAnims[cnt++] = ft.name();
		}
		
		// IDLESTILL's name is passed as the initial choice. The callback is given as this object
		// plus the method name written as a string, so the compiler will not flag a rename or
		// signature change of sendTarget; keep the two in step by hand.
		Inflator.makeMultiChoice("BodyCT Targets", bodyAnims, null, TegaCommons.FULLBODYANIMS.IDLESTILL.name(), "Trigger Anims", this,"sendTarget");
		
		
		
		
		
		//Make sure we can look at the IRCP messages
		IRCPVisualizer.addToMenu();
		
		
	}// launch()
	
	
	/**
	 * Receives one animation name chosen in the menu and sends it as-is. The sender is looked up
	 * on every call instead of being stored in launch(), so a sender that becomes available after
	 * launch is still found.
	 */
	public void sendTarget(String target) {
		// The click is logged before the sender check, so the console shows clicks that were later
		// dropped as well as ones that were sent.
		System.out.println("Registered click: " + target);
		IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
		// A null sender means there is nothing to send through. The click is only reported at the
		// console; nothing is queued or retried, so the operator must choose again.
		if(sender != null) {
			System.out.println("Sending...");
			// Animation names go out with 13 as the second byte, while every phrase button in
			// update() uses 5. For example, choosing IDLESTILL sends (49, 13, "IDLESTILL").
			sender.send((byte) 49, (byte) 13, target);
		} else {
			// Same console text as the phrase buttons use, so the log does not show whether a menu
			// choice or a button press was dropped.
			System.out.println("Sender equals null....did not send");
		}
		
	}


	/**
	 * Runs each time the Launcher updates this object and checks every phrase button in source
	 * order. Each button that reports true causes one send. If several fire in the same pass, all
	 * of them are sent, in the order the blocks appear below.
	 */
	@Override
	public void update() {
		//Simple....just poll the dialog for now
		if(Inflator.getBooleanImpulse("Hello!", "Teleop Interface")) {
			// Each phrase block repeats the sendTarget pattern: look up the sender for ID 127,
			// send if it exists, otherwise log and drop the press.
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				// The label is only the button text; the third argument is the string that goes
				// out. "Hello!" therefore sends (49, 5, "hello.wav"), and editing the label never
				// changes what is sent.
				sender.send((byte) 49, (byte) 5, "hello.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// Every button passes the same group string "Teleop Interface", and the buttons are
		// created in the order they are polled here, so moving a block moves its place in the
		// polling order.
		if(Inflator.getBooleanImpulse("Hi! I'm Tega!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "hiTega.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("I love colorful shapes. My favorite color is blue", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "loveColorfulShapesFavoriteColorIsBlue.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// A button is added by copying one block and changing the label and the file name. The
		// file name is sent verbatim, case included, so it must be spelled exactly as the receiver
		// expects.
		if(Inflator.getBooleanImpulse("What's your favorite color?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "whatsYourFavouriteColor.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("That's a pretty color", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "thatsAPrettyColor.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("I liked blue because it's the color of the sky...puffy clouds", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "blueAndPuffyClouds.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// File names do not follow one casing rule. Some start lower case, as here, and others
		// upper case, as "OhCool.wav" below, so check the existing spelling rather than deriving
		// it from the label.
		if(Inflator.getBooleanImpulse("What do you like to do?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "whatDoYouLikeToDo.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("That sounds like so much fun", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "thatSoundsLikeSoMuchFun.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// Only the third argument differs between these blocks; 49 and 5 stay the same for every
		// spoken phrase in update().
		if(Inflator.getBooleanImpulse("Do you like to dance? I like to dance", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "doYouLikeToDanceILikeToDance.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("What else do you like to do?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "WhatElseDoYouDo.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// There is no debounce or pacing here beyond what getBooleanImpulse itself returns, so
		// each true result sends exactly once.
		if(Inflator.getBooleanImpulse("Ohhh! Cool!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "OhCool.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("Are you ready to play a game?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "areYouReadyToPlayAGAme.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// "Yay.wav" is also sent by the "Yay!!" button further down; the two labels differ only by
		// one exclamation mark.
		if(Inflator.getBooleanImpulse("Yay!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "Yay.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("I have some silly pictures to show you. Want to see?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "iHaveSomeSillyPictures.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// The same file, "AwComeOnItllBeFun.wav", is sent again by a later button labelled "Aw,
		// come on! It will be fun!". That label differs from this one only by the punctuation
		// after "on".
		if(Inflator.getBooleanImpulse("Aw, come on. It will be fun!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "AwComeOnItllBeFun.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("Let's look at them together!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "letsLookAtThemTogether.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("Wow, I never saw that before", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "WowNeverSawBefore.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// The log line says only "Sending..." without the label or file name, so the console
		// cannot tell which phrase was sent.
		if(Inflator.getBooleanImpulse("That is kind of strange", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "ThatIsStrange.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("That's so silly", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "ThatsSoSilly.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("Hmm...that's a good question", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "HmThatsGoodQuestion.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("Yeah...I don't know", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "YeahIDontKnow.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// From here the buttons run through a closing phrase and then into the sorting-game
		// phrases; their order in the panel follows this source order.
		if(Inflator.getBooleanImpulse("That was super fun!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "ThatWasSuperFun.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("I liked looking at the animals with you", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "ILikedLookingWithYou.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("Want to play another game?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "WantToPlayAnother.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// Repeats the file of the earlier "Aw, come on. It will be fun!" block under a label that
		// differs only by "!" in place of "."; keep that difference in mind if either label is
		// edited.
		if(Inflator.getBooleanImpulse("Aw, come on! It will be fun!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "AwComeOnItllBeFun.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// Long labels are passed whole as the button text; nothing here shortens or wraps them.
		if(Inflator.getBooleanImpulse("I'll tell you how to play. We take turns...sorting them", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "howToPlaySortGame.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("I'll go first to show you how it works", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "IllGoFirstToShowYou.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("I want to sort by colors. Can you be my hands?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "sortByColorCanYouBeMyHands.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// Each block is independent: a press here does not disable or reorder any other button,
		// and no state is kept between calls to update().
		if(Inflator.getBooleanImpulse("Please wait your turn!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "PleaseWaitYourTurn.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("Can you put the blue shapes in a pile?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "putBlueShapesInPile.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// Label "Yay!!" sends the same "Yay.wav" as the earlier "Yay!" button; the "YAY!" button
		// near the end sends a different file, "Yay2.wav".
		if(Inflator.getBooleanImpulse("Yay!!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "Yay.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("They're all sorted!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "theyreAllSorted.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// "YourTurn.wav" is sent again by the later "Your turn!!!" button, whose label adds two
		// exclamation marks.
		if(Inflator.getBooleanImpulse("Your turn!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "YourTurn.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("How do you want to sort the shapes?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "howDoYouWantToSortTheShapes.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("It's still my turn!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "ItsStillMyTurn.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("Let me finish!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "LetMeFinish.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// "Maybe we should try again" sends "maybeTryAgain.wav", while the two "Hmm...Maybe we
		// should try again" labels further down send a different file, "hmmTryAgain.wav".
		if(Inflator.getBooleanImpulse("Maybe we should try again", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "maybeTryAgain.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// Every block fetches the sender anew even within one update pass, so a sender that
		// disappears between two blocks affects only the later sends.
		if(Inflator.getBooleanImpulse("Are you sure?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "areYouSure.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("I think that's the wrong color", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "wrongColor.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// Label ends in "??" and sends the same "putBlueShapesInPile.wav" as the earlier
		// single-"?" button with the same wording.
		if(Inflator.getBooleanImpulse("Can you put the blue shapes in a pile??", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "putBlueShapesInPile.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// Second of three buttons sending "howDoYouWantToSortTheShapes.wav". Their labels end in
		// "?", "??" and "???" respectively, and otherwise match.
		if(Inflator.getBooleanImpulse("How do you want to sort the shapes??", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "howDoYouWantToSortTheShapes.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("That sounds like a great idea! Let's get started!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "greatIdeaLetsgetStarted.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// Phrase strings in this stretch each map one label to one file with no shared file names
		// among them.
		if(Inflator.getBooleanImpulse("How about sorting by a different color?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "howAboutSortByDifferentColor.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("It's my turn again!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "myTurnAgain.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// File names are plain strings with the .wav suffix included, and nothing here checks that
		// the suffix or the name is valid before sending.
		if(Inflator.getBooleanImpulse("Will you put triangles in a pile?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "putTrianglesInPile.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("Great!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "great.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// This label ends in "..." and sends "hmmTryAgain.wav"; the block two below sends the same
		// file under the same wording without the trailing dots.
		if(Inflator.getBooleanImpulse("Hmm...Maybe we should try again...", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "hmmTryAgain.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("Can you put circles in a pile?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "putCirclesInPile.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("Wait, those are squares. Put the circles together!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "waitThoseAreSqauresPutTheCirclesTogether.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		// Same file as the "Hmm...Maybe we should try again..." block above; the labels differ
		// only by the trailing "...".
		if(Inflator.getBooleanImpulse("Hmm...Maybe we should try again", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "hmmTryAgain.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("Oh, I made mistake. These are circles. Can you put squares in pile?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "madeMistakeTheseAreCirclesPutSquaresInPile.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// A single-word label such as "Awesome!" still goes through the full lookup, null check
		// and send, like the long labels.
		if(Inflator.getBooleanImpulse("Awesome!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "Awesome.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("I'm having so much fun playing with you", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "soMuchFunPlaying.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// Buttons from here to the end repeat earlier prompts and add the size-sorting and goodbye
		// phrases.
		if(Inflator.getBooleanImpulse("Are we friends?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "areWeFriends.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// "Your turn!!!" sends "YourTurn.wav", the same file as the earlier "Your turn!" button.
		if(Inflator.getBooleanImpulse("Your turn!!!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "YourTurn.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// Third button for "howDoYouWantToSortTheShapes.wav", distinguished from the other two
		// only by its "???" ending.
		if(Inflator.getBooleanImpulse("How do you want to sort the shapes???", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "howDoYouWantToSortTheShapes.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("How are you sorting them?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "howAreyouSortingThem.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// Console output is the only feedback for both a successful send and a dropped one; the
		// panel itself shows nothing different.
		if(Inflator.getBooleanImpulse("Okay, my turn!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "OkayMyTurn.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("I'm going to sort by size", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "goingToSortBySize.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("Aww but it's my turn. Please, can't I finish?", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "itsMyTurnLetMeFinish.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		
		if(Inflator.getBooleanImpulse("But I want to finish my turn!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "butIWantToFinishMyTurn.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// "YAY!" in capitals sends "Yay2.wav", not the "Yay.wav" used by the "Yay!" and "Yay!!"
		// buttons.
		if(Inflator.getBooleanImpulse("YAY!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "Yay2.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		if(Inflator.getBooleanImpulse("I really liked playing with you!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "IReallyLikedPlaying.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// Long file names like this one are sent as a single string argument alongside the bytes
		// 49 and 5, the same as the short ones.
		if(Inflator.getBooleanImpulse("Maybe we can play together again sometime soon!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "maybeWeCanPlayTogetherAgainSometimeSoon.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
		// Last button polled in each pass; a new phrase added below it will be polled after "See
		// you later!" and appear after it in the panel.
		if(Inflator.getBooleanImpulse("See you later!", "Teleop Interface")) {
			IRCPUDPSender sender = IRCPUDPManager.getSenderForID((byte) 127);
			if(sender != null) {
				System.out.println("Sending...");
				sender.send((byte) 49, (byte) 5, "seeYouLater.wav");
			} else {
				System.out.println("Sender equals null....did not send");
			}
		}
	}
	
	
}
