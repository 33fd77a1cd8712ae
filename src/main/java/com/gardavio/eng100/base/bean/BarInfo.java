/*
 * Carries page bar settings plus optional share data. The class-level adapter hands parsing to
 * BarInfoDeserializer instead of Gson reflection, and nullSafe makes a JSON null read as a null
 * BarInfo without calling the deserializer. The flag fields are primitives and stay false until a
 * setter changes them.
 */
package com.gardavio.eng100.base.bean;

import com.google.gson.annotations.JsonAdapter;
import com.gardavio.eng100.base.bean.gson.BarInfoDeserializer;

@JsonAdapter(nullSafe = true, value = BarInfoDeserializer.class)
public class BarInfo {

    private String Title;
    private boolean TitleBar;
    private boolean ShowFinish;
    private boolean ShowBackLoad;
    private boolean ShowTitle;
    private boolean Share;
    /**
     * The only object field: null unless setShareData is called, so isShare returning true does
     * not guarantee share data is present.
     */
    private ShareData shareData;

    public ShareData getShareData() {
        return shareData;
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public boolean isTitleBar() {
        return TitleBar;
    }

    public void setTitleBar(boolean titleBar) {
        TitleBar = titleBar;
    }

    public boolean isShowFinish() {
        return ShowFinish;
    }

    public void setShowFinish(boolean showFinish) {
        ShowFinish = showFinish;
    }

    public boolean isShowBackLoad() {
        return ShowBackLoad;
    }

    public void setShowBackLoad(boolean showBackLoad) {
        ShowBackLoad = showBackLoad;
    }

    public boolean isShowTitle() {
        return ShowTitle;
    }

    public void setShowTitle(boolean showTitle) {
        ShowTitle = showTitle;
    }

    public boolean isShare() {
        return Share;
    }

    public void setShare(boolean share) {
        Share = share;
    }

    /**
     * A plain holder of four strings with no adapter of its own; each is null until set.
     */
    public static class ShareData {

        private String ShareTitle;

        private String ShareContent;
        private String ShareImage;

        private String LinkAppUrl;

        public String getLinkAppUrl() {
            return LinkAppUrl;
        }

        public void setLinkAppUrl(String linkAppUrl) {
            LinkAppUrl = linkAppUrl;
        }

        public String getShareTitle() {
            return ShareTitle;
        }

        public void setShareTitle(String shareTitle) {
            ShareTitle = shareTitle;
        }

        public String getShareContent() {
            return ShareContent;
        }

        public void setShareContent(String shareContent) {
            ShareContent = shareContent;
        }

        public String getShareImage() {
            return ShareImage;
        }

        public void setShareImage(String shareImage) {
            ShareImage = shareImage;
        }
    }
}
