/*
 * Adds the package's stickers to the tab fields it inherits.
 */
package com.eldara.im.chat.bean;

import java.util.List;

/** A sticker package the user has, as the server keeps it. */
public class BigEmojiPackage extends EmojiPackage {

    public List<StickersBean> stickers;
}
