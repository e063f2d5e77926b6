/*
 * Shows tag titles with checkboxes from an in-memory TagModel list, choosing the old or new row
 * layout by a constructor flag. Rows carry the tag id and their wrapper as keyed view tags.
 * clickOnItem uses the id to find the model, flip its checked state and mirror it on the row's
 * checkbox, then tells the optional listener that the selection changed.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.TagModel;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends ArrayAdapter<TagModel> {

    private final List<TagModel> list;
    private LayoutInflater inflater = null;
    /**
     * Holds the wrapper of the row bound last. It is overwritten on each getView call.
     */
    private MessageBoardTagsWrapper wrapper = null;

    private boolean newTypeOfTags;

    public TagsAdapter(Context context, List<TagModel> list, boolean newTypeOfTags) {
        super(context, newTypeOfTags ? R.layout.tags_row_new : R.layout.tags_row, list);
        this.newTypeOfTags = newTypeOfTags;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(newTypeOfTags ? R.layout.tags_row_new : R.layout.tags_row, parent, false);
            wrapper = new MessageBoardTagsWrapper(convertView);
            convertView.setTag(wrapper);
        } else {
            // Recycled rows are read through the R.id.view key, which every bind sets below. The
            // plain tag set on first inflate is not read again here.
            wrapper = (MessageBoardTagsWrapper) convertView.getTag(R.id.view);
        }

        TagModel result = list.get(position);
        wrapper.getCheckbox().setChecked(result.isChecked());
        wrapper.getTags().setText(result.getTitle());
        // Stores the tag id on the row so clickOnItem can map a clicked row back to its model
        // without knowing the row's position.
        convertView.setTag(R.id.id, result.getId());
        convertView.setTag(R.id.view, wrapper);

        return convertView;
    }

    /**
     * Scans the whole list without stopping early, so the last model with a matching id is the one
     * toggled. Does nothing when no model matches. The listener is called only after a toggle.
     */
    public void clickOnItem(View v) {
        int id = (Integer) v.getTag(R.id.id);
        TagModel model = null;
        for (TagModel m : list) {
            if (m.getId() == id) {
                model = m;
            }
        }

        if (model != null) {
            model.setChecked(!model.isChecked());
            CheckBox box = (CheckBox) v.findViewById(R.id.checkBoxTags);
            box.setChecked(model.isChecked());
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    class MessageBoardTagsWrapper {

        private View base;
        private TextView tag;
        private CheckBox checker;

        public MessageBoardTagsWrapper(View base) {
            this.base = base;
        }

        public TextView getTags() {
            if (tag == null) {
                tag = (TextView) base.findViewById(R.id.textViewTags);
            }

            return tag;
        }

        public CheckBox getCheckbox() {
            if (checker == null) {
                checker = (CheckBox) base.findViewById(R.id.checkBoxTags);
            }

            return checker;
        }

    }

    private ArrayList<Integer> savedTags = new ArrayList<>();

    public interface TagsListener {
        void onChanged();
    }

    private TagsListener listener;


    public void setListener(TagsListener listener) {
        this.listener = listener;
    }

    public ArrayList<Integer> getSavedTags() {
        return savedTags;
    }
}
