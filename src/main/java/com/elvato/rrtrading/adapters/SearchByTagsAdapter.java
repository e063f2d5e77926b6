/*
 * Binds a mixed list of search results to one reusable row layout that holds a hidden section for
 * each result kind, and shows only the section that matches each item's runtime type. Localizable
 * models fill content sections, and MMmodel items fill the connect section. Star views on most
 * sections flip a favorite flag through the matching DAO, then call the hosting context's
 * UpdateListener. Exhibitor and sponsor location text is built on a background thread for each
 * cache miss, posted back through a Handler and kept in per-id caches. An Integer tag on the
 * subtitle keeps a late result from landing on a recycled row.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.elvato.rrtrading.R;
import com.elvato.rrtrading.core.Global;
import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.BaseDBModel;
import com.elvato.rrtrading.models.BaseLocalizableModel;
import com.elvato.rrtrading.models.mainmodels.ConfigModel;
import com.elvato.rrtrading.models.mainmodels.ExhibitorModel;
import com.elvato.rrtrading.models.mainmodels.FacilityModel;
import com.elvato.rrtrading.models.mainmodels.HorecasModel;
import com.elvato.rrtrading.models.mainmodels.MMBasemodel;
import com.elvato.rrtrading.models.mainmodels.MMUserModel;
import com.elvato.rrtrading.models.mainmodels.MMmodel;
import com.elvato.rrtrading.models.mainmodels.NewsModel;
import com.elvato.rrtrading.models.mainmodels.NoveltiesModel;
import com.elvato.rrtrading.models.mainmodels.ProgramModel;
import com.elvato.rrtrading.models.mainmodels.SpeakerModel;
import com.elvato.rrtrading.models.mainmodels.SponsorModel;
import com.elvato.rrtrading.models.mainmodels.TouristInfoModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;
import com.elvato.rrtrading.utils.DateUtils;
import com.elvato.rrtrading.utils.LFUtils;
import com.elvato.rrtrading.utils.NetworkingUtils;
import com.elvato.rrtrading.widgets.StarView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter over plain Objects, so one list can hold every result kind; getView picks the
 * section to show through instanceof checks on each element.
 */
public class SearchByTagsAdapter extends ArrayAdapter<Object> {

    /**
     * Callback the hosting context must implement. Every favorite toggle calls update() after the
     * changed record has been written through its DAO, so the host can react to the new state.
     */
    public interface UpdateListener {

        void update();
    }

