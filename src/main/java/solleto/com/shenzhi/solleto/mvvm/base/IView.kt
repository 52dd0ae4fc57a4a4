/*
 * Implementers must supply a layout id; view and data setup default to no-ops.
 */
package solleto.com.shenzhi.solleto.mvvm.base

/**
 * View需要的接口，有Activity和Fragment根据业务不同实现
 */
interface IView {

    fun getLayoutId(): Int

    /**
     * 初始化控件
     */
    fun initView() {}

    /**
     * 初始化数据
     */
    fun initData() {}
}
