/*
 * Reads a timing file, skipping its first line, and turns each later line into a viseme name with
 * a time in milliseconds. play then sends those visemes to the robot in order, from a separate
 * thread, as their times come due. For example, the line "45 AA" with frameNum 30 gives 45 / 30 =
 * 1.5 s, so 1500 ms.
 */
package prg.content.tega.alpha.audio;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import prg.content.tega.alpha.TegaMotorSystem;

public class Utterance {

	protected List<PhonemeTimePair> sequence = new ArrayList<>();

	protected long fileLength;

	protected HashMap<String, String> mapping;
	protected TegaMotorSystem robot;
	protected String filePath;

	protected long frameNum;

	public Utterance(String filePath, int frameNum, TegaMotorSystem robot, HashMap<String, String> mapping) {

		this.filePath = filePath;
		this.frameNum = frameNum;
		this.robot = robot;
		this.mapping = mapping;

		Setup();

	}

	private void Setup() {

		try {

			FileInputStream fstream = new FileInputStream(this.filePath);

			// Convert our input stream to a BufferedReader
			DataInputStream in = new DataInputStream(fstream);
			try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
			String strLine;

			// Read File Line By Line
			boolean firstLine = true;
			while ((strLine = br.readLine()) != null) {
				if (firstLine)
					firstLine = false;
				else {
					// The first field is a frame count and the second is the symbol looked up in
					// mapping.
					String[] segments = strLine.split("\\s");
					long time = (long) ((Float.parseFloat(segments[0]) / frameNum) * 1000.0);

					// A symbol missing from mapping is skipped; the mouth keeps its last viseme.
					String phoneme = mapping.get(segments[1]);

					if (phoneme != null)
						sequence.add(new PhonemeTimePair(phoneme, time));

					// This is set for every data line, even when its symbol is unmapped, so it
					// ends as the last line's time and bounds playback.
					fileLength = time;
				}
			}
			}

		} catch (FileNotFoundException e) {
			// On a read error the sequence stays empty or partial, and play then goes quickly to
			// IDLESTILL.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public class PhonemeTimePair {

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

	public void play(long delay) {
		new Thread() {

			int counter = 0;
			// The start time is taken when play builds the thread, not when run begins.
			long startTime = System.currentTimeMillis();

			@Override
			public void run() {

				// The loop polls the clock without sleeping until every viseme is sent or
				// fileLength has passed.
				while (counter < sequence.size() && (System.currentTimeMillis() - startTime <= fileLength)) {

					// The delay is added to elapsed time, so with a delay of 200 a pair at 1500 ms
					// fires once 1300 ms have passed.
					if ((System.currentTimeMillis() - startTime + delay) > sequence.get(counter).getTime()) {
						robot.setVisemeCTTarget(sequence.get(counter).getPhoneme());
						counter++;
					}
				}

				// Once the loop ends, for either reason, the mouth returns to its idle viseme.
				robot.setVisemeCTTarget("IDLESTILL");

			}

		}.start();
	}

}
