/*
 * Loads a PDF in the background and draws its pages around a scroll position kept as two offsets
 * and a zoom. Configurator.load recycles the view and starts RenderingTask, which calls back
 * loadComplete or loadError. loadComplete starts a render thread and jumps to the first page.
 * Touch gestures change the offsets through moveTo, and loadPageByOffset tracks the page under the
 * view's middle. loadPages posts page renders to the render thread and posts each bitmap back to
 * the main thread, where onBitmapRendered keeps it only if the same RenderData is still loaded;
 * onDraw then draws the cached bitmaps.
 */
package solleto.com.shenzhi.solleto.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.StandInPdfiumCore;
import com.shockwave.pdfium.util.SizeF;

import solleto.com.shenzhi.solleto.pdfviewer.model.PagePart;
import solleto.com.shenzhi.solleto.pdfviewer.scroll.ScrollHandle;
import solleto.com.shenzhi.solleto.pdfviewer.source.DocumentSource;
import solleto.com.shenzhi.solleto.pdfviewer.source.UriSource;
import solleto.com.shenzhi.solleto.pdfviewer.util.Constants;
import solleto.com.shenzhi.solleto.pdfviewer.util.FitPolicy;

/**
 * Shows a PDF document: pages one after another along the swipe axis (vertical by default),
 * scaled to the view's width, scrolled and flung by dragging, zoomed by pinching or a double tap.
 * RenderingTask opens the document; each visible page is then rendered whole into a bitmap on a
 * background thread and kept in the CacheManager. Offsets are negative as the content moves up
 * or left.
 */
public class PDFView extends RelativeLayout {

    private static final String TAG = "PDFView";

    private final CacheManager cacheManager = new CacheManager();
    private final AnimationManager animationManager;
    private final PdfiumCore pdfiumCore;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Rendered bitmaps come back through this handler, so the cache and invalidate are only
     * touched on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RenderData renderData;
    private RenderingTask renderingTask;
    private HandlerThread renderingThread;
    /**
     * Null until loadComplete and again after recycle; loadPages does nothing while it is null.
     */
    private Handler renderingHandler;
    private ScrollHandle scrollHandle;

    /**
     * These are the canvas translation in onDraw: zero or below when the content is larger than
     * the view, positive when moveTo centres smaller content.
     */
    private float currentXOffset = 0;
    private float currentYOffset = 0;
    private float zoom = 1f;
    private int currentPage = 0;
    /**
     * Raised on each loadPages pass and stored in every PagePart rendered during that pass.
     */
    private int cacheOrder = 0;
    /**
     * Starts true, so touches are ignored until loadComplete clears it.
     */
    private boolean recycled = true;
    private Throwable loadError;

