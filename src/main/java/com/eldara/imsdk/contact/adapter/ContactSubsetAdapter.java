/*
 * Holds the row type for a friend in a subset: the contact entity paired with an online flag, as a
 * leaf node of the library's node tree.
 */
package com.eldara.imsdk.contact.adapter;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.eldara.imsdk.contact.model.ContactEntity;

import java.util.List;

/** The contacts module's subset list; this module uses only its row type. */
public class ContactSubsetAdapter {

    /** A friend row of a subset, with the friend's online state. */
    public static class Item extends BaseNode {
        private final ContactEntity entity;
        private final boolean online;

        public Item(ContactEntity entity, boolean online) {
            this.entity = entity;
            this.online = online;
        }

        public ContactEntity getEntity() {
            return entity;
        }

        /**
         * Null children make the row a leaf that cannot expand.
         */
        @Override
        public List<BaseNode> getChildNode() {
            return null;
        }
    }
}
