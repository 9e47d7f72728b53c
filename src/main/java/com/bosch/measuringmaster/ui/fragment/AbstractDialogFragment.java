package com.bosch.measuringmaster.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog whose content is the layout given in the argument "content"; the subclass sets the
 * content up in {@link #onCreated()}.
 */
public abstract class AbstractDialogFragment extends DialogFragment {

	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(getArguments().getInt("content"), container, false);
		onCreated();
		return contentView;
	}

	/**
	 * @return the view of the content with the id, null before the content is made
	 */
	public View findViewById(int id) {
		return contentView != null ? contentView.findViewById(id) : null;
	}

	/**
	 * The content is made; its views can be looked up with {@link #findViewById(int)}.
	 */
	abstract void onCreated();
}
