// Stand-in for Minecraft's class_970 (the humanoid armour feature renderer): only the members this mod
// calls or shadows. It holds no armour models and draws nothing.
package net.minecraft;

public class class_970 {
    /** Draws the armour piece in the slot on the model: nothing here. */
    protected void method_4169(class_4587 matrices, class_4597 vertexConsumers, class_1309 entity, class_1304 equipmentSlot, int light, class_572<class_1309> model) {
    }

    /** The armour model for the slot: none in the stand-in. */
    protected class_572<class_1309> method_4172(class_1304 equipmentSlot) {
        return null;
    }
}
