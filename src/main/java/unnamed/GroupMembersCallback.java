/*
 * Answers ImManager.getGroupMembers after the list has been kept for the chat.
 */
package unnamed;

import com.eldara.imsdk.netty.model.GroupMember;

import java.util.List;

public interface GroupMembersCallback {
    void onMembers(List<GroupMember> list);

    void onFail(int code, String msg);
}
