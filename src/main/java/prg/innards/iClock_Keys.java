package prg.innards;

import prg.innards.namespace.context.ContextTreeKey;

/**
 * The keys under which Clock publishes the time in the context tree.
 */
public interface iClock_Keys extends iKeyInterfaces
{
  public interface Write extends iKeyInterfaces.Context
  {
    /** The present time in seconds, a Float. */
    ContextTreeKey<Float> TIME_KEY=new ContextTreeKey<Float>("clock time",Float.class);

    /** The time in seconds between two updates of the clock, a Float. */
    ContextTreeKey<Float> TIMESTEP_KEY=new ContextTreeKey<Float>("clock timestep",Float.class);
  }
}
