// Stand-in for MuPDF's PDFPreviewGridActivityData: what the PDF viewer hands to the page grid
// (PDFPreviewGridActivity), the open document and the page shown, and the page picked there back.
package com.artifex.mupdfdemo;

public class PDFPreviewGridActivityData {

    private static PDFPreviewGridActivityData singleton;

    public MuPDFCore core;
    public int position;

    public static synchronized PDFPreviewGridActivityData get() {
        if (singleton == null) singleton = new PDFPreviewGridActivityData();
        return singleton;
    }
}
