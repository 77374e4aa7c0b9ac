/*
 * Chooses how an animation file is loaded, based on integer properties read from InnardsDefaults,
 * and leaves the resulting root animation in the shared AnimationDataDispatcher. It can parse the
 * text file with IndirectyParser, or parse it and save the root animation as a Java-serialized
 * cache file, or load that cache file. It can also choose between the last two by comparing file
 * modification times. Cache paths are built from the source path under a configured cache root.
 */
package prg.innards.graphics.filereaders.indirecty;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.filereaders.indirecty.dispatchers.AnimationDataDispatcher;
import prg.innards.iNamedObject;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.util.Parser;
import prg.innards.util.log.Log;

public class IndirectyGeneralParser implements Parser {

	public static final String GENERATE_BINARY_FILES = "IndirectyGeneralParser.generateBinaryFiles";
	public static final int GENERATE_BINARY_FILES_DEFAULT = 0;
	
	public static final String USE_BINARY_FILES = "IndirectyGeneralParser.useBinaryFiles";
	public static final int USE_BINARY_FILES_DEFAULT = 0;
	
	public static final String AUTOPILOT = "IndirectyGeneralParser.autopilot";
	public static final int AUTOPILOT_DEFAULT = 0;
	
	public static final String BINARY_CACHE_PATH = "IndirectyGeneralParser.binaryCacheRoot";
	
	protected String filename;
	protected AnimationDataDispatcher animationDispatcher;
	
	public IndirectyGeneralParser(String filename, AnimationDataDispatcher animationDispatcher) {
		super();
		this.filename = filename;
		this.animationDispatcher = animationDispatcher;
	}

