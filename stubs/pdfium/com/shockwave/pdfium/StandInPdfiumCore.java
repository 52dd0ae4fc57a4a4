// Stand-in for the native part of pdfium-android (com.github.barteksc:pdfium-android 1.9.0, served):
// its PdfiumCore renders through native libraries built for Android devices, which don't load on
// the JVM where the tests run. There, create() hands out this plain renderer instead: it reads the
// page count and page sizes from the PDF's page objects (/Type /Page, /MediaBox) and draws each
// page as a white sheet with a frame and its page number. It is not a PDF renderer; where the
// native libraries load (a device), create() returns the real PdfiumCore.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInPdfiumCore extends PdfiumCore {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
    private static final Size LETTER = new Size(612, 792);

    /** The page sizes (in points) of each open document. */
    private final Map<PdfDocument, List<Size>> documents = Collections.synchronizedMap(new IdentityHashMap<>());

    /**
     * The real PdfiumCore where its native libraries answer (opening an empty document fails
     * with an IOException there), else this stand-in.
     */
    public static PdfiumCore create(Context context) {
        PdfiumCore core = new PdfiumCore(context);
        try {
            core.closeDocument(core.newDocument(new byte[0]));
        } catch (UnsatisfiedLinkError e) {
            return new StandInPdfiumCore(context);
        } catch (Exception e) {
            // the native library answered
        }
        return core;
    }

    public StandInPdfiumCore(Context context) {
        super(context);
    }

    @Override
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    @Override
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // As the real core does, the descriptor stays open with the document until closeDocument.
        InputStream in = new FileInputStream(fd.getFileDescriptor());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        PdfDocument doc = newDocument(out.toByteArray(), password);
        doc.parcelFileDescriptor = fd;
        return doc;
    }

    @Override
    public PdfDocument newDocument(byte[] data) throws IOException {
        return newDocument(data, null);
    }

    @Override
    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("File not in PDF format or corrupted.");
        // The first /MediaBox after each page object is that page's; a page without one (it
        // inherits from its parent) gets the document's first box.
        List<Integer> starts = new ArrayList<>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) starts.add(page.start());
        if (starts.isEmpty()) throw new IOException("File not in PDF format or corrupted.");
        Matcher first = MEDIA_BOX.matcher(text);
        Size fallback = first.find() ? size(first) : LETTER;
        List<Size> sizes = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++) {
            int end = i + 1 < starts.size() ? starts.get(i + 1) : text.length();
            Matcher box = MEDIA_BOX.matcher(text).region(starts.get(i), Math.min(end, starts.get(i) + 2000));
            sizes.add(box.find() ? size(box) : fallback);
        }
        PdfDocument doc = new PdfDocument();
        documents.put(doc, sizes);
        return doc;
    }

    private static Size size(Matcher m) {
        float w = Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1));
        float h = Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2));
        return new Size(Math.round(Math.abs(w)), Math.round(Math.abs(h)));
    }

    private List<Size> pages(PdfDocument doc) {
        List<Size> sizes = documents.get(doc);
        if (sizes == null) throw new IllegalStateException("document closed");
        return sizes;
    }

    @Override
    public int getPageCount(PdfDocument doc) {
        return pages(doc).size();
    }

    @Override
    public long openPage(PdfDocument doc, int pageIndex) {
        pages(doc).get(pageIndex);
        return pageIndex;
    }

    @Override
    public Size getPageSize(PdfDocument doc, int index) {
        return pages(doc).get(index);
    }

    @Override
    public int getPageWidthPoint(PdfDocument doc, int index) {
        return pages(doc).get(index).getWidth();
    }

    @Override
    public int getPageHeightPoint(PdfDocument doc, int index) {
        return pages(doc).get(index).getHeight();
    }

    @Override
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX,
                                 int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    @Override
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX,
                                 int drawSizeY, boolean renderAnnot) {
        pages(doc).get(pageIndex);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(startX, startY, startX + drawSizeX, startY + drawSizeY, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(startX + 1, startY + 1, startX + drawSizeX - 1, startY + drawSizeY - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(Math.max(12, drawSizeX / 12f));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(pageIndex + 1), startX + drawSizeX / 2f, startY + drawSizeY / 2f, paint);
    }

    @Override
    public void closeDocument(PdfDocument doc) {
        documents.remove(doc);
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException | RuntimeException e) {
                // Robolectric's descriptors can't always be closed on the JVM; nothing is lost.
            }
            doc.parcelFileDescriptor = null;
        }
    }

    @Override
    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        pages(doc);
        return new PdfDocument.Meta();
    }

    @Override
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        pages(doc);
        return new ArrayList<>();
    }

    @Override
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        pages(doc).get(pageIndex);
        return new ArrayList<>();
    }
}
