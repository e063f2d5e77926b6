package com.elvato.rrtrading.activities;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.InvitationModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;

import java.util.HashSet;

/**
 * Detail screen for one schedule item. ProgramActivity starts it with "id" and "title" extras
 * under request code 10001.
 */
public class ProgramDetailsActivity extends BaseActivity {

	/**
	 * Request codes for this screen's sub-activities. They must stay distinct so results can be
	 * told apart.
	 */
	private static final int REQUEST_SELECT_LOCATION_FOR_FLOOR_MAP = 1854;
	private static final int REQUEST_SELECT_LOCATION_FOR_INDOORS = 1855;
	public static final int REQUEST_NETWORKING_LOGIN = 1853;
	public static final String ARG_DATE = "date";

	private ImageView image;
	private TextView titleView, fullInfoView;
	private String fullInfo, dateAndTime, timeZone, organization, time, title, locations, tags;
	private Button favoriteRemove, vBtnChat, favoriteAdd;
	private int id;
	private boolean mDataSet, isDefaultImage, started, filterMode, isFavoriteFromStart, shareEnabled, isUsedForMeetings;
	private HashSet<Integer> locationIDs = new HashSet<>();
	private LinearLayout locationsView, timeView, ratingContainer, header;
	private ProgramModel model;
	private LayoutInflater inflater;
	private ViewGroup itemsContainer;
	private ViewGroup stickyContainer;
	private ImageView fullDescriptionArrow;
	private boolean fullInfoOpen = false;
	private boolean initDataRun = false;
	private boolean isLocationFictive = false;
	private int interactiveTextColor;
	private InvitationModel.State state;
	private boolean fromSearchByTag = false;

	@Override
	public int getContentViewId() {
		return R.layout.program_details;
	}

	@Override
	public boolean isHidingActionBar() {
		return true;
	}

	@Override
	public int getTopImageHeightForAbAnimation() {
		// The action bar animation follows the header's laid-out height, which is 0 before layout.
		return header.getHeight();
	}

	@Override
	public boolean isSomeDetailsActivity() {
		return true;
	}

}
