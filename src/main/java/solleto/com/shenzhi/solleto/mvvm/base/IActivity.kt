/*
 * Default Activity hooks for reading intent extras and configuring the window, each reporting
 * success as a Boolean.
 */
package solleto.com.shenzhi.solleto.mvvm.base

import android.os.Bundle

/**
 * Activity需要的接口
 */
interface IActivity : IView {
    /**
     * 初始化intent参数
     * 如果初始化失败，无返回true
     */
    fun initArgs(extras: Bundle?): Boolean {
        // The default accepts any extras, including null.
        return true
    }

    /**
     * 初始化window相关
     * 配置动画啊，等
     */
    fun initWidows(): Boolean {
        return true
    }
}
