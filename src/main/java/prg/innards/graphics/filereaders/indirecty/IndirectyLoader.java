/*
 * Registers a loader for the .iy suffix. When asked to load, it runs IndirectyGeneralParser into a
 * dispatcher, takes the root animation and swaps in a fresh dispatcher. It then sorts the children
 * of groups in the tree alphabetically and records the source filename on the result.
 */
package prg.innards.graphics.filereaders.indirecty;

import prg.innards.NamedGroup;
import prg.innards.NamedObject;
import prg.innards.graphics.animation.Animation;
import prg.innards.graphics.filereaders.indirecty.dispatchers.AnimationDataDispatcher;
import prg.innards.iNamedObject;
import prg.innards.namespace.BaseTraversalAction;
import prg.innards.namespace.loaders.LoaderRegistry;
import prg.innards.util.Parser;
import prg.innards.util.log.Log;

/**
 *	Loader for .iy animation files, registered with the LoaderRegistry.
 */
public class IndirectyLoader extends NamedObject implements LoaderRegistry.Loader {

	/**
	 * Holds the parse output for one load; it is replaced by construct() after each load, whether
	 * the load succeeds or not.
	 */
	AnimationDataDispatcher useThisDispatcher;  

	public IndirectyLoader(AnimationDataDispatcher useThisDispatcher) {
		super("IndirectYLoader");
		this.useThisDispatcher = useThisDispatcher;
	}

	
	/**
	 * Registration happens at most once per class loading; later calls ignore their dispatcher
	 * argument apart from returning it.
	 */
	private static boolean hasRegistered = false;
	public static AnimationDataDispatcher registerWithRegistry( AnimationDataDispatcher useThisDispatcher ) {
		if( !hasRegistered ) {
			LoaderRegistry.registerLoader( new IndirectyLoader(useThisDispatcher), ".iy" );
			hasRegistered = true;
		}
		return useThisDispatcher;
	}
	public static AnimationDataDispatcher registerWithRegistry() { //as a convenience
		AnimationDataDispatcher dispatcher = new AnimationDataDispatcher();
		registerWithRegistry(dispatcher);
		return dispatcher;
	}
	
	public Object load(final String filename) {
		
		// After the first registration this only builds a new dispatcher that is not used.
		registerWithRegistry();
		Parser parser = new IndirectyGeneralParser(filename, useThisDispatcher);
		try {
			parser.parse();
		} catch (Parser.ParseException e) {
			e.printStackTrace(); // TODO handle this better
			useThisDispatcher = (AnimationDataDispatcher) useThisDispatcher.construct();
			return null;
		}
		Object result = useThisDispatcher.getRootAnimation();
		
		// Reset before returning so the next load starts from an empty dispatcher while this
		// result keeps its animation.
		useThisDispatcher = (AnimationDataDispatcher) useThisDispatcher.construct();
		// a file that could not be read, reported above, leaves no animation
		if (result == null)
			return null;
		
		new BaseTraversalAction() {
			protected boolean actionImplementation(iNamedObject node) {
				if( node instanceof NamedGroup ) {
					((NamedGroup)node).sortChildrenAlphabetically();
				}
				return true;
			}
		}.applyAction((NamedGroup)result);
		
		
		((Animation)result).setSourceFilename(filename);
		
		return result;
	}

	/**
	 *	Loads the file named by the first argument.
	 */
	public static void main(String[] args) {
		// A missing argument throws inside the try and is printed like any other failure.
		try {
			registerWithRegistry();
			Log.println(" about to load from <"+args[0]+">");
			Object loaded = LoaderRegistry.load(args[0]);
			Log.println(" loaded <"+loaded+">");
		} catch (Exception ex) {
			ex.printStackTrace(); // TODO handle this better
		}
	}
	
}
