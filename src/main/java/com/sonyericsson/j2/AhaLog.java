package com.sonyericsson.j2;

import android.util.Log;

/**
 * Debug log of the AHA framework, written to {@link Log} under the tag set with
 * {@link #setLogTag(String)}. A message is formatted with its arguments only when there are
 * any, so a plain message may contain '%'.
 */
public final class AhaLog {

    private static String logTag = "AHA";

    private AhaLog() {
    }

    /**
     * Sets the tag all following messages are logged under.
     *
     * @param tag The log tag.
     */
    public static void setLogTag(String tag) {
        logTag = tag;
    }

    /**
     * Logs a debug message.
     *
     * @param fmt The message, or a format string if args are given.
     * @param args The format arguments.
     */
    public static void d(String fmt, Object... args) {
        Log.d(logTag, format(fmt, args));
    }

    /**
     * Logs a debug message with a throwable.
     *
     * @param t The throwable to log.
     * @param fmt The message, or a format string if args are given.
     * @param args The format arguments.
     */
    public static void d(Throwable t, String fmt, Object... args) {
        Log.d(logTag, format(fmt, args), t);
    }

    private static String format(String fmt, Object... args) {
        return args.length > 0 ? String.format(fmt, args) : fmt;
    }
}
