package prg.research.sound;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.jdom.Element;

import prg.innards.appcore.ResourceLocator;
import prg.innards.util.XMLUtils;
import prg.innards.util.log.Log;

/**
 * Holds the clips read from the sound database XML under soundDir and appends database entries for
 * .wav files found on disk. Subclasses supply play().
 */
public abstract class SoundManager {

	protected String soundDir;
	protected String configFile;
	protected FileFilter dirFilter;
	
	protected List<SoundClip> clips;
	protected List<SoundClip> activeClips;
	protected boolean playingClip;
	//last time each clip was played
	protected Map<SoundClip, Long> lastPlayTimes;
	
	//in one or more tiers, designates priority of sound clips
	public enum SoundPriority {QUEUE, FLUSH};

	protected int numActiveClips = 0;
	protected int maxId = 0;
	protected int MAX_ACTIVE_SOUNDCLIPS = 3;
	public static String soundDatabaseName = "sounds.xml";
	public static final String soundDatabaseBKPName = ".sounds_bkp.xml";
	
	public SoundManager() {
		playingClip = false;
		clips = new ArrayList<SoundClip>();
		activeClips = new ArrayList<SoundClip>(MAX_ACTIVE_SOUNDCLIPS);
		lastPlayTimes = new HashMap<SoundClip, Long>();
	}
	/**
	 * Must run before any other call, because it sets soundDir and configFile. soundDir must end
	 * with a separator, since file names are joined to it directly. If the database is missing,
	 * the process exits with status 1. The file is parsed, new .wav files are appended to it, and
	 * then the clips are read again from the whole file, so each is held once.
	 */
	public void init(String dir) {
		soundDir = dir;
		configFile = ResourceLocator.getPathForResource(soundDir + soundDatabaseName);
		if(configFile == null) {
			System.err.println("ERROR: sound config file not found");
			System.exit(1);
		}
		
		dirFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
		
		parseXML();
		rebuildXML();
		clips.clear();
		parseXML();			//just to verify everything went ok
	}
	
	/**
	 * Every child of the root must be a SoundClip element (name in any case) with a class
	 * attribute, or parsing aborts with a RuntimeException. Only class "wav", in any case, is
	 * read; other classes are skipped.
	 */
	private void parseXML() {
		Element root = XMLUtils.getRoot(configFile);
		List<Element> children = root.getChildren();
		for(Element el : children) {
			if(el.getName().toLowerCase().compareTo("soundclip") != 0) 
				throw new RuntimeException("XML Config file parsing error: " +
					"Found non \"SoundClip\" node under root: " + el.getName());
			
			if(el.getAttribute("class") == null)
				throw new RuntimeException("XML Config file parsing error: " +
					"Found \"SoundClip\" without a class attribute");
			
			String classStr = el.getAttribute("class").getValue();
			classStr = classStr.toLowerCase();	//for robustness
			
			if(classStr.equals("wav")) parseWAVConfig(el);
		}
	}
	
	//adds stored sound clips to this.clips
	private void parseWAVConfig(Element root) {
		// maxId keeps the highest id seen so that rebuildXML can number new clips above it.
		int id = Integer.parseInt(XMLUtils.getRequired(root, "id"));				
		if(id > maxId) maxId = id;
		String filenameStr = XMLUtils.getRequired(root, "filename");
		float rating = Float.parseFloat(XMLUtils.getRequired(root, "rating"));
		int timesPlayed = Integer.parseInt(XMLUtils.getRequired(root, "timesPlayed"));
		
		// Unplayed clips carry only filename and id. Date, time and emotions are read only when
		// timesPlayed is nonzero.
		if(timesPlayed == 0) {
			clips.add(new SoundClip(filenameStr, id));
			return;
		} 
		
		Date lastPlayDate = XMLUtils.getDate(XMLUtils.getRequired(root, "lastPlayDate"));
		Time lastPlayTime = XMLUtils.getTime(XMLUtils.getRequired(root, "lastPlayTime"));
		
		List<Element> emotionElements = root.getChild("emotions").getChildren();
		for(Element e : emotionElements) {
			if(e.getName().toLowerCase().equals("complex-emotion")) {
				//TODO: write complex emotion parser
			}
		}
		
		for(SoundClip c : clips) {
			if(c.getFilename().equals(filenameStr));
		}
		
		//now copy the variables and put in the SoundClip
		SoundClip res = new SoundClip(filenameStr, id, rating, timesPlayed, lastPlayDate, lastPlayTime);
		// If a clip with the same filename is already loaded, the first one is kept and this one
		// is dropped.
		for(SoundClip clip : clips) {
			if(clip.getFilename().equals(filenameStr)) return;			//no dup clips
		}
		clips.add(res);
		return;
	}