    /**
     * The same list reference handed to ArrayAdapter; getView reads items from it directly instead
     * of through getItem.
     */
    private final List<Object> list;
    /**
     * Scratch field that the favorite click listeners overwrite with the record they load; inside
     * getView a local variable of the same name shadows it.
     */
    private BaseDBModel model;
    /**
     * Passed to DateUtils.getNetworkingWithTimeZone when formatting the creation time shown on
     * connect rows.
     */
    private String timeZoneID;
    private UpdateListener updateListener;
    /**
     * Read from the config row in the constructor; when true, program rows hide their star
     * entirely, while the other kinds are unaffected.
     */
    private boolean isExternalFavoritesEnabled;
    private LayoutInflater inflater = null;
    /**
     * Location text per exhibitor id, filled only by exhibitorsHandler. A null lookup means not
     * yet resolved and starts a background resolver; an empty string means resolved with no text
     * and hides the subtitle.
     */
    private final SparseArrayCompat<String> exhibitorsLocationCache = new SparseArrayCompat<String>();
    /**
     * Location text per sponsor id, with the same null versus empty meaning as
     * exhibitorsLocationCache, filled only by sponsorsHandler.
     */
    private final SparseArrayCompat<String> sponsorsLocationCache = new SparseArrayCompat<String>();
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the adapter, and handleMessage runs there rather than on the resolver
     * thread. msg.obj is {TextView, text, id} and msg.what is the exhibitor id.
     */
    private final Handler exhibitorsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object[] data = (Object[]) msg.obj;
            TextView tv = (TextView) data[0];
            String text = (String) data[1];
            // Only apply when the view has not been recycled for another id meanwhile
            if (data[2].equals(tv.getTag())) {
                // Empty text comes from a query with no rows or one that failed; the subtitle is
                // hidden rather than left blank.
                if (TextUtils.isEmpty(text)) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(text);
                }
                // Cached only inside the tag check, so a result dropped for a recycled row is
                // requested again the next time that exhibitor is bound.
                exhibitorsLocationCache.put(msg.what, text);
            }
        }
    };
    /**
     * Same flow as exhibitorsHandler, but fills sponsorsLocationCache; msg.what carries the
     * sponsor id used as the cache key.
     */
    private final Handler sponsorsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object[] data = (Object[]) msg.obj;
            TextView tv = (TextView) data[0];
            String text = (String) data[1];
            // data[2] is the boxed sponsor id and the tag was set from an int, so equals compares
            // Integer values; a row rebound to another sponsor drops the result.
            if (data[2].equals(tv.getTag())) {
                if (TextUtils.isEmpty(text)) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(text);
                }
                sponsorsLocationCache.put(msg.what, text);
            }
        }
    };
    /**
     * Star colors read once through LFUtils in the constructor; used both when binding a row and
     * when a click repaints a star.
     */
    private int favoriteActive;
    private int favoriteInactive;
    /**
     * Both read from the config row; together they decide whether the novelty status icon shows
     * and which background levels it can take.
     */
    private boolean isNoveltyVisitedEnabled;
    private boolean isShowNextNovelty;
    /**
     * Order value of the novelty treated as next when isShowNextNovelty is on; set only through
     * setAvailableNoveltyOrder and 0 until then.
     */
    private int availableNoveltyOrder;
    /**
     * Id returned by NetworkingUtils.ensureSelfUserExist in the constructor; the user row carrying
     * this id gets no favorite star.
     */
    private int currentUserId;

    /**
     * Shared by every exhibitor star. getView stores the exhibitor id as the star's view id and
     * the row's SearchWrapper as its tag, which is how this listener finds both the record and the
     * star to repaint.
     */
    private View.OnClickListener exhibitorFavoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Helper obtained per click and released in finally, so each getHelper stays paired
            // with a releaseHelper even when the query or update throws.
            SQLiteDataHelper dbHelper = OpenHelperManager
                    .getHelper(getContext(), SQLiteDataHelper.class);
            try {
                // Reloads the record from the database instead of using the bound list item, so
                // the flip starts from the stored flag.
                model = dbHelper.getExhibitorsDAO().queryForId(view.getId());
                // The star is painted with the color of the new state first, so a current favorite
                // turns inactive and a non-favorite turns active, and then the inverted flag is
                // saved.
                final boolean isFavorite = ((ExhibitorModel) model).isFavorite();
                ((SearchWrapper) view.getTag())
                        .getExhibitorFavorite()
                        .setColor(
                                (isFavorite) ? favoriteInactive
                                        : favoriteActive);
                ((ExhibitorModel) model).setFavorite(!isFavorite);
                dbHelper.getExhibitorsDAO().update(
                        (ExhibitorModel) model);
                // Reached only after the update returns; if the DAO throws, the host is not
                // notified and the exception leaves after the helper is released.
                updateListener.update();

            } finally {
                if (dbHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }
    };
    /**
     * Same toggle pattern as exhibitors, except that general programs are never changed, matching
     * getView, which hides the star for them.
     */
    private View.OnClickListener programFavoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            SQLiteDataHelper dbHelper = OpenHelperManager
                    .getHelper(getContext(), SQLiteDataHelper.class);
            try {
                model = dbHelper.getProgramsDAO().queryForId(view.getId());
                // A click on a general program loads the record but writes nothing and does not
                // call update().
                if (!((ProgramModel) model).isGeneral()) {
                    final boolean isFavorite = ((ProgramModel) model).isFavorite();
                    ((SearchWrapper) view.getTag())
                            .getProgramFavorite()
                            .setColor(
                                    (isFavorite) ? favoriteInactive
                                            : favoriteActive);
                    ((ProgramModel) model).setFavorite(!isFavorite);
                    dbHelper.getProgramsDAO().update((ProgramModel) model);
                    updateListener.update();
                }
            } finally {
                if (dbHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }
    };
    /**
     * Same toggle pattern against the speakers DAO; the star to repaint is reached through the
     * wrapper kept in the clicked view's tag.
     */
    private View.OnClickListener speakerFavoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            SQLiteDataHelper dbHelper = OpenHelperManager
                    .getHelper(getContext(), SQLiteDataHelper.class);
            try {
                model = dbHelper.getSpeakersDAO().queryForId(view.getId());
                final boolean isFavorite = ((SpeakerModel) model).isFavorite();
                ((SearchWrapper) view.getTag())
                        .getSpeakerFavorite()
                        .setColor(
                                (isFavorite) ? favoriteInactive
                                        : favoriteActive);
                ((SpeakerModel) model).setFavorite(!isFavorite);
                dbHelper.getSpeakersDAO().update(
                        (SpeakerModel) model);
                updateListener.update();

            } finally {
                if (dbHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }
    };
    /**
     * Same toggle pattern against the novelties DAO; the visited status icon is not touched here.
     */
    private View.OnClickListener noveltyFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SQLiteDataHelper dbHelper = OpenHelperManager
                    .getHelper(getContext(), SQLiteDataHelper.class);
            try {
                model = dbHelper.getNoveltiesDAO().queryForId(view.getId());
                final boolean isFavorite = ((NoveltiesModel) model).isFavorite();
                ((SearchWrapper) view.getTag())
                        .getNoveltyFavorite()
                        .setColor(
                                (isFavorite) ? favoriteInactive
                                        : favoriteActive);
                ((NoveltiesModel) model).setFavorite(!isFavorite);
                dbHelper.getNoveltiesDAO().update((NoveltiesModel) model);
                updateListener.update();

            } finally {
                if (dbHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }
    };
    /**
     * Attached to both tourist star variants. It repaints the clicked view itself, cast to
     * StarView, instead of going through the wrapper, so one listener serves the A and B sections.
     */
    private View.OnClickListener touristFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SQLiteDataHelper dbHelper = OpenHelperManager
                    .getHelper(getContext(), SQLiteDataHelper.class);
            try {
                model = dbHelper.getTouristDAO().queryForId(view.getId());
                final boolean isFavorite = ((TouristInfoModel) model).isFavorite();
                ((StarView) view)
                        .setColor(
                                (isFavorite) ? favoriteInactive
                                        : favoriteActive);
                ((TouristInfoModel) model).setFavorite(!isFavorite);
                dbHelper.getTouristDAO().update((TouristInfoModel) model);
                updateListener.update();

            } finally {
                if (dbHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }
    };
    /**
     * Same toggle pattern against the news DAO and the news star.
     */
    private View.OnClickListener newsFavoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            SQLiteDataHelper dbHelper = OpenHelperManager
                    .getHelper(getContext(), SQLiteDataHelper.class);
            try {
                model = dbHelper.getNewsDAO().queryForId(view.getId());
                final boolean isFavorite = ((NewsModel) model).isFavorite();
                ((SearchWrapper) view.getTag())
                        .getNewsFavorite()
                        .setColor(
                                (isFavorite) ? favoriteInactive
                                        : favoriteActive);
                ((NewsModel) model).setFavorite(!isFavorite);
                dbHelper.getNewsDAO().update((NewsModel) model);
                updateListener.update();

            } finally {
                if (dbHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }
    };
    /**
     * Same toggle pattern for user rows. getView hides the star on the current user's own row, so
     * clicks reach this listener from other users' rows.
     */
    private View.OnClickListener usersFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SQLiteDataHelper dbHelper = OpenHelperManager.getHelper(getContext(), SQLiteDataHelper.class);

            try {
                model = dbHelper.getMMUserDAO().queryForId(view.getId());
                final boolean isFavorite = ((MMUserModel) model).isFavorite();
                ((SearchWrapper) view.getTag())
                        .getUsersFavorite()
                        .setColor((isFavorite) ? favoriteInactive : favoriteActive);
                ((MMUserModel) model).setFavorite(!isFavorite);
                dbHelper.getMMUserDAO().update((MMUserModel) model);
                updateListener.update();
            } finally {
                if (dbHelper != null) {
                    OpenHelperManager.releaseHelper();
                }
            }
        }
    };

    /**
     * The context itself must implement UpdateListener, or IllegalArgumentException is thrown
     * before any database access. Configuration, colors and the current user id are then read
     * once, so an existing adapter does not see later config changes.
     */
    public SearchByTagsAdapter(Context context, List<Object> list, String timeZoneID) {
        // The row layout id is handed to ArrayAdapter, but getView inflates the layout itself and
        // never defers to the superclass.
        super(context, R.layout.search_by_tag_list_row, list);
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.timeZoneID = timeZoneID;
        if (context instanceof UpdateListener) {
            updateListener = (UpdateListener) context;
        } else {
            throw new IllegalArgumentException("Activity must implement UpdateFragmentListener interface");
        }
        SQLiteDataHelper dbHelper = OpenHelperManager
                .getHelper(context, SQLiteDataHelper.class);
        try {
            // Config comes from the row with id 0. If that row is missing, the next line throws,
            // and the helper is still released in finally.
            final ConfigModel config = dbHelper.getConfigDAO().queryForId(0);

            isExternalFavoritesEnabled = config.isExternalFavoritesEnabled();

            favoriteActive = LFUtils.getFavoriteListColor(true, dbHelper, context);
            favoriteInactive = LFUtils.getFavoriteListColor(false, dbHelper, context);

            isNoveltyVisitedEnabled = config.isVisitedNoveltyFunctionalityEnabled();
            isShowNextNovelty = config.isShowNextNovelty();

            // Resolved once here, so getView can compare user ids without a database call for each
            // row.
            currentUserId = NetworkingUtils.ensureSelfUserExist(dbHelper);

        } finally {
            if (dbHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
    }

    /**
     * Every row uses the same layout. Binding first hides every section of the matching branch,
     * then the instanceof checks below make visible only the section for the item's type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SearchWrapper wrapper;
        // New rows get a SearchWrapper stored in their tag, and recycled rows reuse it, so each
        // lazy lookup inside the wrapper runs once per row view.
        if (row == null) {
            row = inflater.inflate(
                    R.layout.search_by_tag_list_row, parent, false);
            wrapper = new SearchWrapper(row);
            row.setTag(wrapper);
        } else {
            wrapper = (SearchWrapper) row.getTag();
        }

        // Sections are reset at the start because a recycled row may still show the section of its
        // previous item.
        if (list.get(position) instanceof BaseLocalizableModel) {

            wrapper.getExhibitorView().setVisibility(View.GONE);
            wrapper.getProgramsView().setVisibility(View.GONE);
            wrapper.getNewsView().setVisibility(View.GONE);
            wrapper.getSponsorsView().setVisibility(View.GONE);
            wrapper.getSpeakersView().setVisibility(View.GONE);
            wrapper.getConnectView().setVisibility(View.GONE);
            wrapper.getNoveltiesView().setVisibility(View.GONE);
            wrapper.getFacilityView().setVisibility(View.GONE);
            wrapper.getHorecasView().setVisibility(View.GONE);
            wrapper.getTouristView().setVisibility(View.GONE);
            wrapper.getTouristBView().setVisibility(View.GONE);
            wrapper.getUsersView().setVisibility(View.GONE);

            BaseLocalizableModel model = (BaseLocalizableModel) list
                    .get(position);
            // The title shows the start date in the current language, lowercased, then the start
            // and end times through DateUtils.PROGRAMS_TO_TIME, as "<date> | <start> - <end>". A
            // new SimpleDateFormat is built on each bind.
            if (model instanceof ProgramModel) {
                int id = model.getId();
                ProgramModel programModel = (ProgramModel) model;
                wrapper.getProgramTitle().setText(
                        String.format("%s | %s - %s",
                                new SimpleDateFormat("dd MMMM yyyy", new Locale(Global.currentLanguage)).format(
                                        programModel.getStartTime()).toLowerCase(),
                                DateUtils.PROGRAMS_TO_TIME.format(programModel
                                        .getStartTime()), DateUtils.PROGRAMS_TO_TIME
                                        .format(programModel.getEndTime())));

                wrapper.getProgramSubTitle().setText(programModel.getTitle());
                wrapper.getProgramsView().setVisibility(View.VISIBLE);

                // The star is shown only when external favorites are off and the program is not
                // general; in every other case it is hidden.
                if (!isExternalFavoritesEnabled && !programModel.isGeneral()) {
                    wrapper.getProgramFavorite().setVisibility(View.VISIBLE);
                    wrapper.getProgramFavorite().setTag(wrapper);
                    // Overwriting the star's view id means R.id.favorite can no longer find it.
                    // The wrapper cached the reference on the getProgramFavorite call above, so
                    // later binds still reach it.
                    wrapper.getProgramFavorite().setId(id);
                    wrapper.getProgramFavorite().setOnClickListener(
                            programFavoriteClickListener);
                    wrapper.getProgramFavorite().setColor(
                            (programModel.isFavorite()) ? favoriteActive
                                    : favoriteInactive);
                } else {
                    wrapper.getProgramFavorite().setVisibility(View.GONE);
                }
                // Cleared before the async load so a recycled row does not keep the previous
                // item's image while the new one loads.
                wrapper.getProgramImage().setImageBitmap(null);
                AsyncImageLoader
                        .displayImage(wrapper.getProgramImage(), model.getImageId());
            }

            // Exhibitor stars are always shown, whatever isExternalFavoritesEnabled says.
            if (model instanceof ExhibitorModel) {
                int id = model.getId();

                wrapper.getExhibitorTitle().setText(model.getTitle());
                wrapper.getExhibitorFavorite().setTag(wrapper);
                wrapper.getExhibitorFavorite().setId(id);
                wrapper.getExhibitorFavorite().setOnClickListener(
                        exhibitorFavoriteClickListener);
                wrapper.getExhibitorFavorite().setColor(
                        (((ExhibitorModel) model).isFavorite()) ? favoriteActive
                                : favoriteInactive);
                wrapper.getExhibitorImage().setImageBitmap(null);
                AsyncImageLoader.displayImage(wrapper.getExhibitorImage(),
                        model.getImageId());
                // The tag is set before the cache check so the handler can match a resolver
                // started now and reject one still running for the row's previous exhibitor.
                wrapper.getExhibitorSubTitle().setTag(id);
                String locationsText = exhibitorsLocationCache.get(id);
                if (locationsText != null) {
                    if (TextUtils.isEmpty(locationsText)) {
                        wrapper.getExhibitorSubTitle().setVisibility(View.GONE);
                    } else {
                        wrapper.getExhibitorSubTitle().setVisibility(View.VISIBLE);
                        wrapper.getExhibitorSubTitle().setText(locationsText);
                    }
                } else {
                    // Text is blanked while the lookup runs; visibility stays as the recycled row
                    // left it until the handler sets it.
                    wrapper.getExhibitorSubTitle().setText("");
                    // Starts one new thread per cache miss; binding an id again after its result
                    // is cached skips the thread.
                    new ExhibitorsLocationResolver(
                            wrapper.getExhibitorSubTitle(), id).start();
                }
                wrapper.getExhibitorView().setVisibility(View.VISIBLE);
            }

            // Same cached, asynchronous location subtitle as exhibitors, without a favorite star.
            if (model instanceof SponsorModel) {
                int id = model.getId();
                wrapper.getSponsorsTitle().setText(model.getTitle());

                wrapper.getSponsorsImage().setImageBitmap(null);
                AsyncImageLoader.displayImage(wrapper.getSponsorsImage(),
                        model.getImageId());
                String locationsText = sponsorsLocationCache.get(id);
                wrapper.getSponsorsSubTitle().setTag(id);
                if (locationsText != null) {
                    if (TextUtils.isEmpty(locationsText)) {
                        wrapper.getSponsorsSubTitle().setVisibility(View.GONE);
                    } else {
                        wrapper.getSponsorsSubTitle().setVisibility(
                                View.VISIBLE);
                        wrapper.getSponsorsSubTitle().setText(locationsText);
                    }
                } else {
                    wrapper.getSponsorsSubTitle().setText("");
                    new SponsorsLocationResolver(
                            wrapper.getSponsorsSubTitle(), id).start();
                }
                wrapper.getSponsorsView().setVisibility(View.VISIBLE);
            }

            if (model instanceof NewsModel) {
                int id = model.getId();

                NewsModel newsModel = (NewsModel) model;

                wrapper.getNewsFavorite().setTag(wrapper);
                wrapper.getNewsFavorite().setId(id);
                wrapper.getNewsFavorite().setOnClickListener(
                        newsFavoriteClickListener);
                wrapper.getNewsFavorite().setColor(
                        (newsModel.isFavorite()) ? favoriteActive
                                : favoriteInactive);
                wrapper.getNewsTitle().setText(newsModel.getTitle());
                // The date is formatted as "dd MMM yyyy" in the current language, lowercased, with
                // every period removed, since some locales write abbreviated month names with a
                // trailing period.
                wrapper.getNewsSubTitle().setText(
                        new SimpleDateFormat("dd MMM yyyy", new Locale(Global.currentLanguage))
                                .format(newsModel.getDate()).toLowerCase().replaceAll("\\.", ""));
                wrapper.getNewsImage().setImageBitmap(null);
                AsyncImageLoader.displayImage(wrapper.getNewsImage(),
                        model.getImageId());
                wrapper.getNewsView().setVisibility(View.VISIBLE);
            }

            if (model instanceof MMUserModel) {
                int id = model.getId();

                MMUserModel usersModel = (MMUserModel) model;

                wrapper.getUsersFavorite().setTag(wrapper);
                wrapper.getUsersFavorite().setId(id);
                wrapper.getUsersFavorite().setOnClickListener(usersFavoriteClickListener);
                wrapper.getUsersFavorite().setColor((usersModel.isFavorite()) ? favoriteActive : favoriteInactive);
                // The row whose id equals currentUserId has no star; every other user row shows
                // one.
                wrapper.getUsersFavorite().setVisibility(id == currentUserId ? View.GONE : View.VISIBLE);
                wrapper.getUsersTitle().setText(usersModel.getCurrentName(false));
                // Position and company are joined with ", " only when both exist. Position P and
                // company C give "P, C", company alone gives "C", and neither hides the subtitle.
                StringBuilder subTitle = new StringBuilder();
                if (!TextUtils.isEmpty(usersModel.getPosition())) {
                    subTitle.append(usersModel.getPosition());
                }
                String company = usersModel.getCompany();
                if (!TextUtils.isEmpty(company)) {
                    subTitle.append((subTitle.length() != 0) ? ", " : "").append(company);
                }
                if (!TextUtils.isEmpty(subTitle.toString())) {
                    wrapper.getUsersSubTitle().setText(subTitle);
                    wrapper.getUsersSubTitle().setVisibility(View.VISIBLE);
                } else {
                    wrapper.getUsersSubTitle().setVisibility(View.GONE);
                }
                wrapper.getUsersImage().setImageBitmap(null);
                AsyncImageLoader.displayImage(wrapper.getUsersImage(), model.getImageId());
                wrapper.getUsersView().setVisibility(View.VISIBLE);
            }

            if (model instanceof SpeakerModel) {
                final SpeakerModel speakerModel = (SpeakerModel) model;

                final int id = speakerModel.getId();

                final StringBuilder speakerName = new StringBuilder();
                speakerName.append(speakerModel.getLastName()).append(", ");
                final String inserion = speakerModel.getInsertion();
                if (!TextUtils.isEmpty(inserion)) {
                    speakerName.append(inserion).append(' ');
                }
                speakerName.append(speakerModel.getFirstName());
                wrapper.getSpeakerTitle().setText(speakerName.toString());

                // Same position and company join as the user subtitle, hidden when both are empty.
                final StringBuilder jobDescription = new StringBuilder();
                if (!TextUtils.isEmpty(speakerModel.getPosition())) {
                    jobDescription.append(speakerModel.getPosition());
                }
                final String company = speakerModel.getCompanyName();
                if (!TextUtils.isEmpty(company)) {
                    jobDescription.append((jobDescription.length() != 0) ? ", "
                            : "").append(company);
                }
                if (!TextUtils.isEmpty(jobDescription.toString())) {
                    wrapper.getSpeakerSubTitle().setText(jobDescription);
                    wrapper.getSpeakerSubTitle().setVisibility(View.VISIBLE);
                } else {
                    wrapper.getSpeakerSubTitle().setVisibility(View.GONE);
                }

                wrapper.getSpeakerFavorite().setTag(wrapper);
                wrapper.getSpeakerFavorite().setId(id);
                wrapper.getSpeakerFavorite().setOnClickListener(
                        speakerFavoriteClickListener);
                wrapper.getSpeakerFavorite().setColor(
                        (speakerModel.isFavorite()) ? favoriteActive
                                : favoriteInactive);
                wrapper.getSpeakerImage().setImageBitmap(null);
                AsyncImageLoader.displayImage(wrapper.getSpeakerImage(),
                        speakerModel.getImageId());
                wrapper.getSpeakersView().setVisibility(View.VISIBLE);
            }

            if (model instanceof NoveltiesModel) {
                NoveltiesModel noveltiesModel = (NoveltiesModel) model;
                int id = noveltiesModel.getId();

                wrapper.getNoveltyTitle().setText(model.getTitle());
                wrapper.getNoveltyFavorite().setTag(wrapper);
                wrapper.getNoveltyFavorite().setId(id);
                wrapper.getNoveltyFavorite().setOnClickListener(
                        noveltyFavoriteClickListener);
                wrapper.getNoveltyFavorite().setColor(
                        (noveltiesModel.isFavorite()) ? favoriteActive
                                : favoriteInactive);
                wrapper.getNoveltyImage().setImageBitmap(null);
                AsyncImageLoader.displayImage(wrapper.getNoveltyImage(), noveltiesModel.getImageId());

                wrapper.getNoveltiesView().setVisibility(View.VISIBLE);
                // With isShowNextNovelty on, a visited novelty gets level 1, an unvisited one
                // whose order equals availableNoveltyOrder gets 2, and any other unvisited one
                // gets 3. For example, with availableNoveltyOrder 4, unvisited orders 4 and 5 give
                // 2 and 3.
                if (isNoveltyVisitedEnabled) {
                    if (isShowNextNovelty) {
                        int level = 1;
                        if (!noveltiesModel.isVisited()) {
                            if (noveltiesModel.getOrder() == getAvailableNoveltyOrder()) {
                                level = 2;
                            } else {
                                level = 3;
                            }
                        }
                        // The level goes to the background drawable, so how each level looks
                        // depends on that drawable in the layout.
                        wrapper.getNoveltyVisitedStatus().getBackground().setLevel(level);
                    } else {
                        // Without the next-novelty mode only two levels are used: visited gives 1
                        // and unvisited gives 2.
                        wrapper.getNoveltyVisitedStatus().getBackground().setLevel(noveltiesModel.isVisited() ? 1 : 2);
                    }
                    wrapper.getNoveltyVisitedStatus().setVisibility(View.VISIBLE);
                } else {
                    wrapper.getNoveltyVisitedStatus().setVisibility(View.GONE);
                }
            }

            // Facility and horecas rows carry only a title and an image: no star and no subtitle.
            if (model instanceof FacilityModel) {
                wrapper.getFacilityTitle().setText(model.getTitle());
                wrapper.getFacilityImage().setImageBitmap(null);
                AsyncImageLoader.displayImage(wrapper.getFacilityImage(), model.getImageId());
                wrapper.getFacilityView().setVisibility(View.VISIBLE);
            }

            if (model instanceof HorecasModel) {
                wrapper.getHorecasTitle().setText(model.getTitle());
                wrapper.getHorecasImage().setImageBitmap(null);
                AsyncImageLoader.displayImage(wrapper.getHorecasImage(), model.getImageId());
                wrapper.getHorecasView().setVisibility(View.VISIBLE);
            }

            if (model instanceof TouristInfoModel) {
                final int id = model.getId();
                final TouristInfoModel touristModel = (TouristInfoModel) model;

                // isTouristInfoA picks between two sections with the same parts; both use
                // touristFavoriteClickListener and the same favorite colors.
                if (touristModel.isTouristInfoA()) {
                    wrapper.getTouristFavorite().setTag(wrapper);
                    wrapper.getTouristFavorite().setId(id);
                    wrapper.getTouristFavorite()
                            .setOnClickListener(touristFavoriteClickListener);
                    wrapper.getTouristFavorite().setColor(
                            (touristModel.isFavorite()) ? favoriteActive
                                    : favoriteInactive);
                    wrapper.getTouristTitle().setText(model.getTitle());
                    wrapper.getTouristImage().setImageBitmap(null);
                    AsyncImageLoader.displayImage(wrapper.getTouristImage(),
                            model.getImageId());

                    // A status of 0 hides the icon; any other value is used directly as the
                    // background drawable level.
                    final int status = touristModel.getStatus();
                    if (status != 0) {
                        wrapper.getTouristStatus().getBackground().setLevel(status);
                        wrapper.getTouristStatus().setVisibility(View.VISIBLE);
                    } else {
                        wrapper.getTouristStatus().setVisibility(View.GONE);
                    }

                    wrapper.getTouristView().setVisibility(View.VISIBLE);
                } else {
                    wrapper.getTouristBFavorite().setTag(wrapper);
                    wrapper.getTouristBFavorite().setId(id);
                    wrapper.getTouristBFavorite()
                            .setOnClickListener(touristFavoriteClickListener);
                    wrapper.getTouristBFavorite().setColor(
                            (touristModel.isFavorite()) ? favoriteActive
                                    : favoriteInactive);
                    wrapper.getTouristBTitle().setText(model.getTitle());
                    wrapper.getTouristBImage().setImageBitmap(null);
                    AsyncImageLoader.displayImage(wrapper.getTouristBImage(),
                            model.getImageId());
                    final int status = touristModel.getStatus();
                    if (status != 0) {
                        wrapper.getTouristBStatus().getBackground().setLevel(status);
                        wrapper.getTouristBStatus().setVisibility(View.VISIBLE);
                    } else {
                        wrapper.getTouristBStatus().setVisibility(View.GONE);
                    }
                    wrapper.getTouristBView().setVisibility(View.VISIBLE);
                }

            }
        } else if (list.get(position) instanceof MMmodel) {
            // Connect items hide every content section for the same recycling reason before the
            // connect section is filled.
            wrapper.getExhibitorView().setVisibility(View.GONE);
            wrapper.getProgramsView().setVisibility(View.GONE);
            wrapper.getNewsView().setVisibility(View.GONE);
            wrapper.getSponsorsView().setVisibility(View.GONE);
            wrapper.getSpeakersView().setVisibility(View.GONE);
            wrapper.getNoveltiesView().setVisibility(View.GONE);
            wrapper.getFacilityView().setVisibility(View.GONE);
            wrapper.getHorecasView().setVisibility(View.GONE);
            wrapper.getTouristView().setVisibility(View.GONE);
            wrapper.getTouristBView().setVisibility(View.GONE);
            wrapper.getUsersView().setVisibility(View.GONE);
            MMBasemodel model = (MMBasemodel) list
                    .get(position);
            // The logo view's tag holds the bound model.
            wrapper.getConnectLogo().setTag(model);
            wrapper.getConnectLogo().setImageBitmap(null);
            // The logo loads only when the message type is not 2 and an image is attached;
            // otherwise it stays cleared from the line above.
            if (model.getMessageType() != 2) {
                if (model.getImage() != null) {
                    AsyncImageLoader
                            .displayImage(wrapper.getConnectLogo(), model.getImage().getId());
                }
            }
            // Falls back to getForeignauthor when getAuthorname is null or empty.
            wrapper.getConnectAuthor().setText(
                    (!TextUtils.isEmpty(model.getAuthorname())) ? model.getAuthorname() : model.getForeignauthor());
            // getCreated is taken as epoch milliseconds for java.util.Date, formatted for
            // timeZoneID and the current language, lowercased, with periods stripped as for news
            // dates.
            wrapper.getConnectDate().setText(
                    DateUtils.getNetworkingWithTimeZone(
                            timeZoneID, Global.currentLanguage)
                            .format(new Date(model.getCreated())).toLowerCase().replaceAll("\\.", ""));
            wrapper.getConnectText().setText(model.getText());

            // Add and remove share one array tagged with the list position and the message id, so
            // a click on either icon can be traced back to its row and message.
            int[] data = {position, model.getId()};
            wrapper.getConnectAdd().setTag(data);
            wrapper.getConnectRemove().setTag(data);
            // Exactly one of add and remove is visible, chosen by the current favorite flag.
            wrapper.getConnectAdd().setVisibility(model.isFavorite() ? View.GONE : View.VISIBLE);
            wrapper.getConnectRemove().setVisibility(model.isFavorite() ? View.VISIBLE : View.GONE);

            wrapper.getConnectView().setVisibility(View.VISIBLE);

        }
        return row;
    }

    /**
     * Runs on a resolver thread. It queries the exhibitor's locations in the current language and
     * joins the localizedLocationTitle values with ", ": rows A and B give "A, B", and no rows
     * give "".
     */
    private String getLocationsForExhibitor(int currentExhibitorId) {

        StringBuilder sb = new StringBuilder();
        // Columns are qualified by table aliases used inside the prepared query; only
        // localizedLocationTitle is read from the result.
        String[] projection = {
                String.format("ELOC.%s", "title"),
                String.format("L.%s", "_id"),
                String.format("LLOC.%s", "localizedLocationTitle"),
                String.format("FLOC.%s", "localizedFloorTitle")};
        SQLiteDataHelper dbHelper = OpenHelperManager
                .getHelper(getContext(), SQLiteDataHelper.class);
        Cursor c = null;
        try {
            c = dbHelper.getPreparedQueries()
                    .getLocationsForExhibitor(Global.currentLanguage,
                            currentExhibitorId, -1, false, projection);
            // When moveToFirst returns false there are no rows, the empty builder is returned, and
            // the handler caches it as empty, which hides the subtitle.
            if (c.moveToFirst()) {
                final int index = c.getColumnIndex("localizedLocationTitle");
                do {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(c.getString(index));
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            // Any failure is printed and swallowed, so the caller gets whatever text was built
            // before the error, possibly empty, and it is cached like a normal result.
            ex.printStackTrace();
        } finally {
            // The cursor is closed and the helper released on every path, including a null cursor
            // when the query call itself threw.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (dbHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return sb.toString();
    }

    /**
     * Same query, join and error handling as getLocationsForExhibitor, against the sponsor
     * location query; only localizedLocationTitle is joined.
     */
    private String getLocationsForSponsor(int currentSponsorId) {
        StringBuilder sb = new StringBuilder();
        String[] projection = {
                String.format("SLOC.%s", "localizedSponsorTitle"),
                String.format("L.%s", "_id"),
                String.format("LLOC.%s", "localizedLocationTitle"),
                String.format("FLOC.%s", "localizedFloorTitle")};
        SQLiteDataHelper dbHelper = OpenHelperManager
                .getHelper(getContext(), SQLiteDataHelper.class);
        Cursor c = null;
        try {
            c = dbHelper.getPreparedQueries()
                    .getLocationsForSponsor(Global.currentLanguage,
                            currentSponsorId, -1, false, projection);
            if (c.moveToFirst()) {
                final int index = c.getColumnIndex("localizedLocationTitle");
                do {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(c.getString(index));
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (dbHelper != null) {
                OpenHelperManager.releaseHelper();
            }
        }
        return sb.toString();
    }

    /**
     * A plain Thread per lookup. It only reads the database and hands the TextView to
     * exhibitorsHandler, leaving every view change to the handler's thread.
     */
    private class ExhibitorsLocationResolver extends Thread {
        private TextView tv;
        private int id;

        private ExhibitorsLocationResolver(TextView tv, int id) {
            super();
            this.tv = tv;
            this.id = id;
        }

        @Override
        public void run() {
            // what is the exhibitor id, used as the cache key, and obj carries the view, the text
            // and the id again as the boxed value compared with the view tag.
            exhibitorsHandler.sendMessage(exhibitorsHandler.obtainMessage(id,
                    new Object[]{tv, getLocationsForExhibitor(id), id}));
        }
    }

    /**
     * Sponsor counterpart of ExhibitorsLocationResolver, posting to sponsorsHandler with the same
     * message layout.
     */
    private class SponsorsLocationResolver extends Thread {
        private TextView tv;
        private int id;

        private SponsorsLocationResolver(TextView tv, int id) {
            super();
            this.tv = tv;
            this.id = id;
        }

        @Override
        public void run() {
            sponsorsHandler.sendMessage(sponsorsHandler.obtainMessage(id,
                    new Object[]{tv, getLocationsForSponsor(id), id}));
        }
    }

    /**
     * Holds one row's view references. Each is found on its first getter call and reused
     * afterward. Parts are searched inside their own section container because several sections
     * reuse the ids title, sub_title, image and favorite, and a search from the row root would
     * return the first match.
     */
    public class SearchWrapper {

        /**
         * Root of the inflated row; only section containers are looked up directly from it.
         */
        private View base;

        private LinearLayout exhibitorView;

        private LinearLayout programView;

        private LinearLayout newsView;

        private LinearLayout usersView;

        private LinearLayout sponsorsView;

        private LinearLayout speakerView;

        private LinearLayout connectView;

        private LinearLayout noveltyView;

        private LinearLayout facilityView;

        private LinearLayout touristView;

        private LinearLayout touristBView;

        private LinearLayout horecasView;

        private ImageView exhibitorImage;

        private ImageView programImage;

        private ImageView newsImage;

        private ImageView usersImage;

        private ImageView sponsorsImage;

        private ImageView speakerImage;

        private ImageView connectLogo;

        private ImageView noveltyImage;

        private ImageView noveltyVisitedStatus;

        private ImageView facilityImage;

        private ImageView touristImage;

        private ImageView touristStatus;

        private ImageView touristBImage;

        private ImageView touristBStatus;

        private ImageView horecasImage;

        private TextView exhibitorTitle;

        private TextView programTitle;

        private TextView programSubTitle;

        private TextView newsTitle;

        private TextView newsSubTitle;

        private TextView usersTitle;

        private TextView usersSubTitle;

        private TextView sponsorsTitle;

        private TextView sponsorsSubTitle;

        private TextView speakerTitle;

        private TextView speakerSubTitle;

        private StarView programFavorite;

        private StarView noveltyFavorite;

        private StarView newsFavorite;

        private StarView speakerFavorite;

        private StarView touristFavorite;

        private StarView touristBFavorite;

        private StarView exhibitorFavorite;

        private StarView usersFavorite;

        private ImageView connectAdd;

        private ImageView connectRemove;

        private TextView connectAuthor;

        private TextView connectDate;

        private TextView connectText;

        private TextView noveltyTitle;

        private TextView noveltySubTitle;

        private TextView exhibitorSubTitle;

        private TextView facilityTitle;

        private TextView touristTitle;

        private TextView touristBTitle;

        private TextView horecasTitle;

        public SearchWrapper(View base) {
            this.base = base;
        }

        /**
         * Section containers are searched from the row root; the other getters of a section search
         * inside the container this returns.
         */
        public LinearLayout getExhibitorView() {
            if (exhibitorView == null) {
                exhibitorView = (LinearLayout) base.findViewById(R.id.exhibitor_row);
            }
            return exhibitorView;
        }

        public TextView getExhibitorTitle() {
            if (exhibitorTitle == null) {
                exhibitorTitle = (TextView) getExhibitorView().findViewById(R.id.title);
            }
            return exhibitorTitle;
        }

        public TextView getExhibitorSubTitle() {
            if (exhibitorSubTitle == null) {
                exhibitorSubTitle = (TextView) getExhibitorView().findViewById(R.id.sub_title);
            }
            return exhibitorSubTitle;
        }

        public ImageView getExhibitorImage() {
            if (exhibitorImage == null) {
                exhibitorImage = (ImageView) getExhibitorView().findViewById(R.id.image);
            }
            return exhibitorImage;
        }

        /**
         * The first call has to happen before getView replaces the star's id with the exhibitor
         * id; after that, this cached field is the only way back to the view.
         */
        public StarView getExhibitorFavorite() {
            if (exhibitorFavorite == null) {
                exhibitorFavorite = (StarView) getExhibitorView().findViewById(R.id.favorite);
            }
            return exhibitorFavorite;
        }

        public LinearLayout getProgramsView() {
            if (programView == null) {
                programView = (LinearLayout) base.findViewById(R.id.program_row);
            }
            return programView;
        }

        public TextView getProgramTitle() {
            if (programTitle == null) {
                programTitle = (TextView) getProgramsView().findViewById(R.id.title);
            }
            return programTitle;
        }

        public TextView getProgramSubTitle() {
            if (programSubTitle == null) {
                programSubTitle = (TextView) getProgramsView().findViewById(R.id.sub_title);
            }
            return programSubTitle;
        }

        public ImageView getProgramImage() {
            if (programImage == null) {
                programImage = (ImageView) getProgramsView().findViewById(R.id.image);
            }
            return programImage;
        }

        public StarView getProgramFavorite() {
            if (programFavorite == null) {
                programFavorite = (StarView) getProgramsView().findViewById(R.id.favorite);
            }
            return programFavorite;
        }

        public LinearLayout getNewsView() {
            if (newsView == null) {
                newsView = (LinearLayout) base.findViewById(R.id.news_row);
            }
            return newsView;
        }

        public TextView getNewsTitle() {
            if (newsTitle == null) {
                newsTitle = (TextView) getNewsView().findViewById(R.id.title);
            }
            return newsTitle;
        }

        public TextView getNewsSubTitle() {
            if (newsSubTitle == null) {
                newsSubTitle = (TextView) getNewsView().findViewById(R.id.sub_title);
            }
            return newsSubTitle;
        }

        public ImageView getNewsImage() {
            if (newsImage == null) {
                newsImage = (ImageView) getNewsView().findViewById(R.id.image);
            }
            return newsImage;
        }

        public StarView getNewsFavorite() {
            if (newsFavorite == null) {
                newsFavorite = (StarView) getNewsView().findViewById(R.id.favorite);
            }
            return newsFavorite;
        }

        public LinearLayout getUsersView() {
            if (usersView == null) {
                usersView = (LinearLayout) base.findViewById(R.id.user_row);
            }
            return usersView;
        }

        public TextView getUsersTitle() {
            if (usersTitle == null) {
                usersTitle = (TextView) getUsersView().findViewById(R.id.title);
            }
            return usersTitle;
        }

        public TextView getUsersSubTitle() {
            if (usersSubTitle == null) {
                usersSubTitle = (TextView) getUsersView().findViewById(R.id.sub_title);
            }
            return usersSubTitle;
        }

        public ImageView getUsersImage() {
            if (usersImage == null) {
                usersImage = (ImageView) getUsersView().findViewById(R.id.image);
            }
            return usersImage;
        }

        public StarView getUsersFavorite() {
            if (usersFavorite == null) {
                usersFavorite = (StarView) getUsersView().findViewById(R.id.favorite);
            }
            return usersFavorite;
        }

        public LinearLayout getSponsorsView() {
            if (sponsorsView == null) {
                sponsorsView = (LinearLayout) base.findViewById(R.id.sponsors_row);
            }
            return sponsorsView;
        }

        public TextView getSponsorsTitle() {
            if (sponsorsTitle == null) {
                sponsorsTitle = (TextView) getSponsorsView().findViewById(R.id.title);
            }
            return sponsorsTitle;
        }

        public TextView getSponsorsSubTitle() {
            if (sponsorsSubTitle == null) {
                sponsorsSubTitle = (TextView) getSponsorsView().findViewById(R.id.sub_title);
            }
            return sponsorsSubTitle;
        }

        public ImageView getSponsorsImage() {
            if (sponsorsImage == null) {
                sponsorsImage = (ImageView) getSponsorsView().findViewById(R.id.image);
            }
            return sponsorsImage;
        }

        public LinearLayout getSpeakersView() {
            if (speakerView == null) {
                speakerView = (LinearLayout) base.findViewById(R.id.speakers_row);
            }
            return speakerView;
        }

        public TextView getSpeakerTitle() {
            if (speakerTitle == null) {
                speakerTitle = (TextView) getSpeakersView().findViewById(R.id.title);
            }
            return speakerTitle;
        }

        public TextView getSpeakerSubTitle() {
            if (speakerSubTitle == null) {
                speakerSubTitle = (TextView) getSpeakersView().findViewById(R.id.sub_title);
            }
            return speakerSubTitle;
        }

        public StarView getSpeakerFavorite() {
            if (speakerFavorite == null) {
                speakerFavorite = (StarView) getSpeakersView().findViewById(R.id.favorite);
            }
            return speakerFavorite;
        }

        public ImageView getSpeakerImage() {
            if (speakerImage == null) {
                speakerImage = (ImageView) getSpeakersView().findViewById(R.id.image);
            }
            return speakerImage;
        }

        public LinearLayout getNoveltiesView() {
            if (noveltyView == null) {
                noveltyView = (LinearLayout) base.findViewById(R.id.novelty_row);
            }
            return noveltyView;
        }

        public TextView getNoveltyTitle() {
            if (noveltyTitle == null) {
                noveltyTitle = (TextView) getNoveltiesView().findViewById(R.id.title);
            }
            return noveltyTitle;
        }

        public TextView getNoveltySubTitle() {
            if (noveltySubTitle == null) {
                noveltySubTitle = (TextView) getNoveltiesView().findViewById(R.id.sub_title);
            }
            return noveltySubTitle;
        }

        public StarView getNoveltyFavorite() {
            if (noveltyFavorite == null) {
                noveltyFavorite = (StarView) getNoveltiesView().findViewById(R.id.favorite);
            }
            return noveltyFavorite;
        }

        public ImageView getNoveltyImage() {
            if (noveltyImage == null) {
                noveltyImage = (ImageView) getNoveltiesView().findViewById(R.id.image);
            }
            return noveltyImage;
        }

        /**
         * Status icon whose background level getView sets from the visited state.
         */
        public ImageView getNoveltyVisitedStatus() {
            if (noveltyVisitedStatus == null) {
                noveltyVisitedStatus = (ImageView) getNoveltiesView().findViewById(R.id.status);
            }
            return noveltyVisitedStatus;
        }

        public LinearLayout getFacilityView() {
            if (facilityView == null) {
                facilityView = (LinearLayout) base.findViewById(R.id.facility_row);
            }
            return facilityView;
        }

        public TextView getFacilityTitle() {
            if (facilityTitle == null) {
                facilityTitle = (TextView) getFacilityView().findViewById(R.id.title);
            }
            return facilityTitle;
        }

        public ImageView getFacilityImage() {
            if (facilityImage == null) {
                facilityImage = (ImageView) getFacilityView().findViewById(R.id.image);
            }
            return facilityImage;
        }

        public LinearLayout getTouristView() {
            if (touristView == null) {
                touristView = (LinearLayout) base.findViewById(R.id.tourist_row);
            }
            return touristView;
        }

        public TextView getTouristTitle() {
            if (touristTitle == null) {
                touristTitle = (TextView) getTouristView().findViewById(R.id.title);
            }
            return touristTitle;
        }

        public ImageView getTouristImage() {
            if (touristImage == null) {
                touristImage = (ImageView) getTouristView().findViewById(R.id.image);
            }
            return touristImage;
        }

        public StarView getTouristFavorite() {
            if (touristFavorite == null) {
                touristFavorite = (StarView) getTouristView().findViewById(R.id.favorite);
            }
            return touristFavorite;
        }

        public ImageView getTouristStatus() {
            if (touristStatus == null) {
                touristStatus = (ImageView) getTouristView().findViewById(R.id.status);
            }
            return touristStatus;
        }

        /**
         * Second tourist section, used when isTouristInfoA is false; its parts share ids with the
         * first tourist section and are found inside this container.
         */
        public LinearLayout getTouristBView() {
            if (touristBView == null) {
                touristBView = (LinearLayout) base.findViewById(R.id.tourist_row_b);
            }
            return touristBView;
        }

        public TextView getTouristBTitle() {
            if (touristBTitle == null) {
                touristBTitle = (TextView) getTouristBView().findViewById(R.id.title);
            }
            return touristBTitle;
        }

        public ImageView getTouristBImage() {
            if (touristBImage == null) {
                touristBImage = (ImageView) getTouristBView().findViewById(R.id.image);
            }
            return touristBImage;
        }

        public StarView getTouristBFavorite() {
            if (touristBFavorite == null) {
                touristBFavorite = (StarView) getTouristBView().findViewById(R.id.favorite);
            }
            return touristBFavorite;
        }

        public ImageView getTouristBStatus() {
            if (touristBStatus == null) {
                touristBStatus = (ImageView) getTouristBView().findViewById(R.id.status);
            }
            return touristBStatus;
        }

        public LinearLayout getHorecasView() {
            if (horecasView == null) {
                horecasView = (LinearLayout) base.findViewById(R.id.horecas_row);
            }
            return horecasView;
        }

        public TextView getHorecasTitle() {
            if (horecasTitle == null) {
                horecasTitle = (TextView) getHorecasView().findViewById(R.id.title);
            }
            return horecasTitle;
        }

        public ImageView getHorecasImage() {
            if (horecasImage == null) {
                horecasImage = (ImageView) getHorecasView().findViewById(R.id.image);
            }
            return horecasImage;
        }

        public LinearLayout getConnectView() {
            if (connectView == null) {
                connectView = (LinearLayout) base.findViewById(R.id.connect_row);
            }
            return connectView;
        }

        /**
         * The connect logo shares R.id.image with other sections, while the connect text views and
         * buttons have ids of their own.
         */
        public ImageView getConnectLogo() {
            if (connectLogo == null) {
                connectLogo = (ImageView) getConnectView().findViewById(R.id.image);
            }
            return connectLogo;
        }

        public TextView getConnectAuthor() {
            if (connectAuthor == null) {
                connectAuthor = (TextView) getConnectView().findViewById(R.id.networking_row_author);
            }
            return connectAuthor;
        }

        public TextView getConnectDate() {
            if (connectDate == null) {
                connectDate = (TextView) getConnectView().findViewById(R.id.networking_row_date);
            }
            return connectDate;
        }

        public TextView getConnectText() {
            if (connectText == null) {
                connectText = (TextView) getConnectView().findViewById(R.id.networking_row_text);
            }
            return connectText;
        }

        /**
         * Add and remove icons are found inside the connect section; getView tags both with the
         * same position and id array.
         */
        public ImageView getConnectAdd() {
            if (connectAdd == null) {
                connectAdd = (ImageView) getConnectView().findViewById(R.id.networking_row_favorite_add);
            }
            return connectAdd;
        }

        public ImageView getConnectRemove() {
            if (connectRemove == null) {
                connectRemove = (ImageView) getConnectView().findViewById(R.id.networking_row_favorite_remove);
            }
            return connectRemove;
        }
    }

    /**
     * Read during getView for each unvisited novelty while next-novelty mode is on; a new value
     * affects only rows bound after it is set.
     */
    public int getAvailableNoveltyOrder() {
        return availableNoveltyOrder;
    }

    /**
     * Has no effect on rows already on screen until they are bound again.
     */
    public void setAvailableNoveltyOrder(int availableNoveltyOrder) {
        this.availableNoveltyOrder = availableNoveltyOrder;
    }
}
