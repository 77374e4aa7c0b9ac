package prg.innards.graphics.basic;

import java.util.Arrays;
import java.util.List;

import prg.innards.graphics.Base;
import prg.innards.iNamedGroup;
import prg.innards.iNamedObject;
import prg.innards.util.log.Log;

/**
 * The top of a scene: {@link #update()} runs the standard passes, in order (transform,
 * postTransform, preRender, render, postRender), over the children that take part, each child
 * doing its part of each pass. Hierarchies, motor renderers, cameras, lights and geometry all go
 * into a scene list; without a GL only the passes of the first two do anything that matters.
 * <p>
 * A scene list inside another one does its children's part of each pass the outer list runs.
 */
public class BasicSceneList extends BasicUtilities.OnePassListElement
{
	protected final List<Base.iPass> passes = Arrays.asList(BasicUtilities.standardPasses);

	public BasicSceneList()
	{
		this("unnamed scene list");
	}

	public BasicSceneList(String name)
	{
		super(name, Base.pass_render, Base.pass_render);
	}

	/**
	 * @return the given standard pass, as {@link #updateUpToAndIncluding(Base.iPass)} takes it
	 * @throws IllegalArgumentException if it is not a pass this list runs
	 */
	public Base.iPass requestStandardPass(Base.iPass standardPass)
	{
		if (!passes.contains(standardPass))
			throw new IllegalArgumentException(standardPass + " is not a standard pass");
		return standardPass;
	}

	/**
	 * Runs the passes in order from the first through the given one, and stops there.
	 */
	public void updateUpToAndIncluding(Base.iPass last)
	{
		for (Base.iPass p : passes)
		{
			runPass(p);
			if (p == last) return;
		}
	}

	/**
	 * Does the children's part of pass p (for a null pass, a whole {@link #update()}).
	 */
	public void performPass(Base.iPass p)
	{
		if (p == null)
			update();
		else
			runPass(p);
	}

	/**
	 * Logs the tree of elements under this list, one a line, each indented under its parent.
	 */
	public void listElements(String indent)
	{
		Log.println(indent + this);
		listChildren(this, indent + "  ");
	}

	private void listChildren(iNamedGroup group, String indent)
	{
		for (iNamedObject child : group.getChildrenList())
		{
			boolean off = group instanceof BasicUtilities.OnePassListElement
					&& !((BasicUtilities.OnePassListElement) group).isEnabled(child);
			Log.println(indent + child + (off ? " (off)" : ""));
			if (child instanceof iNamedGroup) listChildren((iNamedGroup) child, indent + "  ");
		}
	}
}
