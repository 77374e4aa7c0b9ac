/*
 * Keeps a pool of renderable copies of one DirectX model file, each loaded into its own geometry
 * and hierarchy that are added as children of this render-pass element. Models are drawn from
 * offModelList, or loaded fresh when it is empty, then enabled, scaled and colored before being
 * handed out. Short-term leases go back to the free list automatically in performPass, while
 * long-term leases stay out until returnModel or returnAllLeased. enableModel ties rendering state
 * to membership in activeModels, and every path that hands out or takes back a model goes through
 * it.
 */
package prg.innards.graphics;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

import prg.innards.graphics.basic.BasicGeometry;
import prg.innards.graphics.basic.BasicHierarchy;
import prg.innards.graphics.basic.BasicShaderLibrary;
import prg.innards.graphics.basic.BasicSkinning;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.filereaders.DirectXReader;
import prg.innards.namespace.context.ContextTreeKey;
import prg.innards.util.log.Log;

public class ModelPool extends BasicUtilities.OnePassListElement {

	protected String xFileName;
	/**
	 * Free list of disabled models: models are taken from the head and returned to the tail.
	 */
	protected LinkedList offModelList = new LinkedList();
	/**
	 * Key is whatever the lease call handed out: the hierarchy root for leaseAModel, the Model
	 * itself for leaseModelRaw and getAModel. returnModel must be passed that same key.
	 */
	protected HashMap leasedLongTerm = new HashMap();
	/**
	 * Lent for one pass only; performPass disables all of them and moves them back to
	 * offModelList.
	 */
	protected LinkedList leasedShortTerm = new LinkedList();
	protected boolean setTextureModeRepeat;
	protected Loading.iShadingFactory shadingLibrary;
	
	public static class Model
	{
		private BasicHierarchy bh;
		private BasicGeometry bg;
		protected Model(BasicHierarchy bh, BasicGeometry bg)
		{
			this.bh = bh;
			this.bg = bg;
		}
		public BasicGeometry getGeometry() { return bg; }
		public BasicHierarchy getHierarchy() { return bh; }
	}
	
	public ModelPool()
	{
		super("model pool",Base.pass_render,Base.pass_preRender);
	}
	
	public ModelPool(String xFileName, boolean setTextureModeRepeat, int preLoad)
	{
		this(xFileName, new BasicShaderLibrary(), setTextureModeRepeat, preLoad);
	}
	
	public ModelPool(String xFileName, Loading.iShadingFactory shadingLibrary, boolean setTextureModeRepeat, int preLoad)
	{
		super("model pool for <"+xFileName+">",Base.pass_render,Base.pass_preRender);
		this.xFileName = xFileName;
		useOnList(true);
		this.setTextureModeRepeat = setTextureModeRepeat;
		if (shadingLibrary == null) shadingLibrary = new  BasicShaderLibrary();
		this.shadingLibrary = shadingLibrary;
		// Preloaded models are created disabled, so none of them renders until it is leased.
		for (int i=0; i<preLoad; i++)
		{
			Log.println("Preloading "+(i+1)+" of "+preLoad+" "+xFileName+"'s");
			offModelList.add(createNewOne(false));
		}
	}
	
	/**
	 * The handle is the hierarchy root, not the Model, and the model is back in the pool after the
	 * next performPass.
	 */
	public Object getForATick()
	{
		Model m = getAnUnusedEnabledModel();
		Object o = getUserHandle(m);
		leasedShortTerm.add(m);
		return o;
	}

	public Object leaseAModel()
	{
		Model m = getAnUnusedEnabledModel();
		Object o = getUserHandle(m);
		leasedLongTerm.put(o,m);
		return o;		
	}
	
	public Model getForATickRaw()
	{
		Model m = getAnUnusedEnabledModel();
		leasedShortTerm.add(m);
		return m;
	}
	
	public Model leaseModelRaw()
	{
		Model m = getAnUnusedEnabledModel();
		leasedLongTerm.put(m,m);
		return m;	
	}
	
	public void returnAllLeased()
	{
		// Removal goes through the iterator so the map can be emptied while it is walked.
		Iterator it  = leasedLongTerm.keySet().iterator();
		while (it.hasNext())
		{
			Model m = (Model)leasedLongTerm.get(it.next());
			it.remove();
			offModelList.add(m);
			enableModel(m,false);
		}
	}
	
	public void returnModel(Object doneWithIt)
	{
		// An unknown or already returned key only logs and prints a stack trace; nothing is
		// thrown.
		if (leasedLongTerm.containsKey(doneWithIt))
		{
			Model m = (Model)leasedLongTerm.remove(doneWithIt);
			offModelList.add(m);
			enableModel(m,false);
		}
		else
		{
			Log.println("Tried to return "+doneWithIt+" but it was already returned or was something random.");
			new Exception("where?").printStackTrace();
		}
	}
	
	
	
