// Stand-in for Minecraft's class_636 (the client's interaction manager): only the members this mod
// calls.
package net.minecraft;

public class class_636 {
    /** Stops the player using its item. */
    public void method_2897(class_1657 player) {
        if (player instanceof class_1309 living) living.usingItem = false;
    }

    /** Whether the player is breaking a block. */
    public boolean breaking;

    /** Whether the player is breaking a block. */
    public boolean method_2923() {
        return breaking;
    }

    /** Stops breaking the block. */
    public void method_2925() {
        breaking = false;
    }

    private final java.util.List<class_1268> itemUses = new java.util.ArrayList<>();

    /** Uses the item in the hand: recorded; it goes through when the hand holds something. */
    public class_1269 method_2919(class_1657 player, class_1268 hand) {
        itemUses.add(hand);
        return player.method_5998(hand).method_7960() ? class_1269.field_5811 : class_1269.field_5812;
    }

    public java.util.List<class_1268> itemUses() {
        return itemUses;
    }

    // Added for the creative inventory's side tabs.
    /** Whether the player's game mode has the creative inventory. */
    public boolean creativeInventory;

    public boolean method_2914() {
        return creativeInventory;
    }

    // Added for the container screens: slot clicks and menu button clicks, applied to the open
    // menu on this side and recorded as what the client sends.
    private final java.util.List<int[]> menuClicks = new java.util.ArrayList<>();

    /** A click on a slot of the open menu: done on the client's menu and recorded (sync id, slot, button). */
    public void method_2906(int syncId, int slotId, int button, class_1713 clickType, class_1657 player) {
        if (player.field_7512.field_7763 == syncId) player.field_7512.method_7593(slotId, button, clickType, player);
        menuClicks.add(new int[] {syncId, slotId, button});
    }

    private final java.util.List<int[]> menuButtons = new java.util.ArrayList<>();

    /** A click on a button of the open menu: recorded (sync id, button id) for the server. */
    public void method_2900(int syncId, int buttonId) {
        menuButtons.add(new int[] {syncId, buttonId});
    }

    public java.util.List<int[]> menuClicks() {
        return menuClicks;
    }

    public java.util.List<int[]> menuButtons() {
        return menuButtons;
    }
}
