/*
 * Builds a Swing window for enabling and disabling a MotorRenderer's joints and for toggling
 * whether it sends joint positions. The constructor shows the buttons right away. The joint
 * chooser appears only once setValidDofs is called, and until then updateEnabledList does nothing.
 * When a safety monitor is required, the update button starts disabled and is enabled by
 * notifySafetyMonitorPresence(true) or disableCheckForPresenceOfMotorSafetyMonitor.
 */
package prg.research.rendering;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import prg.innards.math.BaseMath;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.ui.SwingWindow;
import prg.innards.ui.swingwidgets.SwingDialog;
import prg.innards.ui.swingwidgets.SwingElementChooser;
import prg.innards.ui.swingwidgets.SwingMultiLineTextLabel;
import prg.innards.ui.swingwidgets.SwingOnOffButton;
import prg.innards.ui.swingwidgets.SwingScrollView;
import prg.innards.ui.swingwidgets.SwingTextLabel;
import prg.innards.ui.swingwidgets.SwingTriggerButton;
import prg.innards.ui.swingwidgets.SwingWidgetUtils;
import prg.innards.util.FileUtil;
import prg.research.motor.util.DOFManager;

public class MotorRendererControlWindow implements iMotorRendererControl {
	SwingWindow enableWin;
	protected SwingElementChooser chooser;
	protected SwingTriggerButton updateButton;
	protected SwingTextLabel updateButtonInfo;
	protected SwingOnOffButton coolToSendData;
	protected MotorRenderer mr;
	boolean requireMotorSafetyMonitorPresence;
	protected DOFManager dofManager;

	public MotorRendererControlWindow(MotorRenderer mr, boolean requireSafetyMonitor, DOFManager dofManager) {
		this.mr = mr;
		requireMotorSafetyMonitorPresence = requireSafetyMonitor;
		this.dofManager = dofManager;
		showUI();
	}

	public void showUI() {
				enableWin = new SwingWindow(mr.getName()+" - enabler!");
				enableWin.setBottomToTopMode(true);
				enableWin.addView(new SwingTriggerButton("disable all", mr, "disableAllTrigger"));

				enableWin.addView(updateButton = new SwingTriggerButton("update", this, "updateEnabledList"));

				updateButtonInfo  = new SwingTextLabel("Safety Check:---Check is Overriden---");
				updateButtonInfo.setFontSize(8);
				enableWin.addView(updateButtonInfo);

				// Without this requirement the update button stays enabled and the label keeps its
				// overridden text. With it, both the button's menu and the label's popup offer the
				// command line.
				if (requireMotorSafetyMonitorPresence) {
					updateButton.addMenuItem("Override Check For Motor Safety Monitor", mr, "dontCheckForPresenceOfMotorSafetyMonitor");
					updateButton.addMenuItem("Show Command Line for Safety Monitor", this, "showCommandLineForSafetyMonitor");
					updateButton.setEnabled(false);
					updateButtonInfo.setStringValue("Safety Check:Waiting For Safety Monitor");

					SwingWidgetUtils.addPopupMenuItem(updateButtonInfo,"Show Command Line for Safety Monitor", this, "showCommandLineForSafetyMonitor");
				}
				enableWin.addView(coolToSendData = new SwingOnOffButton("send joint positions", mr.sendingData(), this, "sendDataUIChanged"));

	}
	/**
	 * Calls sendData only when the requested state differs from the renderer's current one. A
	 * request for the current state prints Fail and changes nothing.
	 */
	public void sendDataUIChanged(boolean send) {
		if (mr.sendingData() != send) { mr.sendData(send); System.out.println("Success"); }
		else System.out.println("Fail");
	}
	public void setSendData(boolean send) {
		coolToSendData.set(send);
	}


