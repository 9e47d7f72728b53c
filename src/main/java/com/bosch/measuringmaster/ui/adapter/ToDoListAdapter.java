/*
 * Binds note models to to-do cards in a grid. Each card shows the name, the modified date, open
 * and done counts, an attachment marker, and a preview of up to four entries on phones or five on
 * tablets. Open entries fill the preview labels first, sorted with the model's comparator 2. Done
 * entries then take the remaining labels and are drawn struck through. The number of labels used
 * by open entries is kept in countTextViewsFilled, and that number picks the label where the first
 * done entry lands. Delete-icon clicks are routed through the adapter to the listener set with
 * setOnClickListener, and the icon's tag holds the card's model.
 */
package com.bosch.measuringmaster.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.NoteModel;
import com.bosch.measuringmaster.model.NoteTodoModel;
import com.bosch.measuringmaster.utils.DeviceUtils;
import com.bosch.measuringmaster.utils.JsonUtils;

import java.util.Collections;
import java.util.List;

public class ToDoListAdapter extends ArrayAdapter<NoteModel> implements View.OnClickListener, Filterable {

    private View.OnClickListener onClickListener;
    /**
     * Number of preview labels filled with open entries for the card being bound. It is a field
     * shared across getView calls and is reset for each non-null model before the done entries
     * read it.
     */
    private int countTextViewsFilled;
    /**
     * Read once at construction; it decides whether the fifth preview label is used and where the
     * phone layout stops.
     */
    private boolean isTablet;

