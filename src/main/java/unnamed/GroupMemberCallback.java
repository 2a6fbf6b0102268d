/*
 * Answers ImManager.getGroupAdmins with the admin list or an error code.
 */
package unnamed;

import com.eldara.imsdk.netty.model.GroupMember;

import java.util.List;

public interface GroupMemberCallback {
    void onSuccess(List<GroupMember> data);

    void onFail(int code, String msg);
}
