/*
 * Draws named data series as 2D line charts in a GL window, either as whole static series passed
 * in at once or as scrolling series that grow one sample at a time. Static data goes through
 * display2DData or displayUniformData, which lease lines from a LinePool, record each series in
 * currentLines and widen the shared minX/maxX/minY/maxY bounds. Scrolling data goes into
 * currentLinesSparse via addData and is redrawn on each update. update then autoscales the camera
 * frame from those bounds, writes series and axis labels through a TextOverlayPool and draws the
 * axes. Switching between static and scrolling modes wipes all series and colors.
 */
package prg.innards.ui.visualizer.graph.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import prg.innards.appcore.iUpdateable;
import prg.innards.graphics.basic.BasicSceneList;
import prg.innards.graphics.basic.BasicUtilities;
import prg.innards.graphics.basic.Camera2D;
import prg.innards.graphics.gl.GLController;
import prg.innards.graphics.gl.TrivialGLContext;
import prg.innards.input.device.iMouseEventDelegate;
import prg.innards.input.device.iMouseEventDispatcher;
import prg.innards.math.linalg.Vec2;
import prg.innards.math.linalg.Vec3;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.visualizer.camera.MouseCamera;
import prg.innards.ui.visualizer.gl.LinePool;
import prg.innards.ui.visualizer.gl.TextOverlayPool;
import prg.innards.util.ReflectionTools;
import prg.innards.util.log.Log;

public class ChartDisplay extends GLController implements iUpdateable, iMouseEventDelegate {

	/**
	 * Set only in 2D mode by buildDefaultSceneListMe; it stays null when do3d is true.
	 */
	protected Camera2D cam2d;

	protected LinePool linePool;
	protected TextOverlayPool textPool;
	
	/**
	 * Formats axis numbers with at most three fraction digits, so 2.34567 is shown as 2.346.
	 */
	NumberFormat axisLabels;

	/**
	 * Fifteen RGB colors picked by series index modulo the array length, so the sixteenth series
	 * reuses the first; with no fourth component createLine uses alpha 1.
	 */
	protected static float[][] defaultColors = {{0.3f,0.3f,0.3f}, {0,1,0,}, {0,0,1}, {1,0,0}, {0.3f,0.3f,0f}, {1,0,1}, {0,1,1}, {0.3f,0.3f,0.5f},
										{0.6f, 0.6f, 0.6f}, {0.6f, 0.0f, 0f}, {0f, 0.6f, 0f}, {0f, 0f, 0.6f}, {0.6f, 0.6f, 0f}, {0.6f, 0f, 0.6f}, {0f, 0.6f, 0.6f}};
	protected static float[] defaultBG = {1, 1, 1, 1.0f};
	protected static float[] grayColor = {.5f, .5f, .5f, 1.0f};
	protected static float[] axesLabelsColor = {.3f, .3f, .3f, 1.0f};

	protected float[][] lineColor = defaultColors;
	protected float[] bgColor = defaultBG;
	private BasicUtilities.Clear clearColor;

	/**
	 * Width of the scrolling window in samples: each scrolling series keeps at most this many
	 * entries and is drawn at x from 0 to this value minus one.
	 */
	protected int numPointsForScrollingDisplay = 100;

	/**
	 * True while the chart holds scrolling data in currentLinesSparse rather than static series in
	 * currentLines; changed only through setupForScrolling, which clears the data on every change.
	 */
	protected boolean setupForScrolling = false;

	/**
	 * When true, update advances the scroller after drawing, so every addData call between two
	 * updates fills the same slot; when false, each addData call advances first.
	 */
	protected boolean advancesOnUpdate = false;

	protected boolean do3d;

	protected String name;

	/**
	 * Only a SwingWindow can be made translucent, here to alpha 0.4; other windows just log a
	 * message.
	 */
	public void makeTransparent()
	{
		Frame win = glContext.getWindow();
		if (win instanceof SwingWindow)
		{
			((SwingWindow)win).setWindowAlpha(0.4f);
		} else
		{
			Log.println("Cannot set non-swing window's transparency");
		}
	}

	public void setAdvancesOnUpdate(boolean advancesOnUpdate)
	{	this.advancesOnUpdate = advancesOnUpdate;	}

	public ChartDisplay(String name)
	{	this(name, false);	}

