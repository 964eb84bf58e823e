/*
 * Carries one share request's type, texts, link and image, with the listener that takes the
 * result. Requests come from the constructors or from parse, which reads them from a link's query.
 * The has methods treat null and empty text alike.
 */
package com.mellaren.of.share;

import android.net.Uri;
import android.text.TextUtils;

/**
 * One share request: the platform type, its texts, link and image (an http URL or a local path),
 * and the listener that takes the result.
 */
public class ShareContent {
    private static final String KEY_TYPE = "type";
    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_URL = "url";
    private static final String KEY_URL_TITLE = "urlTitle";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_IMAGE_SHOW_TYPE = "imageShowType";

    private int type;
    private String title;
    private String content;
    private String url;
    private String urlTitle;
    private String image;
    private int imageShowType;
    private IShare.ShareListener listener;

    public ShareContent(int type, String title, String url, String image) {
        // A request made this way has no content text.
        this(type, title, null, url, image);
    }

    /**
     * urlTitle stays null, imageShowType 0 and listener null until set.
     */
    public ShareContent(int type, String title, String content, String url, String image) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.url = url;
        this.image = image;
    }

    /**
     * Reads a page's share link, e.g. nativeShare://share?type=1&title=..&content=..&url=..
     * &urlTitle=..&image=..&imageShowType=1. Returns null when the type is missing or not a number.
     */
    public static ShareContent parse(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // A missing type gives null to parseInt, which throws NumberFormatException; the catch
            // then returns null for the whole request.
            ShareContent share = new ShareContent(Integer.parseInt(uri.getQueryParameter(KEY_TYPE)),
                    uri.getQueryParameter(KEY_TITLE), uri.getQueryParameter(KEY_CONTENT),
                    uri.getQueryParameter(KEY_URL), uri.getQueryParameter(KEY_IMAGE));
            share.urlTitle = uri.getQueryParameter(KEY_URL_TITLE);
            String showType = uri.getQueryParameter(KEY_IMAGE_SHOW_TYPE);
            // A missing or empty value keeps 0. A non-numeric one throws and makes the whole parse
            // return null, even with a valid type.
            if (!TextUtils.isEmpty(showType)) {
                share.imageShowType = Integer.parseInt(showType);
            }
            return share;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Only title, content, url and image count, so a request with only urlTitle set is still
     * empty.
     */
    public boolean isEmpty() {
        return !hasTitle() && !hasContent() && !hasUrl() && !hasImage();
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public String getTitle() {
        return title;
    }

    public boolean hasContent() {
        return !TextUtils.isEmpty(content);
    }

    public String getContent() {
        return content;
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    public String getUrl() {
        return url;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(image);
    }

    public String getImage() {
        return image;
    }

    public int getImageShowType() {
        return imageShowType;
    }

    public void setListener(IShare.ShareListener listener) {
        this.listener = listener;
    }

    public IShare.ShareListener getListener() {
        return listener;
    }

    public boolean hasListener() {
        return listener != null;
    }

    /**
     * Lists every field except the listener.
     */
    @Override
    public String toString() {
        return "ShareContent{type=" + type + ", title=" + title + ", content=" + content + ", url=" + url
                + ", urlTitle=" + urlTitle + ", image=" + image + ", imageShowType=" + imageShowType + "}";
    }
}
