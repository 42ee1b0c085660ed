/*
 * Gives static logging entry points that, when their flag is on, read the calling class, method
 * and line from a fresh stack trace and build a line of tag, class, method and line number. The
 * caller fields are shared static state that recordCaller overwrites on each call, so they hold
 * the most recent call site. logTrace is gated by traceEnabled and the other seven log methods by
 * debugEnabled; logLevel and the remaining flags are not read here.
 */
package app.util;

public class AppLog {
    private static String callerClass;
    private static String callerMethod;
    private static int callerLine;
    /**
     * Tag that starts the line for every log method except logSecondary and logTertiary, which use
     * the two tags below instead.
     */
    private static String primaryTag = "GU";
    private static String secondaryTag = "PU";
    private static String tertiaryTag = "GP";

    public static int logLevel;
    public static boolean debugEnabled;
    public static boolean traceEnabled;
    public static boolean verboseEnabled;
    public static boolean warnEnabled;
    public static boolean secondaryEnabled;
    public static boolean tertiaryEnabled;
    public static boolean noticeEnabled;

    /**
     * Index 1 is the frame that called the log method, because index 0 is the log method itself,
     * where the Throwable was created; the trace must be made directly in the public method, or
     * the recorded site shifts by one frame.
     */
    private static void recordCaller(StackTraceElement[] elements) {
        callerClass = elements[1].getClassName();
        callerMethod = elements[1].getMethodName();
        callerLine = elements[1].getLineNumber();
    }

    public static void logInfo(String message) {
        if (!debugEnabled)
            return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        recordCaller(stackTrace);
        new StringBuilder().append(primaryTag).append(" ,").append(callerClass).append(" ").append(callerMethod).append(" ").append(callerLine);
    }

    public static void logDebug(String message) {
        if (!debugEnabled)
            return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        recordCaller(stackTrace);
        new StringBuilder().append(primaryTag).append(" ,").append(callerClass).append(" ").append(callerMethod).append(" ").append(callerLine);
    }

    public static void logTrace(String message) {
        // Unlike the other methods, this one is switched on by traceEnabled alone, so it can run
        // while debugEnabled is false.
        if (!traceEnabled)
            return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        recordCaller(stackTrace);
        new StringBuilder().append(primaryTag).append(" ,").append(callerClass).append(" ").append(callerMethod).append(" ").append(callerLine);
    }

    public static void logVerbose(String message) {
        if (!debugEnabled)
            return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        recordCaller(stackTrace);
        new StringBuilder().append(primaryTag).append(" ,").append(callerClass).append(" ").append(callerMethod).append(" ").append(callerLine);
    }

    public static void logWarning(String message) {
        if (!debugEnabled)
            return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        recordCaller(stackTrace);
        new StringBuilder().append(primaryTag).append(" ,").append(callerClass).append(" ").append(callerMethod).append(" ").append(callerLine);
    }

    public static void logSecondary(String message) {
        if (!debugEnabled)
            return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        recordCaller(stackTrace);
        new StringBuilder().append(secondaryTag).append(" ,").append(callerClass).append(" ").append(callerMethod).append(" ").append(callerLine);
    }

    public static void logTertiary(String message) {
        if (!debugEnabled)
            return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        recordCaller(stackTrace);
        new StringBuilder().append(tertiaryTag).append(" ,").append(callerClass).append(" ").append(callerMethod).append(" ").append(callerLine);
    }

    public static void logNotice(String message) {
        if (!debugEnabled)
            return;
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        recordCaller(stackTrace);
        new StringBuilder().append(primaryTag).append(" ,").append(callerClass).append(" ").append(callerMethod).append(" ").append(callerLine);
    }
	
}
