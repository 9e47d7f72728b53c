package com.bosch.measuringmaster.ui.activity.procore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.utils.Procore.ProcoreOAuthUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lets the user pick the target folder of an upload in the view of the layout
 * procore_target_folder: first a company, then one of its projects, then one of the project's
 * folders, each list loaded from the backend as a JSON array of {"id", "name"}. The back button
 * goes up one level, and on the first level cancels.
 */
public class ProcoreFolderBrowser {

	private static final String TAG = "ProcoreFolderBrowser";

	/**
	 * Told of the chosen folder or of the cancel.
	 */
	public interface Callback {
		/**
		 * @param targetFolder companyId, companyName, projectId, projectName, folderId and
		 *                     folderName
		 */
		void onFolderSelected(JSONObject targetFolder);

		void onCancel();
	}

	private final Context context;
	private final Callback callback;
	private final OkHttpClient client = new OkHttpClient();
	private final TextView title;
	private final TextView message;
	private final View progress;
	private final ListView list;
	private final List<JSONObject> entries = new ArrayList<>();
	/**
	 * The chosen company and project, one per level above the shown one.
	 */
	private final List<JSONObject> path = new ArrayList<>();
	private int loadId;

	public ProcoreFolderBrowser(Context context, View root, Callback callback) {
		this.context = context;
		this.callback = callback;
		title = root.findViewById(R.id.procore_folder_title);
		message = root.findViewById(R.id.procore_folder_message);
		progress = root.findViewById(R.id.procore_folder_progress);
		list = root.findViewById(R.id.procore_folder_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEntryClicked(entries.get(position));
			}
		});
		root.findViewById(R.id.procore_folder_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		load();
	}

	/**
	 * Goes up one level; on the first level the choice is cancelled.
	 */
	public void back() {
		if (path.isEmpty()) {
			callback.onCancel();
		} else {
			path.remove(path.size() - 1);
			load();
		}
	}

	private void onEntryClicked(JSONObject entry) {
		if (path.size() < 2) {
			path.add(entry);
			load();
			return;
		}
		try {
			JSONObject company = path.get(0);
			JSONObject project = path.get(1);
			JSONObject targetFolder = new JSONObject();
			targetFolder.put("companyId", company.getString("id"));
			targetFolder.put("companyName", company.getString("name"));
			targetFolder.put("projectId", project.getString("id"));
			targetFolder.put("projectName", project.getString("name"));
			targetFolder.put("folderId", entry.getString("id"));
			targetFolder.put("folderName", entry.getString("name"));
			callback.onFolderSelected(targetFolder);
		} catch (JSONException e) {
			Log.e(TAG, "onEntryClicked: ", e);
		}
	}

	/**
	 * Loads the list of the shown level on a background thread.
	 */
	private void load() {
		String url = ProcoreOAuthUtil.getBackendUrl(context) + "/vendor/procore/companies";
		int titleId = R.string.procore_companies;
		try {
			if (path.size() > 0) {
				url += "/" + path.get(0).getString("id") + "/projects";
				titleId = R.string.procore_projects;
			}
			if (path.size() > 1) {
				url += "/" + path.get(1).getString("id") + "/folders";
				titleId = R.string.procore_folders;
			}
		} catch (JSONException e) {
			Log.e(TAG, "load: ", e);
		}
		title.setText(titleId);
		message.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		list.setAdapter(null);
		final Request request = new Request.Builder()
				.url(url)
				.addHeader("Authorization", ProcoreOAuthUtil.getAuthorizationHeader(context))
				.build();
		final int id = ++loadId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray result = null;
				try (Response response = client.newCall(request).execute()) {
					if (response.isSuccessful() && response.body() != null) {
						result = new JSONArray(response.body().string());
					} else {
						Log.d(TAG, "load failed: " + response.code());
					}
				} catch (IOException | JSONException e) {
					Log.e(TAG, "load: ", e);
				}
				final JSONArray loaded = result;
				list.post(new Runnable() {
					@Override
					public void run() {
						// a load superseded by a later one is dropped
						if (id == loadId) {
							show(loaded);
						}
					}
				});
			}
		}, TAG).start();
	}

	private void show(JSONArray loaded) {
		progress.setVisibility(View.GONE);
		entries.clear();
		List<String> names = new ArrayList<>();
		if (loaded == null) {
			message.setText(R.string.procore_load_failed);
			message.setVisibility(View.VISIBLE);
		} else {
			for (int i = 0; i < loaded.length(); i++) {
				JSONObject entry = loaded.optJSONObject(i);
				if (entry != null) {
					entries.add(entry);
					names.add(entry.optString("name"));
				}
			}
			if (entries.isEmpty()) {
				message.setText(R.string.no_items_to_display);
				message.setVisibility(View.VISIBLE);
			}
		}
		list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
	}
}