    private boolean swipeVertical = true;
    private boolean pageSnap = false;
    private FitPolicy pageFitPolicy = FitPolicy.WIDTH;
    private int spacingPx = 0;
    private boolean autoSpacing = false;
    private boolean fitEachPage = false;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setWillNotDraw(false);
        animationManager = new AnimationManager(this);
        pdfiumCore = StandInPdfiumCore.create(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                animationManager.stopFling();
                // Returning true from onDown is what lets GestureDetector deliver the later scroll
                // and fling events.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the finger's movement reversed: dragging up 30 px gives distanceY
                // 30, so an offset of -100 becomes -130 and the content follows the finger.
                moveTo(currentXOffset - distanceX, currentYOffset - distanceY);
                loadPageByOffset();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (renderData == null) return false;
                // Fling bounds run from this minimum to 0: content 3000 px tall in a 1000 px view
                // gives minY -2000, while content smaller than the view gives 0, so it cannot be
                // flung.
                float minX = Math.min(0, getWidth() - contentWidth());
                float minY = Math.min(0, getHeight() - contentHeight());
                animationManager.startFling((int) currentXOffset, (int) currentYOffset, (int) velocityX, (int) velocityY,
                        (int) minX, 0, (int) minY, 0);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: below MID_ZOOM it goes to MID_ZOOM, otherwise back to
                // MIN_ZOOM.
                float target = zoom < Constants.MID_ZOOM ? Constants.MID_ZOOM : Constants.MIN_ZOOM;
                animationManager.animateZoom(e.getX(), e.getY(), zoom, target);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is relative to the previous scale event, so it multiplies the
                // current zoom; the result is clamped to MIN_ZOOM..MAX_ZOOM.
                float target = Math.max(Constants.MIN_ZOOM, Math.min(Constants.MAX_ZOOM, zoom * detector.getScaleFactor()));
                zoomCenteredTo(target, new PointF(detector.getFocusX(), detector.getFocusY()));
                return true;
            }
        });
    }

    /** Starts configuring the document at a content:// or file:// URI; load() opens it. */
    public Configurator fromUri(Uri uri) {
        return new Configurator(new UriSource(uri));
    }

    /**
     * The view settings are written into PDFView's fields as soon as each call is made; only the
     * password and the page selection wait for load.
     */
    public class Configurator {
        private final DocumentSource source;
        private String password;
        private int[] pages;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        /**
         * Indexes of the document pages, in the order they are shown; null means every page.
         */
        public Configurator pages(int... pages) {
            this.pages = pages;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            swipeVertical = !horizontal;
            return this;
        }

        public Configurator pageSnap(boolean snap) {
            pageSnap = snap;
            return this;
        }

        public Configurator spacing(int px) {
            spacingPx = px;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        public void load() {
            // Recycling first frees the previous document, render thread and cache before the new
            // task can call back.
            recycle();
            renderingTask = new RenderingTask(source, password, pages, PDFView.this, pdfiumCore);
            renderingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Called by RenderingTask when the document could not be opened. */
    void loadError(Throwable t) {
        loadError = t;
        // recycle does not clear loadError, so getLoadError still reports this error afterwards.
        recycle();
        invalidate();
        Log.e(TAG, "load pdf error", t);
    }

    /** Called by RenderingTask with the opened document: shows its first page. */
    void loadComplete(RenderData renderData) {
        this.renderData = renderData;
        // If the view is not laid out yet, the first layout is kept and onSizeChanged recalculates
        // it later.
        if (getWidth() > 0 && getHeight() > 0) {
            renderData.recalculate(new com.shockwave.pdfium.util.Size(getWidth(), getHeight()));
        }
        recycled = false;
        loadError = null;
        // Each loaded document gets its own render thread; recycle quits it.
        renderingThread = new HandlerThread("PDF renderer");
        renderingThread.start();
        renderingHandler = new Handler(renderingThread.getLooper());
        if (scrollHandle != null) {
            scrollHandle.setupLayout(this);
        }
        // Must come after the handler is created, because jumpTo calls loadPages, which needs
        // renderingHandler.
        jumpTo(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderData == null || w == 0 || h == 0) return;
        // The pages are laid out for the new size; the same page stays in view.
        renderData.recalculate(new com.shockwave.pdfium.util.Size(w, h));
        // Cached bitmaps were sized for the old layout, so they are dropped and rendered again by
        // jumpTo's loadPages.
        cacheManager.recycleAll();
        jumpTo(currentPage);
    }

    public void recycle() {
        animationManager.stopFling();
        if (renderingTask != null) {
            renderingTask.cancel(true);
        }
        if (renderingHandler != null) {
            // Renders still queued are dropped; a result already posted to mainHandler is
            // discarded by onBitmapRendered, because renderData will no longer match.
            renderingHandler.removeCallbacksAndMessages(null);
            renderingThread.quitSafely();
            renderingHandler = null;
        }
        cacheManager.recycleAll();
        // The scroll handle's layout exists only if loadComplete ran, which is when recycled is
        // false.
        if (scrollHandle != null && !recycled) {
            scrollHandle.destroyLayout();
        }
        if (renderData != null) {
            renderData.dispose();
            renderData = null;
        }
        currentXOffset = currentYOffset = 0;
        zoom = 1f;
        currentPage = 0;
        recycled = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    // ---- paging

    public int getPageCount() {
        return renderData == null ? 0 : renderData.getPagesCount();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The error of the last load, or null. */
    public Throwable getLoadError() {
        return loadError;
    }

    public boolean isRecycled() {
        return recycled;
    }

    /** Shows the page at the start of the view. */
    public void jumpTo(int page) {
        if (renderData == null) return;
        // Clamps out-of-range requests: page 10 in a five-page document becomes page 4.
        page = Math.max(0, Math.min(page, renderData.getPagesCount() - 1));
        // Negated because offsets go negative as the content moves up or left.
        float offset = -renderData.getPageOffset(page, zoom);
        if (swipeVertical) {
            moveTo(currentXOffset, offset);
        } else {
            moveTo(offset, currentYOffset);
        }
        showPage(page);
        loadPages();
    }

    private void showPage(int page) {
        currentPage = page;
        if (scrollHandle != null) {
            scrollHandle.setPageNum(page + 1);
        }
    }

    /** Sets the current page from the offsets: the page under the middle of the view. */
    void loadPageByOffset() {
        if (renderData == null || renderData.getPagesCount() == 0) return;
        // The view's middle in content coordinates: with currentYOffset -1500 and height 1000, the
        // offset is 2000.
        float offset = swipeVertical ? -currentYOffset + getHeight() / 2f : -currentXOffset + getWidth() / 2f;
        int page = renderData.getPageAtOffset(offset, zoom);
        // Acting only on a page change avoids posting renders on every scroll event.
        if (page != currentPage) {
            showPage(page);
            loadPages();
        }
    }

    /** With page snap on, moves to the start of the page that fills most of the view. */
    void performPageSnap() {
        if (!pageSnap || renderData == null || renderData.getPagesCount() == 0) return;
        float offset = swipeVertical ? -currentYOffset + getHeight() / 2f : -currentXOffset + getWidth() / 2f;
        int page = renderData.getPageAtOffset(offset, zoom);
        float target = -renderData.getPageOffset(page, zoom);
        // Animates only when the page's start differs from the offset along the swipe axis.
        if (target != (swipeVertical ? currentYOffset : currentXOffset)) {
            animationManager.snapToOffset(target);
        }
    }

    // ---- moving and zooming

    private float contentWidth() {
        if (renderData == null) return 0;
        // When swiping vertically, the width is the widest page and the height is the whole
        // document; horizontally the two swap.
        return swipeVertical ? renderData.getMaxPageSize().getWidth() * zoom : renderData.getDocLen(zoom);
    }

    private float contentHeight() {
        if (renderData == null) return 0;
        return swipeVertical ? renderData.getDocLen(zoom) : renderData.getMaxPageSize().getHeight() * zoom;
    }

    /** Moves the content to the offsets, kept within the document; content smaller than the view is centred. */
    public void moveTo(float offsetX, float offsetY) {
        float cw = contentWidth();
        float ch = contentHeight();
        // With a 1080 px view and content 2160 px wide, an offsetX of -1500 is clamped to -1080;
        // content 800 px wide is centred at 140.
        currentXOffset = cw < getWidth() ? (getWidth() - cw) / 2 : Math.max(getWidth() - cw, Math.min(0, offsetX));
        currentYOffset = ch < getHeight() ? (getHeight() - ch) / 2 : Math.max(getHeight() - ch, Math.min(0, offsetY));
        if (scrollHandle != null && renderData != null) {
            float len = swipeVertical ? ch - getHeight() : cw - getWidth();
            // Gives the scroll position as a fraction: content 5000 px tall, a 1000 px view and
            // offset -2000 give 2000 / 4000 = 0.5.
            scrollHandle.setScroll(len <= 0 ? 0 : -(swipeVertical ? currentYOffset : currentXOffset) / len);
        }
        invalidate();
    }

    /** Zooms to the level, keeping the pivot (a point of the view) where it is. */
    public void zoomCenteredTo(float zoom, PointF pivot) {
        float dzoom = zoom / this.zoom;
        // Set before moveTo so that contentWidth and contentHeight use the new zoom in the
        // clamping.
        this.zoom = zoom;
        // The content point under the pivot is scaled by dzoom: going from zoom 1 to 2 with offset
        // 0 and pivot x 100 gives baseX -100, so that point, now at 200, still shows at 100.
        float baseX = currentXOffset * dzoom + (pivot.x - pivot.x * dzoom);
        float baseY = currentYOffset * dzoom + (pivot.y - pivot.y * dzoom);
        moveTo(baseX, baseY);
    }

    public float getZoom() {
        return zoom;
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public boolean isSwipeVertical() {
        return swipeVertical;
    }

    public FitPolicy getPageFitPolicy() {
        return pageFitPolicy;
    }

    public int getSpacingPx() {
        return spacingPx;
    }

    public boolean isAutoSpacingEnabled() {
        return autoSpacing;
    }

    public boolean isFitEachPage() {
        return fitEachPage;
    }

    public ScrollHandle getScrollHandle() {
        return scrollHandle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a load or after recycle, touches fall through to RelativeLayout.
        if (recycled) return false;
        boolean handled = scaleDetector.onTouchEvent(event);
        // The detector is called before the OR so it sees every event even when scaling already
        // handled it.
        handled = gestureDetector.onTouchEvent(event) || handled;
        // On lift, unless an animation runs, the pages around the final position are rendered, the
        // handle is hidden and page snap is tried.
        if (event.getAction() == MotionEvent.ACTION_UP && !animationManager.isAnimating()) {
            loadPages();
            if (scrollHandle != null) scrollHandle.hideDelayed();
            performPageSnap();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!isInEditMode()) {
            // Flings and snaps advance here on each frame; the layout editor skips them.
            animationManager.computeScroll();
        }
    }

    // ---- rendering

    private static final RectF FULL_PAGE = new RectF(0, 0, 1, 1);

    /** Renders the current page and its neighbours that are not in the cache yet. */
    void loadPages() {
        // Needs a loaded document, a render thread and a laid-out view.
        if (renderData == null || renderingHandler == null || getWidth() == 0) return;
        cacheManager.deactivateAll();
        // Everything is deactivated first, then only the current page and its neighbours are
        // activated again under the new order.
        cacheOrder++;
        // A window of up to three pages: on page 0 of 5 it covers pages 0 to 1.
        int first = Math.max(0, currentPage - 1);
        int last = Math.min(renderData.getPagesCount() - 1, currentPage + 1);
        for (int page = first; page <= last; page++) {
            // A true result means the page is already in the cache, so it is not rendered again.
            if (cacheManager.activatePage(page, FULL_PAGE, cacheOrder)) continue;
            final int p = page;
            final int order = cacheOrder;
            // The RenderData is captured so the result can later be matched to the loaded
            // document.
            final RenderData data = renderData;
            SizeF size = data.getPageSize(page);
            // Bitmaps use the page size at zoom 1, at least 1 px, since createBitmap rejects a
            // zero size.
            final int w = Math.max(1, Math.round(size.getWidth()));
            final int h = Math.max(1, Math.round(size.getHeight()));
            renderingHandler.post(() -> {
                // Runs on the render thread: RGB_565 has no alpha, so the white fill gives the
                // page its background.
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                bitmap.eraseColor(Color.WHITE);
                data.renderPageBitmap(bitmap, p);
                mainHandler.post(() -> onBitmapRendered(data, new PagePart(p, bitmap, FULL_PAGE, false, order)));
            });
        }
        invalidate();
    }

    private void onBitmapRendered(RenderData data, PagePart part) {
        // A result for a document since replaced or recycled is freed instead of being cached.
        if (data != renderData) {
            part.getRenderedBitmap().recycle();
            return;
        }
        // If two passes rendered the same page, the later bitmap is freed and the one already
        // cached is kept.
        if (cacheManager.activatePage(part.getPage(), FULL_PAGE, part.getCacheOrder())) {
            part.getRenderedBitmap().recycle();
        } else {
            cacheManager.addActivePage(part);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderData == null) return;
        canvas.save();
        // After this translation, pages are placed in content coordinates.
        canvas.translate(currentXOffset, currentYOffset);
        for (PagePart part : cacheManager.getAllPages()) {
            int page = part.getPage();
            SizeF size = renderData.getPageSize(page);
            float main = renderData.getPageOffset(page, zoom);
            float cross = renderData.getSecondaryPageOffset(page, zoom);
            float left = swipeVertical ? cross : main;
            float top = swipeVertical ? main : cross;
            // The target rectangle is the page size times zoom, so at zoom above 1 the bitmap
            // rendered at zoom 1 is stretched.
            RectF dst = new RectF(left, top, left + size.getWidth() * zoom, top + size.getHeight() * zoom);
            Bitmap bitmap = part.getRenderedBitmap();
            // Skips bitmaps that have been recycled.
            if (!bitmap.isRecycled()) canvas.drawBitmap(bitmap, null, dst, paint);
        }
        canvas.restore();
    }
}
