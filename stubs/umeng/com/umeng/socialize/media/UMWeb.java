// Stand-in for UMeng share (com.umeng.umsdk:share-core), which can't be had here: a web page to
// share (link, title, description, thumbnail).
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    private String description;

    public UMWeb(String url) {
        super(url);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