	/**
	 * The order matters: launch runs with suppressShow set, and the scene list (and in 2D the
	 * camera) is built before the window is shown. The LinePool is created only after that because
	 * it takes getCamera(). A 3D chart also attaches a MouseCamera to this controller.
	 */
	public ChartDisplay(String name, boolean do3d)
	{
		this.do3d = do3d;
		this.name = name;

		axisLabels = NumberFormat.getInstance();
		axisLabels.setMaximumFractionDigits(3);

		suppressShow = true;
		super.launch();

		buildDefaultSceneListMe(do3d);
		glContext.show();
		setWindowTitle(name);

		getSceneList().addChild(linePool = new LinePool(getCamera()));
		linePool.setWidth(0.5f);
		textPool = new TextOverlayPool(this);
		textPool.setFontSize(12.0f);
		textPool.setAttemptsToAvoidOverlap(true);
		textPool.setDefaultColor(axesLabelsColor[0], axesLabelsColor[1], axesLabelsColor[2], axesLabelsColor[3]);

		clearAll();

		if (do3d)
		{
			new MouseCamera(this);
		}
	}

	/**
	 * New line colors apply only to lines created afterwards. The background goes into the clear
	 * node at once when that node exists, which is only in 2D mode, and a three-component
	 * background gets alpha 0.
	 */
	public void setColors(float[][] lineColor, float[] bgColor)
	{
		this.lineColor = lineColor;
		this.bgColor = bgColor;
		if (clearColor != null)
			clearColor.setClearColor(new Vec3(bgColor[0], bgColor[1], bgColor[2]), (bgColor.length > 3 ? bgColor[3] : 0));
	}

	/**
	 * Resets the bounds to the empty sentinel (min at Float.MAX_VALUE, max at its negative), which
	 * scaleDisplay and updateLabels read as no data, and hands every leased line back to the pool.
	 * Colors and scrolling series survive; reset and setupForScrolling clear those.
	 */
	public void clearAll()
	{
		minY = Float.MAX_VALUE;;
		minX = Float.MAX_VALUE;;

		maxY = -Float.MAX_VALUE;;
		maxX = -Float.MAX_VALUE;;

		currentLines.clear();
		
		for(LinePool.Line l : staticallyDisplayedLines)
		{
			linePool.returnLeased(l);
		}
		staticallyDisplayedLines.clear();
	}

	/**
	 * Returns the leased lines as clearAll does but keeps the bounds and currentLines, so
	 * autoscale and labels still reflect the removed lines.
	 */
	public void clearHoriz()
	{
		for(LinePool.Line l : staticallyDisplayedLines)
		{
			linePool.returnLeased(l);
		}
		staticallyDisplayedLines.clear();
	}

	boolean autoscale = true;

	public void setScaleDisplay(boolean scale)
	{
		autoscale = scale;
	}

	/**
	 * Clears everything only on an actual mode change; calling it again with the current mode does
	 * nothing, which lets addData call it on every sample.
	 */
	protected void setupForScrolling(boolean scrolling)
	{
		if (scrolling && !setupForScrolling)
		{
			Log.println("Setuping up for scrolling chart");
			clearAll();
			colorForLabel.clear();
			currentLinesSparse.clear();
			setupForScrolling = true;
		} else if (!scrolling && setupForScrolling)
		{
			Log.println("Setuping up for non-scrolling chart");
			clearAll();
			colorForLabel.clear();
			currentLinesSparse.clear();
			setupForScrolling = false;
		}
	}

	/**
	 * The explicit clears run first, then setupForScrolling(false) clears again only if the chart
	 * was in scrolling mode.
	 */
	public void reset()
	{
		clearAll();
		colorForLabel.clear();
		currentLinesSparse.clear();
		setupForScrolling(false);
	}

	// lines leased for static display, returned to the pool by clearAll()
	protected LinkedList<LinePool.Line> staticallyDisplayedLines = new LinkedList<LinePool.Line>();
	/**
	 * Static series by label, each as row 0 = x values and row 1 = y values; updateLabels reads
	 * these to place the labels.
	 */
	protected Map<String, float[][]> currentLines = new HashMap<String, float[][]>();
	/**
	 * Scrolling series by label; a null entry is a slot with no sample, either a gap or the
	 * placeholder that the next addData replaces.
	 */
	protected Map<String, LinkedList<Float>> currentLinesSparse = new HashMap<String, LinkedList<Float>>();

	protected Map<String, float[]> colorForLabel = new HashMap<String, float[]>();

