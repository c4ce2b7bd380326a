// Stand-in for Minecraft's class_3746 (a world that tree placers read while they place): only the members this
// mod calls.
package net.minecraft;

import java.util.Optional;
import java.util.function.Predicate;

public interface class_3746 {
    /** Whether the block state at the position passes the test. */
    boolean method_16358(class_2338 pos, Predicate<class_2680> predicate);

    /** Whether the fluid state at the position passes the test. */
    boolean method_35237(class_2338 pos, Predicate<class_3610> predicate);

    /** The block entity of the type at the position. */
    <T extends class_2586> Optional<T> method_35230(class_2338 pos, class_2591<T> type);

    /** The heightmap's top position of the column. */
    class_2338 method_8598(class_2902.class_2903 type, class_2338 pos);
}
