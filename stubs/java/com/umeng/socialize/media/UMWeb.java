// Stand-in for Umeng social's shared web page (the Umeng SDK can't be had): the link and what shows with it.
package com.umeng.socialize.media;

public class UMWeb {

    final String url;
    String title;
    String description;
    UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
