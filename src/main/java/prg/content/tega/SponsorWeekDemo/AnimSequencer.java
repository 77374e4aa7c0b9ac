/*
 * Plays a timed list of animation cues alongside a sound file, driven by the launcher's update
 * loop. start() sends the speech through CmdSender and records the clock, then each update() fires
 * the current cue through CmdSender.triggerAnim once the elapsed milliseconds reach its start
 * time, and moves on to the next cue. Cues are checked strictly in list order, so they must be
 * added in ascending time order. Every update also rewrites each cue's start time from Inflator
 * under the sequence name.
 */
package prg.content.tega.SponsorWeekDemo;

import java.util.ArrayList;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.ui.Inflator;

public class AnimSequencer implements iUpdateable
{
	protected CmdSender  cmdSender;
	/**
	 * Cues in firing order; index points at the next cue to fire.
	 */
	protected ArrayList<AnimInfo> animSet;
	protected String  soundFile;
	protected boolean triggered;
	/**
	 * Wall-clock milliseconds captured by start(); cue times are offsets from this moment.
	 */
	protected long startTime;
	protected int index;
	protected String seqName;

	public static class AnimInfo {
		private long startTime;
		private String animID;
		private String ref;

		/**
		 * startTime is in milliseconds after start(); ref is the key later passed to
		 * Inflator.getFloat in update().
		 */
		public AnimInfo(String ref, String animID, long startTime)	{
			this.startTime = startTime;
			this.ref = ref;
			this.animID = animID;
		}

		public void setTime(long time)
		{
			this.startTime = time;
		}
	};

	public AnimSequencer(String seqName, CmdSender cmdSender, String soundFile)
	{
		// Registering here means update() runs from construction on, before start() is ever
		// called.
		Launcher.getLauncher().registerUpdateable(this);
		this.seqName = seqName;
		this.cmdSender = cmdSender;
		this.soundFile = soundFile;
		this.triggered = false;
		this.animSet = new ArrayList<AnimInfo>();
	}

	public void add(AnimInfo anim)
	{
		animSet.add(anim);
	}

	public void start()
	{
		System.out.println("STARTING");
		triggered = true;
		index = 0;
		startTime = System.currentTimeMillis();
		cmdSender.triggerSpeech(soundFile);
	}

	public void reset()
	{
		System.out.println("RESETTING");
		triggered = false;
	}

	@Override
	public void update()
	{
		if (triggered)
		{
			long delta = System.currentTimeMillis() - startTime;
			AnimInfo anim = animSet.get(index);
			// At most one cue fires per update, so two cues both at 0 ms fire on the first and
			// second updates.
			if (delta >= anim.startTime)
			{
				System.out.println("delta : " + delta + " name: " + anim.animID +  " sTime: " + anim.startTime);
				cmdSender.triggerAnim(anim.animID);
				index ++;
			}
			// After the last cue, triggered goes false and index stays at size until start()
			// zeroes it.
			if (index == (animSet.size())){
				this.reset();
			}
		}
		// Runs on every update, triggered or not, clamping each time to 0..100000 with the current
		// time as default.
		for (int i=0; i < animSet.size(); i++){
			AnimInfo anim = animSet.get(i);
			long time  = (long)Inflator.getFloat(anim.ref, 0, 100000, anim.startTime, seqName);
			anim.setTime(time);
		}
	}
}
