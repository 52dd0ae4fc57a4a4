/*
 * Holds the visitor's details as twelve text fields that can be set but not read back through
 * methods. A caller sets only the fields it knows, and every other field stays null. The setters
 * do no checking or trimming.
 */
package com.example.weblibrary.Bean;

/**
 * The visitor's details, sent as JSON by VisitorConfigBuilder.send (null fields left out).
 */
public class VisitorConfig {
    /**
     * Mixed-style names such as custom_info and u_cust_id are read straight from the fields, since
     * there are no getters. Keep the names as they are so the produced JSON does not change.
     */
    private String arg;
    private String visitorId;
    private String name;
    private String phone;
    private String email;
    private String company;
    private String address;
    private String wechat;
    private String qq;
    private String notes;
    private String custom_info;
    private String u_cust_id;

    /**
     * Passing null here clears a value that was set before.
     */
    public void setArg(String arg) {
        this.arg = arg;
    }

    public void setVisitorId(String visitorId) {
        this.visitorId = visitorId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setCustom_info(String custom_info) {
        this.custom_info = custom_info;
    }

    public void setU_cust_id(String u_cust_id) {
        this.u_cust_id = u_cust_id;
    }
}
