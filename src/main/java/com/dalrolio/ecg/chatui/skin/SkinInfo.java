package com.dalrolio.ecg.chatui.skin;

/**
 * A skin as the skin server announces it: the UI version, the package's download URL and its
 * MD5, which is also its file name. Stored as JSON per user.
 */
public class SkinInfo {
    private String uiVersion;
    private String url;
    private String md5;

    public String getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(String uiVersion) {
        this.uiVersion = uiVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
