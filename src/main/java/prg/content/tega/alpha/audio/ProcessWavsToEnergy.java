/*
 * Gathers .wav paths, either the one named by the "wav" property or every .wav in four Tega sound
 * and speech resource folders. It runs each through one shared AudioEnergyProcessor, which writes
 * the result next to the input as a ".mag.bin" file, and keeps the returned EnergyData per path.
 * With the "display" property equal to 1 it charts each file's energies; otherwise it shuts the
 * launcher down.
 */
package prg.content.tega.alpha.audio;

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

	String specificWav = InnardsDefaults.getProperty("wav", null);

	if (specificWav == null) {

	    String dirPathSounds = ResourceLocator
		    .getPathForResource("robots/tega/01/sounds/");
	    String dirPathSpeech = ResourceLocator
		    .getPathForResource("robots/tega/01/speech/");
	    String dirPathSpeechRF2 = ResourceLocator
		    .getPathForResource("robots/tega/01/speech//rf2/");
	    String dirPathSpeechCyber = ResourceLocator
		    .getPathForResource("robots/tega/01/speech//cyber4/");

	    addWavsFromDir(dirPathSounds, filePaths);
	    addWavsFromDir(dirPathSpeech, filePaths);
	    addWavsFromDir(dirPathSpeechRF2, filePaths);
	    addWavsFromDir(dirPathSpeechCyber, filePaths);
	} else {
	    filePaths.add(specificWav);
	}

	AudioEnergyProcessor audioEnergyProcessor = new AudioEnergyProcessor();

	Map<String, AudioEnergyProcessor.EnergyData> eds = new HashMap<String, AudioEnergyProcessor.EnergyData>();

	// Reusing one processor is fine because processFile gives each file fresh lists, so earlier
	// results are not overwritten.
	for (String processTheseWav : filePaths) {

	    // A failed read or write stores null for that path, so later code must skip null entries.
	    eds.put(
		    processTheseWav,
		    audioEnergyProcessor.processFile(
			    processTheseWav,
			    FilenameUtils.removeExtension(processTheseWav)
				    + ".mag.bin"));

	}

	// Only the exact value 1 turns on display; with the default of 0 the program exits after
	// processing.
	boolean shouldDisplay = InnardsDefaults.getIntProperty("display", 0) == 1;

	if (shouldDisplay) {
	    ChartDisplay chartDisplay = new ChartDisplay("Audio Data");

	    HashMap<String, LinkedList<Float>> toDisplay = new HashMap<String, LinkedList<Float>>();

	    for (Map.Entry<String, AudioEnergyProcessor.EnergyData> edsEntry : eds.entrySet()) {

		// a file that could not be read has no data
		if (edsEntry.getValue() == null) continue;
		// The key keeps its leading slash; a path with no "/" is kept whole.
		String shortName = edsEntry.getKey().substring(
			Math.max(0, edsEntry.getKey().lastIndexOf("/")));
		// Only energies are charted; the times list is dropped, so points are plotted by index
		// rather than by seconds.
		LinkedList<Float> energies = edsEntry.getValue().energies;

		toDisplay.put(shortName, energies);

	    }

	    chartDisplay.displayUniformData(toDisplay);
	    chartDisplay.showWindow();
	} else {
	    // Without a chart window there is nothing left to do, so the launcher is shut down here.
	    Launcher.getLauncher().shutdown();
	}

    }

    /**
     * Add the .wav filenames from a directory to the processing list
     * 
     * @param dirPath
     * @param filePaths
     */
    private void addWavsFromDir(String dirPath, LinkedList<String> filePaths) {
	File f = new File(dirPath);

	// The match is case-sensitive, so a name ending in ".WAV" is not picked up.
	File[] wavFiles = f.listFiles(new FilenameFilter() {
	    @Override
	    public boolean accept(File file, String s) {
		return s.endsWith(".wav");
	    }
	});

	for (File wavF : wavFiles) {
	    filePaths.add(wavF.getAbsolutePath());
	}
    }

}
