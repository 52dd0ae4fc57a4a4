/*
 * Holds the chat page's look as thirteen text fields, each with a plain setter and no getter. A
 * caller fills in the fields it wants to change, and the rest stay null. The object is then turned
 * into JSON elsewhere. Nothing here checks a value, so a colour that is not "RRGGBB" or a radius
 * that is not a number is passed on unchanged.
 */
package com.example.weblibrary.Bean;

/**
 * The chat page's look, sent as JSON by ChatConfigBuilder.send (colours as "RRGGBB").
 */
public class ChatConfig {
    /**
     * There are no getters, so whatever serialises this object has to read the fields directly.
     * For that reason each field name, m_53_show_time_interval included, should be treated as part
     * of the JSON it produces.
     */
    private String leftChatBubbleBackgroundColor;
    private String leftChatBubbleRadius;
    private String leftChatTextColor;
    private String refreshingHeaderText;
    private String refreshingHeaderTextColor;
    private String refreshNoMoreDataHeaderText;
    private String rightChatBubbleBackgroundColor;
    private String rightChatBubbleRadius;
    private String rightChatTextColor;
    private String m_53_show_time_interval;
    private String systemTipsBackgroundColor;
    private String systemTipsTextColor;
    private String welcomeText;

    /**
     * Each setter stores its argument as given, null included. Calling a setter again replaces the
     * earlier value.
     */
    public void setLeftChatBubbleBackgroundColor(String v) {
        leftChatBubbleBackgroundColor = v;
    }

    public void setLeftChatBubbleRadius(String v) {
        leftChatBubbleRadius = v;
    }

    public void setLeftChatTextColor(String v) {
        leftChatTextColor = v;
    }

    public void setRefreshingHeaderText(String v) {
        refreshingHeaderText = v;
    }

    public void setRefreshingHeaderTextColor(String v) {
        refreshingHeaderTextColor = v;
    }

    public void setRefreshNoMoreDataHeaderText(String v) {
        refreshNoMoreDataHeaderText = v;
    }

    public void setRightChatBubbleBackgroundColor(String v) {
        rightChatBubbleBackgroundColor = v;
    }

    public void setRightChatBubbleRadius(String v) {
        rightChatBubbleRadius = v;
    }

    public void setRightChatTextColor(String v) {
        rightChatTextColor = v;
    }

    public void setM_53_show_time_interval(String v) {
        m_53_show_time_interval = v;
    }

    public void setSystemTipsBackgroundColor(String v) {
        systemTipsBackgroundColor = v;
    }

    public void setSystemTipsTextColor(String v) {
        systemTipsTextColor = v;
    }

    public void setWelcomeText(String v) {
        welcomeText = v;
    }
}
