package prg.innards.appcore;

/**
 * The class named by -launchable.class: the launcher builds it and calls launch() on the UI
 * thread.
 */
public interface iLaunchable
{
  public void launch();
}
