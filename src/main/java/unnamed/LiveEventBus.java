/*
 * Keeps one MutableLiveData per name, created lazily under the instance lock so that two threads
 * asking for a new name get the same channel. The typed view is that same object cast, with no
 * runtime check against type.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/** App-wide named LiveData channels: one channel per name, whether asked for typed or untyped. */
public class LiveEventBus {

    private static final LiveEventBus INSTANCE = new LiveEventBus();
    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    public static LiveEventBus getInstance() {
        return INSTANCE;
    }

    public synchronized MutableLiveData<Object> getChannel(String name) {
        MutableLiveData<Object> channel = channels.get(name);
        if (channel == null) {
            channel = new MutableLiveData<>();
            channels.put(name, channel);
        }
        return channel;
    }

    @SuppressWarnings("unchecked")
    public <T> MutableLiveData<T> getTypedChannel(String name, Class<T> type) {
        return (MutableLiveData<T>) (MutableLiveData<?>) getChannel(name);
    }
}
