/*
 * Builds the parameters for one page of a group's notices with chaining setters. Result holds the
 * reply: the rows of this page and the total count.
 */
package com.eldara.im.chat.api;

import com.eldara.imsdk.db.greendao.GroupEntity.GroupNoticeDTO;

import java.util.List;

/** One page (1-based) of a group's notices. */
public class GroupNoticeListApi {

    private String groupId;
    /**
     * The asking user, sent together with the group.
     */
    private String userUid;
    private int pageNumber;
    private int pageSize;

    public GroupNoticeListApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupNoticeListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    /**
     * Counted from 1, so the first page is 1, not 0.
     */
    public GroupNoticeListApi setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public GroupNoticeListApi setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public static class Result {
        private List<GroupNoticeDTO> rows;
        private int total;

        public List<GroupNoticeDTO> getRows() {
            return rows;
        }

        public int getTotal() {
            return total;
        }
    }
}
