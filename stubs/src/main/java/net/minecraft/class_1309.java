// Stand-in for Minecraft's class_1309 (a living entity): only the members this mod calls.
package net.minecraft;

public class class_1309 extends class_1297 {
    /** Body yaw. */
    public float field_6283;
    /** Head yaw of the last tick. */
    public float field_6259;
    /** Head yaw. */
    public float field_6241;

    public class_1309(String name) {
        super(name);
    }

    /** The render scale. */
    public float method_55693() {
        return 1f;
    }

    private final java.util.List<class_1293> effects = new java.util.ArrayList<>();

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    /** The stack in the slot: the hands of a player, nothing otherwise. */
    public class_1799 method_6118(class_1304 slot) {
        if (this instanceof class_1657 player && (slot == class_1304.field_6173 || slot == class_1304.field_6171)) {
            return player.method_5998(slot == class_1304.field_6173 ? class_1268.field_5808 : class_1268.field_5810);
        }
        if (slot == class_1304.field_6173) return mainHand;
        if (slot == class_1304.field_6171) return offHand;
        if (wornArmor.containsKey(slot)) return wornArmor.get(slot);
        return class_1799.field_8037;
    }

    public boolean method_6092(class_1293 effect) {
        effects.add(effect);
        return true;
    }

    public java.util.List<class_1293> effects() {
        return effects;
    }


    /** Body yaw of the last tick. */
    public float field_6220;
    /** The limb swing. */
    public final class_8080 field_42108 = new class_8080();
    private class_1799 mainHand = class_1799.field_8037;
    private class_1799 offHand = class_1799.field_8037;
    /** Whether it is using an item. */
    public boolean usingItem;
    /** The hand it last swung, or null. */
    public class_1268 swingingHand;

    /** Puts a stack in a hand. */
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) mainHand = stack;
        else offHand = stack;
    }

    /** Whether it is using an item. */
    public boolean method_6115() {
        return usingItem;
    }

    /** Swings a hand. */
    public void method_23667(class_1268 hand, boolean fromServer) {
        swingingHand = hand;
    }

    @Override
    public void method_5773() {
        field_6220 = field_6283;
        super.method_5773();
    }

    private boolean sleeping;
    private float health = 20.0f;
    private float maxHealth = 20.0f;
    private float absorption;
    private int armor;

    /** The direction the entity looks, from its pitch and yaw. */
    public class_243 method_5828(float tickDelta) {
        return class_243.method_1030(method_36455(), method_36454());
    }

    public boolean method_6113() {
        return sleeping;
    }

    public void setSleeping(boolean sleeping) {
        this.sleeping = sleeping;
    }

    public float method_6032() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, maxHealth));
    }

    public float method_6063() {
        return maxHealth;
    }

    public float method_6067() {
        return absorption;
    }

    public void setAbsorption(float absorption) {
        this.absorption = absorption;
    }

    public int method_6096() {
        return armor;
    }

    public void setArmor(int armor) {
        this.armor = armor;
    }

    public void method_6104(class_1268 hand) {
        swingingHand = hand;
    }

    private boolean baby;

    /** Whether the entity is a baby. */
    public boolean method_6109() {
        return baby;
    }

    /** Makes the entity a baby or grown (the host's part). */
    public void setBaby(boolean baby) {
        this.baby = baby;
    }

    // Added for the Entralink NPC hover.
    /** Whether this entity can see the other (no blocks are traced in the stand-in: both in one world). */
    public boolean method_6057(class_1297 other) {
        return other.method_37908() == method_37908();
    }

    // Added for the blood moon sky pass and the cave lightmap: whether an effect of this type is on.
    public boolean method_6059(class_1291 type) {
        return effects.stream().anyMatch(effect -> effect.method_5579() == type);
    }

    // Added for the effect panel of inventory screens.
    /** The effects on the entity. */
    public java.util.Collection<class_1293> method_6026() {
        return effects;
    }

    // Added for the disguise renderer: climbing, gliding and the bed's direction, as the host sets them.
    private boolean climbing;
    private boolean fallFlying;
    private class_2350 sleepingDirection;

    public boolean method_6101() {
        return climbing;
    }

    public void setClimbing(boolean climbing) {
        this.climbing = climbing;
    }

    public boolean method_6128() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    public class_2350 method_18401() {
        return sleepingDirection;
    }

    public void setSleepingDirection(class_2350 direction) {
        this.sleepingDirection = direction;
    }

    // Added for the Bedrock armor layer: the worn armor, by slot.
    private final java.util.Map<class_1304, class_1799> wornArmor = new java.util.EnumMap<>(class_1304.class);

    public void method_5673(class_1304 slot, class_1799 stack) {
        wornArmor.put(slot, stack);
    }

    // Added for CosmeticPlayerMixin: the movement input, sideways and forward, and whether jumping.
    public float field_6212;
    public float field_6250;
    public boolean field_6282;
}
