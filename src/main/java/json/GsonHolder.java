package json;

import com.google.gson.Gson;

/**
 * The one Gson the requests share.
 */
public class GsonHolder {
    /**
     * Gson instances are thread-safe, so this one instance serves every caller.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