	/**
	 * Accepts per label a float[2][n] of x and y rows, a Vec2[] or a Collection of Vec2, joins
	 * consecutive points with leased lines and stores the x/y form. Each segment counts its start
	 * point for scale, and only the last segment also counts its end, so every point widens the
	 * bounds once. Colors follow the map's iteration order.
	 */
	public void display2DData(Map linesMap)
	{
		setupForScrolling(false);
		clearAll();

		int whichLine = 0;
		for(Object e : linesMap.entrySet())
		{
			String label = (String)Map.Entry.class.cast(e).getKey();
			float [][] standardizedForm = null;
			Object o = Map.Entry.class.cast(e).getValue();
			if (o instanceof float[][])
			{
				float[][] a = (float[][]) o;
				standardizedForm = a;
				// The float[][] is stored as given; row 1 must be at least as long as row 0.
				for(int i =0; i < a[0].length-1; i++)
				{
					createLine(a[0][i], a[1][i], a[0][i+1], a[1][i+1], lineColor[whichLine % lineColor.length], true, true, i==a[0].length-2);
				}
			} else if (o instanceof Vec2[])
			{
				Vec2[] a = (Vec2[]) o;
				standardizedForm = new float[2][a.length];
				for(int i =0; i < a.length-1; i++)
				{
					createLine(a[i].x(), a[i].y(), a[i+1].x(), a[i+1].y(), lineColor[whichLine % lineColor.length], true, true, i==a.length-2);
					standardizedForm[0][i] = a[i].x();
					standardizedForm[1][i] = a[i].y();
				}
				// The loop fills every point but the last, so the last one is written here.
				standardizedForm[0][a.length-1] = a[a.length-1].x();
				standardizedForm[1][a.length-1] = a[a.length-1].y();
			} else if (o instanceof Collection)
			{
				Iterator ii = ((Collection)o).iterator();
				standardizedForm = new float[2][((Collection)o).size()];
				int i=0;
				if (ii.hasNext())
				{
					Vec2 lastV = (Vec2) ii.next();
					standardizedForm[0][i] = lastV.x();
					standardizedForm[1][i] = lastV.y();
					i++;
					while(ii.hasNext())
					{
						Vec2 curV = (Vec2) ii.next();
						createLine(lastV.x(), lastV.y(), curV.x(), curV.y(), lineColor[whichLine % lineColor.length], true, true, !ii.hasNext());
						standardizedForm[0][i] = curV.x();
						standardizedForm[1][i] = curV.y();
						i++;
						lastV = curV;
					}
				}
			} else
			{
				throw new IllegalArgumentException("unknown map data");
			}
			colorForLabel.put(label, lineColor[whichLine % lineColor.length]);
			currentLines.put(label, standardizedForm);
			whichLine++;
		}
		if (autoscale)
		{
			scaleDisplay();
		}
	}

	/**
	 * Padding factor for autoscale: each side of the frame moves out by 10% of the data span.
	 */
	float extraSpace = 1.1f;
	/**
	 * Smallest frame width or height that autoscale allows, so a flat series still gets a visible
	 * range.
	 */
	float minSize = 0.00001f;
	/**
	 * The frame last passed to setFrame, after its corrections; drawAxes and updateLabels work
	 * from these.
	 */
	float lastLeft, lastRight, lastBottom, lastTop;

	protected Runnable frameChangedListener;

	float screenHeight, screenWidth;

	/**
	 * Returns early when nothing has been counted. Example: minY 0 and maxY 10 give top = 0 +
	 * 10*1.1 = 11 and bottom = 10 - 11 = -1, a margin of 1 on each side. A constant series has
	 * span 0, so top equals bottom, and the min-size step centers a 0.00001 range on the value.
	 */
	protected void scaleDisplay()
	{
		if (minX == Float.MAX_VALUE)
			return;

		float xSpan = maxX - minX;
		float ySpan = maxY - minY;

		float top = minY + ySpan * extraSpace;
		float bottom = maxY - ySpan * extraSpace;

		// scale up to reach min size
		if ((top - bottom) < minSize)
		{
			bottom = (bottom+top)/2 - minSize/2;
			top = bottom + minSize;
		}

		float left = maxX - xSpan * extraSpace;
		float right = minX + xSpan * extraSpace;

		// scale up to reach min size
		if ((right - left) < minSize)
		{
			left = (left+right)/2 - minSize/2;
			right = left + minSize;
			Log.println("overriding auto scale x because its too small");
		}
		setFrame(left, right, bottom, top);
	}

