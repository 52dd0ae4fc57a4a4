/*
 * Singleton builder for optional visitor details. create gives the shared instance a new
 * VisitorConfig holding the album and user ids, each setter stores one string, and send serializes
 * the object with Gson, posts it as message 64 to WebViewHandler.handler and clears it. Setters
 * work only after create and before send.
 */
package com.example.weblibrary.api;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.example.weblibrary.Bean.VisitorConfig;
import com.google.gson.Gson;

import dispatch.WebViewHandler;

/**
 * 客户信息配置(可选)
 */
public class VisitorConfigBuilder {
    /**
     * Null until create and again after send, so every setter depends on create having run first.
     */
    private VisitorConfig visitorConfig;

    /**
     * Each call replaces any unsent visitor data; albumId is stored through setArg and userId as
     * the visitor id.
     */
    public static VisitorConfigBuilder create(@NonNull String albumId, @NonNull String userId) {
        SingletonHolder.getInstance().visitorConfig = new VisitorConfig();
        SingletonHolder.getInstance().visitorConfig.setArg(albumId);
        SingletonHolder.getInstance().visitorConfig.setVisitorId(userId);
        return SingletonHolder.getInstance();
    }

    private VisitorConfigBuilder() { }



    /**
     * 客户姓名：string
     *
     * @return
     */
    public VisitorConfigBuilder setName(String name){
        visitorConfig.setName(name);
        return this;
    }

    /**
     * 电话号码：string
     *
     * @return
     */
    public VisitorConfigBuilder setPhone(String phone){
        visitorConfig.setPhone(phone);
        return this;
    }

    /**
     * 电子邮件：string
     *
     * @return
     */
    public VisitorConfigBuilder setEmail(String email){
        visitorConfig.setEmail(email);
        return this;
    }

    /**
     * 客人的企业：string
     *
     * @return
     */
    public VisitorConfigBuilder setCompany(String company){
        visitorConfig.setCompany(company);
        return this;
    }

    /**
     * 客人的住址：string
     *
     * @return
     */
    public VisitorConfigBuilder setAddress(String address){
        visitorConfig.setAddress(address);
        return this;
    }

    /**
     * 客人的Wechat号码：string）
     *
     * @return
     */
    public VisitorConfigBuilder setWechat(String wechat){
        visitorConfig.setWechat(wechat);
        return this;
    }

    /**
     * qq号码：string）
     *
     * @return
     */
    public VisitorConfigBuilder setQq(String qq){
        visitorConfig.setQq(qq);
        return this;
    }

    /**
     * 备忘录：string
     *
     * @return
     */
    public VisitorConfigBuilder setNotes(String notes){
        visitorConfig.setNotes(notes);
        return this;
    }

    /**
     * 自定义字段数据：string
     *
     * @return
     */
    public VisitorConfigBuilder setCustomInfo(String customInfo){
        visitorConfig.setCustom_info(customInfo);
        return this;
    }

    public VisitorConfigBuilder setUserCustomId(String userCustomId) {
        visitorConfig.setU_cust_id(userCustomId);
        return this;
    }

    public void send(){
        // Gson omits fields left null, so setters never called add nothing to the JSON string.
        String str = new Gson().toJson(visitorConfig);
        Handler handler = WebViewHandler.handler;
        Message message = handler.obtainMessage();
        message.what = 64;
        message.obj = str;
        handler.sendMessage(message);
        // Dropping the object means the next visitor needs a fresh create, and its details never
        // mix with these.
        visitorConfig = null;
    }

    public static class SingletonHolder {
        /**
         * The one instance that every create call fills and returns.
         */
        private static final VisitorConfigBuilder instance = new VisitorConfigBuilder();
        public static VisitorConfigBuilder getInstance() {
            return instance;
        }
        private SingletonHolder() {
        }
    }
}
