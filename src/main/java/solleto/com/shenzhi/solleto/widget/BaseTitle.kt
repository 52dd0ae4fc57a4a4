/*
 * A title bar that inflates a fixed layout into itself, reads its look from XML attributes, and
 * wires a back button, a title, a setting text and two setting images. The two-argument
 * constructor copies each attribute into a field with a default, then setUpView applies those
 * fields to the child views found by id. Click handlers on the children read the stored listener
 * lambdas only at click time, so setBackClick, settingClick and settingClick2 can be called any
 * time after construction. Public setters later change the title text, the first setting image's
 * visibility and the second image's picture.
 */
package solleto.com.shenzhi.solleto.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import solleto.com.shenzhi.solleto.R
import solleto.com.shenzhi.solleto.utils.setOnClick

class BaseTitle : RelativeLayout {

    constructor(context: Context) : super(context, null)

    private var titleTextView: TextView? = null
    private var settingImageView: ImageView? = null
    private var settingImageView2: ImageView? = null
    private var backClickListener: ((View) -> Unit)? = null
    private var settingClickListener: ((View) -> Unit)? = null
    private var settingClick2Listener: ((View) -> Unit)? = null
    private lateinit var savedContext: Context

    private var backgroundResId: Int = 0
    private var backVisible: Boolean = false
    private var backImageRes: Int = 0
    private var titleString: String? = null
    private var titleTextColorRes: Int = 0
    private var settingTextString: String? = null
    private var settingTextBg: Drawable? = null
    private var settingTextColorRes: Int = 0
    private var settingImageRes: Int = 0
    private var settingImageRes2: Int = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        savedContext = context
        // 布局填充
        LayoutInflater.from(context).inflate(R.layout.base_title, this)

        // 属性
        val style = context.obtainStyledAttributes(attrs, R.styleable.BaseTitle, 0, 0)
        try {
            // Unset attributes fall back to defaults: a white background, a visible back arrow,
            // and the same text color for the title and the setting text.
            backgroundResId = style.getResourceId(R.styleable.BaseTitle_title_bg, R.color.color_white)
            backVisible = style.getBoolean(R.styleable.BaseTitle_back_visible, true)
            backImageRes = style.getResourceId(R.styleable.BaseTitle_back_image, R.mipmap.ic_back_black)
            titleString = style.getString(R.styleable.BaseTitle_title_text)
            titleTextColorRes = style.getResourceId(R.styleable.BaseTitle_title_text_color, R.color.color_333333)
            settingTextString = style.getString(R.styleable.BaseTitle_setting_text)
            settingTextBg = style.getDrawable(R.styleable.BaseTitle_setting_text_bg)
            settingTextColorRes = style.getResourceId(R.styleable.BaseTitle_setting_text_color, R.color.color_333333)
            // A resource id of 0 marks "no image"; setUpView hides that image view in that case.
            settingImageRes = style.getResourceId(R.styleable.BaseTitle_setting_image, 0)
            settingImageRes2 = style.getResourceId(R.styleable.BaseTitle_setting_image2, 0)
            // Must run after every field above is read, because it only applies those fields to
            // the views.
            setUpView()
        } finally {
            // Recycling in finally returns the attribute array even if reading an attribute or
            // setting up the views throws.
            style.recycle()
        }
    }

    @SuppressLint("WrongConstant")
    private fun setUpView() {
        // The root stays transparent and the configured background goes on the inner view_bg view
        // instead.
        setBackgroundColor(context.resources.getColor(android.R.color.transparent))
        findViewById<View>(R.id.view_bg).setBackgroundResource(backgroundResId)
        val imageViewBack = findViewById<ImageView>(R.id.iv_back)
        imageViewBack.setImageResource(backImageRes)
        // INVISIBLE rather than GONE keeps the back button's space, so the other children keep
        // their positions.
        imageViewBack.visibility = if (backVisible) android.view.View.VISIBLE else android.view.View.INVISIBLE
        imageViewBack.setOnClick {
            // The listener returns Unit, which is never null, so the Elvis branch runs only when
            // no back listener was set; it then requires the context to be an Activity.
            backClickListener?.invoke(it) ?: (context as Activity).onBackPressed()
        }
        // 标题
        titleTextView = findViewById<TextView>(R.id.tv_title)?.also { titleView ->
            initTypeface(titleView)
            titleView.text = titleString
            titleView.setTextColor(ContextCompat.getColor(savedContext, titleTextColorRes))
        }
        // 设置
        val settingTextViewId = R.id.tv_title_setting
        val settingTextView = findViewById<TextView>(settingTextViewId)
        settingTextView.text = settingTextString
        settingTextView.setTextColor(ContextCompat.getColor(savedContext, settingTextColorRes))
        // Both null and "" hide the setting text entirely.
        settingTextView.visibility = if (settingTextString.isNullOrEmpty()) android.view.View.GONE else android.view.View.VISIBLE
        settingTextBg?.let { settingTextView.background = it }
        settingImageView = findViewById(R.id.iv_title_setting)
        settingImageView?.visibility = if (settingImageRes == 0) android.view.View.GONE else android.view.View.VISIBLE
        settingImageView?.setImageResource(settingImageRes)
        // The first image and the setting text share one listener, so settingClick handles taps on
        // both.
        settingImageView?.setOnClick {
            settingClickListener?.invoke(it)
        }
        settingTextView.setOnClick {
            settingClickListener?.invoke(it)
        }
        settingImageView2 = findViewById(R.id.iv_title_setting2)
        settingImageView2?.visibility = if (settingImageRes2 == 0) android.view.View.GONE else android.view.View.VISIBLE
        settingImageView2?.setImageResource(settingImageRes2)
        settingImageView2?.setOnClick {
            settingClick2Listener?.invoke(it)
        }
    }

    private fun initTypeface(textView: TextView) {
        var typeface: Typeface? = null
        // If the font asset cannot be loaded, the title uses the default typeface instead of
        // failing.
        typeface = try {
            Typeface.createFromAsset(context.assets, "DINNEXTLTPRO-BOLD.TTF")
        } catch (e: Exception) {
            e.printStackTrace()
            Typeface.DEFAULT
        }
        textView.typeface = typeface
    }

    fun setBackClick(block: (View) -> Unit) {
        this.backClickListener = block
    }

    fun settingClick(block: (View) -> Unit) {
        this.settingClickListener = block
    }

    fun settingClick2(block: (View) -> Unit) {
        this.settingClick2Listener = block
    }

    fun setTitleText(titleText: String?) {
        titleTextView?.text = titleText
    }

    fun setSettingVisible(visible: Boolean) {
        // Only the first setting image is toggled; the setting text and the second image keep
        // their visibility.
        settingImageView?.visibility = if (visible) VISIBLE else GONE
    }

    fun settingImage2(resId: Int) {
        // Only the picture changes; if setting_image2 was absent, the view stays GONE and the new
        // image is not shown.
        settingImageView2?.setImageResource(resId)
    }
}
