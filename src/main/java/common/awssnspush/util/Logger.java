package common.awssnspush.util;

import android.util.Log;

import java.util.Locale;

/**
 * ログ表示.
 */
public class Logger {
    /**
     * debug log.
     * @param message message
     * @param args args
     */
    public static void d(String message, Object... args) {
        StackTraceElement caller = getCaller();
        String tag = createTag(caller);
        String msg = createMessage(caller, message, args);
        Log.d(tag, msg);
    }

    /**
     * warn log.
     * @param message message
     * @param args args
     */
    public static void w(String message, Object... args) {
        StackTraceElement caller = getCaller();
        String tag = createTag(caller);
        String msg = createMessage(caller, message, args);
        Log.w(tag, msg);
    }

    /**
     * warn log.
     * @param th Throwable
     * @param message message
     * @param args args
     */
    public static void w(Throwable th, String message, Object... args) {
        StackTraceElement caller = getCaller();
        String tag = createTag(caller);
        String msg = createMessage(caller, message, args);
        Log.w(tag, msg, th);
    }

    /**
     * error log.
     * @param message message
     * @param args args
     */
    public static void e(String message, Object... args) {
        StackTraceElement caller = getCaller();
        String tag = createTag(caller);
        String msg = createMessage(caller, message, args);
        Log.e(tag, msg);
    }

    /**
     * error log.
     * @param th Throwable
     * @param message message
     * @param args args
     */
    public static void e(Throwable th, String message, Object... args) {
        StackTraceElement caller = getCaller();
        String tag = createTag(caller);
        String msg = createMessage(caller, message, args);
        Log.e(tag, msg, th);
    }

    /**
     * メッセージ作成.
     * @param caller caller
     * @param message message
     * @param args args
     * @return message
     */
    private static String createMessage(StackTraceElement caller, String message, Object... args) {
        String head = String.format(Locale.ENGLISH, "%s(%d):",
                caller.getMethodName(), caller.getLineNumber());
        // The message is a format string, so a literal '%' in it must be escaped or String.format
        // throws.
        String body = String.format(Locale.ENGLISH, message, args);
        return head + body;
    }

    /**
     * callerの取得.
     * @return caller
     */
    private static StackTraceElement getCaller() {
        Throwable tr = new Throwable();
        // Index 2 skips this method and the public logging method, leaving the code that called
        // the logger.
        return tr.getStackTrace()[2];
    }

    /**
     * タグ作成.
     * @param caller caller
     * @return tag
     */
    private static String createTag(StackTraceElement caller) {
        // The fully qualified class name is used as the tag.
        return caller.getClassName();
    }
}
