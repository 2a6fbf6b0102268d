package unnamed;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;

public class JsonUtils {

    public static Gson getGson() {
        return GsonUtils.getGson();
    }
}
