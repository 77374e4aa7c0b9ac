package prg.content.tega.SponsorWeekDemo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** small Swing helper widgets */
public class Swingwidgets {

	/** like swing's JSlider, but with a text entry field */
	public static class Slider extends JPanel {

		/** the JSlider itself */
		JSlider slider;
		/** the field for the numeric input */
		JTextField input;
		/** the text label describing the slider */
		private JLabel label;
		/** the current double value, as opposed the standard int */
		double value;
		/** how many integer units per 1 double unit */
		int scale;

		/** Creates a slider.
		 * @param name the label to say what the slider does
		 * @param low_val the slider's minimum, in scaled units
		 * @param high_val the slider's maximum, in scaled units
		 * @param init_val the slider's starting point, in scaled units
		 * @param scaleFactor the integer units per 1 double unit ratio */
		public Slider(String name, int low_val, int high_val, int init_val, int scaleFactor) {
			// scaleFactor must be nonzero. The divisions are done in double, so zero gives
			// infinite or NaN values instead of an exception.
			scale = scaleFactor;
			// value is true value, slider.value is scaled
			value = (double)init_val / scale;
			add(label = new JLabel(name));
			add(slider = new JSlider(low_val, high_val, init_val));
			add(input = new JTextField("" + value, 5));
			input.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					evaluateTextBox();
				}
			});
			// Losing focus also commits the entry, so tabbing away applies typed text, not only
			// Enter.
			input.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					evaluateTextBox();
				}
				public void focusGained(FocusEvent e) { }
			});
			slider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					value = (double)slider.getValue() / scale;
					input.setText("" + value);
				}
			});
		}
		/** interpret entry text field */
		final void evaluateTextBox() {
			// MAX_VALUE marks a failed parse, so an entry equal to Double.MAX_VALUE is also
			// treated as invalid and the old value is shown again.
			double val = Double.MAX_VALUE;
			try { val = Double.parseDouble(input.getText()); } catch (NumberFormatException e) { }
			if (val == Double.MAX_VALUE) { input.setText("" + value); }
			else {
				// An entry of 2.5 at scale 100 becomes 250, is clamped to the slider's range, and
				// is then truncated by the int cast, so 256.7 lands on 256.
				val = val * scale;
				val = Math.max(val, slider.getMinimum());
				val = Math.min(val, slider.getMaximum());
				slider.setValue((int)val);
				// This runs after slider.setValue has fired its change event, so value keeps the
				// clamped but untruncated entry. For example, 2.567 at scale 100 stays 2.567 while
				// the slider sits at 256.
				value = val / scale;
			}
		}
		/** the current value, after all scaling */
		public double evaluate() { return value; }
		/** sets the slider position, clamped to the slider's range */
		public void setValue(int val) {
			input.setText("" + val);
			val = Math.max(val, slider.getMinimum());
			val = Math.min(val, slider.getMaximum());
			slider.setValue(val);
			value = (double)val / scale;
		}
		/** enabe/disable slider AND text field */
		public void grayOut(boolean gray) {
			slider.setEnabled(!gray);
			input.setEnabled(!gray);
		}
	}

	/** a grid of sliders, one per row, each row holding label, slider and text field,
	  * left aligned */
	public static class SliderGroup extends JPanel {
		
		private int y = 0;
	
		public SliderGroup() { super(new GridBagLayout()); }
	
		/** adds the slider as a row */
		public void addView(Slider comp) {
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.weighty = 1.0;
			c.gridx = 0;
			c.gridy = y++;
			// These add the Slider's own label, slider and field into this grid, which takes them
			// out of the Slider panel, because a Swing component has only one parent. Add the
			// Slider here or show it on its own, not both.
			add(comp.label, c);
			c.gridx++;
			add(comp.slider, c);
			c.gridx++;
			add(comp.input, c);
		}
	}

	/** a generic JPanel, optionally with a titled border, that helps to format radio buttons and sliders */
	public static class Box extends JPanel {
		
		private int y, x;
		private JPanel panel;
		private int anchor = GridBagConstraints.NORTHWEST;
		private TitledBorder border;

		public Box() {
			super(new FlowLayout());
			panel = new JPanel(new GridBagLayout());
			add(panel, 0);
			y = 0;
			x = 0;
		}

		public Box(String title) {
			super(new GridBagLayout());
			border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),title);
			setBorder(border);
			panel = new JPanel(new GridBagLayout());
			add(panel, 0);
			y = 0;
			x = 0;
		}

		/**
		 * anchor applies only to addView; addViewToRight always anchors WEST.
		 */
		public Box(String title, int anchor) { this(title); this.anchor = anchor; }
	
		/** adds the thing below the previously added views. anchor from top to bottom */
		public void addView(Component comp) {
			// This resets the column so the next addViewToRight starts at column 1.
			x = 0;
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = anchor;
			c.weighty = 1.0;
			c.gridx = 0;
			c.gridy = y++;
			panel.add(comp, c);
		}
		/** adds the thing to the right of the previous thing, in the same row */
		public void addViewToRight(Component comp) {
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.weighty = 0.0;
			c.gridx = ++x;
			// This uses the row of the last addView call, or row 0 before any.
			c.gridy = Math.max(0, y-1);
			panel.add(comp, c);
		}
		public void addViewToFlowRight(Component comp) {
			panel.add(comp);
		}
		/**
		 * This is only for titled boxes; the untitled constructor leaves border null.
		 */
		public void setBorderTitleColor(Color color) { border.setTitleColor(color); }
		public void setBorderTitleFont(Font font)    { border.setTitleFont(font);   }
	}

	/** a generic JFrame, that pre-loads a JTabbedPane */
	public static class Window extends JFrame {
		
		private JTabbedPane panel = new JTabbedPane();

		public Window(String name) { super(name); add(panel); }
	
		public void addView(String name, Component comp) { panel.add(name, comp); }
	}
	
	/** a JButton that invokes a method on a target object by reflection when clicked */
	public static class TriggerButton extends JButton implements ActionListener {
		
		Method method;
		public Object target;
		Object[] arguments;
	
		public TriggerButton(String text, Object target, String methodName, Object[] arguments, Class[] argumentClasses) { init(text); setupTarget(target, methodName, arguments, argumentClasses); }
		public TriggerButton(String text, Object target, String methodName, Object[] arguments, Class[] argumentClasses, Color color) {
			this(text, target, methodName, arguments, argumentClasses);
			setBackground(color);
			setOpaque(true);
			setForeground(Color.WHITE);
		}
		
		public TriggerButton(String text, Object target, String methodName) { init(text); setupTarget(target, methodName, new Object[0], new Class[0]); }
		public TriggerButton(String text, Object target, String methodName, Color color) {
			this(text, target, methodName);
			setBackground(color);
			setOpaque(true);
			setForeground(Color.WHITE);
		}
	
		public TriggerButton assumeFocusOnClick() {
			setFocusable(true);
			return this;
		}
	
		public void actionPerformed(ActionEvent e) {
			// method stays null when target was null or the lookup failed, and a click then only
			// prints a message.
			if (method != null) {
				// The target's own exceptions arrive wrapped in InvocationTargetException. They
				// are only printed and never rethrown to Swing.
				try {	method.invoke(target, arguments); }
				catch (Exception ex) {
					System.out.println("failed to execute method \"" + method.getName() + "\" for TriggerButton."
						+ " class:" + target.getClass() + " public?" + Modifier.isPublic(target.getClass().getModifiers())
						+ " object:" + target
						+ " access is public?" + Modifier.isPublic(method.getModifiers())
						+ " access is private?" + Modifier.isPrivate(method.getModifiers())
						+ " access is protected?" + Modifier.isProtected(method.getModifiers()));
					ex.printStackTrace();
				}
			}
			else System.out.println("You clicked a trigger button that has no method attached.  maybe the method signature is wrong?");
		}
		
		/**
		 * Only the preferred size is set, so the layout manager decides the actual size.
		 */
		public void setSize(int width, int height) {
			this.setPreferredSize(new Dimension(width, height));
		}
		
		protected void init(String text) {
			addActionListener(this);
			setText(text);
			// Clicking does not take keyboard focus, so a Slider text field being edited keeps
			// focus and its focusLost commit does not run on the click.
			setFocusable(false);
		}
	
		public void setupTarget(Object target, String methodName, Object[] arguments, Class[] argumentClasses) {
			if (target != null) {
				this.target = target;
				// The array is stored as passed, so the caller's later changes to it show up on
				// the next click.
				this.arguments = arguments;
				// getMethod finds only public methods, inherited ones included. setAccessible lets
				// such a method be invoked even when its class is not public.
				try { method = target.getClass().getMethod(methodName, argumentClasses); method.setAccessible(true); }
				catch (Exception ex) {
					System.out.println("passed an invalid methodname to TriggerButton.\n"
						+ "There is no method \"" + methodName + "\" in \"" + target.getClass().getName()
						+ "\"that takes a these args.");
				}
			}
		}
	}

	/** a JButton with an on and an off state.  each click flips the state, passes the new state
	  * to the target's boolean method and shows the matching text. */
	public static class ToggleButton extends JButton implements ActionListener {
		
		Method method;
		public Object target;
		boolean stateOn;
		String onText;
		String offText;
	
		public ToggleButton(String onText, String offText, boolean startOn, Object target, String methodName) { init(onText, offText, startOn); setupTarget(target, methodName); }
	
		public ToggleButton assumeFocusOnClick() {
			setFocusable(true);
			return this;
		}
	
		public void actionPerformed(ActionEvent e) {
			// flip state!
			stateOn = !stateOn;
			if (method != null) {
				try {	method.invoke(target, stateOn); }
				catch (Exception ex) {
					System.out.println("failed to execute method \"" + method.getName() + "\" for ToggleButton."
						+ " class:" + target.getClass() + " public?" + Modifier.isPublic(target.getClass().getModifiers())
						+ " object:" + target
						+ " access is public?" + Modifier.isPublic(method.getModifiers())
						+ " access is private?" + Modifier.isPrivate(method.getModifiers())
						+ " access is protected?" + Modifier.isProtected(method.getModifiers()));
					ex.printStackTrace();
				}
			}
			else System.out.println("You clicked a toggle button that has no method attached.  maybe the method signature is wrong?");
			// display new text
			if (stateOn) setText(onText);
			else setText(offText);
		}
		
		protected void init(String onText, String offText, boolean startOn) {
			addActionListener(this);
			this.onText = onText;
			this.offText = offText;
			stateOn = startOn;
			if (stateOn) setText(onText);
			else setText(offText);
			setFocusable(false);
		}
	
		public void setupTarget(Object target, String methodName) {
			if (target != null) {
				this.target = target;
				// The target method must take exactly one primitive boolean; a Boolean parameter
				// does not match.
				Class[] arguments = { boolean.class };
				try { method = target.getClass().getMethod(methodName, arguments); method.setAccessible(true); }
				catch (Exception ex) {
					System.out.println("passed an invalid methodname to ToggleButton.\n"
						+ "There is no method \"" + methodName + "\" in \"" + target.getClass().getName()
						+ "\"that takes a these args.");
				}
			}
		}
	}

	/** radio button group, using enum names or strings for possible values */
	public static class RadioButton extends Box {
		
		private ButtonGroup group;
		String selected = null;
		private String[] options;
		private String initial;
		
		public RadioButton(String name, Enum[] options, Enum initial) {
			super(name);
			String[] op = new String[options.length];
			for (int i = 0; i < op.length; i++) { op[i] = options[i].name(); }
			// initial must be non-null here, unlike the String constructor.
			init(op, initial.name());
		}
		
		public RadioButton(String name, String[] options, String initial) { super(name); init(options, initial); }
		
		private void init(String[] options, String initial) {
			this.options = options;
			this.initial = initial;
			// When initial is null, options must be nonempty. In that case no button starts
			// selected, although evaluate returns options[0].
			if (initial == null) selected = options[0];
			else selected = initial;
			group = new ButtonGroup();
			for (int i = 0; i < options.length; i++) {
				final String en = this.options[i];
				JRadioButton button = new JRadioButton(en); 
				if (en.equals(initial)) button.setSelected(true);
				// selected changes only on user clicks, not on programmatic selection.
				button.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { selected = en; }});
				// These are added straight to this Box, not through addView, so the Box's anchor
				// does not apply to them.
				add(button);
				group.add(button);
			}
		}
		/** return the currently selected value */
		public String evaluate() { return selected; }
	
		/** sets the submenu's text color */
		public void setTextColor(Color color) {
			Enumeration<AbstractButton> buttons = group.getElements();
			while (buttons.hasMoreElements()) {
				JRadioButton temp = (JRadioButton)buttons.nextElement();
				temp.setForeground(color);
			}
		}
		/** sets the submenu's text font */
		public void setTextFont(Font font) {
			Enumeration<AbstractButton> buttons = group.getElements();
			while (buttons.hasMoreElements()) {
				JRadioButton temp = (JRadioButton)buttons.nextElement();
				temp.setFont(font);
			}
		}
		
		/** reset to the initial choice */
		public void reset() {
			// This is set directly because setSelected fires no ActionListener, so the listeners
			// added in init would not update selected.
			selected = initial;
			Enumeration<AbstractButton> buttons = group.getElements();
			while (buttons.hasMoreElements()) {
				JRadioButton temp = (JRadioButton)buttons.nextElement();
				// Buttons are matched by their text, so option names should be unique.
				if (temp.getText().equals(initial)) temp.setSelected(true);
				else temp.setSelected(false);
			}
		}
	}
}
