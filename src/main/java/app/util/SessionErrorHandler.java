/*
 * Routes Parse error codes: 101 goes to the registered listener on every occurrence, 209 becomes a
 * message to the main activity's handler at most once per five-second window, and other codes are
 * ignored.
 */
package app.util;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.parse.ParseException;

/**
 * Session错误处理器
 */
public class SessionErrorHandler {
    private static long lastInvalidTime = 0;
    private static final long HANDLE_INTERVAL = 5000; // 5秒内只处理一次
    private static SessionListener listener;

    /**
     * Session监听器
     */
    public interface SessionListener {
        void onInvalidSession();
    }

    /**
     * 设置Session监听器
     */
    public static void setListener(SessionListener sessionListener) {
        listener = sessionListener;
    }

    /**
     * 检查是否需要处理Session错误（防止频繁处理）
     */
    public static boolean shouldHandleInvalidSession() {
        // The timestamp moves only when true is returned, and the test is strict: calls at t,
        // t+3000 and t+5001 give true, false, true, while t+5000 would give false. The first call
        // passes because the start value is 0.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastInvalidTime > HANDLE_INTERVAL) {
            lastInvalidTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * 处理无效Session
     */
    private static void handleInvalidSession(MyApplication application) {
        // The window is used up even when no main-activity handler exists, so a 209 arriving right
        // after is dropped.
        if (!shouldHandleInvalidSession()) {
            return;
        }

        AppLog.logDebug("handleInvalidSessionToken444444");

        if(application.getMainActivityHandler()!=null) {
            AppLog.logDebug("handleInvalidSessionToken33333");
            // 209 is sent to the main-activity handler as the message what value, matching the
            // Parse code that triggered it.
            application.getMainActivityHandler().sendEmptyMessage(209);
        }
    }

    /**
     * 统一的错误码处理
     * @param errorCode ParseException
     */
    public static void handleParseError(ParseException errorCode, MyApplication application) {
        switch (errorCode.getCode()) {
            case 101:
                if (listener != null) {
                    listener.onInvalidSession();
                }
                break;
            case 209:
                AppLog.logDebug("handleInvalidSessionToken444444handleParseError:"+errorCode.toString());
                handleInvalidSession(application);
                break;
        }
    }
}
