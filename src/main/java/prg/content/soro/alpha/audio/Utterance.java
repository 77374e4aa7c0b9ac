/*
 * Reads a timed phoneme label file at construction, maps each label to a viseme name, and replays
 * the sequence on a SoroMotorSystem from a background thread. The first line is skipped; each
 * later line gives a time and a label. play busy-waits, sending each viseme once its time passes,
 * then sets "IDLESTILL".
 */
package prg.content.soro.alpha.audio;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import prg.content.soro.alpha.SoroMotorSystem;

public class Utterance {
	protected List<PhonemeTimePair> sequence = new ArrayList<PhonemeTimePair>();
	protected long fileLength;
	protected HashMap<String, String> mapping;
	protected SoroMotorSystem robot;
	protected String filePath;
	protected long frameNum;

	public Utterance(String filePath, int frameNum,final SoroMotorSystem robot, HashMap<String, String> mapping) {
		this.filePath = filePath;
		this.frameNum = frameNum;
		this.robot = robot;
		this.mapping = mapping;
		Setup();
	}

	private void Setup() {
		try {

			FileInputStream fstream = new FileInputStream(filePath);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			boolean firstLine = true;
			while ((strLine = br.readLine()) != null) {

				if (firstLine) {
					firstLine =false;
					continue; //skip the first line

				}

				// Splits on single whitespace characters, so time and label need exactly one
				// separator between them.
				String [] segments = strLine.split("\\s");

				// The first field is divided by frameNum and taken as milliseconds: "15 AA" with
				// frameNum 30 gives 15/30*1000 = 500.
				long time = (long)(Float.parseFloat(segments[0])/frameNum*1000);
				// Labels absent from mapping name no viseme and are skipped.
				String phoneme= mapping.get(segments[1]);
				if (phoneme == null)
					continue;
				sequence.add(new PhonemeTimePair(phoneme,time));
				// Ends as the time of the last mapped line, which bounds how long play runs.
				fileLength = time;
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public class PhonemeTimePair{
		private long effectTime;
		private String phoneme;
		
		public PhonemeTimePair(String phoneme, long effectTime) {
			this.phoneme = phoneme;
			this.effectTime = effectTime;
		}

		public long getTime() {
			return effectTime;
		}
		public String getPhoneme() {
			return phoneme;
		}
	}

	public void play() {
		play(0);
		
	}
	public void play(final long delay) {
		new Thread() {
			int counter = 0;
			long startTime;
			{
				// Runs when play is called, so the clock starts then rather than when the thread
				// is scheduled.
				startTime = System.currentTimeMillis();
			}

			public void run() {
				while (counter < sequence.size() && (System.currentTimeMillis() - startTime <= fileLength) ) {
					// Checks only the next entry, so times must not decrease; a positive delay
					// fires each viseme delay ms sooner, while the loop still ends once elapsed
					// time passes fileLength.
					if (System.currentTimeMillis() - startTime + delay > sequence.get(counter).getTime()) {
						robot.setVisemeCTTarget(sequence.get(counter).getPhoneme());
						counter++;
					}

				}
				robot.setVisemeCTTarget("IDLESTILL");
			}
		}.start();
	}
}
