/*
 * Builds note tiles for a grid and narrows them by text. The adapter holds the full list it was
 * given and a shown list. Both begin as the same list object, and each filter run replaces the
 * shown list with a new list built from the full one, so filtering never modifies the caller's
 * list. getCount, getItem and getView read only the shown list. The delete icon of each note tile
 * carries its note in its tag to the listener set through setOnClickListener.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The tiles of the notes list: a null entry is the "create note" tile, every other entry a note
 * with its name, the beginning of its text, its date and a delete icon (tagged with the note). The
 * filter keeps the notes whose name or text contains the query; an empty query shows all entries.
 */
public class NotesListAdapter extends BaseAdapter implements Filterable {

    private final Activity activity;
    /**
     * The list given to the constructor; filtering reads it and never changes it.
     */
    private final List<NoteModel> allNotes;
    /**
     * The same object as allNotes until the first filter run; after that it is a separate list, so
     * later changes to the caller's list appear only after filtering again.
     */
    private List<NoteModel> shownNotes;
    private View.OnClickListener onClickListener;

    public NotesListAdapter(Activity activity, List<NoteModel> notes) {
        this.activity = activity;
        this.allNotes = notes;
        this.shownNotes = notes;
    }

    /**
     * The listener of the delete icons.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // Stored, not applied at once: getView attaches it to each note tile's icon as the tile is
        // bound, so tiles bound earlier keep the previous listener until they are bound again.
        onClickListener = listener;
    }

    @Override
    public int getCount() {
        return shownNotes.size();
    }

    @Override
    public NoteModel getItem(int position) {
        return shownNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder: each bind looks the views up again.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.grid_item_note, null);
        }
        NoteModel note = getItem(position);
        convertView.findViewById(R.id.note_tile_details).setVisibility(note != null ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.note_tile_create).setVisibility(note == null ? View.VISIBLE : View.GONE);
        if (note != null) {
            ((TextView) convertView.findViewById(R.id.note_tile_name)).setText(note.getName());
            ((TextView) convertView.findViewById(R.id.note_tile_text)).setText(getText(note));
            ((TextView) convertView.findViewById(R.id.note_tile_date)).setText(JsonUtils.formatDateForPlanList(note.getModifiedDate()));
            // INVISIBLE rather than GONE keeps the marker's space, so tiles line up whether or not
            // the note is attached.
            convertView.findViewById(R.id.note_tile_attached).setVisibility(
                    NoteModel.NOT_ATTACHED.equals(note.getAttachedIdentifier()) ? View.INVISIBLE : View.VISIBLE);
            View delete = convertView.findViewById(R.id.icon_delete_plan);
            // The note in the tag is what the listener reads to know which note to delete.
            delete.setTag(note);
            delete.setOnClickListener(onClickListener);
        }
        return convertView;
    }

    /**
     * @return the texts of the note's elements, one per line
     */
    private static String getText(NoteModel note) {
        StringBuilder text = new StringBuilder();
        if (note.getNoteElements() != null) {
            for (NoteElementModel element : note.getNoteElements()) {
                // A separator goes before every element but the first, so elements a, b and c give
                // a, newline, b, newline, c with no trailing newline.
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(element.getElementText());
            }
        }
        return text.toString();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                List<NoteModel> result = new ArrayList<>();
                // A blank or whitespace-only query copies the full list, null create entry
                // included.
                if (query == null || query.toString().trim().isEmpty()) {
                    result.addAll(allNotes);
                } else {
                    String text = query.toString().trim().toLowerCase(Locale.getDefault());
                    for (NoteModel note : allNotes) {
                        // Null entries are skipped, so any non-blank query drops the create tile.
                        // Because the query is trimmed and lower-cased in the default locale, a
                        // query of Kitchen with a trailing space matches a note named kitchen
                        // plan. The note text is built anew for each note on every run.
                        if (note != null && (note.getName().toLowerCase(Locale.getDefault()).contains(text)
                                || getText(note).toLowerCase(Locale.getDefault()).contains(text))) {
                            result.add(note);
                        }
                    }
                }
                // The count matches the new list so the Filter reports the size of the result.
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence query, FilterResults results) {
                // The new list replaces the shown one before notifying, so getCount and getItem
                // agree with what the grid redraws.
                shownNotes = (List<NoteModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
