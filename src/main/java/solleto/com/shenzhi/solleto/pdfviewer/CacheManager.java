/*
 * Keeps the rendered PagePart bitmaps for the PDF view in three groups: active parts used by the
 * current layout, passive parts left from earlier layouts, and a separate list of thumbnails. Both
 * queues share one lock and are ordered by cacheOrder. Eviction therefore polls the lowest order
 * first, takes passive parts before active ones, and stops once the two queues together hold fewer
 * than CACHE_SIZE parts. Thumbnails are guarded by locking their own list and are evicted oldest
 * first. A usual cycle is deactivateAll, then activatePage for parts already rendered, then
 * addActivePage for new ones. Bitmaps are recycled when parts are evicted, when recycleAll runs or
 * when a duplicate thumbnail is rejected.
 */
package solleto.com.shenzhi.solleto.pdfviewer;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import solleto.com.shenzhi.solleto.pdfviewer.model.PagePart;
import solleto.com.shenzhi.solleto.pdfviewer.util.Constants;

class CacheManager {

    private final Object lock = new Object();

    // Must be initialized before the queues that use it
    private final PageComparator comparator = new PageComparator();

    private final PriorityQueue<PagePart> activePages = new PriorityQueue<>(Constants.Cache.CACHE_SIZE, comparator);

    private final PriorityQueue<PagePart> passivePages = new PriorityQueue<>(Constants.Cache.CACHE_SIZE, comparator);
    private final List<PagePart> thumbnailCache = new ArrayList<>();

    public CacheManager() {
    }

    /**
     * On a duplicate, the incoming part's bitmap is recycled and the part already stored is kept.
     */
    private void addUnique(Collection<PagePart> reference,
                                         PagePart pagePart) {
        for (PagePart part : reference) {
            if (part.equals(pagePart)){
                pagePart.getRenderedBitmap().recycle();
                return;
            }
        }
        reference.add(pagePart);
    }

    @Nullable
    private static PagePart findMatching(PriorityQueue<PagePart> reference, PagePart pagePart) {
        for (PagePart part : reference) {
            if (part.equals(pagePart)) {
                return part;
            }
        }
        return null;
    }

    private void evictPages() {
        synchronized (lock) {
            // Example with a limit of 3, holding 2 passive and 2 active parts (4 in all): two
            // passive parts are polled, leaving 2 parts. Using >= leaves room for the one part
            // addActivePage is about to add.
            while ((passivePages.size() + activePages.size()) >= Constants.Cache.CACHE_SIZE && !passivePages.isEmpty()) {
                passivePages.poll().getRenderedBitmap().recycle();
            }
            while ((passivePages.size() + activePages.size()) >= Constants.Cache.CACHE_SIZE && !activePages.isEmpty()) {
                activePages.poll().getRenderedBitmap().recycle();
            }
        }
    }

    /**
     * evictPages takes the same lock again; Java monitors are reentrant, so this does not
     * deadlock.
     */
    public void addActivePage(PagePart part) {
        synchronized (lock) {
            evictPages();
            activePages.offer(part);
        }
    }

    public void addThumbnail(final PagePart thumb) {
        synchronized (thumbnailCache){
            // Evicts from index 0, which holds the oldest insertion. This happens before the
            // duplicate check, so adding a duplicate can still push out an old thumbnail.
            while(thumbnailCache.size() >= Constants.Cache.THUMBNAILS_CACHE_SIZE){
                thumbnailCache.remove(0).getRenderedBitmap().recycle();
            }
            addUnique(thumbnailCache, thumb);
        }
    }

    public boolean hasThumbnail(int page, RectF bounds){
        // A probe with no bitmap and order 0; whether it matches depends on PagePart.equals.
        PagePart searchFor = new PagePart(page, null, bounds, true, 0);
        synchronized (thumbnailCache){
            for(PagePart part : thumbnailCache){
                if(part.equals(searchFor)){
                    return true;
                }
            }
            return false;
        }
    }

    public List<PagePart> getAllPages(){
        synchronized (lock) {
            // A copy, so callers can iterate outside the lock. It lists passive parts before
            // active ones, and neither group comes out sorted because PriorityQueue iteration is
            // unordered.
            List<PagePart> all = new ArrayList<>(passivePages);
            all.addAll(activePages);
            return all;
        }
    }

    public List<PagePart> getThumbnails(){
        synchronized (thumbnailCache){
            // Hands back the live list, so the lock covers only the return and not the caller's
            // later reads.
            return thumbnailCache;
        }
    }

    public void deactivateAll(){
        synchronized (lock) {
            // Nothing is recycled here; parts only move to passive, where activatePage can reclaim
            // them or eviction can drop them first.
            passivePages.addAll(activePages);
            activePages.clear();
        }
    }

    public void recycleAll(){
        synchronized (lock) {
            for (PagePart part : passivePages){
                part.getRenderedBitmap().recycle();
            }
            passivePages.clear();

            for (PagePart part : activePages){
                part.getRenderedBitmap().recycle();
            }
            activePages.clear();
        }
        synchronized (thumbnailCache){
            for(PagePart part : thumbnailCache){
                part.getRenderedBitmap().recycle();
            }
            thumbnailCache.clear();
        }
    }

    public boolean activatePage(int page, RectF bounds, int cacheOrder){
        PagePart searchFor = new PagePart(page, null, bounds, false, 0);
        synchronized (lock) {
            PagePart part = findMatching(passivePages, searchFor);
            if (part != null) {
                // The part is removed before its cacheOrder changes and offered again afterwards,
                // because changing the order of an element still inside the heap would leave the
                // queue out of order.
                passivePages.remove(part);
                part.setCacheOrder(cacheOrder);
                activePages.offer(part);
                return true;
            }
            // A part that is already active returns true without getting the new cacheOrder; false
            // means neither queue holds a match.
            return findMatching(activePages, searchFor) != null;
        }
    }

    class PageComparator implements Comparator<PagePart> {
        @Override
        public int compare(PagePart part1, PagePart part2) {
            // Sorts ascending by cacheOrder, so poll returns the part with the smallest order.
            if(part1.getCacheOrder() == part2.getCacheOrder()){
                return 0;
            }
            return part1.getCacheOrder() > part2.getCacheOrder() ? 1 : -1;
        }
    }
}
