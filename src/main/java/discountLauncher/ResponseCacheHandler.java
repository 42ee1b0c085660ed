package discountLauncher;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.request.HttpRequest;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * The cache side of the request handler: the app keeps no cached answers, so nothing is read
 * back and nothing is stored; the result type is the type the listener takes.
 */
public class ResponseCacheHandler {

    public static void clearCache(IRequestHandler handler) {
    }

    /** The type argument of the listener's interface, Object when it has none. */
    public static Type getType(IRequestHandler handler, Object api) {
        // Only the first parameterized interface counts, and only its first type argument. A
        // listener typed through a generic superclass gets Object.
        for (Type t : api.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return Object.class;
    }

    public static Object readCache(IRequestHandler handler, HttpRequest request, Type type, long cacheTime) {
        return null;
    }

    public static boolean writeCache(IRequestHandler handler, HttpRequest request, Response response, Object result) {
        return false;
    }
}
