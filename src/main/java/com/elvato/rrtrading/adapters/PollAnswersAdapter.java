/*
 * Shows a poll's answers as radio rows and keeps the single selection itself in checkedPosition,
 * which the caller reads through getCheckedPosition. Each click stores the row's position and
 * redraws the list, so the row checked before is unchecked when it is bound again; the answer
 * models are left unchanged.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.activities.PollAnswerActivity;
import com.elvato.rrtrading.models.mainmodels.PollAnswerModel;

import java.util.List;

/**
 * The answers of one poll as single-choice rows. An answer with a description also gets an info
 * button that opens it in PollAnswerActivity. The answer stored as checked starts selected.
 */
public class PollAnswersAdapter extends ArrayAdapter<PollAnswerModel> {

    private LayoutInflater inflater;
    private String title;
    /**
     * -1 while no answer is selected.
     */
    private int checkedPosition = -1;
    private boolean enabled = true;

    public PollAnswersAdapter(Context context, List<PollAnswerModel> answers, String title) {
        // Resource 0 is passed because getView inflates poll_answer_item itself.
        super(context, 0, answers);
        this.title = title;
        inflater = LayoutInflater.from(context);
        // The first answer marked checked wins; with none, checkedPosition stays -1 and no row
        // starts checked.
        for (int i = 0; i < answers.size(); i++) {
            if (answers.get(i).isChecked()) {
                checkedPosition = i;
                break;
            }
        }
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /**
     * While disabled the answers are shown but cannot be selected.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.poll_answer_item, parent, false);
        }
        final PollAnswerModel answer = getItem(position);

        RadioButton radio = (RadioButton) convertView.findViewById(R.id.answer);
        radio.setText(answer.getTitle());
        // Checked and enabled state are set on every bind, since a recycled row still carries the
        // state of the answer it showed last.
        radio.setChecked(position == checkedPosition);
        radio.setEnabled(enabled);
        // A new listener per bind captures this row's position, not the position the recycled view
        // held before.
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedPosition = position;
                notifyDataSetChanged();
            }
        });

        View info = convertView.findViewById(R.id.info);
        // The info button is hidden when the description is null or empty.
        info.setVisibility(TextUtils.isEmpty(answer.getDescription()) ? View.GONE : View.VISIBLE);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the answer by its id and passes the poll's title under the "title" extra.
                getContext().startActivity(new Intent(getContext(), PollAnswerActivity.class)
                        .putExtra(PollAnswerActivity.ANSWER_ID, answer.getId())
                        .putExtra("title", title));
            }
        });
        return convertView;
    }
}
