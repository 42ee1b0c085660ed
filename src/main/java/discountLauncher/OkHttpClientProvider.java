package discountLauncher;

import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestServer;

import okhttp3.OkHttpClient;

/**
 * The HTTP client a request server uses unless it has its own: the one the app configured.
 */
public class OkHttpClientProvider {

    /**
     * The server argument is ignored, and every server shares the one client from EasyConfig.
     */
    public static OkHttpClient okHttpClient(IRequestServer server) {
        return EasyConfig.getInstance().getClient();
    }
}
