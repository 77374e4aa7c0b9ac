/*
 * Plays a list of body animation names one at a time on a SoroMotorSystem, driven by the launcher,
 * which the constructor registers it with, calling update each frame. add appends names and start
 * rewinds to the first name and arms playback. While armed, each update sends the next name only
 * when both the robot's body target status and actual status read "IDLESTILL".
 */
package prg.content.soro.alpha;

import java.util.ArrayList;

import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;

public class AnimSequence implements iUpdateable {

	protected ArrayList<String> animSet;
	protected boolean isPlayAnimSequence;
	protected int animseq_idx;
	protected SoroMotorSystem robot;
	
	public AnimSequence(SoroMotorSystem robot) {
		Launcher.getLauncher().registerUpdateable(this);
		this.isPlayAnimSequence = false;
		this.animseq_idx = 0;
		this.animSet = new ArrayList<String>();
		this.robot = robot;
	}
	
	public void add(String animname){
		this.animSet.add(animname);
	}

	public void start(){
		System.out.println("STARTING");
		this.isPlayAnimSequence = true;
		this.animseq_idx = 0;
	}
	
	public void reset(){
		System.out.println("RESETTING");
		this.isPlayAnimSequence = false;
	}
	
	@Override
	public void update() {
		// Catches an empty list, or an index already past the end: the first update after start
		// just disarms.
		if (this.isPlayAnimSequence && this.animseq_idx >= this.animSet.size()) {
			this.reset();
			return;
		}
		if (	this.isPlayAnimSequence &&
			 	"IDLESTILL".equals(robot.getBodyAnimTargetStatus()) &&
				"IDLESTILL".equals(robot.getBodyAnimActualStatus())) {
			robot.setBodyCTTarget(this.animSet.get(this.animseq_idx));
			this.animseq_idx++;
			// Disarms right after sending the last name, so with three names the third is sent and
			// playback stops without waiting for it to reach idle.
			if (this.animseq_idx == this.animSet.size()) {
				this.reset();
			}
		}
	}
}
