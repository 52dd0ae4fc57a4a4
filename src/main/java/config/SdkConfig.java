package config;

import android.content.Context;
import android.webkit.WebView;

import com.example.weblibrary.Bean.TitleTheme;

/**
 * The chat SDK's settings and state, shared by its classes.
 */
public final class SdkConfig {
    public static boolean logEnabled;
    public static String tenant;
    public static String clientId;
    public static boolean showInfoIcon;
    public static Context context;
    public static String packageName;
    public static String fileProvider;
    public static String appName;
    public static int backIconRes;
    public static boolean chatStarted;
    public static boolean chatOpened;
    /** The chat page, made when the chat server has logged the visitor in. */
    public static WebView webView;
    public static String userName;
    public static String userInfo;
    public static int inputBoxPosition;
    public static int showUserName;
    public static int showSystemTips;
    public static TitleTheme titleTheme;
    public static boolean showEditButtons;
    /** The page look from ChatConfigBuilder.send, as JSON. */
    public static String chatConfig;
    /** The visitor the chat server logged in. */
    public static String visitorId;
    /** The chat server (the stand-in when solleto.api.url names it). */
    public static String serverUrl = System.getProperty("solleto.api.url", "https://www.53kf.com/");

    private SdkConfig() {
    }
}
