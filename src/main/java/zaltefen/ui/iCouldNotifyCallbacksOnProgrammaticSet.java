package zaltefen.ui;

/**
 * A widget whose callbacks run when the user changes it, and, if asked, also when the program sets
 * its value.
 */
public interface iCouldNotifyCallbacksOnProgrammaticSet
{
  public boolean willNotifyCallbacksOnProgrammaticSet();

  public void setNotifyCallbacksOnProgrammaticSet(boolean shouldNotify);
}
