package solleto.com.shenzhi.solleto.pdfviewer.scroll;

import solleto.com.shenzhi.solleto.pdfviewer.PDFView;

/** A handle beside the document that shows the page and lets the user drag through it. */
public interface ScrollHandle {

    /** Moves the handle to a position between 0 (start) and 1 (end). */
    void setScroll(float position);

    void setupLayout(PDFView pdfView);

    void destroyLayout();

    void setPageNum(int pageNum);

    boolean shown();

    void show();

    void hide();

    /** Hides the handle after a short delay, unless it is used again meanwhile. */
    void hideDelayed();
}
