/*
 * Plain public fields, read and written directly.
 */
package com.eldara.im.chat.bean;

/** One sticker: its id, name and image path on the server. */
public class StickersBean {

    public String id;
    public String name;
    public String url;
}
