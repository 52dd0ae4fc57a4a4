package solleto.com.shenzhi.solleto.pdfviewer.util;

public class Constants {

    /** Rendered pages kept in memory. */
    public static class Cache {
        /** Page bitmaps kept, active and passive together. */
        public static int CACHE_SIZE = 12;

        public static int THUMBNAILS_CACHE_SIZE = 8;
    }

    /** Zoom limits and the zoom a double tap goes to. */
    public static final float MIN_ZOOM = 1f;
    public static final float MID_ZOOM = 1.75f;
    public static final float MAX_ZOOM = 3f;
}
