package zaltefen.platform.android.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import zaltefen.core.ReflectionHelper;
import zaltefen.core.provider.iAccept;
import zaltefen.core.provider.iProvide;
import zaltefen.platform.android.AndroidLaunchActivity;

/**
 * A one-line text field. Its callback gets the text only when the user ends an edit (the
 * keyboard's done or enter, or the field losing focus), never on setText, so a callback may set
 * the text again.
 */
public class AndroidTextField extends EditText implements iProvide<String>
{
	protected iAccept<String> callback = null;

	public AndroidTextField(String initialText)
	{
		this(initialText, null, null);
	}

	public AndroidTextField(String initialText, Object target, String methodName)
	{
		super(AndroidLaunchActivity.getActivity());
		setSingleLine();
		setText(initialText);
		if (target != null)
			callback = ReflectionHelper.getAcceptor(target, methodName, String.class, false);

		setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// a hardware enter comes as a down and an up: the up ends the edit
				if (event == null || event.getAction() == KeyEvent.ACTION_UP)
					editEnded();
				return true;
			}
		});
		setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus)
					editEnded();
			}
		});
	}

	protected void editEnded()
	{
		if (callback != null)
			callback.accept(provide());
		AndroidLaunchActivity.getActivity().disableKeyboard(this);
	}

	@Override
	public String provide()
	{
		return getText().toString();
	}
}