	/**
	 * Leased lines stay until clearAll or clearHoriz returns them; non-leased ones come from
	 * getLineForTick and are not tracked here. countForScale widens the bounds with the first
	 * endpoint and countBothForScale with the second. Marker and axis lines pass false for both,
	 * so they never move the frame.
	 */
	protected void createLine(float x1, float y1, float x2, float y2, float[] color, boolean lease, boolean countForScale, boolean countBothForScale)
	{
		LinePool.Line l;

		if (lease)
		{
			l = linePool.leaseLine();
			staticallyDisplayedLines.add(l);
		} else
		{
			l = linePool.getLineForTick();
		}

		l.setPosition(new Vec3(x1,y1,0), new Vec3(x2,y2,0));
		l.setColor(color[0], color[1], color[2], (color.length > 3 ? color[3] : 1.0f));
		if (countForScale)
		{
			if (x1 > maxX)
				maxX = x1;
			if (y1 > maxY)
				maxY = y1;
			if (x1 < minX)
				minX =  x1;
			if (y1 < minY)
				minY = y1;
		}
		if (countBothForScale)
		{
			if (x2 > maxX)
				maxX = x2;
			if (y2 > maxY)
				maxY = y2;
			if (x2 < minX)
				minX =  x2;
			if (y2 < minY)
				minY = y2;
		}
	}

	/**
	 * Each marker must be an Integer x. The line spans the current minY to maxY, so it should be
	 * added after the data, and clearAll removes it.
	 */
	public void addVertMarkerLine(Vector marker, float[] color)
	{
		Iterator ii = marker.iterator();
		while(ii.hasNext())
		{
			int x = (Integer)ii.next();
			createLine(x, minY, x, maxY, color, true, false, false);
		}
	}

	/**
	 * Each line spans the current minX to maxX, so it should be added after the data; it does not
	 * affect the bounds.
	 */
	public void addHoriMarkerLine(Vector<Float> marker, float[] color)
	{
		Iterator ii = marker.iterator();
		while(ii.hasNext())
		{
			float y = ((Float)ii.next()).floatValue();
			createLine(minX, y, maxX, y, color, true, false, false);
		}
	}

	public void displayUniformData(HashMap lines)
	{	displayUniformData(lines, false, null);	}

	public void displayUniformData(HashMap lines, float[] color)
	{	displayUniformData(lines, false, color);	}

	public void displayUniformData(HashMap lines, boolean alignRight)
	{	displayUniformData(lines, alignRight, null);	}

	/**
	 * Plots each series against its index, x = 0, 1, 2..., from a float[], an int[] or a
	 * Collection of Float. With alignRight every series is shifted to end at the same x: with a
	 * longest series of 10 and one of 4, the shorter starts at x 6 and ends at 9. A non-null
	 * inColor draws every series in that one color.
	 */
	public void displayUniformData(HashMap lines, boolean alignRight, float[] inColor)
	{
		setupForScrolling(false);
		clearAll();

		int whichLine = 0;

		int longestLine = 0;

		// The longest length must be known before any series is drawn, hence this separate pass
		// over the values.
		if (alignRight)
		{
			for(Object o : lines.values())
			{
				int length = 0;
				if (o instanceof float[])
				{
					length = ((float[])o).length;
				} else if (o instanceof int[])
				{
					length = ((int[])o).length;
				} else if (o instanceof Collection)
				{
					length = ((Collection)o).size();
				} else
				{
					throw new IllegalArgumentException("Don't know how to get length of:"+o);
				}

				if (length > longestLine)
					longestLine = length;
			}
		}

		for(Object e : lines.entrySet())
		{
			float[] color;
			if (inColor == null)
			{
				color = lineColor[whichLine % lineColor.length];
			} else
			{
				color = inColor;
			}
			int x=0;
			String label = (String)Map.Entry.class.cast(e).getKey();
			float [][] standardizedForm = null;
			Object o = Map.Entry.class.cast(e).getValue();
			if (o instanceof float[])
			{
				float[] a = (float[]) o;
				if (alignRight) { x += longestLine - a.length;	}
				standardizedForm = new float[2][a.length];
				for(int i =0; i < a.length-1; i++)
				{
					createLine(x, a[i], x+1, a[i+1], color, true, true, i==a.length-2);
					standardizedForm[0][i] = x;
					standardizedForm[1][i] = a[i];
					x++;
				}
				standardizedForm[0][a.length-1] = x;
				standardizedForm[1][a.length-1] = a[a.length-1];
			} else if (o instanceof int[])
			{
				int[] a = (int[]) o;
				if (alignRight) { x += longestLine - a.length;	}
				standardizedForm = new float[2][a.length];
				for(int i =0; i < a.length-1; i++)
				{
					createLine(x, a[i], x+1, a[i+1], color, true, true, i==a.length-2);
					standardizedForm[0][i] = x;
					standardizedForm[1][i] = a[i];
					x++;
				}
				standardizedForm[0][a.length-1] = x;
				standardizedForm[1][a.length-1] = a[a.length-1];
			} else if (o instanceof Collection)
			{
				Iterator ii = ((Collection)o).iterator();
				if (alignRight) { x += longestLine - ((Collection)o).size();	}
				standardizedForm = new float[2][((Collection)o).size()];
				int i=0;
				if (ii.hasNext())
				{
					Float lastF = (Float) ii.next();
					standardizedForm[0][i] = x;
					standardizedForm[1][i] = lastF.floatValue();
					i++;
					x++;
					while(ii.hasNext())
					{
						Float curF = (Float) ii.next();
						// x has already moved past the previous point, so the segment runs from
						// x-1 to x.
						createLine(x-1, lastF, x, curF, color, true, true, !ii.hasNext());
						standardizedForm[0][i] = x;
						standardizedForm[1][i] = curF.floatValue();
						lastF = curF;
						i++;
						x++;
					}
				}
			} else
			{
				throw new IllegalArgumentException("unknown map data:"+(o != null ? o.getClass() : "NULL"));
			}
			colorForLabel.put(label, color);
			currentLines.put(label, standardizedForm);
			whichLine++;
		}
		if (autoscale)
		{
			scaleDisplay();
		}
	}

