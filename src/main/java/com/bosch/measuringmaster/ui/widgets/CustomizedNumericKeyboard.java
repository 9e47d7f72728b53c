package com.bosch.measuringmaster.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bosch.measuringmaster.ui.activity.AbstractBaseActivity;
import com.bosch.measuringmaster.utils.Screen;

import java.text.DecimalFormatSymbols;

/**
 * Number keypad of the area calculator's number popup. The typed text is kept here and handed to
 * the value listener after every key, together with the field being edited and the field of the
 * popup that shows the text.
 */
public class CustomizedNumericKeyboard extends LinearLayout implements View.OnClickListener {

	/** Longest text the keypad builds. */
	private static final int MAX_LENGTH = 10;
	private static final float KEY_HEIGHT_DP = 48f;
	private static final String[][] DIGIT_ROWS = { { "7", "8", "9" }, { "4", "5", "6" }, { "1", "2", "3" } };
	private static final String BACKSPACE = "\u232B";

	/**
	 * The kind of key that was pressed.
	 */
	public enum NumAction {
		DIGIT, DECIMAL, BACKSPACE
	}

	/**
	 * Told of every key press, after the value listener.
	 */
	public interface OnKeyListener {

		void onKey(View v, NumAction action);
	}

	/**
	 * Gets the typed text after every key.
	 */
	public interface OnValueChangeListener {

		void onValueChange(String value, EditText valueField, EditText valueLabel, boolean isFromDevice);

		void onBackspacePressed(String value, EditText valueField, EditText valueLabel);
	}

	private final StringBuilder text = new StringBuilder();
	private OnKeyListener keyListener;
	private OnValueChangeListener valueListener;
	private EditText valueField;
	private EditText valueLabel;

	public CustomizedNumericKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Builds the keys: the digits, the decimal separator (left out for feet and inch fields, whose
	 * fractions come from the pickers) and backspace.
	 */
	public void addKeyViews(boolean isFractional) {
		removeAllViews();
		for (String[] digits : DIGIT_ROWS) {
			LinearLayout row = addRow();
			for (String digit : digits) {
				addKey(row, digit, NumAction.DIGIT);
			}
		}
		LinearLayout row = addRow();
		Button decimal = addKey(row, String.valueOf(getDecimalSeparator()), NumAction.DECIMAL);
		decimal.setVisibility(isFractional ? INVISIBLE : VISIBLE);
		addKey(row, "0", NumAction.DIGIT);
		addKey(row, BACKSPACE, NumAction.BACKSPACE);
	}

	/** @return the height of one key in pixels */
	public int getKeyHeight() {
		return Screen.dip2px(KEY_HEIGHT_DP);
	}

	/** Forgets the typed text; the next key starts a new value. */
	public void clear() {
		text.setLength(0);
	}

	public void setOnKeyListener(OnKeyListener listener) {
		keyListener = listener;
	}

	/**
	 * @param listener   gets the typed text
	 * @param valueField the field being edited
	 * @param valueLabel the field of the popup that shows the typed text
	 */
	public void setOnValueChangeListener(OnValueChangeListener listener, EditText valueField, EditText valueLabel) {
		this.valueListener = listener;
		this.valueField = valueField;
		this.valueLabel = valueLabel;
	}

	@Override
	public void onClick(View view) {
		NumAction action = (NumAction) view.getTag();
		if (action == NumAction.BACKSPACE) {
			if (text.length() > 0) {
				text.setLength(text.length() - 1);
			}
			if (valueListener != null) {
				valueListener.onBackspacePressed(text.toString(), valueField, valueLabel);
			}
		} else {
			String key = ((Button) view).getText().toString();
			if (text.length() < MAX_LENGTH && (action == NumAction.DIGIT || text.indexOf(key) < 0)) {
				if (action == NumAction.DECIMAL && text.length() == 0) {
					text.append('0');
				}
				text.append(key);
			}
			if (valueListener != null) {
				valueListener.onValueChange(text.toString(), valueField, valueLabel, false);
			}
		}
		if (keyListener != null) {
			keyListener.onKey(this, action);
		}
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private Button addKey(LinearLayout row, String label, NumAction action) {
		Button key = new Button(getContext());
		key.setText(label);
		key.setTag(action);
		key.setOnClickListener(this);
		row.addView(key, new LayoutParams(0, getKeyHeight(), 1f));
		return key;
	}

	private static char getDecimalSeparator() {
		return DecimalFormatSymbols.getInstance(AbstractBaseActivity.getLocale()).getDecimalSeparator();
	}
}
