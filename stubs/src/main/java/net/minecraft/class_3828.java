// Stand-in for Minecraft's class_3828 (a kind of structure processor): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.List;

public interface class_3828<P extends class_3491> {
    /**
     * The codec of processor lists. The stand-in has no processor kinds to read, so it reads only a list
     * without processors, written as an empty list.
     */
    Codec<class_6880<class_5497>> field_25877 = Codec.of(list -> List.of(), data -> {
        if (!((List<?>) data).isEmpty()) throw new UnsupportedOperationException("Reading structure processors");
        return class_6880.method_40223(new class_5497(List.of()));
    });

    /** A processor kind with nothing to read (the one that leaves blocks as they are). */
    class_3828<class_3491> field_16987 = new class_3828<>() { };
}
