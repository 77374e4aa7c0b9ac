/*
 * Launchable batch job that turns WAV files into serialized energy files using one shared
 * AudioEnergyProcessor. It handles either the single path in the "wav" property or every .wav file
 * in four resource directories, writing each result beside its input as .mag.bin. With the
 * "display" property set to 1 it charts the energy list of each file that processed successfully;
 * otherwise it shuts the launcher down once all files are done.
 */
package prg.content.soro.alpha.audio;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.ui.visualizer.graph.chart.ChartDisplay;

public class ProcessWavsToEnergy implements iLaunchable {

	@Override
	public void launch() {

		LinkedList<String> filePaths = new LinkedList<String>();

		// A "wav" property replaces the whole directory scan with that one path.
		String specificWav = InnardsDefaults.getProperty("wav", null);
		if( specificWav == null ) {
			String dirPathSounds      = ResourceLocator.getPathForResource("robots/tega/01/sounds/");
			String dirPathSpeech      = ResourceLocator.getPathForResource("robots/tega/01/speech/");
			String dirPathSpeechRF2   = ResourceLocator.getPathForResource("robots/tega/01/speech//rf2/");
			String dirPathSpeechCyber = ResourceLocator.getPathForResource("robots/tega/01/speech//cyber4/");

			addWavsFromDir(dirPathSounds, filePaths);
			addWavsFromDir(dirPathSpeech, filePaths);
			addWavsFromDir(dirPathSpeechRF2, filePaths);
			addWavsFromDir(dirPathSpeechCyber, filePaths);
		}
		else {
			filePaths.add(specificWav);
		}


		// Reused for every file; processFile resets its lists and window, so each EnergyData holds
		// only its own file's values.
		AudioEnergyProcessor audioEnergyProcessor = new AudioEnergyProcessor();
		// Iteration order of this map is unspecified, so chart series need not follow scan order.
		Map<String,AudioEnergyProcessor.EnergyData> eds = new HashMap<>();
		for( String processTheseWav : filePaths ) {
			// Output goes next to the input with the extension replaced, so "a/b.wav" becomes
			// "a/b.mag.bin". fileOut is never null here, so the map gets the data, or null for a
			// file that cannot be read.
			eds.put(processTheseWav, audioEnergyProcessor.processFile( processTheseWav, FilenameUtils.removeExtension(processTheseWav)+".mag.bin") );
		}

		if (InnardsDefaults.getIntProperty("display", 0) == 1) {
			ChartDisplay chartDisplay = new ChartDisplay("Audio Data");
			HashMap<String, LinkedList<Float>> toDisplay = new HashMap<>();
			for( Map.Entry<String,AudioEnergyProcessor.EnergyData> edsEntry : eds.entrySet() ) {
				if (edsEntry.getValue() == null) continue;
				// The name keeps its leading slash, so "a/b.wav" gives "/b.wav"; "b.wav" stays.
				String shortName = edsEntry.getKey().substring(Math.max(0, edsEntry.getKey().lastIndexOf("/")));
				LinkedList<Float> energies = edsEntry.getValue().energies;
				toDisplay.put(shortName,energies);
			}
			chartDisplay.displayUniformData(toDisplay);
			chartDisplay.showWindow();
		}
		else {
			Launcher.getLauncher().shutdown();
		}
	}

	private void addWavsFromDir(String dirPath, LinkedList<String> filePaths) {
		File f = new File(dirPath);
		File[] wavFiles = f.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				// Case-sensitive, so a name ending in ".WAV" is not picked up.
				return name.endsWith(".wav");
			}
		});

		for (File wavF : wavFiles) {
			// Absolute paths make the map keys and output paths absolute, so chart names come out
			// as "/name.wav".
			filePaths.add(wavF.getAbsolutePath());
		}

	}

}
