/*
 * getView draws two kinds of tiles from shownProjects, the list the filter swaps out, while
 * allProjects stays the full source that every search starts from. The create tile sends its taps
 * to the listener from setOnClickListener, and a project tile's delete button calls callDelete on
 * the activity for that tile's project. setSelectedItem marks one project tile as selected and
 * redraws the grid. Because the filter skips null entries, the create tile only appears while the
 * query is empty or blank.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.ProjectModel;
import com.bosch.measuringmaster.ui.activity.MainActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tiles of the project overview: a null entry is the "create project" tile, every other entry a
 * project with its photo, name and date, and a delete button. The filter keeps the projects whose
 * name, customer or city contains the query.
 */
public class ProjectListAdapter extends BaseAdapter implements Filterable {

	public interface DeleteListener {
		void callDelete(ProjectModel project);
	}

	private final MainActivity activity;
	/**
	 * The caller's list is kept as given; at first shownProjects is this very list, until a filter
	 * result replaces it.
	 */
	private final List<ProjectModel> allProjects;
	private List<ProjectModel> shownProjects;
	private View.OnClickListener onClickListener;
	/**
	 * It is compared by reference in getView, so an equal but distinct project object is not shown
	 * as selected.
	 */
	private ProjectModel selectedItem;

	public ProjectListAdapter(MainActivity activity, List<ProjectModel> projects) {
		this.activity = activity;
		this.allProjects = projects;
		this.shownProjects = projects;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setSelectedItem(ProjectModel selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shownProjects.size();
	}

	@Override
	public ProjectModel getItem(int position) {
		return shownProjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the create tile and type 1 a project tile, so the list only hands back a
		// recycled view with the matching layout.
		return getItem(position) == null ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProjectModel project = getItem(position);
		LayoutInflater inflater = LayoutInflater.from(activity);
		if (project == null) {
			View view = convertView != null ? convertView : inflater.inflate(R.layout.grid_item_create_project, parent, false);
			// The listeners are set on every bind, because the listener may have been replaced
			// since this view was made.
			view.findViewById(R.id.relativeLayoutCreateProjectContainer).setOnClickListener(onClickListener);
			view.findViewById(R.id.imgBtnCreateNewProject2).setOnClickListener(onClickListener);
			return view;
		}
		View view = convertView != null ? convertView : inflater.inflate(R.layout.grid_item_project, parent, false);
		((TextView) view.findViewById(R.id.project_name)).setText(project.getName());
		((TextView) view.findViewById(R.id.project_date)).setText(
				DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(project.getCreatedDate()));
		ImageView image = (ImageView) view.findViewById(R.id.project_image);
		if (project.getPathToPicture() != null) {
			// The picture is decoded at full size on each bind, with no sampling.
			image.setImageBitmap(BitmapFactory.decodeFile(project.getPathToPicture()));
		} else {
			image.setImageResource(R.drawable.ic_project_placeholder);
		}
		view.setSelected(project == selectedItem);
		// A fresh listener on each bind captures this position's project, so a recycled view
		// deletes the project it now shows.
		view.findViewById(R.id.btn_delete_project).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.callDelete(project);
			}
		});
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence query) {
				List<ProjectModel> result = new ArrayList<>();
				// A null, empty or blank query gives back every entry, including the null create
				// entry.
				if (query == null || query.toString().trim().isEmpty()) {
					result.addAll(allProjects);
				} else {
					// The query is trimmed and lower-cased once, and contains lower-cases each
					// field with the same locale; for example " Berg " becomes "berg" and matches
					// the city "Bergheim".
					String text = query.toString().trim().toLowerCase(Locale.getDefault());
					for (ProjectModel project : allProjects) {
						if (project != null && (contains(project.getName(), text)
								|| contains(project.getCustomerName(), text) || contains(project.getCity(), text))) {
							result.add(project);
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = result;
				results.count = result.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence query, FilterResults results) {
				// Each filtering builds a new list, so a search never changes allProjects itself.
				shownProjects = (List<ProjectModel>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	private static boolean contains(String value, String text) {
		// A null field never matches.
		return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
	}
}
