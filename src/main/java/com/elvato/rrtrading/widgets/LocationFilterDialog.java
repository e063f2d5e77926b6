/*
 * Shows the titles of a list of localizable models as a chooser dialog and opens the details
 * screen of the tapped one. setList must be called before the fragment is created. The list is not
 * saved with the fragment's state, so a fragment rebuilt by the system closes itself in onCreate.
 * onCreateDialog copies the titles in list order, and the click index is used to look up the same
 * list. getDetailsIntent chooses the target screen by model class. Items of any other class give
 * null, and the tap then starts nothing.
 */
package com.elvato.rrtrading.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.elvato.rrtrading.activities.ExhibitorDetailsActivity;
import com.elvato.rrtrading.activities.FacilityDetailsActivity;
import com.elvato.rrtrading.activities.HorecasDetailsActivity;
import com.elvato.rrtrading.activities.NetworkingProfileActivity;
import com.elvato.rrtrading.activities.NoveltyDetailsActivity;
import com.elvato.rrtrading.activities.ProgramDetailsActivity;
import com.elvato.rrtrading.activities.SponsorDetailsActivity;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.FacilityModel;
import com.elvato.rrtrading.models.mainmodels.HorecasModel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;

import java.util.List;

/**
 * Lists the items placed at one floor-map location by title; a tap opens the details screen of
 * that item's kind (request code 0, so the map reloads when the item changed).
 */
public class LocationFilterDialog extends DialogFragment {

    /**
     * Held only in memory; nothing writes it to the saved instance state.
     */
    private List<BaseLocalizableModel> list;

    public void setList(List<BaseLocalizableModel> list) {
        this.list = list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (a rotation, a restart), the dialog has lost its list and closes.
        if (list == null) {
            // Turning off showsDialog before dismissing keeps the fragment from going on to build
            // a dialog from the null list.
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // titles[i] belongs to list.get(i), and the click handler relies on that pairing through
        // `which`.
        String[] titles = new String[list.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = list.get(i).getTitle();
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = getDetailsIntent(list.get(which));
                        if (intent != null) {
                            // The activity starts the screen, not the fragment, so the activity's
                            // onActivityResult receives request code 0.
                            getActivity().startActivityForResult(intent, 0);
                        }
                    }
                })
                .create();
    }

    /**
     * The first matching instanceof wins. Every match passes the model's id, under "id" for most
     * screens and under "user_id" for the networking profile. Any other model gives null.
     */
    private Intent getDetailsIntent(BaseLocalizableModel item) {
        if (item instanceof ProgramModel) {
            return new Intent(getActivity(), ProgramDetailsActivity.class).putExtra("id", item.getId());
        } else if (item instanceof FacilityModel) {
            return new Intent(getActivity(), FacilityDetailsActivity.class).putExtra("id", item.getId());
        } else if (item instanceof HorecasModel) {
            return new Intent(getActivity(), HorecasDetailsActivity.class).putExtra("id", item.getId());
        } else if (item instanceof ExhibitorModel) {
            return new Intent(getActivity(), ExhibitorDetailsActivity.class).putExtra("id", item.getId());
        } else if (item instanceof NoveltiesModel) {
            return new Intent(getActivity(), NoveltyDetailsActivity.class).putExtra("id", item.getId());
        } else if (item instanceof SponsorModel) {
            return new Intent(getActivity(), SponsorDetailsActivity.class).putExtra("id", item.getId());
        } else if (item instanceof MMUserModel) {
            return new Intent(getActivity(), NetworkingProfileActivity.class).putExtra("user_id", item.getId());
        }
        return null;
    }
}
