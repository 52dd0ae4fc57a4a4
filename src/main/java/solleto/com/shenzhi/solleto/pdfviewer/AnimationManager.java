/*
 * Drives the scrolling and zooming motion of a PDFView. Flings run on an OverScroller, which the
 * view advances by calling computeScroll each frame. Snaps and zooms run on a single shared
 * ValueAnimator that lasts 400 ms and decelerates. Every animator frame moves or zooms the view
 * and asks it to load pages for the new position. When a motion ends, the view reloads its pages
 * and the scroll handle is asked to hide after a delay. Starting any animation first cancels the
 * current animator and stops any fling, so only one motion runs at a time, and isAnimating reports
 * this through the flinging and snapping flags.
 */
package solleto.com.shenzhi.solleto.pdfviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

class AnimationManager {

    private PDFView pdfView;

    private ValueAnimator animator;

    private OverScroller scroller;
    /**
     * Set by startFling and cleared by stopFling or by the first computeScroll after the scroller
     * stops, so the end-of-fling work runs only once.
     */
    private boolean flinging = false;

    /**
     * Set only by snapToOffset and cleared by the offset listeners when their animator ends or is
     * cancelled; zooms never set it.
     */
    private boolean snapping = false;

    public AnimationManager(PDFView pdfView) {
        this.pdfView = pdfView;
        scroller = new OverScroller(pdfView.getContext());
    }

    private void hideScrollHandle() {
        if (pdfView.getScrollHandle() != null) {
            pdfView.getScrollHandle().hideDelayed();
        }
    }

    /**
     * While the scroller is still moving, each call moves the view to the scroller's current
     * point. On the first call after it stops, the flag is cleared first, so the full page load,
     * the handle hide and the page snap happen once and later calls do nothing.
     */
    void computeScroll() {
        if (scroller.computeScrollOffset()) {
            pdfView.moveTo(scroller.getCurrX(), scroller.getCurrY());
            pdfView.loadPageByOffset();
        } else if (flinging) {
            flinging = false;
            pdfView.loadPages();
            hideScrollHandle();
            pdfView.performPageSnap();
        }
    }

    public boolean isAnimating() {
        return flinging || snapping;
    }

    public void startFling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        // cancelAnimation also calls stopFling, which is why flinging is set again only after it.
        cancelAnimation();
        flinging = true;
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void snapToOffset(float offset) {
        if (pdfView.isSwipeVertical()) {
            animateYOffset(pdfView.getCurrentYOffset(), offset);
        } else {
            animateXOffset(pdfView.getCurrentXOffset(), offset);
        }
        // Set after the animate call because that call cancels the previous animator, whose cancel
        // and end callbacks clear snapping. Setting it earlier would be undone at once.
        snapping = true;
    }

    /**
     * Only the x offset is animated; each frame rereads the current y offset, so changes to y made
     * elsewhere are kept.
     */
    public void animateXOffset(float startX, float endX) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(startX, endX);
        XOffsetListener listener = new XOffsetListener();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(listener);
        animator.addListener(listener);
        animator.setDuration(400);

        animator.start();
    }

    public void animateYOffset(float startY, float endY) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(startY, endY);
        YOffsetListener listener = new YOffsetListener();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(listener);
        animator.addListener(listener);
        animator.setDuration(400);

        animator.start();
    }

    /**
     * The zoom is interpolated from startZoom to endZoom around the fixed point (centerX,
     * centerY).
     */
    public void animateZoom(float centerX, float centerY, float startZoom, float endZoom) {
        cancelAnimation();
        animator = ValueAnimator.ofFloat(startZoom, endZoom);
        animator.setInterpolator(new DecelerateInterpolator());
        ZoomListener listener = new ZoomListener(centerX, centerY);
        animator.addUpdateListener(listener);
        animator.addListener(listener);
        animator.setDuration(400);

        animator.start();
    }

    /**
     * Cancelling the animator runs its listener's cancel callback and then its end callback, so
     * that cleanup happens before the reference is dropped.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        stopFling();
    }

    public void stopFling() {
        flinging = false;
        // Stops the scroller, so computeScrollOffset returns false. Because flinging is already
        // false, the next computeScroll does not snap.
        scroller.forceFinished(true);
    }

    class XOffsetListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float offset = (float) animation.getAnimatedValue();
            // The view is moved to the animated x while the current y is kept, and then loads the
            // page for that offset.
            pdfView.moveTo(offset, pdfView.getCurrentYOffset());
            pdfView.loadPageByOffset();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            pdfView.loadPages();
            snapping = false;
            hideScrollHandle();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            pdfView.loadPages();
            snapping = false;
            hideScrollHandle();
        }
    }

    class YOffsetListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float offset = (float) animation.getAnimatedValue();
            // The mirror of the x listener: the animated value becomes y and the current x is
            // kept.
            pdfView.moveTo(pdfView.getCurrentXOffset(), offset);
            pdfView.loadPageByOffset();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            pdfView.loadPages();
            snapping = false;
            hideScrollHandle();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            pdfView.loadPages();
            snapping = false;
            hideScrollHandle();
        }
    }

    /**
     * Holds the zoom centre fixed for the whole animation, so every frame scales around the same
     * point.
     */
    class ZoomListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private final float xCenter;
        private final float yCenter;

        public ZoomListener(float xCenter, float yCenter) {
            this.xCenter = xCenter;
            this.yCenter = yCenter;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            pdfView.zoomCenteredTo(scale, new PointF(xCenter, yCenter));
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            pdfView.loadPages();
            // The end of a zoom also snaps to a page, as the end of a fling does.
            pdfView.performPageSnap();
            hideScrollHandle();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            pdfView.loadPages();
            hideScrollHandle();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