	/**
	 * Appends an empty slot to every scrolling series and drops the oldest entries beyond
	 * numPointsForScrollingDisplay, so a series without new data shows a gap at the newest
	 * position.
	 */
	protected void advanceScroller()
	{
		for(Map.Entry<String, LinkedList<Float>> entry : currentLinesSparse.entrySet())
		{
			LinkedList<Float> l = entry.getValue();
			l.add(null);
			while(l.size() > numPointsForScrollingDisplay)
				l.removeFirst();
		}
	}

	/**
	 * A label seen for the first time gets the next color by the count of known labels, and a new
	 * list holding one null slot so the replace step has something to remove. The value always
	 * overwrites the newest slot, so two calls for one label without an advance keep only the
	 * second value.
	 */
	public void addData(String name, float value)
	{
		setupForScrolling(true);

		if (!advancesOnUpdate)
		{
			advanceScroller();
		}

		float [] color = colorForLabel.get(name);
		if (color == null)
		{
			color = lineColor[colorForLabel.size() % lineColor.length];
			colorForLabel.put(name, color);
		}
		LinkedList list = currentLinesSparse.get(name);
		if (list == null)
		{
			list = new LinkedList();
			currentLinesSparse.put(name, list);
			list.add(null);

		}

		// replace last added null with point
		list.removeLast();
		list.add(value);
	}

	/**
	 * Works like the single-value form for every entry; values may be any Number and are converted
	 * to float. Anything else throws after the earlier entries are already stored.
	 */
	public void addData(HashMap points)
	{
		setupForScrolling(true);

		// when we first add data we create a blank spot on the scroller, which is removed when points are added (so that consecutively added points, without advanceScroller, are on the same spot
		if (!advancesOnUpdate)
		{
			advanceScroller();
		}

		for(Object e : points.entrySet())
		{
			String label = (String)Map.Entry.class.cast(e).getKey();
			Object o = Map.Entry.class.cast(e).getValue();

			float point;

			if (o instanceof Float)
			{
				point = ((Float)o).floatValue();
			} else if (o instanceof Number)
			{
				point = ((Number)o).floatValue();
			} else
			{
				throw new IllegalArgumentException("Error value for key "+label+" is not a number, its:"+o+" of class:"+( o != null ? o.getClass() : "null" ));
			}

			float [] color = colorForLabel.get(label);
			if (color == null)
			{
				color = lineColor[colorForLabel.size() % lineColor.length];
				colorForLabel.put(label, color);
			}
			LinkedList list = currentLinesSparse.get(label);
			if (list == null)
			{
				list = new LinkedList();
				currentLinesSparse.put(label, list);
				list.add(null);

			}

			// replace last added null with point
			list.removeLast();
			list.add(point);
		}
	}

