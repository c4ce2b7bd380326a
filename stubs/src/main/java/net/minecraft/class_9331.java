// Stand-in for Minecraft's class_9331 (a data component type): only the members this mod calls.
package net.minecraft;

public final class class_9331<T> {
    private final String name;
    private final com.mojang.serialization.Codec<T> codec;
    private final class_9139<? super class_9129, T> streamCodec;

    public class_9331(String name) {
        this(name, null, null);
    }

    private class_9331(String name, com.mojang.serialization.Codec<T> codec, class_9139<? super class_9129, T> streamCodec) {
        this.name = name;
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Builds a component type from its saved-data codec and its network codec. */
    public static final class class_9332<T> {
        private com.mojang.serialization.Codec<T> codec;
        private class_9139<? super class_9129, T> streamCodec;

        public class_9332<T> method_57881(com.mojang.serialization.Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public class_9332<T> method_57882(class_9139<? super class_9129, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** Values are cached by the game; nothing to keep here. */
        public class_9332<T> method_59871() {
            return this;
        }

        public class_9331<T> method_57880() {
            return new class_9331<>(null, codec, streamCodec);
        }
    }
}
