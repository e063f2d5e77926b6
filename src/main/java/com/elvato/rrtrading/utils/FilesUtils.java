package com.elvato.rrtrading.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elvato.rrtrading.db.SQLiteDataHelper;
import com.elvato.rrtrading.models.mainmodels.ImageModel;
import com.elvato.rrtrading.models.mainmodels.LooknFeelImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Each PDF is stored in a "pdfs" folder under the app's internal files directory and named by its
 * id plus ".pdf".
 * <p>
 * Also copies a bundled database and its look-and-feel images from the assets, and removes them.
 */
public class FilesUtils {

    private static final String PDF_EXTENSION = ".pdf";
    private static final String PDF_FOLDER = "/pdfs";
    // Bundled look-and-feel images are the assets "images/<image id>".
    private static final String IMAGES_ASSET_FOLDER = "images/";

    public static String getPdfFolder(Context context) {
        return context.getFilesDir().getAbsolutePath() + PDF_FOLDER;
    }

    public static File getPdfFile(Context context, int pdfId) {
        // The leading slash still resolves inside the parent folder, so id 42 maps to pdfs/42.pdf.
        return new File(getPdfFolder(context), "/" + pdfId + PDF_EXTENSION);
    }

    public static File getPdfFile(Context context, String pdfId) {
        // A String id goes into the file name as given.
        return new File(getPdfFolder(context), "/" + pdfId + PDF_EXTENSION);
    }

    /**
     * Only checks that the file exists; the folder is never created here.
     */
    public static boolean isPdfFileExists(Context context, int pdfId) {
        File pdf = new File(getPdfFolder(context), "/" + pdfId + PDF_EXTENSION);
        return pdf.exists();
    }

    public static boolean isPdfFileExists(Context context, String pdfId) {
        File pdf = new File(getPdfFolder(context), "/" + pdfId + PDF_EXTENSION);
        return pdf.exists();
    }

    public static void deletePdfFile(Context context, int pdfId) {
        File pdf = new File(getPdfFolder(context), "/" + pdfId + PDF_EXTENSION);
        // A missing file is skipped, and nothing is reported either way.
        if (pdf.exists()) {
            pdf.delete();
        }
    }

    public static void deletePdfFile(Context context, String pdfId) {
        File pdf = new File(getPdfFolder(context), "/" + pdfId + PDF_EXTENSION);
        if (pdf.exists()) {
            pdf.delete();
        }
    }

    /**
     * Copies the database bundled as the asset "doublertrading.db" to the database path, only when
     * no database exists there yet. Returns true only when it copied. The app ships no bundled
     * database: SQLiteDataHelper.onCreate builds the tables and the diff update fills them, so
     * this returns false and the caller skips copyImagesToFS.
     */
    public static boolean copyDBToFS(Context context) {
        File dbFile = context.getDatabasePath(SQLiteDataHelper.DB_NAME);
        if (dbFile.exists()) {
            return false;
        }
        InputStream in;
        try {
            in = context.getAssets().open(SQLiteDataHelper.DB_NAME);
        } catch (IOException e) {
            // Nothing bundled.
            return false;
        }
        try {
            copy(in, dbFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            dbFile.delete();
            return false;
        }
    }

    /**
     * Copies, for each look-and-feel image, the bundled file of the given density to the file the
     * decor download uses (ImageUtils.getDecorFile). Images without that density are skipped; a
     * missing asset throws.
     */
    public static void copyImagesToFS(Context context, List<LooknFeelImage> images, LFUtils.Dpi dpi) throws IOException {
        for (LooknFeelImage image : images) {
            ImageModel model = image.getImage(dpi);
            if (model == null || model.getId() <= 0) {
                continue;
            }
            copy(context.getAssets().open(IMAGES_ASSET_FOLDER + model.getId()), ImageUtils.getDecorFile(model.getId()));
        }
    }

    /**
     * Deletes the database file together with its journal files.
     */
    public static void removeDBFromFS(Context context) {
        context.deleteDatabase(SQLiteDataHelper.DB_NAME);
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing file is ignored.
     */
    public static void recursivelyRemoveFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                recursivelyRemoveFile(child);
            }
        }
        file.delete();
    }

    /**
     * Decodes the image at a file:// uri and writes it to target as PNG.
     */
    public static void saveBitmap(File target, Uri source) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source);
        }
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    // Closes the stream; creates the target's folder.
    private static void copy(InputStream in, File target) throws IOException {
        File folder = target.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