	/**
	 * Properties are tested in order, so generate wins over use and use wins over autopilot; each
	 * counts as on only when it equals 1.
	 */
	public void parse() throws ParseException {
		if(InnardsDefaults.getIntProperty(GENERATE_BINARY_FILES, GENERATE_BINARY_FILES_DEFAULT)==1) {
			generateBinaryFile( filename, convertPathToBinaryPath(filename) );
		}
		else if (InnardsDefaults.getIntProperty(USE_BINARY_FILES, USE_BINARY_FILES_DEFAULT)==1) {
			animationDispatcher.setRootAnimation( loadFile(convertPathToBinaryPath(filename)) );
		}
		else if(InnardsDefaults.getIntProperty(AUTOPILOT,AUTOPILOT_DEFAULT)==1) {
			String binaryFilename = convertPathToBinaryPath(filename);
			File sourceFile = new File(filename);
			File destFile = new File(binaryFilename);
			// Autopilot regenerates when the cache is missing or the source is newer; because
			// generateBinaryFile copies the source's modification time onto the cache, an
			// unchanged source compares equal and loads from the cache.
			if( destFile.exists() ) {
				if( sourceFile.lastModified() > destFile.lastModified() ) {
					generateBinaryFile(filename, binaryFilename);
				} else {
					animationDispatcher.setRootAnimation( loadFile(binaryFilename) );
				}
		    }
		    else {
				generateBinaryFile(filename, binaryFilename);
			}
		}
		else {
			Log.println(" loading file from <"+filename+">");
			IndirectyParser parser = new IndirectyParser(filename, animationDispatcher);
			parser.parse();
		}
	}

 
	/**
	 * Any open, read or class failure is printed and yields null, which parse then passes to
	 * setRootAnimation; the stream is closed in finally on every path.
	 */
	protected Animation loadFile(String binaryFilename) {
		Log.println(" loading file from <"+binaryFilename+">");
		
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream( new BufferedInputStream( new FileInputStream(binaryFilename) ) );
			Animation animation = (Animation) ois.readObject();
			return animation;
		} catch (FileNotFoundException e) {
			e.printStackTrace(); // TODO handle this better
		} catch (IOException e) {
			e.printStackTrace(); // TODO handle this better
		} catch (ClassNotFoundException e) {
			e.printStackTrace(); // TODO handle this better
		} finally {
			if( ois != null ) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace(); // TODO handle this better
				}
			}
		}
		return null;
	}


	// parses the ascii file and serializes the resulting root animation to the binary cache
	protected void generateBinaryFile(String asciiFilename, String binaryFilename) throws ParseException {
		Log.println("generating binary file:");
		// Parsing fills animationDispatcher, whose root animation is both written out below and
		// left in place for the caller.
		IndirectyParser parser = new IndirectyParser(asciiFilename, animationDispatcher);
		parser.parse();
		
		File binaryFile = new File(binaryFilename);
		try {
			Log.println( binaryFile.getCanonicalPath() );
		} catch (IOException e1) {
			e1.printStackTrace(); // TODO handle this better
			// Without a canonical path no cache is written, but the parsed animation is already in
			// the dispatcher.
			return;
		}
		
		File binaryFileDir = binaryFile.getParentFile();
		if(binaryFileDir != null) {
			binaryFileDir.mkdirs();
		}
		
		Log.println("writing (alder style)...");

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream( new BufferedOutputStream( new FileOutputStream( binaryFile.getCanonicalPath() ) ) );
			oos.writeObject( animationDispatcher.getRootAnimation() );
			oos.close();
			// Cleared after a successful close so the IOException handler does not close the
			// stream a second time.
			oos = null;
			
			// give the cache file the source's timestamp so staleness can be detected
			File canonicalBinaryFile = new File(binaryFile.getCanonicalPath());
			canonicalBinaryFile.setLastModified( new File(asciiFilename).lastModified() );
		} catch (FileNotFoundException e) {
			e.printStackTrace(); // TODO handle this better
		} catch (IOException e) {
			e.printStackTrace(); // TODO handle this better
			if( oos != null ) {
				try {
					oos.close();
				} catch (IOException e2) {
					e2.printStackTrace(); // TODO handle this better
				}
			}
			// A failed write removes the partly written cache file, so a later autopilot run
			// regenerates it instead of reading it.
			binaryFile.delete();
		}
		
	}

	/**
	 * Skips up to the first '/', '\' or ':' and any run of those characters after it, or returns
	 * the path unchanged when none occurs. For example, C:\anim\walk.iy gives anim\walk.iy, and
	 * data/anim/walk.iy gives anim/walk.iy.
	 */
	private String removeDriveName( String path ) {
		char slash = '/';
		char backslash = '\\';
		char colon = ':';
		int i = 0;
		while( i < path.length() && !(path.charAt(i)==slash || path.charAt(i)==backslash || path.charAt(i)==colon) ) {
			i++;
		}
		if( i == path.length() ) {
			return path;
		}
		while( path.charAt(i)==slash || path.charAt(i)==backslash || path.charAt(i)==colon ) {
			i++;
		}
		return path.substring(i);
	}
	
	/**
	 * Drops the text from the last '.' onward, then joins the cache root, the remaining path and
	 * ".biy" with no separator added, so C:\anim\walk.iy becomes the cache root followed by
	 * anim\walk.biy.
	 */
	private String convertPathToBinaryPath(String path) {
		path = removeDriveName(path);
		path = path.substring( 0, path.lastIndexOf('.') );
		String cacheRoot = InnardsDefaults.getDirProperty(BINARY_CACHE_PATH);
		return cacheRoot+path+".biy"; 
	}

	/**
	 * Writes each visited node's dataToString text to standard error through a writer, and exits
	 * with status 0 if a write fails.
	 */
	private class DebugTraversalAction extends BaseTraversalAction {
		private Writer out;
		public DebugTraversalAction() {
			out = new OutputStreamWriter(System.err);
		}
		public Object applyAction(iNamedObject root) {
			return super.applyAction(root);
		}
		public boolean actionImplementation(iNamedObject no) {
			return true;
		}
		protected void pushAction( iNamedObject node) {
			String myInfo = ((Animation)node).dataToString();
			try {
				out.write( myInfo );
			} catch (IOException e) {
				e.printStackTrace(); // TODO handle this better
				System.exit(0);
			}
		}
	}
	

}