	/**
	 * Each series is right-aligned so that its newest entry sits at x =
	 * numPointsForScrollingDisplay - 1: with 100 slots and 3 entries the x values are 97, 98 and
	 * 99. Segments join consecutive non-null values across gaps and use per-tick lines, so they
	 * are drawn again on every update.
	 */
	protected void drawScrollingPoints()
	{
		for(Map.Entry<String, LinkedList<Float>> e : currentLinesSparse.entrySet())
		{
			LinkedList<Float> points = e.getValue();

			float x = numPointsForScrollingDisplay - points.size();
			float[] color = colorForLabel.get(e.getKey());
			float lastP = Float.NaN;
			float lastX = Float.NaN;
			for(Float p : points)
			{
				if (p == null)
				{
					// gap, nothing to draw
				} else
				{
					if (!Float.isNaN(lastP))
					{
						createLine(lastX, lastP, x, p, color, false, true, true);
					}
					lastP = p;
					lastX = x;
				}
				x++;
			}

			// When the newest slot is still empty, a gray line carries the last known value across
			// to the right edge.
			if (!Float.isNaN(lastP) && points.getLast() == null)
			{
				float maxX = numPointsForScrollingDisplay-1;
				float lastY = lastP;
				createLine(lastX, lastY, maxX, lastY, grayColor, false, true, true);
			}
		}

		// Once anything has been counted, a scrolling chart spans the full window in x, wherever
		// the data lies.
		if (minX != Float.MAX_VALUE)
		{
			minX = 0;
			maxX = numPointsForScrollingDisplay-1;
		}

		if (autoscale)
		{
			scaleDisplay();
		}
	}

	/**
	 * Works only in 2D mode, since cam2d is null otherwise.
	 */
	public Vec2 getScreenSpace(Vec2 point)
	{
		return cam2d.project(point);
	}

	/**
	 * A collapsed or inverted range gets a width of 0.01, so a frame of 5..5 becomes 5..5.01. The
	 * values are kept even without cam2d, because labels and axes read them.
	 */
	public void setFrame(float left, float right, float bottom, float top)
	{
		if (top <= bottom)
			top = bottom + 0.01f;
		if (right <= left)
			right = left + 0.01f;
		lastLeft = left;
		lastRight = right;
		lastBottom = bottom;
		lastTop = top;

		if (cam2d != null)
		{	cam2d.setFrame(left, right, bottom, top);	}
	}

	@Override
	public void setup()
	{
		super.setup();
	}

	@Override
	protected void buildDefaultSceneList()
	{
		sceneList = new BasicSceneList("geometry");
	}

	/**
	 * In 3D the parent class builds the scene list. In 2D the root list holds a Standard node, the
	 * background clear and a Camera2D, and that camera becomes the controller's camera, which the
	 * LinePool takes.
	 */
	protected void buildDefaultSceneListMe(boolean do3d)
	{
		if (do3d)
		{
			Log.println("ChardDisplay initing for 3d");
			super.buildDefaultSceneList();
		} else
		{
			Log.println("ChardDisplay initing for 2d");

			// Frame changes are routed to this controller only for a TrivialGLContext.
			if (glContext instanceof TrivialGLContext)
			{	
				glContext.handlesFrameChange(this);
			}

			clearColor = new BasicUtilities.Clear(new Vec3(bgColor[0], bgColor[1], bgColor[2]), (bgColor.length > 3 ? bgColor[3] : 0));

			cam2d = new Camera2D();

			camera = cam2d;

			rootSceneList = new BasicSceneList("camera ,clear, standard");
			rootSceneList.addChild(new BasicUtilities.Standard());
			rootSceneList.addChild(clearColor);
			rootSceneList.addChild(cam2d);
		}
	}

	/**
	 * In 2D the viewport follows the new window size in pixels, the size is kept in screenWidth
	 * and screenHeight, and the listener set by setFrameChangedListener runs afterwards.
	 */
	@Override
	public void frameChanged(Dimension r)
	{
		if (do3d)
		{
			super.frameChanged(r);
		} else
		{
			if (cam2d != null)
			{
				cam2d.setViewport(0, 0, (int)(screenWidth = (float)r.getWidth()), (int)(screenHeight = (float)r.getHeight()));
			}
			if (frameChangedListener != null)
				frameChangedListener.run();
		}
	}

	float[] axesColor = {0,0,0,1};

	/**
	 * Each axis sits at zero when zero lies in the data range, otherwise at the data minimum.
	 * Example: x from 2 to 8 and y from -1 to 3 put the vertical axis at x 2 and the horizontal
	 * one at y 0. Because zero is outside the x range, the horizontal axis starts at x 2 rather
	 * than at the frame's left edge.
	 */
	private void drawAxes(boolean lease)
	{
		float drawToMinY = lastBottom;
		float drawToMinX = lastLeft;

		if (!(minX <= 0 && maxX >= 0))
			drawToMinX = minX;

		if (!(minY <= 0 && maxY >= 0))
			drawToMinY = minY;

		if (minX <= 0 && maxX >= 0)
		{
			createLine(0, drawToMinY, 0, lastTop, axesColor, lease, false, false);
		} else
		{
			createLine(minX, drawToMinY, minX, lastTop, axesColor, lease, false, false);
		}

		if (minY <= 0 && maxY >= 0)
		{
			createLine(drawToMinX, 0, lastRight, 0, axesColor, lease, false, false);
		} else
		{
			createLine(drawToMinX, minY, lastRight, minY, axesColor, lease, false, false);
		}
	}

