package com.syrovex.doubler.util;

import android.content.Context;

import java.io.File;

/**
 * Each PDF is stored in a "pdfs" folder under the app's internal files directory and named by its
 * id plus ".pdf".
 */
public class FileUtils {

    private static final String PDF_EXTENSION = ".pdf";
    private static final String PDF_FOLDER = "/pdfs";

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
}
