package com.bosch.measuringmaster.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells a screen when the soft keyboard opens or closes.
 */
public class KeyboardUtils {

	public interface KeyboardVisibilityListener {
		void onKeyboardVisibilityChanged(boolean keyboardVisible);
	}

	private KeyboardUtils() {
	}

	/** The keyboard counts as open while it covers more than a quarter of the screen. */
	public static void setKeyboardVisibilityListener(Activity activity, final KeyboardVisibilityListener listener) {
		final View contentView = activity.findViewById(android.R.id.content);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean visible;

			@Override
			public void onGlobalLayout() {
				Rect visibleArea = new Rect();
				contentView.getWindowVisibleDisplayFrame(visibleArea);
				int screenHeight = contentView.getRootView().getHeight();
				boolean keyboardVisible = screenHeight - visibleArea.bottom > screenHeight / 4;
				if (keyboardVisible != visible) {
					visible = keyboardVisible;
					listener.onKeyboardVisibilityChanged(keyboardVisible);
				}
			}
		});
	}

	/** Closes the soft keyboard that the view opened. */
	public static void hideKeyBoard(View view, Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
