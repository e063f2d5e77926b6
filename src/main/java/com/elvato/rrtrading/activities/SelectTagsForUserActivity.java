package com.elvato.rrtrading.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.adapters.TagsAdapter;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.TagModel;
import com.elvato.rrtrading.utils.LocalizationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Lets the user pick the tags of his own profile. The tags offered are the ones the profile form
 * shows (not "and" conditional, in the current language, by order and title). The ids passed in
 * the extra NetworkingRegisterActivity.ARG_TAGS_IDS start checked; Save returns the checked ids
 * in the same extra with RESULT_OK.
 */
public class SelectTagsForUserActivity extends BaseActivity {

    private List<TagModel> tags = new ArrayList<TagModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @SuppressWarnings("unchecked")
        HashSet<Integer> selected = (HashSet<Integer>) getIntent().getSerializableExtra(NetworkingRegisterActivity.ARG_TAGS_IDS);

        setTitle(getString(R.string.networking_select_tags));

        SQLiteDataHelper helper = getHelperInternal(this);
        try {
            tags = helper.getTagsDAO().queryBuilder().where().in("and_conditional", false).query();
            LocalizationUtils.filter(tags);
            Collections.sort(tags, TagModel.getComparator(TagModel.SortParameter.BY_ORDER, TagModel.SortParameter.BY_TITLE));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (helper != null) {
                releaseHelperInternal();
            }
        }

        for (TagModel tag : tags) {
            tag.setChecked(selected != null && selected.contains(tag.getId()));
        }

        final TagsAdapter adapter = new TagsAdapter(this, tags, false);
        ListView list = (ListView) findViewById(R.id.tags_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.clickOnItem(view);
            }
        });

        Button save = (Button) findViewById(R.id.tags_save);
        save.setTransformationMethod(null);
        save.setTypeface(Typeface.DEFAULT);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashSet<Integer> checked = new HashSet<Integer>();
                for (TagModel tag : tags) {
                    if (tag.isChecked()) {
                        checked.add(tag.getId());
                    }
                }
                setResult(RESULT_OK, new Intent().putExtra(NetworkingRegisterActivity.ARG_TAGS_IDS, checked));
                finish();
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.tags_list_activity;
    }

    @Override
    public boolean isHidingActionBar() {
        return false;
    }

    @Override
    public int getTopImageHeightForAbAnimation() {
        return 0;
    }

    @Override
    public boolean isSomeDetailsActivity() {
        return false;
    }

    @Override
    public boolean isCrossNavigationProhibited() {
        return true;
    }
}
