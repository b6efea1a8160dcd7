/*
 * Static logging front end that drops messages below a configured minimum priority, formats the
 * rest and writes them through android.util.Log.println via one shared LogPrinter. The shared
 * LogConfig holds the level and the tag prefix, and getConfig exposes only the level setter. At
 * DEBUG or lower, the printer adds time and thread name to the text and uses the caller's file and
 * line as the tag. Above DEBUG, the tag is the bare prefix and the text is left unchanged. Each
 * log method returns the println result, or 0 when the message is filtered.
 */
package app.log;

import android.util.Log;

import java.text.SimpleDateFormat;

public final class Logger {
    private static final LogConfig config = new LogConfig();

    private static LogPrinter printer = new LogPrinter();

    public static int logVerbose(Object message, Object... params) {
        // Android priorities rise from VERBOSE (2) through DEBUG, INFO and WARN to ERROR (6), so a
        // configured level of WARN drops verbose and debug calls here and in the methods below.
        if (config.level > Log.VERBOSE) return 0;

        String text = LogLevelListener.toText(message);
        // String.format runs only when params were passed, so a message containing a percent sign
        // but no params is printed as it is.
        return printer.printLine(Log.VERBOSE, params.length > 0 ? String.format(text, params) : text);
    }

    public static int logDebug(Object message, Object... params) {
        if (config.level > Log.DEBUG) return 0;

        String text = LogLevelListener.toText(message);
        return printer.printLine(Log.DEBUG, params.length > 0 ? String.format(text, params) : text);
    }

    public static int logDebugWithTrace(Throwable throwable, Object message, Object... params) {
        if (config.level > Log.DEBUG) return 0;

        String text = LogLevelListener.toText(message);
        String formatted = params.length > 0 ? String.format(text, params) : text;
        // The trace follows the message after a newline, so both go out in one println call under
        // one tag.
        return printer.printLine(Log.DEBUG, formatted + '\n' + Log.getStackTraceString(throwable));
    }

    public static int logWarn(Object message, Object... params) {
        if (config.level > Log.WARN) return 0;

        String text = LogLevelListener.toText(message);
        return printer.printLine(Log.WARN, params.length > 0 ? String.format(text, params) : text);
    }

    public static int logErrorTrace(Throwable t) {
        return config.level > Log.ERROR ? 0 : printer.printLine(Log.ERROR, Log.getStackTraceString(t));
    }

    public static int logError(Object message, Object... params) {
        if (config.level > Log.ERROR) return 0;

        String text = LogLevelListener.toText(message);
        return printer.printLine(Log.ERROR, params.length > 0 ? String.format(text, params) : text);
    }

    public static int logErrorWithTrace(Throwable throwable, Object message, Object... params) {
        if (config.level > Log.ERROR) return 0;

        String text = LogLevelListener.toText(message);
        String formatted = params.length > 0 ? String.format(text, params) : text;
        return printer.printLine(Log.ERROR, formatted + '\n' + Log.getStackTraceString(throwable));
    }

    public static LevelSetter getConfig() {
        return config;
    }

    public static class LogPrinter {
        public int printLine(int priority, String message) {
            return android.util.Log.println(priority, callerTag(), formatMessage(message));
        }

        protected String formatMessage(String message) {
            // Text looks like "14:03:07.125 main message"; a new SimpleDateFormat is built on
            // every call.
            return config.level > Log.DEBUG ? message : String.format(
                    "%s %s %s",
                    new SimpleDateFormat("HH:mm:ss.SSS").format(System.currentTimeMillis()),
                    Thread.currentThread().getName(),
                    message);
        }

        protected static String callerTag() {
            if (config.level > Log.DEBUG) return config.prefix;

            // Index 5 skips the logging frames and points at the original caller.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[5];
            // With prefix "App", this gives a tag such as "App/Foo.java:42".
            return config.prefix + "/" + caller.getFileName() + ":" + caller.getLineNumber();
        }
    }

    public static class LogConfig implements LevelSetter {
        /**
         * The VERBOSE default lets every message through until setLevel raises it.
         */
        protected int level = Log.VERBOSE;

        protected String tag = "";

        /**
         * Base of every tag, empty by default.
         */
        protected String prefix = "";

        /**
         * Protected, so outside code gets the single shared instance through getConfig.
         */
        protected LogConfig() {}

        @Override
        public void setLevel(int newLevel) {
            level = newLevel;
        }

    }

    /**
     * Return type of getConfig, which limits callers to changing the level.
     */
    public interface LevelSetter {
        void setLevel(int level);
    }

}
