/*
 * Holds nothing but the nested LinkItem, a type code and a URL read through getters; no code here
 * sets them.
 */
package com.eldara.im.chat.adapter;

/** The links of a chat: this module uses only the link item. */
public class ChatLinkRvAdapter {

    /** A link: type 2 is the group notice, others open their URL. */
    public static class LinkItem {
        private int type;
        private String url;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
