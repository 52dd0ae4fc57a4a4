package solleto.com.shenzhi.solleto.pdfviewer;

import android.graphics.Bitmap;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;
import com.shockwave.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.List;

import solleto.com.shenzhi.solleto.pdfviewer.util.FitPolicy;

/**
 * An opened document laid out for a view of a given size (the library's PdfFile): the pages in
 * order (all, or the user's selection), each scaled by the fit policy, one after another with
 * spacing, along the swipe axis. Lengths here are at zoom 1; callers multiply by their zoom.
 */
class RenderData {

    private final PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private final FitPolicy pageFitPolicy;
    private final boolean isVertical;
    private final int spacingPx;
    private final boolean autoSpacing;
    private final boolean fitEachPage;
    /** Page indexes of the document, in the order shown. */
    private final int[] pages;
    private final List<Size> originalSizes = new ArrayList<>();
    private final List<SizeF> pageSizes = new ArrayList<>();
    private final List<Float> pageOffsets = new ArrayList<>();
    private final List<Float> pageSpacing = new ArrayList<>();
    private float documentLength = 0;
    private SizeF maxPageSize = new SizeF(0, 0);

    RenderData(PdfiumCore pdfiumCore, PdfDocument pdfDocument, FitPolicy pageFitPolicy, Size viewSize, int[] originalUserPages,
               boolean isVertical, int spacing, boolean autoSpacing, boolean fitEachPage) {
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;
        this.pageFitPolicy = pageFitPolicy;
        this.isVertical = isVertical;
        this.spacingPx = spacing;
        this.autoSpacing = autoSpacing;
        this.fitEachPage = fitEachPage;
        int count = pdfiumCore.getPageCount(pdfDocument);
        if (originalUserPages != null) {
            pages = originalUserPages;
        } else {
            pages = new int[count];
            for (int i = 0; i < count; i++) pages[i] = i;
        }
        for (int page : pages) {
            pdfiumCore.openPage(pdfDocument, page);
            originalSizes.add(pdfiumCore.getPageSize(pdfDocument, page));
        }
        recalculate(viewSize);
    }

    /** Scales the pages to a view of this size and lays them out again. */
    void recalculate(Size viewSize) {
        pageSizes.clear();
        float maxW = 0, maxH = 0;
        for (Size s : originalSizes) {
            maxW = Math.max(maxW, s.getWidth());
            maxH = Math.max(maxH, s.getHeight());
        }
        for (Size s : originalSizes) {
            // Each page is scaled on its own with fitEachPage, else all by the largest page.
            float w = fitEachPage ? s.getWidth() : maxW;
            float h = fitEachPage ? s.getHeight() : maxH;
            float ratio;
            switch (pageFitPolicy) {
                case HEIGHT:
                    ratio = viewSize.getHeight() / h;
                    break;
                case BOTH:
                    ratio = Math.min(viewSize.getWidth() / w, viewSize.getHeight() / h);
                    break;
                default:
                    ratio = viewSize.getWidth() / w;
            }
            if (w <= 0 || h <= 0 || Float.isInfinite(ratio) || Float.isNaN(ratio)) ratio = 1;
            pageSizes.add(new SizeF(s.getWidth() * ratio, s.getHeight() * ratio));
        }
        float mw = 0, mh = 0;
        for (SizeF s : pageSizes) {
            mw = Math.max(mw, s.getWidth());
            mh = Math.max(mh, s.getHeight());
        }
        maxPageSize = new SizeF(mw, mh);
        // With auto spacing, each page gets room enough to fill the view along the swipe axis.
        pageSpacing.clear();
        for (SizeF s : pageSizes) {
            float spacing = autoSpacing
                    ? Math.max(0, (isVertical ? viewSize.getHeight() - s.getHeight() : viewSize.getWidth() - s.getWidth()))
                    : spacingPx;
            pageSpacing.add(spacing);
        }
        pageOffsets.clear();
        float offset = 0;
        for (int i = 0; i < pageSizes.size(); i++) {
            pageOffsets.add(offset);
            offset += (isVertical ? pageSizes.get(i).getHeight() : pageSizes.get(i).getWidth());
            if (i < pageSizes.size() - 1) offset += pageSpacing.get(i);
        }
        documentLength = offset;
    }

    int getPagesCount() {
        return pages.length;
    }

    SizeF getPageSize(int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    SizeF getMaxPageSize() {
        return maxPageSize;
    }

    float getDocLen(float zoom) {
        return documentLength * zoom;
    }

    /** Where the page starts along the swipe axis. */
    float getPageOffset(int pageIndex, float zoom) {
        return pageOffsets.get(pageIndex) * zoom;
    }

    /** Where the page starts across the swipe axis: pages narrower than the widest are centred. */
    float getSecondaryPageOffset(int pageIndex, float zoom) {
        SizeF s = pageSizes.get(pageIndex);
        return isVertical ? (maxPageSize.getWidth() - s.getWidth()) * zoom / 2
                : (maxPageSize.getHeight() - s.getHeight()) * zoom / 2;
    }

    /** The page at a distance along the swipe axis (clamped to the first and last page). */
    int getPageAtOffset(float offset, float zoom) {
        int page = 0;
        for (int i = 0; i < pageOffsets.size(); i++) {
            if (pageOffsets.get(i) * zoom <= offset) page = i;
        }
        return page;
    }

    /** Renders a whole page into the bitmap, scaled to the bitmap's size. */
    void renderPageBitmap(Bitmap bitmap, int pageIndex) {
        int docPage = pages[pageIndex];
        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, docPage, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    void dispose() {
        if (pdfiumCore != null && pdfDocument != null) {
            pdfiumCore.closeDocument(pdfDocument);
        }
        pdfDocument = null;
    }
}