	//compares what's in the file path to what is in clips
	private List<String> getNewClips() {
		List<String> availSoundClips = getAvailableSoundPaths();
		List<String> currentSoundPaths = getCurrentSoundPaths();

		Iterator<String> it = currentSoundPaths.iterator();
		while(it.hasNext()) {
			availSoundClips.remove(it.next());
		}
		
		return availSoundClips;
	}
	
	/**
	 * New files get consecutive ids after maxId. With maxId 7 and two new files, the ids are 8 and
	 * 9, and maxId ends at 9. They are written to the file but not added to clips.
	 */
	public void rebuildXML() {
		List<String> newSounds = getNewClips();
		List<SoundClip> newClips = new ArrayList<SoundClip>();
		
		for(String newSoundPath : newSounds) {
			newClips.add(new SoundClip(newSoundPath, ++maxId));
		}
		//add these by building new xml chunk and copying after the last <SoundClip/>, but before 
		//<root/>
		updateXML(newClips);
	}

	/**
	 * Copies the database to the backup file before rewriting it. A failed copy or write is
	 * logged, not thrown, and the rewrite still proceeds.
	 */
	public void updateXML(List<SoundClip> clipsToParse) {
		String xmlToAdd = SoundClip.generateXML(clipsToParse);		
		//	errors: 
		// (1) no XML file
		// (2) cannot overwrite XML file 
		if(configFile==null) {
			throw new RuntimeException("ERROR: sound config file not found," +
					" could not rebuild XML database");
		} else {
			//make a copy and overwrite old file
			try {FileUtils.copyFile(new File(configFile), 
				new File(ResourceLocator.getPathForResource(soundDir + soundDatabaseBKPName, false)));
			} catch (IOException e) {
				Log.println("ERROR: unable to copy XML database to backup, check path for consistency");
				e.printStackTrace();
			}
		}
		
		String newXML = addClipsToXML(xmlToAdd);
		if(newXML.length() == 0) return;		//database could not be read, keep it as is
		try {
			FileUtils.writeStringToFile(new File(configFile), newXML);
		} catch (IOException e) {
			Log.println("ERROR: could not overwrite old xml file - is something else using it?");
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts the new entries before the first "</Root>", matched case-sensitively. If the file
	 * cannot be read, the result is the empty string.
	 */
	public String addClipsToXML(String newClips) {
		String xmlClipFile = "";
		try {
			xmlClipFile = FileUtils.readFileToString(new File(configFile));
			xmlClipFile = xmlClipFile.replaceFirst("</Root>", newClips + "\n</Root>\n");
		} catch (IOException e) {
			Log.println("ERROR: could not add clips to XML, is your sounds.xml database there?");
			e.printStackTrace();
		}
		return xmlClipFile;
	}
	
	public void printClips() {
		for(SoundClip c : clips) 
			Log.println(c);
	}
	
	public void printSoundFiles() {
		List<String> paths = getAvailableSoundPaths();
		for(String s : paths) {
			Log.println(s);
		}
	}
	
	public abstract void play(SoundClip c);
	
	public void playSound(String filename, SoundPriority status) {
		
	}
	
	/**
	 * Looks up the animation name plus ".wav" as an exact relative path. For example, "wave" looks
	 * up "wave.wav".
	 */
	public void playAnimSound(String anim) {
		SoundClip clip = getClip(anim + ".wav");
		if(clip != null) {
			Log.println("CLIP: " + clip.toString());
			play(clip);
		} else {
			System.err.println("SoundClip for animation " + anim + " not found.");
		}
	}

	private File getSoundDirectory() {
		String soundLoc = ResourceLocator.getPathForResource(soundDir);
		if(soundLoc == null) {
			throw new RuntimeException("ERROR: SoundManager running " +
				"but sound directory not found");
		}
		return new File(soundLoc);
	}
	
	public List<String> getCurrentSoundPaths() {
		List<String> res = new ArrayList<String>();
		for(SoundClip c : clips) 
			res.add(c.getFilename());
		return res;
	}
	
	public List<String> getAvailableSoundPaths() {
		List<String> res = getSoundPaths(getSoundDirectory(), new ArrayList<String>(), "");
		return res;
	}
	
	/**
	 * FileUtils.listFiles with a null directory filter does not descend, so each level lists only
	 * its own .wav files (case-sensitive wildcard). Subdirectories are walked here, adding "name/"
	 * to the prefix, giving paths like sub/b.wav.
	 */
	private List<String> getSoundPaths(File directory, List<String> prev, String prefix) {
		List<String> res = new ArrayList<String>();
		List<File> wavList = new ArrayList<File>(FileUtils.listFiles(directory, new WildcardFileFilter("*.wav"), null));
		for(File f : wavList) {
			res.add(prefix + f.getName());
		}
		List<File> fileList = new ArrayList<File>(Arrays.asList(directory.listFiles(dirFilter)));
		for(File f : fileList) {
			res.addAll(getSoundPaths(f, res, prefix + f.getName() + "/"));
		}
		return res;
	}
	
	public void testRoutine() {
		printClips();
	}

	/**
	 * Exact, case-sensitive match on the relative path. Returns null when no clip matches.
	 */
	public SoundClip getClip(String name) {
		for(SoundClip c : clips) {
			if(c.getFilename().equals(name)) return c;
		}
		return null;
	}
	
	public SoundClip getClip(int id) {
		for(SoundClip c : clips) {
			if(c.getId() == id) return c;
		}
		return null;
	}
	
	public void playWakeupSound() { play(getClip("wakeup.wav")); }
	public void playSleepSound() { play(getClip("sleep.wav")); }
	
	/**
	 * Replaces the whole database with the current clips rather than appending, after backing up
	 * the existing file.
	 */
	public void shutdown() {
		String newXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + 
		"<!-- Sound database for dragonBot -->\n" +
		"<!-- jdoe, sample lab, 2011 -->\n" +
		"<!-- See http://emotion-research.net/projects/humaine/earl for Emotion XML Schema -->\n" +
		"<Root>\n" + SoundClip.generateXML(clips) + "</Root>\n";
		
		String fromPath = configFile;
		String toPath = ResourceLocator.getPathForResource(soundDir + soundDatabaseBKPName, false);
		
		//errors: 
		// (1) no XML file
		// (2) cannot overwrite XML file 
		if(fromPath==null) {
			throw new RuntimeException("ERROR: sound config file not found," +
					" could not rebuild XML database");
		} else {
			//make a copy and overwrite old file
			try {
				FileUtils.copyFile(new File(fromPath), new File(toPath));
			} catch (IOException e) {
				Log.println("ERROR: unable to copy XML database to backup, check path for consistency");
				e.printStackTrace();
			}
		}
		
		try {
			FileUtils.writeStringToFile(new File(configFile), newXML);
		} catch (IOException e) {
			Log.println("ERROR: could not overwrite old xml file - is something else using it?");
			e.printStackTrace();
		}
	}
}
