/*
 * Holds one emoji grid cell: its drawable, its kind and its index.
 */
package com.eldara.im.chat.bean;

/** A cell of an emoji grid: itemType 1 an emoji (index into EmojiFilter's set), 2 another cell (backspace). */
public class EmojiBean {

    public int drawableId;
    public int itemType;
    public int index;

    public EmojiBean(int drawableId, int itemType, int index) {
        this.drawableId = drawableId;
        this.itemType = itemType;
        this.index = index;
    }

    /**
     * QuickEmojiAdapter reads this to tell the backspace cell (2) from emoji cells.
     */
    public int getItemType() {
        return itemType;
    }
}
