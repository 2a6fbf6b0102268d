/*
 * Shortcut to the same uid that MsgBean.obtain and isMeSend read.
 */
package unnamed;

public class AccountHelper {

    /** The signed-in user's uid. */
    public static String getUserUid() {
        return UserManager.getInstance().getUserInfo().getUserUid();
    }
}
