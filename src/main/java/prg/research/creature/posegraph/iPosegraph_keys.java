package prg.research.creature.posegraph;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;
import prg.innards.namespace.context.ContextTreeKey;

/**
 * The working memory keys of a pose-graph motor system. Each constant is declared once, because
 * classes implement several of these interfaces together and use the names unqualified.
 */
public interface iPosegraph_keys extends iKeyInterfaces {

	/**
	 * Entries of the context a motor system is built and run in.
	 */
	public interface Context extends iKeyInterfaces.Context {
		/** the BaseMotorSystem of this context. */
		Key MOTOR_SYSTEM = new Key("motor system");
	}

	/**
	 * Keys a motor system reads.
	 */
	public interface Read {
		/** the program (or node alias) the motor system should run. */
		ContextTreeKey<String> MOTOR_DESIRED = new ContextTreeKey<String>("motor desired", String.class);
		/** where an adverb converter writes its output unless told otherwise. */
		Key MOTOR_ADVERB = new Key("motor adverb");
	}

	/**
	 * Keys a motor system and its programs write.
	 */
	public interface Write {
		/** the program that was last started. */
		Key MOTOR_ACTUAL = new Key("motor actual");
		/** the node the motor system is at. */
		Key MOTOR_NODE = new Key("motor node");
		/** the program label of the node the motor system is at. */
		ContextTreeKey<String> MOTOR_NODE_LABEL = new ContextTreeKey<String>("motor node label", String.class);
		/** the animation whose body is playing. */
		Key MOTOR_ACTION_RUNNING_ANIMATION = new Key("motor action running animation");
		/** MOTOR_ACTION_STATUS_STARTED or MOTOR_ACTION_STATUS_FINISHED. */
		Key MOTOR_ACTION_STATUS = new Key("motor action status");
		String MOTOR_ACTION_STATUS_STARTED = "started";
		String MOTOR_ACTION_STATUS_FINISHED = "finished";
	}
}
