// Stand-in for Minecraft's class_3195 (a kind of structure: where it may start and what pieces it lays out):
// only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

public abstract class class_3195 {
    private final class_7302 settings;

    protected class_3195(class_7302 settings) {
        this.settings = settings;
    }

    /** The structure's settings. */
    public class_7302 settings() {
        return settings;
    }

    /** The settings field every structure codec starts with. */
    public static <S extends class_3195> RecordCodecBuilder<S, class_7302> method_42697(RecordCodecBuilder.Instance<S> instance) {
        return class_7302.CODEC.forGetter(class_3195::settings);
    }

    /** Where the structure starts in the context's chunk, if anywhere. */
    protected abstract Optional<class_7150> method_38676(class_7149 context);

    /** Where the structure starts, as the generator asks. */
    public Optional<class_7150> method_38699(class_7149 context) {
        return method_38676(context);
    }

    public abstract class_7151<?> method_41618();

    /** Runs after the pieces are placed in a chunk: nothing by default. */
    public void method_38694(class_5281 level, class_5138 structures, class_2794 generator, class_5819 random,
                             class_3341 bounds, class_1923 chunkPos, class_6624 pieces) {
    }

    /** The structure's settings: the biomes it may start in. */
    public record class_7302(class_6885<class_1959> comp_473) {
        static final com.mojang.serialization.MapCodec<class_7302> CODEC =
                com.mojang.serialization.Codec.<class_7302>of(settings -> java.util.Map.of(), data -> new class_7302(class_6885.method_40246()))
                        .optionalFieldOf("settings", new class_7302(class_6885.method_40246()));
    }

    /** What a structure start is looked for with. */
    public record class_7149(class_2794 comp_562, class_1966 comp_563, class_7138 comp_564, class_3485 comp_565,
                             class_5819 comp_566, long comp_567, class_1923 comp_568, class_5539 comp_569,
                             Predicate<class_6880<class_1959>> comp_570) {
    }

    /** A found start: its position and how its pieces are laid out. */
    public record class_7150(class_2338 comp_591, Consumer<class_6626> comp_592) {
    }
}
