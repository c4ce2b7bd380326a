// Stand-in for Minecraft's class_4656 (a block state provider that always gives one state): only the members this
// mod calls.
package net.minecraft;

public class class_4656 extends class_4651 {
    private final class_2680 state;

    public class_4656(class_2680 state) {
        this.state = state;
    }

    @Override
    public class_2680 method_23455(class_5819 random, class_2338 pos) {
        return state;
    }
}
