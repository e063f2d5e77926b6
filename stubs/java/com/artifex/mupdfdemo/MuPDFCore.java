// Stand-in for MuPDF's MuPDFCore (the native PDF renderer's document handle): it opens the PDF file
// it is given and counts its pages from the file's bytes; it renders nothing.
package com.artifex.mupdfdemo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MuPDFCore {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    /** A page object's type; the lookahead leaves out /Pages (the page tree nodes). */
    private static final Pattern PAGE_TYPE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern OBJECT_STREAM_TYPE = Pattern.compile("/Type\\s*/ObjStm(?![A-Za-z])");
    private static final Pattern STREAM_START = Pattern.compile("stream\\r?\\n");

    private final int pageCount;

    public MuPDFCore(Context context, String path) throws Exception {
        String text = readLatin1(new File(path));
        if (!text.startsWith("%PDF-")) {
            throw new Exception("Not a PDF file: " + path);
        }
        pageCount = countPageObjects(text);
        if (pageCount == 0) {
            throw new Exception("No pages found in " + path);
        }
    }

    public int countPages() {
        return pageCount;
    }

    /**
     * Counts the page objects: each numbered object whose dictionary is of type /Page (counted once
     * per object number, as an updated file may hold several versions of it), plus the page objects
     * packed into Flate-compressed object streams.
     */
    private static int countPageObjects(String text) {
        Set<String> pageObjects = new HashSet<>();
        int packedPages = 0;
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            String body = object.group(2);
            Matcher streamStart = STREAM_START.matcher(body);
            boolean hasStream = streamStart.find();
            String dictionary = hasStream ? body.substring(0, streamStart.start()) : body;
            if (PAGE_TYPE.matcher(dictionary).find()) {
                pageObjects.add(object.group(1));
            } else if (hasStream && OBJECT_STREAM_TYPE.matcher(dictionary).find()
                    && dictionary.contains("/FlateDecode")) {
                String packed = inflate(body.substring(streamStart.end()));
                if (packed != null) {
                    Matcher page = PAGE_TYPE.matcher(packed);
                    while (page.find()) packedPages++;
                }
            }
        }
        return pageObjects.size() + packedPages;
    }

    private static String inflate(String latin1Data) {
        byte[] data = latin1Data.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    private static String readLatin1(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.ISO_8859_1);
        } finally {
            in.close();
        }
    }
}
