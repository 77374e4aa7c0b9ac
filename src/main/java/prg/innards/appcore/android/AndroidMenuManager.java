/*
 * Adapts MenuManager to Android. Each menu operation is forwarded to the AndroidMenubar fetched
 * when the manager is created, and window registration does nothing.
 */
package prg.innards.appcore.android;

import zaltefen.platform.android.ui.AndroidMenubar;

import prg.innards.appcore.MenuManager;

public class AndroidMenuManager extends MenuManager
{
	/**
	 * Fetched once per manager in the field initializer. Every call below goes through this
	 * reference.
	 */
	protected AndroidMenubar menubar=AndroidMenubar.getMenubar();

	public AndroidMenuManager()
	{
	}

	@Override
	public void registerWindowWithMenuManager(Object registerMe)
	{
		;// nothing to register on Android.
	}

	@Override
	public boolean setEnabled(String[] menuPath,boolean enable)
	{
		// Each boolean result is the menubar's own answer, returned unchanged.
		return menubar.setEnabled(menuPath,enable);
	}

	@Override
	public boolean setCheckboxMenuState(String[] menuPath,boolean newState)
	{
		return menubar.setCheckboxMenuState(menuPath,newState);
	}

	@Override
	public void addMenu(String[] menuPath,Object target,String methodName,Object methodArg)
	{
		menubar.addMenu(menuPath,target,methodName,methodArg);
	}

	@Override
	public void addCheckboxMenu(String[] menuPath,Object target,String methodName,boolean initialState)
	{
		menubar.addCheckboxMenu(menuPath,target,methodName,initialState);
	}

	@Override
	public boolean removeMenu(String[] menuPath)
	{
		return menubar.removeMenu(menuPath);
	}

}
