// Stand-in for Minecraft's class_6895 (codecs of registry entry sets): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.List;

public final class class_6895 {
    private class_6895() {
    }

    /** A set of blocks written as a list of their ids (the stand-in reads block sets only). */
    @SuppressWarnings("unchecked")
    public static <E> Codec<class_6885<E>> method_40340(class_5321<? extends class_2378<E>> registryKey) {
        if (!registryKey.equals(class_7924.field_41254)) throw new UnsupportedOperationException("No entry sets of " + registryKey);
        Codec<class_6885<class_2248>> codec = Codec.of(set -> {
            throw new UnsupportedOperationException("Writing entry sets");
        }, data -> class_6885.method_40246(((List<?>) data).stream()
                .map(id -> class_7923.field_41175.method_10223(class_2960.method_60654((String) id)).method_40142())
                .toArray(class_6880[]::new)));
        return (Codec<class_6885<E>>) (Object) codec;
    }
}
