package com.gardavio.eng100.base.bean.eventbus;

/**
 * Sticky EventBus message carrying what a screen shares: an image file, a text and a link.
 */
public class EventActionShare {
    private String shareImage;
    private String shareContent;
    private String shareUrl;

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
