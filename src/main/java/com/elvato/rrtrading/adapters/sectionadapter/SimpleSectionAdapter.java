package com.elvato.rrtrading.adapters.sectionadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvato.rrtrading.widgets.PinnedSectionListView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Section headers adapter for ListView.
 */
public class SimpleSectionAdapter<T> extends BaseAdapter implements SectionIndexer, PinnedSectionListView.PinnedSectionListAdapter {
    static final boolean DEBUG = false;
    static final String TAG = "SimpleSectionAdapter";

    private Context mContext;
    /**
     * Header layout id that will be inflated by this adapter.
     */
    private int mSectionHeaderLayoutId;
    /**
     * ID of the header view that should display the title of the section.
     */
    private int mSectionTitleTextViewId;
    /**
     * ID of the first view that should display the divider of the section.
     */
    private int mSectionDividerId = -1;
    /**
     * Color of the Text of the Section Header and divider color
     */
    private int mInteractiveColor = -1;
    /**
     * Delegate list adapter.
     */
    private BaseAdapter mListAdapter;
    /**
     * Keys contains list section (headers) titles and values it's first item.
     */
    private Map<String, Integer> mSections;
    /**
     * Section headers.
     */
    private String[] mSectionTitles;
    /**
     * Sectionizer provides section (header) titles for items in the list.
     */
    private Sectionizer<T> mSectionizer;

    /**
     * Only hides the divider of the header at position 0, and only when a colour and a divider id
     * are both given.
     */
    private boolean hideFirstHeader;

    /**
     * Initializes with context, list adapter and it's sectionizer.
     *
     * @param context                Context
     * @param listAdapter            Base list adapter to extend
     * @param sectionHeaderLayoutId  Layout ID for the section headers
     * @param sectionTitleTextViewId ID of the TextView within headerLayoutId
     * @param sectionizer            Implements Sectionizer to get and format section (header) titles
     * @param interactiveColor       Color for the Section Header Text and Divider
     * @param sectionDividerId       Section Header Divider Id in the layout
     * @param hideFirstHeader        Hide the first Section Header
     */
    public SimpleSectionAdapter(Context context, BaseAdapter listAdapter,
                                int sectionHeaderLayoutId, int sectionTitleTextViewId, Sectionizer<T> sectionizer,
                                int interactiveColor, int sectionDividerId, boolean hideFirstHeader) {
        super();

        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (listAdapter == null) {
            throw new IllegalArgumentException("listAdapter cannot be null.");
        }
        if (sectionizer == null) {
            throw new IllegalArgumentException("sectionizer cannot be null.");
        }

        // Inflates the header layout once up front, so a wrong title id fails here rather than at
        // first draw.
        if (!isTextView(context, sectionHeaderLayoutId, sectionTitleTextViewId)) {
            throw new IllegalArgumentException("sectionTitleTextViewId should be a TextView.");
        }

        mContext = context;
        mListAdapter = listAdapter;
        mSectionHeaderLayoutId = sectionHeaderLayoutId;
        mSectionTitleTextViewId = sectionTitleTextViewId;
        mSectionizer = sectionizer;
        mSections = new LinkedHashMap<>();
        mInteractiveColor = interactiveColor;
        mSectionDividerId = sectionDividerId;
        this.hideFirstHeader = hideFirstHeader;
        // Runs last because it reads the delegate adapter and sectionizer assigned above.
        findSections();
    }

    private boolean isTextView(Context context, int sectionHeaderLayoutId, int sectionTitleTextViewId) {
        return View.inflate(context, sectionHeaderLayoutId, null).findViewById(sectionTitleTextViewId) instanceof TextView;
    }

    @Override
    public int getCount() {
        // Each section adds one header row, so 5 items in 2 sections give 7 rows.
        return mListAdapter.getCount() + getSectionCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header rows use view type 0. Delegate types are shifted up by one so they never collide
        // with it.
        final int sectionView = 0;

        int itemViewType = getItemViewType(position);
        SectionHolder sectionHolder = null;

        if (itemViewType != sectionView) {
            // The list recycles views per type, so a convertView passed here came from the
            // delegate.
            convertView = mListAdapter.getView(getIndexForPosition(position), convertView, parent);
        } else {
            if (convertView == null) {
                convertView = View.inflate(mContext, mSectionHeaderLayoutId, null);

                sectionHolder = new SectionHolder();
                sectionHolder.titleTextView = ((TextView) convertView.findViewById(mSectionTitleTextViewId));

                //set the color was Text and Divider
                if (!(mInteractiveColor == -1 || mSectionDividerId == -1)) {
                    sectionHolder.titleTextView.setTextColor(mInteractiveColor);
                    sectionHolder.divider = convertView.findViewById(mSectionDividerId);
                    sectionHolder.divider.setBackgroundColor(mInteractiveColor);
                }

                convertView.setTag(sectionHolder);
            } else {
                sectionHolder = (SectionHolder) convertView.getTag();
            }

            // Re-applied on recycled views, since a header view can move between position 0 and
            // other rows.
            if (!(mInteractiveColor == -1 || mSectionDividerId == -1)) {
                //hide the first time only
                sectionHolder.divider.setVisibility(hideFirstHeader && position == 0 ? View.GONE : View.VISIBLE);
            }
        }

        // Only header rows have a holder. Item rows are left exactly as the delegate built them.
        if (sectionHolder != null) {
            String sectionTitle = sectionTitleForPosition(position);
            sectionHolder.titleTextView.setText(sectionTitle);
        }

        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are disabled, so all items count as enabled only when there are no sections.
        return mListAdapter.areAllItemsEnabled() && mSections.size() == 0;
    }

