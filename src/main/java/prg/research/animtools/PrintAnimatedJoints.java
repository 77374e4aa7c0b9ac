/*
 * Command-line tool that loads .iy animations and prints their joint names, by default only the
 * joints that move. Each animation is loaded through LoaderRegistry and walked with a
 * BaseTraversalAction. Traverser samples each node's rotation and translation tracks at 1/30 s
 * steps and lists the node once either moves past a threshold from its time-0 value. With several
 * files the names are merged in a set, sorted, and printed one per line or comma separated.
 */
package prg.research.animtools;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import prg.innards.appcore.ResourceLocator;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.filereaders.indirecty.IndirectyLoader;
import prg.innards.iNamedObject;
import prg.innards.math.linalg.Quaternion;
import prg.innards.math.linalg.Vec3;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.util.log.Log;

public class PrintAnimatedJoints {
	public static void main( String[] args ) {
		IndirectyLoader.registerWithRegistry();
		if ( args.length < 1 ) {
			Log.println( "USAGE: java PrintAnimatedJoints [-commas] [-cb] [printAll] anim1.iy anim2.iy etc.iy" );
			Log.println("\t -commas: print as comma delimited instead of one per line");
			Log.println( "\t -cb: put text in clipboard" );
			Log.println( "\t -printAll: print all the joints, not just the ones that move" );
			System.exit( 0 );
		}
		// A single argument is always taken as an animation name, so flags apply only when at
		// least one file follows them.
		if ( args.length == 1 ) {
			List<String> names = getAnimatedNodesList(args[0]);
			Iterator<String> it = names.iterator();
			Log.println( "\n\nAnimated Nodes for Animation " + args[0] + ":\n" );
			while ( it.hasNext() )
				Log.println(it.next().toString());
			Log.println("");
		}
		else {
			boolean docommas = false;
			boolean doclip = false;
			boolean printAll = false;
			int firstAnim = 0;
			// Flags are looked for only in the first three arguments, and each one found moves
			// firstAnim on by one, so flags must come before the file names: "-cb a.iy b.iy" gives
			// firstAnim 1 and anims {a.iy, b.iy}.
			if ( args[0].equals("-commas") || args[1].equals("-commas") || (args.length>2 && args[2].equals("-commas")) ) {
				docommas = true;
				++firstAnim;
			}
			if ( args[0].equals("-cb") || args[1].equals("-cb") || (args.length>2 && args[2].equals("-cb")) ) {
				doclip = true;
				++firstAnim;
			}
			if ( args[0].equals("-printAll") || args[1].equals("-printAll") || (args.length>2 && args[2].equals("-printAll")) )  {
				printAll = true;
				++firstAnim;
			}
			String[] anims = new String[args.length - firstAnim];
			for ( int i = 0; i < anims.length; ++i ) {
				anims[i] = args[i + firstAnim];
			}
			List<String> names = printAll?allJointsFromAnims( anims ):animatedJointsFromAnims( anims );
			Iterator<String> it = names.iterator();
			Log.print( "\n\nAnimated Nodes for Animations: " );
			String sep = "";
			for ( int i = firstAnim; i < args.length; ++i ) {
				Log.print(sep+args[i]);
				sep=", ";
			}
			Log.println( ":\n" );
			sep="";
			String all = "";
			while ( it.hasNext() ) {
				if ( docommas ) {
					// In comma mode each name is quoted and separated by ", ", with no line breaks
					// until the closing newline.
					String entry = sep+'"'+it.next().toString()+'"';
					Log.print(entry);
					all += entry;
					sep=", ";
				}
				else {
					String entry = it.next().toString();
					Log.println(entry);
					all += entry;
				}
			}
			Log.println("\n");

		}
	}


