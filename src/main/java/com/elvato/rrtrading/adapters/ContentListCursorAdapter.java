/*
 * Lists content pages from a cursor as rows holding a text button with a left icon and a fixed
 * right arrow, and reports taps to an OnContentClickListener as the row's content type, content
 * and title. Left icons are decoded from image files off the UI thread by SetCompDrawablesTask and
 * kept in a cache keyed by image id. Each ViewHolder holds a weak link to at most one pending task
 * and cancels it when the row is rebound, so a late result for a previous row does not land on a
 * recycled view. The task and holder clear their links to each other when the task finishes or is
 * cancelled.
 */
package com.elvato.rrtrading.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.models.mainmodels.ContentListModel;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.ImageUtils;

import java.lang.ref.WeakReference;

public class ContentListCursorAdapter extends CursorAdapter {
    private OnContentClickListener mListener = null;

    private LayoutInflater inflater;

    private Resources mRes;
    private int mIconSizePx;
    private Drawable mRightDrawable;

    /**
     * Shared between the UI thread and background decode tasks, so every read and write is wrapped
     * in synchronized on the array itself.
     */
    private final SparseArray<Drawable> mLeftDrawablesCache;

    /**
     * Layout resource id supplied by the caller and inflated for every row.
     */
    int mRowId = -1;

    public ContentListCursorAdapter(Context context, Cursor c, int rowId, final OnContentClickListener listener) {
        super(context, c, true);
        mLeftDrawablesCache = new SparseArray<Drawable>();
        mListener = listener;
        inflater = LayoutInflater.from(context);
        mRes = context.getResources();
        mRowId = rowId;
        mIconSizePx = mRes.getDimensionPixelSize(R.dimen.content_page_menu_icon_size);
        mRightDrawable = context.getResources().getDrawable(R.drawable.ic_arrow_right);
        // The arrow needs explicit bounds because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws with the bounds already set on each drawable.
        mRightDrawable.setBounds(0, 0, mRightDrawable.getIntrinsicWidth(), mRightDrawable.getIntrinsicHeight());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final View rowView = inflater.inflate(mRowId, viewGroup, false);
        rowView.setTag(new ViewHolder(rowView));
        rowView.setOnClickListener(mBtnListener);
        return rowView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int contentTitlePos = cursor.getColumnIndex("localized_title");
        final int contentCompDrawablePos = cursor.getColumnIndex("image");
        final int contentTypePos = cursor.getColumnIndex("content_type");
        final int contentPos = cursor.getColumnIndex("content");

        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.getTextButton().setText(cursor.getString(contentTitlePos));
        final int imageId = cursor.getInt(contentCompDrawablePos);
        final Drawable cached;
        synchronized (mLeftDrawablesCache) {
            cached = mLeftDrawablesCache.get(imageId);
        }
        // Any task still pending from this view's previous binding is cancelled first, so only the
        // current image id can set this row's icon.
        holder.cancelTaskAndRemoveLink();
        if (cached != null) {
            holder.getTextButton().setCompoundDrawables(cached, null, mRightDrawable, null);
        } else {
            // On a cache miss the icon is left as it is until the task finishes; the holder keeps
            // only a weak reference to the task.
            final SetCompDrawablesTask task = new SetCompDrawablesTask(holder);
            holder.childTask = new WeakReference<SetCompDrawablesTask>(task);
            task.safeExecute(imageId);
        }
        // valueOf throws IllegalArgumentException if the content_type text does not exactly match
        // a ContentType constant name.
        holder.contentType = ContentListModel.ContentType.valueOf(cursor.getString(contentTypePos));
        holder.content = cursor.getString(contentPos);
        holder.title = cursor.getString(contentTitlePos);
    }

    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                final ViewHolder holder = (ViewHolder) view.getTag();
                mListener.onClick(
                        holder.contentType,
                        holder.content,
                        holder.title
                );
            }
        }
    };

    private class ViewHolder {
        private TextView textButton;
        private View base;

        public WeakReference<SetCompDrawablesTask> childTask;
        public ContentListModel.ContentType contentType;
        public String content;
        public String title;

        public ViewHolder(View base) {
            this.base = base;
        }

        /**
         * Looks the button up once on first use and reuses it on later binds of the same view.
         */
        public TextView getTextButton() {
            if (textButton == null) {
                textButton = (TextView) base.findViewById(R.id.content_list_button);
            }
            return textButton;
        }

        /**
         * Cancels the linked task only if it has neither been cancelled nor finished, then drops
         * the link in every case; it is called on rebind and by the task itself when it ends.
         */
        public void cancelTaskAndRemoveLink() {
            if (childTask != null) {
                final SetCompDrawablesTask task = childTask.get();
                if (task != null) {
                    if (!task.isCancelled() && !task.isDone()) {
                        task.cancel(true);
                    }
                    childTask.clear();
                }
                childTask = null;
            }
        }
    }

    private class SetCompDrawablesTask extends AsyncTaskCompat<Integer, Void, Drawable> {
        private WeakReference<ViewHolder> parentHolder;
        /**
         * Set only in onPostExecute, so a finished task is not cancelled again by
         * cancelTaskAndRemoveLink.
         */
        private boolean done = false;

        public SetCompDrawablesTask(ViewHolder holder) {
            parentHolder = new WeakReference<ViewHolder>(holder);
        }

        public boolean isDone() {
            return done;
        }

        /**
         * Runs on a background thread and gives the icon square bounds of mIconSizePx. The
         * drawable is cached even if the task is later cancelled, so the next bind with the same
         * image id uses it directly.
         */
        @Override
        protected Drawable doInBackground(Integer... integers) {
            final String filePath = ImageUtils.getImageFile(integers[0]).getAbsolutePath();
            final Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            final Drawable result = new BitmapDrawable(mRes, bitmap);
            result.setBounds(0, 0, mIconSizePx, mIconSizePx);
            synchronized (mLeftDrawablesCache) {
                mLeftDrawablesCache.put(integers[0], result);
            }
            return result;
        }

        @Override
        protected void onCancelled(Drawable drawable) {
            if (parentHolder != null) {
                final ViewHolder holder = parentHolder.get();
                if (holder != null) {
                    // The holder may already point at a newer task; unlinking only when it still
                    // points at this one leaves that newer task running.
                    if (holder.childTask != null && holder.childTask.get() == this) {
                        holder.cancelTaskAndRemoveLink();
                    }
                    parentHolder.clear();
                }
                parentHolder = null;
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            done = true;
            if (parentHolder != null) {
                final ViewHolder holder = parentHolder.get();
                if (holder != null) {
                    // Applies the icon; the following cancelTaskAndRemoveLink only drops the link,
                    // because done is already true.
                    holder.getTextButton().setCompoundDrawables(drawable, null, mRightDrawable, null);
                    // Remove reference from child task to parent ViewHolder:
                    holder.cancelTaskAndRemoveLink();
                    parentHolder.clear();
                }
                parentHolder = null;
            }
        }
    }

    public static interface OnContentClickListener {
        void onClick(ContentListModel.ContentType linkType, String content, String title);
    }
}
