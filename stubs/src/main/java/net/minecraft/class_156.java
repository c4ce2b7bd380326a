// Stand-in for Minecraft's class_156 (utilities): only the members this mod calls.
package net.minecraft;

import java.util.Locale;

public final class class_156 {
    private class_156() {
    }

    /** The operating system this runs on, from the os.name property. */
    public static class_158 method_668() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) return class_158.field_1133;
        if (os.contains("mac")) return class_158.field_1137;
        return class_158.field_1132;
    }

    /** Milliseconds from a monotonic clock. */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    /** The background worker executor. */
    public static java.util.concurrent.Executor method_18349() {
        return java.util.concurrent.ForkJoinPool.commonPool();
    }

    /** An operating system (field_1132: any other than Windows and macOS). */
    public enum class_158 {
        field_1137,
        field_1133,
        field_1132;

        /** Opens a link in the browser; the stand-in records it in OPENED_LINKS. */
        public void method_670(String url) {
            OPENED_LINKS.add(url);
        }
    }

    /** Links opened through class_158.method_670, in order. */
    public static final java.util.List<String> OPENED_LINKS = new java.util.concurrent.CopyOnWriteArrayList<>();


    /** The background worker executor. */
    public static java.util.concurrent.Executor method_27958() {
        return WORKER;
    }

    private static final java.util.concurrent.ExecutorService WORKER = java.util.concurrent.Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Worker-Main");
        thread.setDaemon(true);
        return thread;
    });
}