	/**
	 * With an empty free list the pool grows by loading the file again, already enabled.
	 */
	protected Model getAnUnusedEnabledModel()
	{
		Model m;
		if (offModelList.size() == 0)
		{
			m = createNewOne(true);
		}
		else
		{
			m = (Model)offModelList.removeFirst();
			enableModel(m,true);
		}
		
		if (currentScale != -1) scaleGeometry(m);
		colorGeometry(m);
		
		return m;
	}
	
	public void setScale(float scale)
	{
		currentScale = scale;
	}
	
	public void setColor(float[] rgba)
	{
		color = rgba;
		// Clearing the set makes each model be recolored the next time it is handed out.
		alreadyDidColoring.clear();
	}
	
	/**
	 * -1 means no scale has been set, which skips scaleGeometry entirely.
	 */
	float lastScale = -1;
	float currentScale = -1;
	FloatBuffer scaledVertices, originalVertices;
	float[] color;
	/**
	 * Used as a weak set with null values, so discarded models drop out on their own.
	 */
	WeakHashMap<Model,Model> alreadyDidColoring = new WeakHashMap<Model,Model>();
	
	/**
	 * Only child 0 of the geometry is scaled. The original vertices are copied once, from the
	 * first model scaled, and one shared scaled buffer is rebuilt only when the scale changes;
	 * after setScale(2), for example, each entry is twice the original.
	 */
	protected void scaleGeometry(Model m)
	{
		Base.iGeometry mesh = (Base.iGeometry)m.getGeometry().getChild(0);
		FloatBuffer vertices = mesh.vertex();

		if (currentScale != lastScale)
		{
			lastScale = currentScale;
			if (scaledVertices == null)
			{
				originalVertices = FloatBuffer.allocate(vertices.limit());
				scaledVertices = FloatBuffer.allocate(vertices.limit());
				originalVertices.put(vertices);
			}
			for (int i=0; i<scaledVertices.limit(); i++)
			{
				scaledVertices.put(i,originalVertices.get(i)*lastScale);
			}
		}
		
		// Comparing only the first component is a cheap test for whether this mesh already holds
		// the scaled data.
		if (vertices.get(0) != scaledVertices.get(0))
		{
			// Both positions are reset because the bulk put copies from the current position up to
			// the limit.
			vertices.position(0);
			scaledVertices.position(0);
			vertices.put(scaledVertices);
		}
	}
	
	
	
	protected void colorGeometry(Model m)
	{
		if (	color != null 
				&& !alreadyDidColoring.containsKey(m))
		{
			Log.println("coloring model!");
		Base.iGeometry mesh = (Base.iGeometry)m.getGeometry().getChild(0);
		BasicShaderLibrary.allVertexColor(mesh, color[0], color[1], color[2], color[3]);

		alreadyDidColoring.put(m,null);
		}
	}
	
	protected Object getUserHandle(Model m)
	{
		return m.getHierarchy().getRoot();
	}
	
	/**
	 * Every call rereads the file; hierarchy and geometry are attached before enableModel sets
	 * their state.
	 */
	protected Model createNewOne(boolean enable)
	{
		BasicGeometry  geom = new BasicGeometry("model geometry");
		BasicHierarchy heir = new BasicHierarchy("model hierarchy");
		
		DirectXReader xReader = new DirectXReader(heir,geom,shadingLibrary, new BasicSkinning.Factory(geom,this));
		xReader.loadFile(xFileName);
			
		if (setTextureModeRepeat) TextureUtils.setRepeatMode(geom);			
		super.addChild(heir);
		super.addChild(geom);
		Model theNewModel = new Model(heir,geom);
		enableModel(theNewModel, enable);
		return theNewModel;
	}
	
	protected HashSet activeModels = new HashSet();
	
	
	protected void enableModel(Model m, boolean enable)
	{
		if (enable)
		{
			super.enableElement(m.getHierarchy());
			super.enableElement(m.getGeometry());
			activeModels.add(m);
		}
		else
		{
			super.disableElement(m.getHierarchy());
			super.disableElement(m.getGeometry());
			activeModels.remove(m);
		}
	}
	
	public List getActiveModels()
	{
		// A copy, so callers can iterate while models are enabled or disabled.
		LinkedList l = new LinkedList();
		l.addAll(activeModels);
		return l;
	}
	
	public void performPass()
	{
		pre();
		
		// Update runs first so short-term models still render in this pass before being returned.
		super.update();
		
		if (leasedShortTerm.size() > 0)
		{
			offModelList.addAll(leasedShortTerm);
			Iterator ii = leasedShortTerm.iterator();
			while (ii.hasNext())
			{
				Model m = (Model)ii.next();
				enableModel(m,false);
			}
			leasedShortTerm.clear();
		}
		
		post();
	}
	
	public Model getAModel()
	{
		Model m = getAnUnusedEnabledModel();
		leasedLongTerm.put(m,m);
		return m;
	}
	
	public final static ContextTreeKey<ModelPool> DEBUG_MODEL_POOL = new ContextTreeKey<ModelPool>("Debug model pool",ModelPool.class);

	
	
}
