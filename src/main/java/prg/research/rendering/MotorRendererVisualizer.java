/*
 * Shows one progress bar per registered MotorRenderingDOF plus a safety status line, in a window
 * created lazily from a launcher menu item. addDof records DOFs by name and adds a bar right away
 * only if the window already exists; otherwise the bars are built when the window is first opened.
 * update refreshes the label from safetyText and each bar from its DOF's getPosition, but only
 * while the window is visible.
 */
package prg.research.rendering;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import prg.innards.appcore.Launcher;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingProgressBar;
import prg.innards.ui.swingwidgets.SwingTextLabel;

/**
 this class is used by the motor renderer to provide a line-by-line outpout of dof position and other motor info
 */
public class MotorRendererVisualizer implements iMotorRendererVisualizer{

	Vector<SwingProgressBar> pBars = new Vector<SwingProgressBar>();

	SwingWindow displayWin;

	MotorRenderer mr;

	SwingTextLabel safetyStatusLabel;

	/**
	 * Keyed by name, so adding a second DOF with an existing name replaces the first in the map. A
	 * bar already created for the earlier DOF stays in the window.
	 */
	HashMap<String,MotorRenderingDOF> dofs = new HashMap<String,MotorRenderingDOF>();

	public MotorRendererVisualizer(MotorRenderer mr) {
		this.mr = mr;
		Launcher.getLauncher().addMenuItem("Visualizers", "Motor Renderer ("+mr.getName()+")" , this, "showMotorRendererOutput",0);
	}

	public void showMotorRendererOutput() {
				if (displayWin == null) {
					displayWin = new SwingWindow(mr.getName()+" MR Output", true, SwingWindow.HIDE);

					safetyStatusLabel = new SwingTextLabel("Safety Checking: Not Yet         ");
					displayWin.addView(safetyStatusLabel);

					Iterator ii = dofs.values().iterator();
					while (ii.hasNext()) {
						MotorRenderingDOF d = (MotorRenderingDOF)ii.next();
						SwingProgressBar bar = createVisualizerFor(d);
						displayWin.addView(bar);
						pBars.add(bar);
					}
				}
						else
						{
							 displayWin.setVisible(true);
						}
	}

	private SwingProgressBar createVisualizerFor(final MotorRenderingDOF mrd) {
		return new SwingProgressBar(mrd.getName()) {
			public void update() {
				set(mrd.getPosition());
			}
		};
	}

	public void addDof(MotorRenderingDOF mrd) {
		dofs.put(mrd.getName(),mrd);
		if (displayWin != null) {
			SwingProgressBar bar = createVisualizerFor(mrd);
			displayWin.addView(bar);
			pBars.add(bar);
		}
	}

	String safetyText = "Safety Checking: Not Yet    ";
	public void setSafetyText(String text) {
	  safetyText = text;
	}

	public void update() {
		if (displayWin!=null && displayWin.isVisible()) {
			safetyStatusLabel.setText(safetyText);
			for (SwingProgressBar b : pBars) b.update();

		}
	}
}
