// Stand-in for Minecraft's class_4732 (helpers for blocks made of two halves): only the members this mod calls.
package net.minecraft;

public final class class_4732 {
    private class_4732() {
    }

    /** What is read from the two halves, or from one. */
    public interface class_3923<S, T> {
        T method_17465(S first, S second);

        T method_17464(S single);

        T method_24174();
    }

    /** The result of looking up a block and its other half. */
    public interface class_4734<S> {
        <T> T apply(class_3923<? super S, T> retriever);
    }
}
