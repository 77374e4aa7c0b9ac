/*
 * Presents a fixed set of values as a group of radio buttons, optionally under a title, laid out
 * vertically or horizontally. Each button's view id is mapped to its value in both directions. A
 * user selection goes through onCheckedChanged, which updates value and may call a callback found
 * by reflection. accept checks the matching button while isProgrammaticSet is raised, so the
 * listener can tell code-driven changes from user clicks and notifies only when
 * notifyOnProgrammaticSet allows it.
 */
package zaltefen.platform.android.ui;

import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import zaltefen.core.ReflectionHelper;
import zaltefen.core.provider.iAccept;
import zaltefen.core.provider.iProvide;
import zaltefen.platform.android.AndroidLaunchActivity;
import zaltefen.ui.iCouldNotifyCallbacksOnProgrammaticSet;

import java.util.HashMap;
import java.util.Map;

public class AndroidRadioButtons<T> 
	extends AndroidLayoutView 
	implements 
		iProvide<T>,
		iAccept<T>,
		iCouldNotifyCallbacksOnProgrammaticSet,
		RadioGroup.OnCheckedChangeListener
		{

	protected T value;
	protected RadioGroup radioGroup;
	
	/**
	 * These two maps translate between button ids and values; if values contains equal entries,
	 * valueToIDMap keeps the id of the last such button.
	 */
	protected Map<Integer, T> idToValueMap = new HashMap<Integer, T>();
	protected Map<T, Integer> valueToIDMap = new HashMap<T, Integer>();
	/**
	 * Stays null when no target was given; otherwise it receives values of the array's element
	 * type.
	 */
	protected iAccept<T> callback = null;
	
	public AndroidRadioButtons(String title, T[] values, T initialValue,
			boolean vertical
			) {
		this(title, values, initialValue, null, vertical, null, null);
	}
	
	public AndroidRadioButtons(String title, T[] values, T initialValue,
			boolean vertical,
			Object target,
			String callbackMethodName
			) {
		this(title, values, initialValue, null, vertical,
				target, callbackMethodName);
	}
	
	public AndroidRadioButtons(String title, T[] values, T initialValue,
			String[] buttonLabels, boolean vertical
			) {
		this(title, values, initialValue, buttonLabels, vertical, null, null);
	}
	
	public AndroidRadioButtons(String title, T[] values, T initialValue,
			String[] buttonLabels, boolean vertical,
			Object target,
			String callbackMethodName
			) {
		this(title, values, initialValue, buttonLabels, vertical, 
				target, callbackMethodName, Color.WHITE);
	}
	
	public AndroidRadioButtons(String title, T[] values, T initialValue,
			String[] buttonLabels, boolean vertical,
			Object target,
			String callbackMethodName,
			int textColor
			) {
		super();
		
		// check that we have values
		if(values == null)
			throw new IllegalArgumentException("AndroidRadioButtons: button values can't be null");
			
		// Without explicit labels, each button shows its value's toString, so values must not
		// contain null.
		if(buttonLabels == null)
		{
			// set them from values
			buttonLabels = new String[values.length];
			for(int i = 0; i < values.length; i++)
				buttonLabels[i] = values[i].toString();
		}
		else if(values.length != buttonLabels.length)
			throw new IllegalArgumentException("AndroidRadioButtons: value array and label array are not the same length");
		
		if(target != null)
		{
			// The callback parameter type comes from the runtime element type of the values array;
			// for example, an Integer[] makes it look for a method taking Integer.
			callback = ReflectionHelper.getAcceptor(target, 
					callbackMethodName, (Class<T>)values.getClass().getComponentType(),
					false);
			
			if(callback == null)
				throw new IllegalArgumentException("Error making callback for target <" +
						target + "> with method name <" + callbackMethodName + ">");
		}
		
		
		if(title != null)
		{
			addView(new AndroidTextLabel(title));
		}
		
		// the buttons live in their own RadioGroup nested in this layout
		radioGroup = new RadioGroup(AndroidLaunchActivity.getActivity());
		// Vertical groups are added with add, while horizontal groups are placed to the right of
		// the title.
		if(vertical)
		{
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			add(radioGroup);
		}
		else
		{
			radioGroup.setOrientation(RadioGroup.HORIZONTAL);
			addToRight(radioGroup);
		}
		
		RadioButton button;
		for(int i = 0; i < values.length; i++)
		{
			button = new RadioButton(AndroidLaunchActivity.getActivity());
			button.setText(buttonLabels[i]);
			button.setTextColor(textColor);
			radioGroup.addView(button);
			// The id is read after addView because RadioGroup assigns a generated id to each child
			// that has none; read before insertion, every button would have the same NO_ID.
			idToValueMap.put(button.getId(), values[i]);
			valueToIDMap.put(values[i], button.getId());
		}
		
		// The initial selection is made before the listener is registered, so it never triggers
		// the callback.
		accept(initialValue);
		
		radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		T newValue = idToValueMap.get(checkedId);
		// During accept this runs before value is updated, so switching to another value in code
		// still counts as a change.
		boolean isDifferent = ! newValue.equals(value);
		value = newValue;
		if(callback != null && isDifferent)
		{
			// run callback if it's not the result of an accept or we have
			// notifyOnProgrammaticSet true
			if(!isProgrammaticSet || notifyOnProgrammaticSet)
				callback.accept(value);
		}
		
	}

	@Override
	public T provide() {
		return value;
	}

	/**
	 * Raised only around radioGroup.check in accept, so onCheckedChanged can tell that selection
	 * came from code.
	 */
	protected boolean isProgrammaticSet = false;
	@Override
	public void accept(T newValue) {
		// A value with no button leaves the group's selection unchanged but is still stored, so
		// provide returns it even though no button shows it.
		if(valueToIDMap.containsKey(newValue))
		{
			isProgrammaticSet = true;
			radioGroup.check(valueToIDMap.get(newValue));
			isProgrammaticSet = false;
		}
		
		value = newValue;
	}

	protected boolean notifyOnProgrammaticSet = false;
	@Override
	public boolean willNotifyCallbacksOnProgrammaticSet() {
		return notifyOnProgrammaticSet;
	}

	@Override
	public void setNotifyCallbacksOnProgrammaticSet(boolean shouldNotify) {
		notifyOnProgrammaticSet = shouldNotify;
	}
	
}
