/*
 * Shows a list of items as swipeable full-screen images in a dialog. Builder collects the options,
 * and build() creates the viewer, whose constructor assembles the pager, the overlay and the
 * listeners at once; show() only opens the dialog. Each item becomes an image URI through the
 * formatter. Page changes and the dismissal go to the Builder's callbacks.
 */
package solleto.com.shenzhi.solleto.widget.viewer

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Full-screen pager of images (Fresco), with an optional overlay view; built by [Builder].
 */
class ImageViewer<T> private constructor(private val b: Builder<T>) {
    /**
     * A translucent full-screen theme with no title, so the dialog covers the screen and the
     * root's background colour is what shows behind the images.
     */
    private val dialog = Dialog(b.context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)

    init {
        // Fresco has to be set up before a SimpleDraweeView is created; it is set up once, with
        // the application context.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(b.context.applicationContext)
        val root = FrameLayout(b.context)
        root.setBackgroundColor(b.backgroundColor)
        val pager = ViewPager(b.context)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = b.images.size
            // instantiateItem returns the page view itself, so identity is the whole test.
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val v = SimpleDraweeView(b.context)
                // Each page builds its own hierarchy from the shared builder, because a Fresco
                // hierarchy belongs to a single view.
                b.hierarchyBuilder?.let { v.hierarchy = it.build() }
                v.setImageURI(b.formatter(b.images[position]))
                // A tap on any image closes the viewer, which also runs the dismiss listener.
                v.setOnClickListener { dialog.dismiss() }
                container.addView(v)
                return v
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                b.imageChangeListener?.invoke(position)
            }
        })
        root.addView(pager, FrameLayout.LayoutParams(-1, -1))
        // A view can have only one parent, so the overlay is first taken out of any layout that
        // holds it. It sits above the pager because it is added after it.
        b.overlayView?.let { (it.parent as? ViewGroup)?.removeView(it); root.addView(it) }
        pager.currentItem = b.startPosition
        // The first page is reported directly, so the listener hears of it even when it is 0 and
        // no page change takes place.
        b.imageChangeListener?.invoke(b.startPosition)
        dialog.setContentView(root)
        if (b.hideStatusBar) dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.setOnDismissListener { b.dismissListener?.invoke() }
    }

    fun show() = dialog.show()

    class Builder<T>(val context: Context, val images: List<T>) {
        internal var formatter: (T) -> String = { it.toString() }
        internal var startPosition = 0
        internal var hideStatusBar = true
        internal var backgroundColor = 0xFF000000.toInt()
        internal var imageChangeListener: ((Int) -> Unit)? = null
        internal var allowZooming = true
        internal var overlayView: View? = null
        internal var hierarchyBuilder: GenericDraweeHierarchyBuilder? = null
        internal var dismissListener: (() -> Unit)? = null

        fun setFormatter(f: (T) -> String) = apply { formatter = f }
        fun setStartPosition(p: Int) = apply { startPosition = p }
        fun hideStatusBar(h: Boolean) = apply { hideStatusBar = h }
        fun setBackgroundColor(c: Int) = apply { backgroundColor = c }
        fun setImageChangeListener(l: (Int) -> Unit) = apply { imageChangeListener = l }
        fun allowZooming(z: Boolean) = apply { allowZooming = z }
        fun setOverlayView(v: View) = apply { overlayView = v }
        fun setCustomDraweeHierarchyBuilder(h: GenericDraweeHierarchyBuilder) = apply { hierarchyBuilder = h }
        fun setOnDismissListener(l: () -> Unit) = apply { dismissListener = l }
        fun build() = ImageViewer(this)
    }
}
