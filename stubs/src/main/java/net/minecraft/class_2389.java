// Stand-in for Minecraft's class_2389 (iron bars and panes): only the members this mod calls. A side
// connects to a neighbouring bar or to any other block that is not air.
package net.minecraft;

/**
 * Imitates the game's iron bars and panes: placement and each neighbour change set one side flag
 * per horizontal neighbour through attachesTo.
 */
public class class_2389 extends class_2310 {
    public class_2389(class_4970.class_2251 settings) {
        super(settings);
        method_9590(method_9564().method_11657(field_10905, false).method_11657(field_10907, false)
            .method_11657(field_10904, false).method_11657(field_10903, false).method_11657(field_10900, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10905, field_10907, field_10903, field_10904, field_10900);
    }

    protected boolean attachesTo(class_2680 neighbour) {
        return neighbour.method_26204() instanceof class_2389 || !neighbour.method_26215();
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Waterlogging stays false here, unlike the game's pane, which takes it from the fluid at
        // the placement spot.
        class_2680 state = method_9564();
        for (class_2350 direction : new class_2350[] {class_2350.NORTH, class_2350.EAST, class_2350.SOUTH, class_2350.WEST}) {
            class_2680 neighbour = context.method_8045().method_8320(context.method_8037().method_10093(direction));
            state = state.method_11657(sideProperty(direction), attachesTo(neighbour));
        }
        return state;
    }

    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 level, class_2338 pos, class_2338 neighborPos) {
        class_2746 side = sideProperty(direction);
        return side == null ? state : state.method_11657(side, attachesTo(neighborState));
    }
}
