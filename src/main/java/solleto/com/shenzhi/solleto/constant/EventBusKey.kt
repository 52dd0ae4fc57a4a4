/*
 * String keys that name event channels, and an event reaches only receivers listening under the
 * same constant the sender used. Every value here is distinct, so no two keys share a channel.
 * Because these are const values, each use site takes the literal string.
 */
package solleto.com.shenzhi.solleto.constant

/**
 * EventBus Key
 */
object EventBusKey {

    // 微信支付结果（Int errCode）；微信登录凭证走 "wechat_login_code"
    const val WECHAT_RESULT = "wechat_result"
    // 微信绑定改变
    const val WECHAT_BIND_CHANGE = "wechat_bind_change"
    // 发现页Tab切换
    const val TAB_CHANGED_FOUND = "tab_changed_found"
    // 城市切换后发现页
    const val CITY_CHANGED_FOUND = "city_changed_found"
    // 登陆状态改变
    const val LOGIN_STATE_CHANGED = "login_state_changed"
    // 在课程列表用户选中
    const val TAB_CHECKED_FORM_CLASS = "tab_checked_form_class"
    // 在主页用户选中
    const val TAB_CHECKED_FORM_HOME = "tab_checked_form_home"
    // 在课程列表页TAB切换
    const val TAB_CHANGED_FROM_CLASS = "tab_changed_from_class"
    // 在主页点击选中
    const val TAB_CHANGED_FROM_HOME = "tab_changed_from_home"
    // 用户手势滑动界面
    const val HOME_VP_SLIDE = "home_vp_slide"
    // 回答问题选中状态
    const val ANSWER_QUESTION = "answer_question"
    // 资料拖拽状态
    const val MATERIAL_DRAG_STATE = "material_drag_state"
    // 提现成功
    const val WITHDRAW_SUCCESS = "withdraw_success"
    // 刷新错题列表
    const val REFRESH_WRONG_LIST = "refresh_wrong_list"
    // 主页切换
    const val HOME_TAB_CHANGE = "home_tab_change"
    // 完成今日作业
    const val COMPLETE_DAILY_EXAM = "complete_daily_exam"
    // 进入订单列表
    const val GO_ORDER_LIST = "go_order_list"

    /**
     * Each value is its constant's name in lower case, and following that pattern keeps a new key
     * distinct from the existing ones.
     */
    const val ADD_NOTE_WINDOW = "add_note_window"
    // 事务考试作答状态
    const val AFFAIRS_SUBMIT_STATE = "affairs_submit_state"
    // 刷新订单列表信息
    const val REFRESH_ORDER_LIST = "refresh_order_list"
    // 刷新地址列表信息
    const val REFRESH_ADDRESS_LIST = "refresh_address_list"
    // 课程详情页刷新tab信息
    const val REFRESH_LESSON_DETAIL = "refresh_lesson_detail"

    const val EASY_WRONG_OVER = "easy_wrong_over"

    /**
     * Matching is by string value, so changing a value's text cuts off any listener still
     * registered under the old text.
     */
    const val PAPER_STATE_CHANGE = "paper_state_change"

    const val SETTING_EXAM_TEXT_SIZE = "setting_exam_text_size"

    const val SPECIAL_SUBMIT_STATE = "special_submit_state"

    // 模考状态改变
    const val GAUGE_STATE_CHANGE = "gauge_state_change"
    // 模拟考试状态改变
    const val MOCK_STATE_CHANGE = "mock_state_change"

}
