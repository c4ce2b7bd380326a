// Stand-in for Minecraft's class_1703 (a menu: slots the player works with): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();
    private final class_3917<?> type;
    public final int field_7763;
    private class_1799 carried = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> method_17358() {
        return type;
    }

    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    public abstract class_1799 method_7601(class_1657 player, int index);

    public abstract boolean method_7597(class_1657 player);

    public void method_7595(class_1657 player) {
    }

    public void method_7623() {
    }

    public class_1799 method_34255() {
        return carried;
    }

    public void method_34254(class_1799 stack) {
        carried = stack;
    }

    /** A click on a slot: picks up the stack or puts the carried one down. */
    public void method_7593(int slotId, int button, class_1713 clickType, class_1657 player) {
        if (slotId < 0 || slotId >= field_7761.size()) return;
        class_1735 slot = field_7761.get(slotId);
        if (clickType == class_1713.field_7794) {
            method_7601(player, slotId);
            return;
        }
        if (carried.method_7960()) {
            if (slot.method_7681() && slot.method_7674(player)) {
                carried = slot.method_7671(slot.method_7677().method_7947());
                slot.method_7667(player, carried);
            }
        } else if (!slot.method_7681() && slot.method_7680(carried)) {
            slot.method_7673(carried);
            carried = class_1799.field_8037;
        }
    }

    /** Moves the stack into the first free slots in the range; whether anything moved. */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        for (int i = fromLast ? end - 1 : start; fromLast ? i >= start : i < end; i += fromLast ? -1 : 1) {
            class_1735 slot = field_7761.get(i);
            if (!slot.method_7681() && slot.method_7680(stack)) {
                slot.method_7673(stack.method_7971(stack.method_7947()));
                return true;
            }
        }
        return false;
    }

    /** Checks that an inventory has at least the size a menu needs. */
    public static void method_17359(class_1263 inventory, int size) {
        if (inventory.method_5439() < size) throw new IllegalArgumentException("Container size " + inventory.method_5439() + " is smaller than expected " + size);
    }

    /** The button number of a click: the low bits. */
    public static int method_7620(int button) {
        return button >> 2 & 3;
    }

    /** A button in the menu was clicked: nothing happens by default. */
    public boolean method_7604(class_1657 player, int id) {
        return false;
    }

    /** The stage of a drag (quick craft) from the button data. */
    public static int method_7594(int data) {
        return data >> 2 & 3;
    }

    /** Gives the inventory's stacks back to the player when the menu closes. */
    protected void method_7607(class_1657 player, class_1263 inventory) {
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5441(i);
            if (!stack.method_7960()) player.method_31548().method_7394(stack);
        }
    }
}
