package com.bosch.measuringmaster.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.NoteElementModel;
import com.bosch.measuringmaster.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of a text note: each row edits the element's text and shows its picture and its
 * audio. A tap on the picture or the audio view is reported to the item click listener with the
 * id of the tapped view (R.id.note_element_picture, R.id.note_element_audio) as the row id. A
 * context that implements {@link OnTextChangedListener} is told of every text change.
 */
public class NoteAdapter extends BaseAdapter {

    /**
     * Told whenever the text of an element was changed in the list.
     */
    public interface OnTextChangedListener {
        void onNoteTextChanged();
    }

    /**
     * Told whenever the audio of a note was recorded or deleted.
     */
    public interface OnAudioChangedListener {
        void onNoteAudioChanged();
    }

    private final Context context;
    private final int resource;
    private final List<NoteElementModel> elements = new ArrayList<>();
    private AdapterView.OnItemClickListener onItemClickListener;

    public NoteAdapter(Context context, int resource) {
        this.context = context;
        this.resource = resource;
    }

    /**
     * Shows these elements.
     */
    public void set(List<NoteElementModel> noteElements) {
        elements.clear();
        if (noteElements != null) {
            elements.addAll(noteElements);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public NoteElementModel getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, resource, null);
            holder = new ViewHolder();
            holder.text = (EditText) convertView.findViewById(R.id.note_element_text);
            holder.picture = (ImageView) convertView.findViewById(R.id.note_element_picture);
            holder.audio = (ImageView) convertView.findViewById(R.id.note_element_audio);
            holder.text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Binding a row sets the element's own text, which is no change.
                    String text = s.toString();
                    if (holder.element != null && !text.equals(holder.element.getElementText())) {
                        holder.element.setNoteUndoText(text);
                        holder.element.setElementText(text);
                        if (context instanceof OnTextChangedListener) {
                            ((OnTextChangedListener) context).onNoteTextChanged();
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NoteElementModel element = getItem(position);
        holder.element = element;
        holder.text.setText(element.getElementText());

        Bitmap bitmap = null;
        if (element.hasImage()) {
            bitmap = BitmapUtils.decodeFile(element.getImageFile().getAbsolutePath(), 800, 800);
        }
        holder.picture.setImageBitmap(bitmap);
        holder.picture.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);

        String audioPath = element.getAudioFilePath();
        holder.audio.setVisibility(audioPath != null && !audioPath.isEmpty() ? View.VISIBLE : View.GONE);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((AdapterView<?>) parent, v, position, v.getId());
                }
            }
        };
        holder.picture.setOnClickListener(clickListener);
        holder.audio.setOnClickListener(clickListener);
        return convertView;
    }

    private static class ViewHolder {
        NoteElementModel element;
        EditText text;
        ImageView picture;
        ImageView audio;
    }
}
