package solleto.com.shenzhi.solleto.widget.header

import android.content.Context
import android.util.AttributeSet
import com.scwang.smart.refresh.header.ClassicsHeader

/** The app's pull-to-refresh header for SmartRefreshLayout. */
class CommonHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ClassicsHeader(context, attrs)
