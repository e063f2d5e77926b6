/*
 * Shows the list of removable devices, each row with a name, an asynchronously loaded icon and a
 * remove button, backed by a mutable list that may be null and is then treated as empty. Removals
 * either happen at once through removeItemById or are queued by id and drained later on the main
 * looper by a shared runnable. Every change to the list calls notifyDataSetChanged and, when the
 * item count may have changed, reports the new count to the count listener. The remove button only
 * forwards the click to the listener passed in; the bound DeviceModel is left on the button's tag
 * for that listener to read.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.DeviceModel;
import com.elvato.rrtrading.utils.AsyncImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsDeviceAdapter extends BaseAdapter {

    public interface OnItemsNumberChangedListener {
        public void onItemsNumberChanged(int itemNumbers);
    }

    /**
     * May be null; getCount then returns 0, and removeItemById, getItem and getItemId return -1 or
     * null instead of reading it.
     */
    private List<DeviceModel> mData;

    private LayoutInflater inflater;

    private View.OnClickListener mRequestItemDeletionListener;

    private OnItemsNumberChangedListener mItemNumChangedListener;

    /**
     * Ids waiting for delayed removal. Every read and write locks on the set itself, because ids
     * can be queued from any thread while the runnable drains them on the main looper.
     */
    private Set<Integer> mItemIdsToDelete;

    private Handler mUiHandler;

    /**
     * Copies and clears the queue while holding the lock, then removes outside it so the listener
     * callbacks run unlocked. One post drains every queued id: queuing ids 3 and 5 posts the
     * runnable twice, the first run removes both, and the second finds the set empty and does
     * nothing.
     */
    private Runnable mDeleteItemRunnable = new Runnable() {
        @Override
        public void run() {
            Integer[] ids;
            synchronized (mItemIdsToDelete) {
                ids = mItemIdsToDelete.toArray(new Integer[0]);
                mItemIdsToDelete.clear();
            }
            for (int id : ids) {
                removeItemById(id);
            }
        }
    };

    public SettingsDeviceAdapter(Context context, List<DeviceModel> data, View.OnClickListener removeItemListener
            , OnItemsNumberChangedListener listener) {
        mItemIdsToDelete = new HashSet<>();
        this.mData = data;
        this.mRequestItemDeletionListener = removeItemListener;
        this.mItemNumChangedListener = listener;
        inflater = LayoutInflater.from(context);
        // Bound to the main looper so delayed removals and their notifyDataSetChanged calls always
        // run on the UI thread.
        mUiHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Handles four cases. Null to non-null notifies, and reports the count only if the new list is
     * non-empty. Non-null to null notifies and reports 0 only if the old list had items. Replacing
     * one list with another always notifies but reports only when the size differs, for example 4
     * to 4 stays silent. Null to null does nothing.
     */
    public void setData(List<DeviceModel> data) {
        if (mData == null && data != null) {
            this.mData = data;
            notifyDataSetChanged();

            if (data.size() > 0 && mItemNumChangedListener != null) {
                mItemNumChangedListener.onItemsNumberChanged(mData.size());
            }
        } else if (mData != null && data == null) {
            int prevCount = mData.size();
            mData = null;
            if (prevCount > 0) {
                notifyDataSetChanged();
                if (mItemNumChangedListener != null) {
                    mItemNumChangedListener.onItemsNumberChanged(0);
                }
            }
        } else if (mData != null && data != null) {
            int prevCount = mData.size();
            mData = data;
            notifyDataSetChanged();
            if (prevCount != mData.size() && mItemNumChangedListener != null) {
                mItemNumChangedListener.onItemsNumberChanged(mData.size());
            }
        }

    }

    public void removeItemByIdDelayed(int id, long delay) {
        synchronized (mItemIdsToDelete) {
            // add returns false for an id that is already queued, so the same id never schedules a
            // second post.
            if (mItemIdsToDelete.add(id)) {
                mUiHandler.postDelayed(mDeleteItemRunnable, delay);
            }
        }
    }

    /**
     * Finds the first device whose id matches by a linear scan, removes it, notifies, and reports
     * the new size. Returns the removed position, or -1 when the list is null or holds no such id.
     */
    public int removeItemById(int id) {
        if (mData != null) {
            int position = -1;
            int index = 0;
            for (DeviceModel device : mData) {
                if (device.getId() == id) {
                    position = index;
                    break;
                }
                index++;
            }
            if (position >= 0) {
                mData.remove(position);
                notifyDataSetChanged();
                if (mItemNumChangedListener != null) {
                    mItemNumChangedListener.onItemsNumberChanged(mData.size());
                }
                return position;
            }
            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return mData != null ? mData.get(position).getId() : -1;
    }

    @Override
    public DeviceModel getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // The deletion listener is attached only when a row is first inflated. Recycled rows
            // keep it, and the device tag below is refreshed on every bind instead.
            convertView = inflater.inflate(R.layout.device_list_deletable_item, parent, false);
            convertView.setTag(holder = new ViewHolder(convertView));
            holder.getBtnRemove().setOnClickListener(mRequestItemDeletionListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceModel speaker = getItem(position);
        holder.getText().setText(speaker.getName());
        AsyncImageLoader.displayImage(holder.getIcon(), speaker.getImage());

        holder.getBtnRemove().setTag(speaker);

        return convertView;
    }

    /**
     * Looks up each child view on its first use and then keeps the reference, so the lookup runs
     * once per inflated row.
     */
    private class ViewHolder {
        private View base;
        private ImageView icon;
        private TextView text;
        private View btnRemove;

        public ViewHolder(View base) {
            this.base = base;
        }

        public ImageView getIcon() {
            if (icon == null) {
                icon = (ImageView) base.findViewById(R.id.icon);
            }

            return icon;
        }

        public TextView getText() {
            if (text == null) {
                text = (TextView) base.findViewById(R.id.text);
            }

            return text;
        }


        public View getBtnRemove() {
            if (btnRemove == null) {
                btnRemove = base.findViewById(R.id.btn_remove);
            }

            return btnRemove;
        }
    }

}