	// *** lame starts again -- maybe MR should be eating registrations, once we know which one...  But for now...
	public void showCommandLineForSafetyMonitor() {
		String basePath = dofManager.getBasePathToModelFiles();
		// Keeps only what follows contentroot/, so /x/contentroot/robots/arm gives robots/arm.
		// Without that marker the full path is kept.
		int cut = basePath.lastIndexOf("contentroot/");
		if (cut != -1)
			basePath = basePath.substring(cut+"contentroot/".length(), basePath.length());
		final String cl =
			"launch prg.research.motor.hardware.PhysicalJointMonitorStandaloneController\n" +
			"-model "+basePath+".x\n" +
			"-IRCP.RobotID "+ BaseMath.intify(IRCPUDPManager.getRobotID());
		String info = cl+"\n\n\t(\"OK\" puts this string in your clipboard)";
		SwingDialog sd = new SwingDialog("Command Line for Motor Safety Monitor", true) {
			public void done() {
				// Lines are joined with spaces so the clipboard holds a single command line.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(cl.replaceAll("\n", " ")),null);
			}
		};
		sd.addView(new SwingMultiLineTextLabel(info));
	}


	// *** ends lame.

	public void disableCheckForPresenceOfMotorSafetyMonitor() {
		updateButton.setEnabled(true);
		updateButtonInfo.setStringValue("Safety Check:---Check is Overriden---");
	}

	/**
	 * Synchronized so that toEnable and toDisable aren't rebuilt concurrently. Every valid DOF
	 * that isn't selected is disabled: with valid {a,b,c} and {a} selected, {a} is enabled and
	 * {b,c} are disabled. An empty set skips its call.
	 */
	public synchronized void updateEnabledList() {
		if (chooser == null) return;
		toEnable = chooser.getSelectedSet();
		toDisable = new HashSet<String>(validDofs);
		for (String d : toEnable) toDisable.remove(d);
		if (toEnable.size() > 0) mr.enableJoints(toEnable);
		if (toDisable.size() > 0) mr.disableJoints(toDisable);
	}

	Set<String> toDisable = new HashSet<String>();
	Set<String> toEnable;
	protected HashSet<String> validDofs = new HashSet<String>();
	public void setValidDofs(Set<String> validDofs) {
		// Presets start with none (empty) and all (every valid DOF), then add one per .preset file
		// in the model folder's config directory. A file named none or all replaces the built-in
		// preset of that name.
		HashMap<String,Set<String>> presets = new HashMap<String,Set<String>>();
		Set<String> none = new HashSet<String>();
		presets.put("none", none);
		HashSet<String> all = new HashSet<String>(validDofs);
		presets.put("all", all);
		
		File preset_folder = new File(dofManager.getBasePathToModelFileFolder()+"/config/");
		if (preset_folder.exists() && preset_folder.isDirectory())
		{
			File[] files = preset_folder.listFiles();
			for (File file:files)
			{
				if (file.getName().endsWith(".preset"))
				{
					// The preset name is the filename up to the first occurrence of .preset, so
					// arms.preset gives arms.
					String preset_name = file.getName().substring(0,file.getName().indexOf(".preset"));
					HashSet<String> preset = new HashSet<String>();
					// The file holds one DOF name per line, split on the platform line separator.
					// Trimmed names unknown to the DOFManager are dropped.
					String[] preset_dof_candidates = FileUtil.getTextFileContents(file).split(System.getProperty("line.separator"));
					for (String dof_candidate:preset_dof_candidates)
					{
						dof_candidate = dof_candidate.trim();
						if (dofManager.getLogicalDOFByLogicalDOFName(dof_candidate) != null)
							preset.add(dof_candidate);
					}
					presets.put(preset_name,preset);
				}
			}
		}

		this.validDofs = new HashSet<String>(validDofs);
		// Each call adds another chooser view to the window and replaces the chooser field. The
		// chooser's saved presets go to a file named after the renderer, with spaces turned into
		// underscores.
		enableWin.addViewFullWidthAndStretchy(new SwingScrollView(chooser = new SwingElementChooser(this.validDofs, presets, "Motor Presets", dofManager.getBasePathToModelFileFolder() + "/config/"+mr.getName().replace(' ', '_')+".MotorRenderPresets"),100 ));
		enableWin.addView(chooser.getPresetView());
	}

	/**
	 * A later false report disables the update button again, even after the override.
	 */
	public void notifySafetyMonitorPresence(boolean present) {
		if (present) {
			updateButton.setEnabled(true);
			updateButtonInfo.setStringValue("Safety Check:Checker Present!");
		} else {
			updateButton.setEnabled(false);
			updateButtonInfo.setStringValue("Safety Check:Can't See a Checker");
		}
	}
}
