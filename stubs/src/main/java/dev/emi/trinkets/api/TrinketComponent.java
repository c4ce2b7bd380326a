// Stand-in for the Trinkets API's TrinketComponent (what an entity wears in its trinket slots):
// only the members this mod calls. Equipping runs the item's registered Trinket.
package dev.emi.trinkets.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3545;

public class TrinketComponent {
    private final class_1309 entity;
    private final List<class_3545<SlotReference, class_1799>> equipped = new ArrayList<>();

    public TrinketComponent(class_1309 entity) {
        this.entity = entity;
    }

    public List<class_3545<SlotReference, class_1799>> getAllEquipped() {
        return equipped;
    }

    /** Puts the stack in the slot (the player's side). */
    public void equip(SlotReference slot, class_1799 stack) {
        equipped.add(new class_3545<>(slot, stack));
        TrinketsApi.getTrinket(stack.method_7909()).onEquip(stack, slot, entity);
    }
}
