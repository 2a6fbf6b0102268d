/*
 * Receives a page of messages, whether more remain, and whether any came from cache.
 */
package unnamed;

import com.eldara.imsdk.netty.model.MsgBean;

import java.util.List;

public interface MessageListCallback {
    void onMessages(List<MsgBean> list, boolean hasMore, boolean hasDataFromCache);
}
