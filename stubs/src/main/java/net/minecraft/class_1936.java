// Stand-in for Minecraft's class_1936 (a world that can be read and changed): only the members this mod calls.
package net.minecraft;

public interface class_1936 extends class_4538 {

    boolean method_8652(class_2338 pos, class_2680 state, int flags);

    class_5819 method_8409();

    /** The block ticks waiting in the world. */
    class_6755<class_2248> method_8397();

    /** Schedules a tick of the block at the position after the delay. */
    void method_39279(class_2338 pos, class_2248 block, int delay);

    /** Schedules a tick of the fluid at the position after the delay. */
    void method_39281(class_2338 pos, class_3611 fluid, int delay);

    /** Replaces the block with air; the drop flag is not simulated. */
    default boolean method_22352(class_2338 pos, boolean drop) {
        if (method_8320(pos).method_26215()) return false;
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    /** A world event (sound and particles on clients): nothing to show here. */
    default void method_20290(int eventId, class_2338 pos, int data) {
        method_8444(null, eventId, pos, data);
    }

    /** A world event (sound and particles on clients): nothing to show here. */
    default void method_8444(class_1657 player, int eventId, class_2338 pos, int data) {
    }

    /** A game event for listeners such as sculk: none listen here. */
    default void method_33596(class_1297 entity, class_6880<class_5712> event, class_2338 pos) {
    }

    /** A game event for listeners such as sculk: none listen here. */
    default void method_43276(class_6880<class_5712> event, class_2338 pos, class_5712.class_7397 emitter) {
    }

    /** Whether the block state at the position passes the test. */
    default boolean method_16358(class_2338 pos, java.util.function.Predicate<class_2680> test) {
        return test.test(method_8320(pos));
    }

    /** Whether the position holds water. */
    default boolean method_22351(class_2338 pos) {
        return method_8316(pos).method_15767(class_3486.field_15517);
    }
}
