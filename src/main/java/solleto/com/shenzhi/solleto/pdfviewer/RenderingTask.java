/*
 * Opens a PDF document in the background and builds RenderData for a PDFView, then reports the
 * outcome on the main thread. doInBackground creates the document from the source and reads the
 * view's size and layout settings. It returns either null or the error it caught. onPostExecute
 * passes that error to loadError or the data to loadComplete. The view is held through a weak
 * reference, and a document opened by a task that fails or is cancelled is closed here.
 */
package solleto.com.shenzhi.solleto.pdfviewer;

import android.os.AsyncTask;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.lang.ref.WeakReference;

import solleto.com.shenzhi.solleto.pdfviewer.source.DocumentSource;

class RenderingTask extends AsyncTask<Void, Void, Throwable> {

    private DocumentSource source;

    private PdfiumCore pdfiumCore;

    private String password;

    private RenderData renderData;

    private int[] pages;

    private PdfDocument pdfFile;

    private boolean cancelled;

    /**
     * If the view has been collected, doInBackground returns an error and onPostExecute does
     * nothing.
     */
    private WeakReference<PDFView> viewRef;

    RenderingTask(DocumentSource source, String password, int[] pages,
                  PDFView pdfView, PdfiumCore pdfiumCore) {
        this.source = source;
        this.pages = pages;
        cancelled = false;
        viewRef = new WeakReference<>(pdfView);
        this.password = password;
        this.pdfiumCore = pdfiumCore;
    }

    private Size getViewSize(PDFView pdfView) {
        return new Size(pdfView.getWidth(), pdfView.getHeight());
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        try {
            PDFView pdfView = viewRef.get();
            if (pdfView != null) {
                pdfFile = source.createDocument(pdfView.getContext(), pdfiumCore, password);
                renderData = new RenderData(pdfiumCore, pdfFile, pdfView.getPageFitPolicy(),
                        getViewSize(pdfView), pages, pdfView.isSwipeVertical(),
                        pdfView.getSpacingPx(), pdfView.isAutoSpacingEnabled(), pdfView.isFitEachPage());
                // A null result tells onPostExecute that renderData is ready.
                return null;
            } else {
                // The error is returned, not thrown, so it reaches onPostExecute like any other
                // failure.
                return new NullPointerException("pdfView == null");
            }
        } catch (Throwable t) {
            // pdfFile is set only if createDocument returned, so a failure in the RenderData
            // constructor still closes the opened document.
            if (pdfFile != null) {
                pdfiumCore.closeDocument(pdfFile);
                pdfFile = null;
            }
            return t;
        }
    }

    @Override
    protected void onPostExecute(Throwable t) {
        PDFView pdfView = viewRef.get();
        if (pdfView != null) {
            // Errors are reported even when cancelled is set; success is delivered only when it is
            // not.
            if (t != null) {
                pdfView.loadError(t);
                return;
            }
            if (!cancelled) {
                pdfView.loadComplete(renderData);
            }
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this in place of onPostExecute after a cancel, so loadComplete never
        // receives the document and it is closed here.
        cancelled = true;
        if (pdfFile != null) {
            pdfiumCore.closeDocument(pdfFile);
            pdfFile = null;
        }
    }

}