    /**
     * Header positions are the map values, and this check walks every section on each call.
     */
    @Override
    public int getItemViewType(int position) {
        // The order will determine multiple view types for calling getView
        return mSections.values().contains(position) ? 0 : mListAdapter.getItemViewType(getIndexForPosition(position)) + 1;
    }

    /**
     * Must cover every type returned: header type 0 plus delegate types 0..k-1 shifted to 1..k.
     */
    @Override
    public int getViewTypeCount() {
        // Section header (+1) plus the view types for the decorated adapter:
        return mListAdapter.getViewTypeCount() + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(mSections.values().contains(position)) // Section items disabled
                && mListAdapter.isEnabled(getIndexForPosition(position)); // Pass-through to base adapter
    }

    @Override
    public Object getItem(int position) {
        // For a header row this returns the first item of its section. With headers at 0 and 3,
        // position 3 maps to index 2.
        return mListAdapter.getItem(getIndexForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return mListAdapter.getItemId(getIndexForPosition(position));
    }

    @Override
    public void notifyDataSetChanged() {
        // The delegate is notified first, then sections are rebuilt, and only then this adapter's
        // observers are told, so the list reads fresh counts.
        mListAdapter.notifyDataSetChanged();
        findSections(); // keys, items, & mapping
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        mListAdapter.notifyDataSetInvalidated();
        findSections(); // keys, items, & mapping
        super.notifyDataSetInvalidated();
    }

    /**
     * Calculates the index for position without headers.
     *
     * @param position Position of list item
     * @return Index of list item in data list not counting section headers
     */
    public int getIndexForPosition(int position) {
        // Subtracts the headers strictly before position. Items A1, A2, B1 give headers at 0 and
        // 3, so position 4 has two earlier headers and maps to index 2.
        int argPosition = position;
        int offset = 0;
        for (Map.Entry<String, Integer> entry : mSections.entrySet()) {
            if (entry.getValue() < argPosition) {
                offset++;
            }
        }
        return argPosition - offset;
    }

    /**
     * mSections data structure: section titles for keys & positions for values.
     * Header string arrays are available.
     */
    private void findSections() {
        // A header's position is its data index plus the headers already placed: titles A, A, B
        // put A at 0 and B at 3. Items must arrive grouped by title, because a title seen again
        // later gets no new header.
        int i = 0; // section title iterator
        int offset = 0; // offset of section title in the list, number of pos.

        // Cleared first so that titles no longer present in the data lose their headers.
        mSections.clear();

        // Loop through data set, get sections and build map
        for (i = 0; i < mListAdapter.getCount(); i++) {
            String section = mSectionizer.getSectionTitleForItem((T) mListAdapter.getItem(i));
            if (!mSections.containsKey(section)) {
                mSections.put(section, i + offset);
                offset++;
            }
        }

        // create section titles string array
        mSectionTitles = new String[mSections.size()];

        // LinkedHashMap keeps insertion order, so title index s is the s-th header from the top.
        i = 0; // initialize title iterator
        for (Object title : mSections.keySet()) {
            mSectionTitles[i] = title.toString();
            i++;
        }

    }

    /**
     * Returns count of data section headers.
     *
     * @return Integer number of sections
     */
    private int getSectionCount() {
        return mSections.size();
    }

    /**
     * Returns section header for position in list.
     *
     * @param position Position of item in list
     * @return String section title
     */
    private String sectionTitleForPosition(int position) {
        // Returns an empty title when no header sits at this position.
        String sectionTitle = "";
        for (Map.Entry<String, Integer> entry : mSections.entrySet()) {
            if (entry.getValue() == position) {
                sectionTitle = entry.getKey();
                break;
            }
        }
        return sectionTitle;
    }

    @Override
    public int getPositionForSection(int section) {
        // No sections, or a section index past the end, yields position 0.
        return (mSections.size() == 0 || mSectionTitles.length == 0 || section >= mSectionTitles.length) ? 0 : mSections
                .get(mSectionTitles[section]);
    }

    @Override
    public int getSectionForPosition(int i) {
        Object[] sections = getSections();
        int n = getIndexWithinSections(i);
        // Positions past the last section fall back to section 0.
        return n >= sections.length ? 0 : n;
    }

    @Override
    public Object[] getSections() {
        return mSectionTitles;
    }

    /**
     * Returns the index of the section containing row i. With headers at 0 and 3, rows 0–2 give 0
     * and rows 3–4 give 1.
     */
    public int getIndexWithinSections(int i) {
        int idx = 0;
        boolean isSectionHeader = false;
        for (Map.Entry<String, Integer> entry : mSections.entrySet()) {
            if (i > entry.getValue()) {
                ++idx;
            } else if (i == entry.getValue()) {
                isSectionHeader = true;
                break;
            } else {
                break;
            }
        }

        // A non-header row has also counted its own header, hence the decrement. The max keeps the
        // result at 0 when the map is empty.
        return isSectionHeader ? idx : Math.max(--idx, 0);
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Pinned rows are exactly the section headers.
        return viewType == 0;
    }

    /**
     * divider stays null unless a colour and a divider id are both set.
     */
    static class SectionHolder {
        public View divider;
        public TextView titleTextView;
    }
}
