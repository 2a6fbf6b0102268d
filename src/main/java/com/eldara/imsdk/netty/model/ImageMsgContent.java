/*
 * Image message content built through obtain, which sets both fields at once; there are no
 * setters, so a change means a new object.
 */
package com.eldara.imsdk.netty.model;

/** An image message's content: the image on this device, and its URL once uploaded (null before). */
public class ImageMsgContent {

    private String localPath;
    private String url;

    public static ImageMsgContent obtain(String localPath, String url) {
        ImageMsgContent content = new ImageMsgContent();
        content.localPath = localPath;
        content.url = url;
        return content;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getUrl() {
        return url;
    }
}
