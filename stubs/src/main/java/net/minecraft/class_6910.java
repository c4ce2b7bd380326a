// Stand-in for Minecraft's class_6910 (a density function of the world's noise): only the members this mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

public interface class_6910 {
    /** The value at the position. */
    double method_40464(class_6912 context);

    /** Fills the values of every position the provider names. */
    void method_40470(double[] values, class_6911 context);

    /** This function with the visitor applied to it and its children. */
    class_6910 method_40469(class_6915 visitor);

    /** The lowest value it gives. */
    double comp_377();

    /** The highest value it gives. */
    double comp_378();

    /** The codec of its type. */
    class_7243<? extends class_6910> method_41062();

    /** Density functions: a number reads as a constant, a map by the codec its "type" names in the density function type registry. */
    Codec<class_6910> field_37059 = Codec.of(value -> value instanceof class_6916.class_6917 constant ? constant.value() : value,
            data -> data instanceof Number number ? class_6916.method_40480(number.doubleValue())
                    : ((com.mojang.serialization.MapCodec<? extends class_6910>) class_7923.field_41160
                    .method_10223(class_2960.method_60654((String) ((java.util.Map<?, ?>) data).get("type")))).decode(data));

    /** A position the function is sampled at. */
    interface class_6912 {
        int comp_371();

        int comp_372();

        int comp_373();
    }

    /** One block position to sample at. */
    record class_6914(int comp_371, int comp_372, int comp_373) implements class_6912 {
    }

    /** Names the positions to fill and fills them one by one. */
    interface class_6911 {
        /** Fills each value with the function at the provider's position of that index. */
        void method_40478(double[] values, class_6910 function);
    }

    /** Rewrites each function of a tree. */
    interface class_6915 {
        class_6910 apply(class_6910 function);
    }
}
