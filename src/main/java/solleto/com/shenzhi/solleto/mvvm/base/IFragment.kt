package solleto.com.shenzhi.solleto.mvvm.base

/**
 * Fragment的额外接口
 */
interface IFragment : IView
