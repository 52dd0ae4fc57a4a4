package com.example.weblibrary.Bean;

/**
 * A message sent for the visitor when the chat opens (openChat's prophetList); type "1" as the
 * callers give it.
 */
public class WebProphetMessage {
    private String img;
    private String msg;
    private String type;

    public void setImg(String img) {
        this.img = img;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setType(String type) {
        this.type = type;
    }
}
