package com.bosch.measuringmaster.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.Contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The names of the phone's contacts in the contacts popup. The filter narrows the given list itself
 * to the contacts whose name contains the query, so a position of the list is a position of the
 * adapter.
 */
public class ContactListAdapter extends BaseAdapter {

	private final List<Contacts> contacts;
	private final List<Contacts> allContacts;
	private final Activity activity;

	public ContactListAdapter(ArrayList<Contacts> contacts, Activity activity) {
		this.contacts = contacts;
		this.allContacts = new ArrayList<>(contacts);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Contacts getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.contacts_list_item, parent, false);
		((TextView) view.findViewById(R.id.contact_name)).setText(getItem(position).getName());
		return view;
	}

	/**
	 * Keeps the contacts whose name contains the text, ignoring case; an empty text keeps all.
	 */
	public void filter(String text) {
		String query = text.toLowerCase(Locale.getDefault());
		contacts.clear();
		for (Contacts contact : allContacts) {
			if (query.isEmpty() || (contact.getName() != null
					&& contact.getName().toLowerCase(Locale.getDefault()).contains(query))) {
				contacts.add(contact);
			}
		}
		notifyDataSetChanged();
	}
}
