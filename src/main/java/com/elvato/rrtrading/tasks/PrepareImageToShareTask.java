/*
 * Copies a stored image to a fixed file in the external cache in the background, then hands a file
 * URI for it to the listener on the main thread. The caller must assign result before the task
 * finishes, since onPostExecute calls it.
 */
package com.elvato.rrtrading.tasks;

import android.content.Context;
import android.net.Uri;

import com.elvato.rrtrading.utils.FilesUtils;
import com.elvato.rrtrading.utils.ImageUtils;

import java.io.File;

public class PrepareImageToShareTask extends BaseAsyncTask<Void> {
    public PrepareListener result = null;
    private int imageId;
    private File file;


    public PrepareImageToShareTask(Context context, int imageId) {
        super(context, true);
        this.imageId = imageId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Each run overwrites the same image_to_share.png, so only the latest prepared image is
        // kept.
        file = new File(getContext().getExternalCacheDir(), "image_to_share.png");
        try {
            FilesUtils.saveBitmap(file, Uri.parse("file:///" + ImageUtils.getImageFile(imageId).getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // When saving failed, the listener gets no URI rather than one to an old or missing file.
        result.processFinish(file != null ? Uri.parse("file:///" + file.getAbsolutePath()) : null);
    }

    public interface PrepareListener {
        void processFinish(Uri uri);
    }
}
