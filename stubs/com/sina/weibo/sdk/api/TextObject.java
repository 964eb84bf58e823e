/* Stand-in for the Weibo SDK (com.sina.weibo.sdk, IWBAPI line; not served by any registry): the members the share code uses. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