    public ToDoListAdapter(Context context, List<NoteModel> listTodos) {
        super(context, 0, listTodos);

        isTablet = DeviceUtils.isTablet(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ToDoListAdapter.ViewHolder holder;
        if (convertView == null) {

            // Views are found once per inflated card and cached in the ViewHolder tag; recycled
            // cards skip the lookups.
            convertView = View.inflate(getContext(), R.layout.grid_item_todo, null);
            holder = new ToDoListAdapter.ViewHolder();
            holder.todoDetailsContainer = convertView.findViewById(R.id.detailsPreviewRow);
            holder.todoPlanContainer = convertView.findViewById(R.id.detailsCreationRow);
            holder.icon_delete_todo = (ImageView) convertView.findViewById(R.id.icon_delete_todo);
            // The adapter is the icon's click target and forwards the click to the outer listener.
            holder.icon_delete_todo.setOnClickListener(this);

            holder.label_todo_name = (TextView) convertView.findViewById(R.id.label_todo_name);
            holder.label_todo_open_count = (TextView) convertView.findViewById(R.id.icon_card_todo_open_count);
            holder.label_todo_done_count = (TextView) convertView.findViewById(R.id.icon_card_todo_done_count);
            holder.labelOne = (TextView) convertView.findViewById(R.id.label_todo_one);
            holder.labelTwo = (TextView) convertView.findViewById(R.id.label_todo_two);
            holder.labelThree = (TextView) convertView.findViewById(R.id.label_todo_three);
            holder.labelFour = (TextView) convertView.findViewById(R.id.label_todo_four);
            holder.labelFive = (TextView) convertView.findViewById(R.id.label_todo_five);
            holder.icon_show_attached = (TextView) convertView.findViewById(R.id.icon_card_todo_attached);
            holder.todoModifiedDate = (TextView) convertView.findViewById(R.id.modified_todo_date);


            convertView.setTag(holder);
        } else {
            holder = (ToDoListAdapter.ViewHolder) convertView.getTag();
        }

        NoteModel model = getItem(position);
        // A null item hides the details row and shows the creation row instead.
        holder.todoDetailsContainer.setVisibility(model != null ? View.VISIBLE : View.GONE);
        holder.todoPlanContainer.setVisibility(model == null ? View.VISIBLE : View.GONE);

        // Empty strings clear any text left over from the note a recycled card showed before.
        if (model != null && model.getName() != null) {
            holder.label_todo_name.setText(model.getName());
        } else {
            holder.label_todo_name.setText("");
        }

        if (model != null && model.getModifiedDate() != null) {
            holder.todoModifiedDate.setText(JsonUtils.formatDateForPlanList(model.getModifiedDate()));
        } else {
            holder.todoModifiedDate.setText("");
        }

        // Both branches show the list size, so an empty list shows 0. When the list is null the
        // previous text stays.
        if (model != null && model.getAllOpenTodos() != null) {
            if (model.getAllOpenTodos().size() > 0) {
                holder.label_todo_open_count.setText(String.valueOf(model.getAllOpenTodos().size()));
            } else {
                holder.label_todo_open_count.setText(String.valueOf(0));
            }
        }

        if (model != null && model.getTodos() != null && model.getAllOpenTodos() != null) {
            // The done count is total minus open; for example, 7 entries with 3 open shows 4. A
            // zero or negative result shows 0.
            int doneCount = (model.getTodos().size() - model.getAllOpenTodos().size());
            if (doneCount > 0) {
                holder.label_todo_done_count.setText(String.valueOf(doneCount));
            } else {
                holder.label_todo_done_count.setText(String.valueOf(0));
            }
        }

        if (model != null) {
            // The attachment icon shows for any identifier other than null or "0". INVISIBLE keeps
            // its space in the layout.
            if (model.getAttachedIdentifier() != null && !model.getAttachedIdentifier().
                    equals("0")) {
                holder.icon_show_attached.setVisibility(View.VISIBLE);
            } else {
                holder.icon_show_attached.setVisibility(View.INVISIBLE);
            }
        }

        // All five labels are hidden before filling, so a recycled card never shows entries from
        // another note. The later setText calls also replace any strikethrough spans left on them.
        holder.labelOne.setVisibility(View.INVISIBLE);
        holder.labelTwo.setVisibility(View.INVISIBLE);
        holder.labelThree.setVisibility(View.INVISIBLE);
        holder.labelFour.setVisibility(View.INVISIBLE);
        holder.labelFive.setVisibility(View.INVISIBLE);

        if (model != null) {

            // Becomes false once open entries reach the last label for the device: the fourth on a
            // phone, the fifth on a tablet. No done entries are shown then.
            boolean showDone = true;

            if (model.getAllOpenTodos().size() > 0) {
                final List<NoteTodoModel> openTodos = model.getAllOpenTodos();
                // Sorts the list returned by the model with the comparator the model selects for
                // 2, so the preview order depends on that comparator.
                Collections.sort(openTodos, NoteTodoModel.getComparator(2));
                countTextViewsFilled = 0;

                // Every open entry is visited, but only indices 0 to 3, and 4 on tablets, write a
                // label. Example: a phone with 6 open entries fills labels one to four, ends with
                // countTextViewsFilled at 4 and with showDone false, and then loops past the rest
                // without writing.
                for (int i = 0; i < openTodos.size(); i++) {
                    if (i == 0) {
                        countTextViewsFilled++;
                        holder.labelOne.setVisibility(View.VISIBLE);
                        holder.labelOne.setText("•" + getContext().getString(R.string.space) +
                                openTodos.get(i).getText());
                    }
                    if (i == 1) {
                        countTextViewsFilled++;
                        holder.labelTwo.setVisibility(View.VISIBLE);
                        holder.labelTwo.setText("•" + getContext().getString(R.string.space) +
                                openTodos.get(i).getText());
                    }
                    if (i == 2) {
                        countTextViewsFilled++;
                        holder.labelThree.setVisibility(View.VISIBLE);
                        holder.labelThree.setText("•" + getContext().getString(R.string.space) +
                                openTodos.get(i).getText());
                    }
                    if (i == 3) {
                        countTextViewsFilled++;
                        holder.labelFour.setVisibility(View.VISIBLE);
                        holder.labelFour.setText("•" + getContext().getString(R.string.space) +
                                openTodos.get(i).getText());
                        // On a phone the fourth label is the last, so open entries alone fill the
                        // preview.
                        if (!isTablet) {
                            showDone = false;
                        }
                    }
                    // On a tablet the fifth open entry fills the last label, and the loop stops
                    // because nothing more can be shown.
                    if (isTablet && i == 4) {
                        countTextViewsFilled++;
                        holder.labelFive.setVisibility(View.VISIBLE);
                        holder.labelFive.setText("•" + getContext().getString(R.string.space) +
                                openTodos.get(i).getText());
                        showDone = false;
                        break;
                    }
                }

            } else {
                // no open todos, done todos start at the first label
                countTextViewsFilled = 0;
            }

            // Done entries appear only when open ones left room. Example: a tablet with 2 open and
            // 5 done entries puts open entries in labels one and two, so countTextViewsFilled is
            // 2. Done indices 0, 1 and 2 then go to labels three, four and five, and indices 3 and
            // 4 match no branch.
            if (showDone && model.getAllDoneTodos().size() > 0) {
                final List<NoteTodoModel> doneTodos = model.getAllDoneTodos();
                Collections.sort(doneTodos, NoteTodoModel.getComparator(2));

                // The branch on countTextViewsFilled shifts done entries past the labels already
                // used. Done index i goes to label countTextViewsFilled + i + 1, up to label four
                // on a phone and label five on a tablet. Each written label is then struck
                // through.
                for (int i = 0; i < doneTodos.size(); i++) {
                    // No open entries, so done entries start at label one.
                    if (countTextViewsFilled <= 0) {
                        if (i == 0 && holder.labelOne.getText() != null) {
                            holder.labelOne.setVisibility(View.VISIBLE);
                            holder.labelOne.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelOne, holder.labelOne.getText().toString());
                        }
                        if (i == 1 && holder.labelTwo.getText() != null) {
                            holder.labelTwo.setVisibility(View.VISIBLE);
                            holder.labelTwo.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelTwo, holder.labelTwo.getText().toString());
                        }
                        if (i == 2 && holder.labelThree.getText() != null) {
                            holder.labelThree.setVisibility(View.VISIBLE);
                            holder.labelThree.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelThree, holder.labelThree.getText().toString());
                        }
                        if (i == 3 && holder.labelFour.getText() != null) {
                            holder.labelFour.setVisibility(View.VISIBLE);
                            holder.labelFour.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelFour, holder.labelFour.getText().toString());
                        }
                        if (isTablet && i == 4 && holder.labelFive.getText() != null) {
                            holder.labelFive.setVisibility(View.VISIBLE);
                            holder.labelFive.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelFive, holder.labelFive.getText().toString());
                        }
                    } else if (countTextViewsFilled == 1) {
                        if (i == 0 && holder.labelTwo.getText() != null) {
                            holder.labelTwo.setVisibility(View.VISIBLE);
                            holder.labelTwo.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelTwo, holder.labelTwo.getText().toString());
                        }
                        if (i == 1 && holder.labelThree.getText() != null) {
                            holder.labelThree.setVisibility(View.VISIBLE);
                            holder.labelThree.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelThree, holder.labelThree.getText().toString());
                        }
                        if (i == 2 && holder.labelFour.getText() != null) {
                            holder.labelFour.setVisibility(View.VISIBLE);
                            holder.labelFour.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelFour, holder.labelFour.getText().toString());
                        }
                        if (isTablet && i == 3 && holder.labelFive.getText() != null) {
                            holder.labelFive.setVisibility(View.VISIBLE);
                            holder.labelFive.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelFive, holder.labelFive.getText().toString());
                        }
                    } else if (countTextViewsFilled == 2) {
                        if (i == 0 && holder.labelThree.getText() != null) {
                            holder.labelThree.setVisibility(View.VISIBLE);
                            holder.labelThree.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelThree, holder.labelThree.getText().toString());
                        }
                        if (i == 1 && holder.labelFour.getText() != null) {
                            holder.labelFour.setVisibility(View.VISIBLE);
                            holder.labelFour.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelFour, holder.labelFour.getText().toString());
                        }
                        if (isTablet && i == 2 && holder.labelFive.getText() != null) {
                            holder.labelFive.setVisibility(View.VISIBLE);
                            holder.labelFive.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelFive, holder.labelFive.getText().toString());
                        }
                    } else if (countTextViewsFilled == 3) {
                        if (i == 0 && holder.labelFour.getText() != null) {
                            holder.labelFour.setVisibility(View.VISIBLE);
                            holder.labelFour.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelFour, holder.labelFour.getText().toString());
                        }
                        if (isTablet && i == 1 && holder.labelFive.getText() != null) {
                            holder.labelFive.setVisibility(View.VISIBLE);
                            holder.labelFive.setText("•" + getContext().getString(R.string.space) +
                                    doneTodos.get(i).getText());
                            strikeText(holder.labelFive, holder.labelFive.getText().toString());
                        }
                    } else if (countTextViewsFilled == 4) {
                        if (i == 0 && holder.labelFour.getText() != null) {
                            holder.labelFive.setVisibility(View.VISIBLE);
                            holder.labelFive.setText("• " + doneTodos.get(i).getText());
                            strikeText(holder.labelFive, holder.labelFive.getText().toString());
                            break;
                        }
                    }
                }
            }

        }

        // The tag is reset on every bind, so the delete listener receives this card's model, or
        // null for the creation card.
        holder.icon_delete_todo.setTag(model);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener has been set.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    private static class ViewHolder {
        View todoDetailsContainer;
        View todoPlanContainer;
        ImageView icon_delete_todo;
        TextView label_todo_name;
        TextView label_todo_open_count;
        TextView label_todo_done_count;
        TextView labelOne;
        TextView labelTwo;
        TextView labelThree;
        TextView labelFour;
        TextView labelFive;
        TextView icon_show_attached;
        TextView todoModifiedDate;
    }

    /**
     * Sets the text again as spannable so that the returned text can be cast to Spannable. It then
     * strikes from index 2 to the end, which leaves the first two characters, the bullet and the
     * character after it, plain. The span covers only the text passed in, so the caller passes the
     * label's current text.
     */
    private void strikeText(TextView textView, String text) {
        textView.setText(text, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) textView.getText();
        int start = 2;
        int end = text.length();
        spannable.setSpan(new StrikethroughSpan(), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
