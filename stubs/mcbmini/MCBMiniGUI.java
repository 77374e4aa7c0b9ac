/*
 * Stand-in for mcbmini.MCBMiniGUI of the MCBMini motor board library, which no package registry
 * serves: a Swing window showing the state of the simulated boards of an MCBMiniServer (a row a
 * channel: enabled, target, actual, pot, encoder, current, drive output, faults), with a box a
 * channel to hold its shaft still and a button a board to cycle its power. Without a display
 * (headless) no window is made and update() does nothing.
 */
package mcbmini;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import mcbmini.MCBMiniConstants.Channel;
import mcbmini.MCBMiniConstants.Command;

public class MCBMiniGUI {

	private static final long REFRESH_MS = 200;
	private static final String[] COLUMNS = { "channel", "enabled", "target", "actual", "pot", "encoder", "current", "output", "faults",
			"held" };

	private final MCBMiniServer server;
	private JFrame frame;
	private final List<Row> rows = new CopyOnWriteArrayList<Row>();
	private long lastRefresh = 0;

	private static class Row {
		final MCBMiniBoard board;
		final Channel channel;
		final JLabel[] values = new JLabel[COLUMNS.length - 2];
		final JCheckBox held = new JCheckBox();

		Row(MCBMiniBoard board, Channel channel) {
			this.board = board;
			this.channel = channel;
		}
	}

	public MCBMiniGUI(MCBMiniServer server) {
		this.server = server;
		if (GraphicsEnvironment.isHeadless())
			return;
		if (SwingUtilities.isEventDispatchThread())
			build();
		else
			SwingUtilities.invokeLater(this::build);
	}

	private void build() {
		frame = new JFrame("MCBMini boards (simulated) - " + server);
		JPanel all = new JPanel();
		all.setLayout(new BoxLayout(all, BoxLayout.Y_AXIS));
		for (final MCBMiniBoard board : server.getBoards()) {
			JPanel panel = new JPanel(new GridLayout(0, COLUMNS.length, 6, 2));
			panel.setBorder(BorderFactory.createTitledBorder("Board " + board.getId()));
			for (String c : COLUMNS) {
				panel.add(new JLabel(c));
			}
			for (final Channel ch : Channel.values()) {
				final Row row = new Row(board, ch);
				panel.add(new JLabel(ch.name()));
				for (int i = 0; i < row.values.length; i++) {
					row.values[i] = new JLabel("-");
					panel.add(row.values[i]);
				}
				row.held.setSelected(board.isHeld(ch));
				row.held.addActionListener(e -> board.setHeld(ch, row.held.isSelected()));
				panel.add(row.held);
				rows.add(row);
			}
			JButton cycle = new JButton("Power cycle board " + board.getId());
			cycle.addActionListener(e -> board.powerCycle());
			JPanel boardPanel = new JPanel();
			boardPanel.setLayout(new BoxLayout(boardPanel, BoxLayout.Y_AXIS));
			boardPanel.add(panel);
			boardPanel.add(cycle);
			all.add(boardPanel);
		}
		frame.getContentPane().add(all);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Shows the boards' present state (at most 5 times a second).
	 */
	public void update() {
		if (GraphicsEnvironment.isHeadless())
			return;
		long now = System.currentTimeMillis();
		if (now - lastRefresh < REFRESH_MS)
			return;
		lastRefresh = now;
		final List<int[]> state = new ArrayList<int[]>();
		for (Row r : rows) {
			synchronized (r.board) {
				state.add(new int[] { r.board.read(r.channel, Command.ENABLE), r.board.read(r.channel, Command.TARGET_TICK),
						r.board.read(r.channel, Command.ACTUAL_TICK), r.board.read(r.channel, Command.POT_VALUE),
						r.board.read(r.channel, Command.ENCODER_VALUE), r.board.read(r.channel, Command.MOTOR_CURRENT),
						r.board.read(r.channel, Command.PID_OUTPUT), r.board.getErrorCount(MCBMiniConstants.Error.MOTOR_FAULT, r.channel) });
			}
		}
		Runnable show = () -> {
			for (int i = 0; i < state.size(); i++) {
				Row r = rows.get(i);
				int[] s = state.get(i);
				r.values[0].setText(s[0] == 1 ? "on" : "off");
				for (int j = 1; j < s.length; j++) {
					r.values[j].setText(Integer.toString(s[j]));
				}
				r.held.setSelected(r.board.isHeld(r.channel));
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			show.run();
		else
			SwingUtilities.invokeLater(show);
	}
}
