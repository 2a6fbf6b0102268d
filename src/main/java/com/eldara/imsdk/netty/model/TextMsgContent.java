/*
 * Holds the AtUser mention type of text content, where two mentions count as equal when their keys
 * match.
 */
package com.eldara.imsdk.netty.model;

import java.util.Objects;

/** A text message's content. */
public class TextMsgContent {

    /** A mention in a text: the key it is written under in the text, and the name shown. */
    public static class AtUser {
        private final String key;
        private String name;

        public AtUser(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object other) {
            // Name is left out, so set or list lookups treat mentions with the same key but
            // different names as one; hashCode uses the same key, keeping hash collections
            // consistent.
            return other instanceof AtUser && Objects.equals(key, ((AtUser) other).key);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(key);
        }
    }
}
