package prg.innards.appcore;

/**
 * The program's menus, addressed by paths such as {"Visualizers","Transport Control"}. The one
 * instance is the last one made; there is none when headless.
 */
public abstract class MenuManager
{
  private static MenuManager menuManager;

  protected MenuManager()
  {
    menuManager=this;
  }

  public static MenuManager getMenuManager()
  {
    return menuManager;
  }

  public abstract void registerWindowWithMenuManager(Object registerMe);

  public abstract boolean setEnabled(String[] menuPath,boolean enable);

  public abstract boolean setCheckboxMenuState(String[] menuPath,boolean newState);

  /**
   * Adds an item that calls target.methodName(), or target.methodName(methodArg) when methodArg is
   * not null.
   */
  public abstract void addMenu(String[] menuPath,Object target,String methodName,Object methodArg);

  /**
   * As addMenu, with a keyboard shortcut where the platform has them.
   */
  public void addMenu(String[] menuPath,String shortcutKey,Object target,String methodName,Object methodArg)
  {
    addMenu(menuPath,target,methodName,methodArg);
  }

  public abstract void addCheckboxMenu(String[] menuPath,Object target,String methodName,boolean initialState);

  public abstract boolean removeMenu(String[] menuPath);
}
