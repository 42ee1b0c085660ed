package discountLauncher;

import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.BodyType;
import com.hjq.http.model.CacheMode;

/**
 * What a request server answers unless it says otherwise: form bodies, no expiry of cached
 * answers, and the default cache mode.
 */
public class RequestServerDefaults {

    /**
     * The server argument is ignored in all three.
     */
    public static BodyType bodyType(IRequestServer server) {
        return BodyType.FORM;
    }

    /**
     * Long.MAX_VALUE as cache time means a cached answer never expires.
     */
    public static long cacheTime(IRequestServer server) {
        return Long.MAX_VALUE;
    }

    public static CacheMode cacheMode(IRequestServer server) {
        return CacheMode.DEFAULT;
    }
}
