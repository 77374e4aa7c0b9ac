package zaltefen.platform.android.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import zaltefen.core.ReflectionHelper;
import zaltefen.core.provider.iAccept;

/**
 * The one menu bar of the process, on the activity's options menu. The first element of a menu
 * path is a sub-menu and the rest, joined by "/", the item (a device shows one level of
 * sub-menus). It keeps its entries: entries made before there is a Menu, or before the activity
 * makes a new one, are put on each Menu it is given. A click calls the entry's method; a check-box
 * entry toggles and hands the new state to its method.
 */
public class AndroidMenubar
{
	protected static AndroidMenubar menubar = null;

	protected static class Entry
	{
		String[] path;
		Runnable action;
		iAccept<Boolean> checkAction;
		boolean checked;
		boolean enabled = true;
		MenuItem item;
	}

	protected Menu menu = null;
	protected List<Entry> entries = new ArrayList<Entry>();

	protected AndroidMenubar()
	{
	}

	/** Hands the menu to the shared menu bar, which puts its entries on it. */
	public AndroidMenubar(Menu menu)
	{
		getMenubar().setMenu(menu);
	}

	public static synchronized AndroidMenubar getMenubar()
	{
		if (menubar == null)
			menubar = new AndroidMenubar();
		return menubar;
	}

	protected void setMenu(Menu menu)
	{
		this.menu = menu;
		rebuild();
	}

	public void addMenu(String[] menuPath, Object target, String methodName, Object methodArg)
	{
		Entry e = new Entry();
		e.path = menuPath;
		e.action = ReflectionHelper.getRunnable(target, methodName,
				methodArg == null ? null : new Object[] {methodArg},
				methodArg == null ? null : new Class<?>[] {methodArg.getClass()});
		add(e);
	}

	public void addCheckboxMenu(String[] menuPath, Object target, String methodName, boolean initialState)
	{
		Entry e = new Entry();
		e.path = menuPath;
		e.checkAction = ReflectionHelper.getAcceptor(target, methodName, Boolean.class, false);
		e.checked = initialState;
		add(e);
	}

	public boolean setEnabled(String[] menuPath, boolean enable)
	{
		Entry e = find(menuPath);
		if (e == null)
			return false;
		e.enabled = enable;
		if (e.item != null)
			e.item.setEnabled(enable);
		return true;
	}

	public boolean setCheckboxMenuState(String[] menuPath, boolean newState)
	{
		Entry e = find(menuPath);
		if (e == null || e.checkAction == null)
			return false;
		e.checked = newState;
		if (e.item != null)
			e.item.setChecked(newState);
		return true;
	}

	/** Removes the entry, or every entry under a sub-menu path. */
	public boolean removeMenu(String[] menuPath)
	{
		boolean found = false;
		for (Entry e : new ArrayList<Entry>(entries)) {
			if (e.path.length >= menuPath.length && Arrays.equals(Arrays.copyOf(e.path, menuPath.length), menuPath)) {
				entries.remove(e);
				found = true;
			}
		}
		if (found)
			rebuild();
		return found;
	}

	protected Entry find(String[] menuPath)
	{
		for (Entry e : entries)
			if (Arrays.equals(e.path, menuPath))
				return e;
		return null;
	}

	protected void add(Entry e)
	{
		entries.add(e);
		if (menu != null)
			rebuild();
	}

	/** Puts every entry on the menu again, each sub-menu in the order it was first named. */
	protected void rebuild()
	{
		if (menu == null)
			return;
		menu.clear();
		Map<String, SubMenu> subMenus = new LinkedHashMap<String, SubMenu>();
		for (final Entry e : entries) {
			String name = String.join("/", Arrays.copyOfRange(e.path, Math.min(1, e.path.length - 1), e.path.length));
			if (e.path.length == 1) {
				e.item = menu.add(name);
			}
			else {
				SubMenu sub = subMenus.get(e.path[0]);
				if (sub == null) {
					sub = menu.addSubMenu(e.path[0]);
					subMenus.put(e.path[0], sub);
				}
				e.item = sub.add(name);
			}
			e.item.setEnabled(e.enabled);
			if (e.checkAction != null) {
				e.item.setCheckable(true);
				e.item.setChecked(e.checked);
			}
			e.item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					if (e.checkAction != null) {
						e.checked = !e.checked;
						item.setChecked(e.checked);
						e.checkAction.accept(e.checked);
					}
					else if (e.action != null) {
						e.action.run();
					}
					return true;
				}
			});
		}
	}
}
