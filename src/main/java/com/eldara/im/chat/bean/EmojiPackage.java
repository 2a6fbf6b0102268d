/*
 * Plain fields for one tab; isSelect marks the tab currently chosen.
 */
package com.eldara.im.chat.bean;

/** A tab of the emoji panel. */
public class EmojiPackage {

    public String id;
    public String name;
    public boolean isSelect;
}