	/**
	 * Collects the name of every node the traversal visits, moving or not, in visiting order.
	 */
	public static List<String> getNodesList( final String anAnimation ) {
		Animation animationRoot = null;
		try {
			animationRoot = (Animation)LoaderRegistry.load( ResourceLocator.getPathForResource( anAnimation ) );
		}
		catch( Exception ex ) {
			Log.println( "could not load animation:\"" + anAnimation + "\"..." );
			ex.printStackTrace( );
		}

		final LinkedList<String> nodes = new LinkedList<String>();
		BaseTraversalAction bta = new BaseTraversalAction() {
			protected boolean actionImplementation(iNamedObject node) {
				nodes.add( node.getName() );
				return true;
			}
		};
		bta.applyAction( animationRoot );
		return nodes;
	}
	
	
	/**
	 * Unions the moving joints of all animations, so a joint that moves in any one of them appears
	 * once, sorted by name. An empty result throws an Error instead of returning an empty list.
	 */
	public static List<String> animatedJointsFromAnims( String[] anims ) {
		Set<String> set = new HashSet<String>();
		for ( int i = 0; i < anims.length; ++i) {
			List<String> names = getAnimatedNodesList( anims[i] );
			set.addAll(names);
		}
		LinkedList<String> names = new LinkedList<String>();
		names.addAll(set);
		Collections.sort(names);
		if ( names.size() == 0 )
			throw new Error( "Joint prefs for animiation have no joint prefs since nothing is moving" );
		return names;
	}
	/**
	 * Same union and sort as animatedJointsFromAnims but over all nodes, and an empty result is
	 * returned as it is.
	 */
	public static List<String> allJointsFromAnims( String[] anims ) {
		Set<String> set = new HashSet<String>();
		for ( int i = 0; i < anims.length; ++i) {
			List<String> names = getNodesList( anims[i] );
			set.addAll(names);
		}
		LinkedList<String> names = new LinkedList<String>();
		names.addAll(set);
		Collections.sort(names);
		return names;
	}
	public static List<String> getAnimatedNodesList( final String anAnimation ) {
		Animation animationRoot = null;
		try {
			animationRoot = (Animation)LoaderRegistry.load( ResourceLocator.getPathForResource( anAnimation ) );
		}
		catch( Exception ex ) {
			Log.println( "could not load animation:\"" + anAnimation + "\"..." );
			ex.printStackTrace( );
		}
		Traverser traverser = new Traverser();
		traverser.applyAction( animationRoot );
		return traverser.getList();
	}
	
	/**
	 * Casts each visited node to Animation, so every node in the tree must be one. The quaternion
	 * and vector fields are scratch values reused for every node and sample.
	 */
	protected static class Traverser extends BaseTraversalAction {
		List<String> list = new LinkedList<String>();
		/**
		 * A rotation angle from toAxisAngle or a distance from the starting translation must
		 * exceed these values to count as movement.
		 */
		float MIN_SIG_ROT = 0.01f;
		float MIN_SIG_TRANS = 0.02f;
		float FRAME_INCREMENT = 1 / 30f;
		public Traverser() {
		}
		Quaternion q = new Quaternion(), currentRot = new Quaternion(), startingRot = new Quaternion();
		Vec3 v = new Vec3(), currentTrans = new Vec3(), startingTrans = new Vec3();
		public boolean actionImplementation(iNamedObject on) {
			Animation anim = (Animation)on;
			if ( anim.getRotationTrack() != null ) {
				anim.getRotationTrack().getValue( 0, startingRot );
				float duration = (float)anim.getDuration();
				// Samples run from 0 up to but not including the duration, about 30 per second, so
				// motion present only at the final instant is not seen.
				for ( float time = 0; time < duration; time += FRAME_INCREMENT ) {
					anim.getRotationTrack().getValue( time, currentRot );
					q.setValue( startingRot );
					// Inverting the starting rotation and concatenating the current one on the
					// left leaves the rotation from the time-0 pose to now. A node held at a
					// constant tilt therefore gives an angle near zero.
					q.invert();
					q.concatLeft(currentRot);
					float angle = (float)q.toAxisAngle(v);
					if ( Math.abs( angle ) > MIN_SIG_ROT ) {
						Log.println( "adding as animated:<" + anim.getName() + ">" );
						list.add( anim.getName() );
						// Once the rotation counts the node is listed and the translation track is
						// skipped, so a node moving in both is listed only once.
						return true;
					}
				}
			}
			if ( anim.getTranslationTrack() != null ) {
				anim.getTranslationTrack().getValue( 0, startingTrans );
				float duration = (float)anim.getDuration();
				for ( float time = 0; time < duration; time += FRAME_INCREMENT ) {
					anim.getTranslationTrack().getValue( time, currentTrans );
					// A node whose translation reaches 0.03 from its start counts, since 0.03 >
					// 0.02.
					if ( currentTrans.distanceFrom(startingTrans) > MIN_SIG_TRANS ) {
						Log.println( "adding as animated:<" + anim.getName() + ">" );
						list.add( anim.getName() );
						return true;
					}
				}
				return true;
			}
			return true;
		}
		public List<String> getList() {
			return list;
		}
	}
}
