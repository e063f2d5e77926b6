/*
 * Shows a stored image, sized to fill the shorter side of its container minus padding, in a
 * fragment that show() adds to the activity's content view and back stack. onCreateView sizes the
 * image view and records that size in qrImageScreenSize. onActivityCreated then starts a
 * background task that decodes the image file for the saved id at roughly that size, and
 * onPostExecute sets the bitmap and plays an expand animation. The image id survives recreation
 * through the argument bundle and onSaveInstanceState. Showing has to go through
 * show(FragmentTransaction, String), which records the back-stack id that dismiss() later pops.
 */
package com.elvato.rrtrading.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elvato.rrtrading.R;
import com.elvato.rrtrading.tasks.AsyncTaskCompat;
import com.elvato.rrtrading.utils.ImageUtils;

import java.io.File;

public class ShowQRDialogFragment extends DialogFragment {
    private static final String ARG_IMAGE_ID = "image_id";

    private View vContent;
    private ImageView vImage;

    private int mImageId;
    private Animation mAnimationExpand;
    private AsyncTaskCompat<Integer, Void, Bitmap> mShowImageTask;
    private int qrImageScreenSize;
    private int backStackId;

    public static ShowQRDialogFragment newInstance(int imageId) {
        ShowQRDialogFragment fragment = new ShowQRDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE_ID, imageId);

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A content view kept from an earlier onCreateView is reused instead of being inflated
        // again.
        if (vContent != null) {
            container.removeView(vContent);
        } else {
            vContent = inflater.inflate(R.layout.qr_show_dialog, container, false);
        }

        vImage = (ImageView) vContent.findViewById(R.id.image);
        int padding = getResources().getDimensionPixelSize(R.dimen.settings_qr_full_screen_padding);
        // The shorter measured side of the container sets the square size; for example, a
        // 1080x1920 container with 40px padding gives 1080 - 80 = 1000.
        int smallSize = container.getMeasuredWidth() > container.getMeasuredHeight() ? container.getMeasuredHeight() : container.getMeasuredWidth();
        int size = smallSize - 2 * padding;
        vImage.getLayoutParams().width = size;
        vImage.getLayoutParams().height = size;
        // The size is stored for the background decode in onActivityCreated, and a new layout pass
        // is requested only when the size changes.
        if (qrImageScreenSize != size) {
            qrImageScreenSize = size;
            vContent.invalidate();
            vContent.requestLayout();
        }
        return vContent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state comes first because onSaveInstanceState writes the id under the same key as
        // the arguments.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        mImageId = args.getInt(ARG_IMAGE_ID);

        mShowImageTask = new AsyncTaskCompat<Integer, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Integer... params) {
                // params[0] is the image id and params[1] the target size in pixels, in the order
                // passed to safeExecute below; a size of 0 yields no bitmap.
                int desiredImageSize = params[1];
                if (desiredImageSize == 0)
                    return null;

                File imageFile = ImageUtils.getImageFile(params[0]);
                if (!imageFile.exists())
                    return null;

                BitmapFactory.Options sizeOption = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without loading pixels; zero
                // dimensions mean the file could not be read as an image.
                sizeOption.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), sizeOption);

                if (sizeOption.outWidth == 0 || sizeOption.outHeight == 0)
                    return null;

                int minSide = sizeOption.outWidth < sizeOption.outHeight ? sizeOption.outWidth : sizeOption.outHeight;
                // Integer division of the shorter side by the target size; for example, a
                // 3000x2000 file with a target of 1000 gives scale 2, so it is subsampled, while a
                // scale of 1 or 0 decodes at full size.
                int scale = minSide / desiredImageSize;

                if (scale > 1) {
                    sizeOption.inJustDecodeBounds = false;
                    sizeOption.inSampleSize = scale;
                    return BitmapFactory.decodeFile(imageFile.getAbsolutePath(), sizeOption);
                } else
                    return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Clearing the field leaves onDetach nothing to cancel once the task has finished.
                mShowImageTask = null;
                showImageWithAnimation(bitmap);
            }
        };
        // qrImageScreenSize was set by onCreateView, which runs before onActivityCreated.
        mShowImageTask.safeExecute(mImageId, qrImageScreenSize);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels a decode that is still pending when the fragment leaves its activity.
        if (mShowImageTask != null) {
            mShowImageTask.cancel(true);
            mShowImageTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(ARG_IMAGE_ID, mImageId);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Blocking this overload makes every display record a back-stack id for dismiss().
        throw new IllegalStateException("This method not supported. Use show(FragmentTransaction transaction, String tag)");
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Because addToBackStack was called, commit returns the back-stack entry id.
        backStackId = transaction.add(android.R.id.content, this, tag).addToBackStack(null).commit();
        return backStackId;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Setting the id to -1 afterwards keeps a second dismiss from popping the back stack
        // again.
        if (backStackId >= 0)  {
            getFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            backStackId = -1;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * A null bitmap (missing file, zero size or undecodable) leaves the view as it was; the
     * animation is loaded once and reused.
     */
    private void showImageWithAnimation(Bitmap bitmap) {
        if (bitmap != null) {
            vImage.setImageBitmap(bitmap);
            if (mAnimationExpand == null)
                mAnimationExpand = AnimationUtils.loadAnimation(getActivity(), R.anim.qr_code_expand);
            vImage.startAnimation(mAnimationExpand);
            vImage.setBackgroundColor(0xFFFFFFFF);
        }
    }
}