	/**
	 * Writes each series name at its first point inside the data bounds, in the series color. It
	 * then writes the numeric labels: the bottom-left frame corner as a pair, minY and minX when
	 * zero is outside their range, maxY and maxX. Each is written only when its screen position
	 * falls inside the view, and all writes sit between lockFocus and unlockFocus.
	 */
	private void updateLabels()
	{	
		if (textPool != null)
		{
			// nothing to display
			if (minX == Float.MAX_VALUE)
				return;

			if (setupForScrolling)
			{
				for(Map.Entry<String, LinkedList<Float>> entry : currentLinesSparse.entrySet())
				{
					LinkedList<Float> l = entry.getValue();
					Iterator<Float> ii = l.iterator();
					// Same right alignment as in drawScrollingPoints; the label goes one unit
					// right of the first value inside the bounds.
					float x = numPointsForScrollingDisplay - l.size();

					while(ii.hasNext())
					{

						Float f = ii.next();
						if (f == null)
						{
							x++;
							continue;
						}

						float y = (float)f;

						if (!(x <= maxX && x >= minX && y <= maxY && y >= minY))
						{
							x++;
							continue;
						}

						Vec3 v = new Vec3(x+1, y, 0);
						float [] color = colorForLabel.get(entry.getKey());

						textPool.writeText(entry.getKey(), v, new Color(color[0], color[1], color[2], (color.length >= 4 ? color[3] : 1.0f)));
						break;
					}
				}
			} else
			{
				int lineNo = 0;
				for(Map.Entry<String, float[][]> entry : currentLines.entrySet())
				{
					float[][] a = entry.getValue();
					for(int i =0; i < a[0].length; i++)
					{
						// outside clip bounds
						if (!(a[0][i] <= maxX && a[0][i] >= minX && a[1][i] <= maxY && a[1][i] >= minY))
						{
							continue;
						}

						Vec3 v = new Vec3(a[0][i], a[1][i], 0);
						float [] color = colorForLabel.get(entry.getKey());

						// label the first visible point of the line
						textPool.writeText(entry.getKey(), v, new Color(color[0], color[1], color[2], (color.length >= 4 ? color[3] : 1.0f)));
						break;
					}
					lineNo++;

				}
			}
			TrivialGLContext glc = (TrivialGLContext)getContext();
			Dimension r = glc.getView().getSize();

			glc.lockFocus();

			// write other labels
			Vec2 v = null;;
			if (cam2d != null)
			{	
				v = cam2d.project(new Vec2(lastLeft, lastBottom));	
			} else if (camera != null)
			{
				v = camera.project(new Vec3(lastLeft, lastBottom, 0.0f));
			}
			if (v != null)
			{
				// These offsets are in screen pixels from the projected corner.
				float x = v.x() + 3;
				float y = v.y() + 20;

				if (x < r.getWidth() && x > 0 && y < r.getHeight() && y > 0)
				{
					textPool.writeText("("+axisLabels.format(lastLeft)+", "+axisLabels.format(lastBottom)+")", x, y);
				} else
				{
					Log.println("cannot write bottom left text, outside bounds of screen!("+x+", "+y+"), r="+r);
				}
			}


			if (!(minY <= 0 && maxY >= 0))
			{
				float wx, wy;

				 wx = minX;
				 wy = minY;
				if (minX <= 0 && maxX >= 0)
				{
					wx = 0;
				}
				v = null;
				if (cam2d != null)
				{	
					v = cam2d.project(new Vec2(wx, wy));	
				} else if (camera != null)
				{
					v = camera.project(new Vec3(wx, wy, 0.0f));
				}
				if (v != null)
				{
					float x = v.x() - 30;
					float y = v.y() + 20;

					// only write when on screen
					if (x < r.getWidth() && x > 0 && y < r.getHeight() && y > 0)
					{
						textPool.writeText(axisLabels.format(minY), x, y);
					}
				}
			}

			if (!(minX <= 0 && maxX >= 0))
			{
				float wx, wy;

				 wx = minX;
				 wy = minY;
				if (minY <= 0 && maxY >= 0)
				{
					wy = 0;
				}
				v = null;
				if (cam2d != null)
				{	
					v = cam2d.project(new Vec2(wx, wy));	
				} else if (camera != null)
				{
					v = camera.project(new Vec3(wx, wy, 0.0f));
				}
				if (v != null)
				{
					float x = v.x() + 2;
					float y = v.y() - 2;

					if (x < r.getWidth() && x > 0 && y < r.getHeight() && y > 0)
					{
						textPool.writeText(axisLabels.format(minX), x, y);
					} else
					{
						Log.println("cannot write min-x text, outside bounds of screen!("+x+", "+y+"), r="+r);
					}

				}
			}

			float wx = minX;
			float wy = maxY;
			if (minX <= 0 && maxX >= 0)
			{
				wx = 0;
			}
			 v = null;
			if (cam2d != null)
			{	
				v = cam2d.project(new Vec2(wx, wy));	
			} else if (camera != null)
			{
				v = camera.project(new Vec3(wx, wy, 0.0f));
			}
			if (v != null)
			{
				float x = v.x() - 30;
				float y = v.y();

				// only write when on screen
				if (x < r.getWidth() && x > 0 && y < r.getHeight() && y > 0)
				{
					textPool.writeText(""+axisLabels.format(maxY), x, y);
				}
			}

			 wx = maxX;
			 wy = minY;
			if (minY <= 0 && maxY >= 0)
			{
				wy = 0;
			}
			 v = null;
			if (cam2d != null)
			{	
				v = cam2d.project(new Vec2(wx, wy));	
			} else if (camera != null)
			{
				v = camera.project(new Vec3(wx, wy, 0.0f));
			}
			if (v != null)
			{
				float x = v.x() - 30;
				float y = v.y() - 2;

				// only write when on screen
				if (x < r.getWidth() && x > 0 && y < r.getHeight() && y > 0)
				{
					textPool.writeText("("+axisLabels.format(maxX)+")", x, y);
				}
			}

			glc.unlockFocus();
		}
	}

