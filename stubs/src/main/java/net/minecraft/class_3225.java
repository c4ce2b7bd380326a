// Stand-in for Minecraft's class_3225 (a server player's item and block use): only the members this
// mod calls.
package net.minecraft;

public class class_3225 {
    /** Uses the stack in the air: the item's own use. */
    public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
        return stack.method_7909().method_7836(world, player, hand).comp_0();
    }
}
