package com.elvato.rrtrading.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.TypedValue;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.network.Network;
import com.elvato.rrtrading.network.NetworkRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image files live in one folder under the app's internal files directory (set by init): content
 * images are named by their ImageModel id, decor images "decor_<id>", floor plans "floor_<floor id>".
 */
public class ImageUtils {

    private static final String IMAGES_FOLDER = "images";
    private static final String DECOR_PREFIX = "decor_";
    private static final String FLOOR_PREFIX = "floor_";
    private static final String MAP_VENUE_ICON = "map_venue_icon";

    private static String imageFolder;

    /**
     * Must run before any other member; SplashActivity and every BaseActivity call it.
     */
    public static void init(Context context) {
        imageFolder = new File(context.getFilesDir(), IMAGES_FOLDER).getAbsolutePath();
    }

    public static String getImageFolder() {
        return imageFolder;
    }

    public static File getImageFile(int imageId) {
        return new File(imageFolder, String.valueOf(imageId));
    }

    public static boolean isImageFileExists(int imageId) {
        return getImageFile(imageId).exists();
    }

    public static void deleteImage(int imageId) {
        getImageFile(imageId).delete();
    }

    public static File getDecorFile(int imageId) {
        return new File(imageFolder, DECOR_PREFIX + imageId);
    }

    public static File getImageFileForFloor(int floorId) {
        return new File(imageFolder, FLOOR_PREFIX + floorId);
    }

    public static File getMapVenueIcon() {
        return new File(imageFolder, MAP_VENUE_ICON);
    }

    /**
     * Downloads the image to its file; false when the download failed. Call from a worker thread.
     */
    public static boolean saveImage(String url, int imageId) {
        try {
            Network.downloadImage(getImageFile(imageId), new NetworkRequest(url));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Downloads the image and, once it is on disk, stores its row (id and url).
     */
    public static void saveImage(String url, int imageId, RuntimeExceptionDao<ImageModel, Integer> imageDao) {
        if (saveImage(url, imageId)) {
            ImageModel image = new ImageModel();
            image.setId(imageId);
            image.setUrl(url);
            imageDao.createOrUpdate(image);
        }
    }

    /**
     * A bitmap decoded with the power-of-two sample size that brings it nearest to the bounds, then
     * scaled down to fit inside them.
     */
    public static ScaledImage getScaledImage(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int sampleSize = getSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        return new ScaledImage(fitInto(bitmap, maxWidth, maxHeight), sampleSize);
    }

    public static class ScaledImage {
        private final Bitmap scaledBitmap;
        private final int scaledOptions;

        public ScaledImage(Bitmap scaledBitmap, int scaledOptions) {
            this.scaledBitmap = scaledBitmap;
            this.scaledOptions = scaledOptions;
        }

        public Bitmap getScaledBitmap() {
            return scaledBitmap;
        }

        /**
         * The sample size the file was decoded with: 2 means half the width and height.
         */
        public int getScaledOptions() {
            return scaledOptions;
        }
    }

    /**
     * Turns the bitmap upright according to the EXIF orientation of the file behind the uri. A
     * uri without a readable file, or without orientation, gives the bitmap unchanged.
     */
    public static Bitmap getBitmapInCorrectOrientation(Bitmap bitmap, Uri uri) {
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(uri.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads a picked image (file or content uri) no wider than maxWidth. The caller's previous
     * bitmap, if any, is recycled first. Null when the image cannot be read.
     */
    public static Bitmap getResizedBitmapFromUri(Context context, Uri uri, Bitmap previous, int maxWidth) {
        if (previous != null && !previous.isRecycled()) {
            previous.recycle();
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }

            int sampleSize = getSampleSize(options.outWidth, options.outHeight, maxWidth, 0);
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            return fitInto(bitmap, maxWidth, Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The image file at path, fitted into a square of the given size. Null when it cannot be read.
     */
    public static Bitmap getResizeBitmapFromUrl(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, size, size);
        options.inJustDecodeBounds = false;
        return fitInto(BitmapFactory.decodeFile(path, options), size, size);
    }

    /**
     * The largest centered circle of the bitmap, transparent around it.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * The screen width in pixels.
     */
    public static float getXWindowSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // The largest power of two that keeps the decoded size at or above the bounds (a bound of 0
    // does not limit).
    private static int getSampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= maxWidth && height / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    // Scales down, keeping the aspect ratio, so the bitmap fits inside the bounds.
    private static Bitmap fitInto(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