	/**
	 * Runs only while the window is visible. Scrolling points are drawn before labels and axes so
	 * that the bounds and frame are updated first; the axes use per-tick lines, not leased ones.
	 */
	@Override
	public void update()
	{
		if (isVisible())
		{
			super.update();

			if (setupForScrolling)
			{	drawScrollingPoints();

			if (advancesOnUpdate)
				advanceScroller();
			}
			updateLabels();
			drawAxes(false);
		}
	}

	/**
	 * Looks up the named method on o through ReflectionTools and runs it after each 2D frame
	 * change.
	 */
	public void setFrameChangedListener(Object o, String methodName)
	{
		Runnable r = ReflectionTools.getRunnableForMethodNamed(o, methodName);
		frameChangedListener = r;
	}

	/**
	 * Data bounds shared by every drawing method; min at Float.MAX_VALUE means nothing has been
	 * counted since clearAll.
	 */
	float minX, minY;
	float maxX, maxY;

	/**
	 * Takes effect on the next advance or draw; lists longer than the new size are trimmed only by
	 * advanceScroller.
	 */
	public void setnumPointsForScrollingDisplay(int num)
	{
		numPointsForScrollingDisplay = num;
	}

	/**
	 * Requires the context to be a TrivialGLContext, or the cast throws.
	 */
	public void setVisible(boolean state)
	{
		((TrivialGLContext)getContext()).getWindow().setVisible(state);
	}

	public boolean isVisible()
	{
		return ((TrivialGLContext)getContext()).getWindow().isVisible();
	}

	/**
	 * Presses and drags with the menu-shortcut modifier are ignored. A press without it falls
	 * through to the drag case, and a left-button event is unprojected through cam2d and the
	 * resulting world point is logged.
	 */
	@Override
	public void handleMouseEvent(MouseEvent mouseEvent, iMouseEventDispatcher dispatcher) {
		int commandKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		switch (mouseEvent.getID()){
		case MouseEvent.MOUSE_PRESSED:
			if ((mouseEvent.getModifiers() & commandKeyMask) != 0) {
				return;
			}
		case MouseEvent.MOUSE_DRAGGED:
			if ((mouseEvent.getModifiers() & commandKeyMask) != 0) {
				return;
			}

			if (mouseEvent.getButton() == MouseEvent.BUTTON1)
			{
				Vec3 p = cam2d.unProject(mouseEvent.getX(), mouseEvent.getY());
				Log.println("p="+p);
			}
		}
	}

	/**
	 * Returns -Float.MAX_VALUE when no data has been counted since clearAll.
	 */
	public float getMaxY()
	{	return maxY;	}

	/**
	 * Returns Float.MAX_VALUE when no data has been counted since clearAll.
	 */
	public float getMinY()
	{	return minY;	}
}
