/*
 * Fluent builder for chat page styling, shared as one singleton. getInstance gives it a fresh
 * ChatConfig; the color, radius, text and time setters fill that object, and send serializes it
 * with Gson, posts it as message 16 to WebViewHandler.handler, then clears it. Other setters write
 * straight to static SdkConfig fields, so they take effect without send and are not reset by
 * getInstance. Setters that use config work only between getInstance and send.
 */
package com.example.weblibrary.api;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.example.weblibrary.Bean.ChatConfig;
import com.example.weblibrary.Bean.TitleTheme;
import com.google.gson.Gson;

import config.SdkConfig;
import dispatch.WebViewHandler;

/**
 * 聊天配置信息
 */
public class ChatConfigBuilder {
    /**
     * Null before the first getInstance and after each send; every config setter dereferences it.
     */
    private ChatConfig config;


    /**
     * 左侧聊天气泡背景色
     *
     * @param color
     * @return
     */
    public ChatConfigBuilder setLeftChatBubbleColor(int color) {
        // Formats the int as hex digits, upper-cases them and drops the first two: an opaque ARGB
        // color 0xFF336699 gives "FF336699" and then "336699", the form that each color setter in
        // this class stores.
        String s=String.format("%04x",color).toUpperCase().substring(2);
        config.setLeftChatBubbleBackgroundColor(s);
        return this;
    }

    /**
     * 左侧气泡的圆角半径
     *
     * @param radius
     * @return
     */
    public ChatConfigBuilder setLeftChatBubbleRadius(double radius) {
        // The radius is stored as its Java decimal text, so passing 8 stores "8.0".
        config.setLeftChatBubbleRadius(String.valueOf(radius));
        return this;
    }

    /**
     * 左侧气泡文字颜色
     *
     * @param color
     * @return
     */
    public ChatConfigBuilder setLeftChatTextColor(int color) {
        String s=String.format("%04x",color).toUpperCase().substring(2);
        config.setLeftChatTextColor(s);
        return this;
    }

    /**
     * 加载更多时文字描述
     *
     * @param text
     * @return
     */
    public ChatConfigBuilder setRefreshingHeaderText(String text) {
        config.setRefreshingHeaderText(text);
        return this;
    }

    /**
     * 加载更多时文字颜色
     * @param color
     * @return
     */
    public ChatConfigBuilder setRefreshingHeaderTextColor(int color) {
        String s=String.format("%04x",color).toUpperCase().substring(2);
        config.setRefreshingHeaderTextColor(s);
        return this;
    }

    /**
     * 没有更多的文字描述
     * @param text
     * @return
     */
    public ChatConfigBuilder setRefreshNoMoreDataHeaderText(String text) {
        config.setRefreshNoMoreDataHeaderText(text);
        return this;
    }

    /**
     * 右侧气泡背景色
     * @param color
     * @return
     */
    public ChatConfigBuilder setRightChatBubbleColor(int color) {
        String s=String.format("%04x",color).toUpperCase().substring(2);
        config.setRightChatBubbleBackgroundColor(s);
        return this;
    }

    /**
     * 右侧气泡圆角
     * @param radius
     * @return
     */
    public ChatConfigBuilder setRightChatBubbleRadius(double radius) {
        config.setRightChatBubbleRadius(String.valueOf(radius));
        return this;
    }

    /**
     * 右侧气泡文字颜色
     * @param color
     * @return
     */
    public ChatConfigBuilder setRightChatTextColor(int color) {
        String s=String.format("%04x",color).toUpperCase().substring(2);
        config.setRightChatTextColor(s);
        return this;
    }

    /**设置时间显示具体间隔 秒
     * @param time 时间显示间隔：0:不显示; 1:仅首次显示,
     *             大于 1：间隔该时间显示
     * @return
     */
    public ChatConfigBuilder setShowTimeInterval(int time) {
        // Stored as decimal text, so 30 becomes "30".
        config.setM_53_show_time_interval(String.valueOf(time));
        return this;
    }

    /**
     * 聊天框中输入框位置
     * <p>
     * 0 固定在底部
     * <p>
     * 1 在最后一条消息后面
     */
    public ChatConfigBuilder setInputBoxPosition(int code) {
        SdkConfig.inputBoxPosition = code;
        return this;
    }

    /**
     * 系统提示消息背景色
     */
    public ChatConfigBuilder setSystemTipsBackgroundColor(int color) {
        String s=String.format("%04x",color).toUpperCase().substring(2);
        config.setSystemTipsBackgroundColor(s);
        return this;
    }

    /**
     * 系统提示消息文字颜色
     * @param color
     * @return
     */
    public ChatConfigBuilder setSystemTipsTextColor(int color) {
        String s=String.format("%04x",color).toUpperCase().substring(2);
        config.setSystemTipsTextColor(s);
        return this;
    }

    /**
     * 返回按钮图标资源 ID
     */
    public ChatConfigBuilder setBackIconRes(int code) {
        // WebChat.init sets this field from the ic_arrow_back_20dp drawable, so a value set here
        // before init is overwritten.
        SdkConfig.backIconRes = code;
        return this;
    }

    /**
     * 是否显示聊天图片左方的用户名
     */
    public ChatConfigBuilder setShowUserName(int code) {
        SdkConfig.showUserName = code;
        return this;
    }

    /**
     * 是否显示系统提示(系统,"聊天已结束")
     */
    public ChatConfigBuilder setShowSystemTips(int code) {
        SdkConfig.showSystemTips = code;
        return this;
    }

    /**
     * 标题栏样式
     *
     * @param themeCode {@link TitleTheme}
     * @return
     */
    public ChatConfigBuilder setTitleTheme(@NonNull TitleTheme themeCode) {
        SdkConfig.titleTheme = themeCode;
        return this;
    }

    /**
     * 是否显示聊天页面长按的  编辑、重发按钮
     * true  // 显示
     * false // 不显示
     */
    public ChatConfigBuilder setShowEditButtons(boolean flag) {
        SdkConfig.showEditButtons = flag;
        return this;
    }

    /**
     * 欠按语：
     *
     * @param text
     * @return
     */
    public ChatConfigBuilder setWelcomeText(String text) {
        config.setWelcomeText(text);
        return this;
    }

    public static ChatConfigBuilder getInstance() {
        // Each call discards any unsent settings and returns the same shared builder, so two
        // callers building at once share one ChatConfig.
        SingletonHolder.getInstance().config = new ChatConfig();
        return SingletonHolder.getInstance();
    }

    private ChatConfigBuilder() {
    }

    public void send() {
        // Gson leaves out fields that were never set, so only the values given reach the handler.
        String str = new Gson().toJson(config);
        Handler handler = WebViewHandler.handler;
        Message message = handler.obtainMessage();
        message.what = 16;
        message.obj = str;
        handler.sendMessage(message);
        config = null;
    }

    public static class SingletonHolder {
        /**
         * Created once when the holder class is first used; every getInstance call returns it.
         */
        private static final ChatConfigBuilder instance = new ChatConfigBuilder();

        public static ChatConfigBuilder getInstance() {
            return instance;
        }

        private SingletonHolder() {
        }
    }

}
