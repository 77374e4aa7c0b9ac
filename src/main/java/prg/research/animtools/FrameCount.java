/*
 * Estimates how many frames an .iy animation holds by parsing it with a dispatcher that ignores
 * pose data and counts time indices per track. A gap longer than one 1/30 s step counts as several
 * frames. The result is the largest of any declared sample count and any track's counted frames;
 * numFrames returns -1 when the file cannot be located.
 */
package prg.research.animtools;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iLaunchable;
import prg.innards.graphics.filereaders.indirecty.IndirectyDispatcher;
import prg.innards.graphics.filereaders.indirecty.IndirectyParser;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.util.Parser;
import prg.innards.util.log.Log;

/**
 * cheapo way to get the number of frames in an .iy file
 */
public class FrameCount implements iLaunchable {
	public static int numFrames(String fileName) {
		String path = ResourceLocator.getPathForResource( fileName );
		if ( path == null ) {
			Log.println( "Cannot get frames for " + fileName + ", cannot find the file." );
			return -1;
		}
		CountParser counter = new CountParser( 1d / 30d );//nothing should ever be below 30fps...
		IndirectyParser parser = new IndirectyParser( path, counter );
		// On a parse error the trace is printed, and whatever was counted before it is still
		// returned.
		try {
			parser.parse();
		}
		catch( Parser.ParseException e ) {
			e.printStackTrace();
		}
		return counter.getCount();
	}
	public static class CountParser implements IndirectyDispatcher {
		int largestSampleCount = 0;
		double timeStep;
		double largestTimeIndex = 0;
		public CountParser( double newTimeStep ) {
			timeStep = newTimeStep;
		}
		public void handleNodeCount( int nodeCount ) {}
		public void handleRootNode( String root ) {}
		public void handleNodeAndParent( String node, String parent ) {}
		public void handleSampleCount( int sampleCount ) {
			if ( sampleCount > largestSampleCount ) largestSampleCount = sampleCount;
			// Starting one step before zero makes a first time index of 0 count as a single frame
			// rather than as a gap.
			lastTimeIndex = 0 - timeStep;
			// A track's count enters the maximum when the next sample count arrives; the last
			// track's enters it in getCount.
			if ( otherCount > otherCountMax ) otherCountMax = otherCount;
			otherCount = 0;
		}
		int otherCount = 0;
		int otherCountMax;
		double lastTimeIndex;
		public void handleTimeIndex( double timeIndex ) {
			// A gap above 1.1 steps adds the gap measured in steps, truncated, so a jump of 3.5
			// steps adds 3, while an ordinary step adds 1.
			if ( (timeIndex - lastTimeIndex) > timeStep*1.1f ) //captures at least 30 fps
				otherCount += (int)( (timeIndex - lastTimeIndex) * (1/timeStep) ); 
			else
				++otherCount;
			lastTimeIndex = timeIndex;
		}
		public void handleRotationData(Quaternion new_name) {}
		public void handleTranslationData(Vec3 new_name) {}
		public void handleNodeAndParentWithTranslation( String node, String parent ) {}
		public IndirectyDispatcher construct() {
			return new CountParser( timeStep );
		}
		public int getCount() {
			return Math.max( Math.max( otherCountMax, otherCount ), largestSampleCount);
		}
	}
	
	
	public void launch() {
		String anim = InnardsDefaults.getProperty( "FrameCount.animation" );
		int count = numFrames(anim);
		Log.println( anim + " has "+count+" frames" );
	}
	
}
