// Stand-in for Minecraft's class_1297 (an entity): only the members this mod calls.
package net.minecraft;

public class class_1297 {
    private static int nextId = 1;

    private final int id = nextId++;
    private final String name;
    private boolean removed;

    public class_1297() {
        this("");
    }

    public class_1297(String name) {
        this.name = name;
    }

    private final java.util.UUID uuid = java.util.UUID.randomUUID();
    private class_1937 level;
    private class_243 position = new class_243(0, 0, 0);

    /** The entity's uuid. */
    public java.util.UUID method_5667() {
        return uuid;
    }

    /** The world it is in. */
    public class_1937 method_37908() {
        return level;
    }

    /** Puts it in a world (the host's part). */
    public void setLevel(class_1937 level) {
        this.level = level;
    }

    /** Its position. */
    public class_243 method_19538() {
        return position;
    }

    /** The entity id. */
    public int method_5628() {
        return id;
    }

    /** The name. */
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** The height. */
    public float method_17682() {
        return 1.8f;
    }

    /** Discards the entity. */
    public void method_31472() {
        removed = true;
    }

    /** Whether the entity was removed. */
    public boolean method_31481() {
        return removed;
    }

    /** The factor the entity's motion is scaled by this tick; null when nothing slows it. */
    public class_243 field_17046;

    /** Scales the entity's motion this tick, as cobwebs and berry bushes do. */
    public void method_5844(class_2680 state, class_243 multiplier) {
        field_17046 = multiplier;
    }

    /** Ticks the entity has lived. */
    public int field_6012;
    /** Position at the start of the tick (x, y, z). */
    public double field_6014;
    public double field_6036;
    public double field_5969;
    /** Position the renderer last drew at (x, y, z). */
    public double field_6038;
    public double field_5971;
    public double field_5989;
    /** The entity it rides, or null. */
    public class_1297 vehicle;

    /** Whether the entity is alive (not removed). */
    public boolean method_5805() {
        return !method_31481();
    }

    public double method_23317() {
        return position.field_1352;
    }

    public double method_23318() {
        return position.field_1351;
    }

    public double method_23321() {
        return position.field_1350;
    }

    /** Moves the entity. */
    public void method_33574(class_243 position) {
        this.position = position;
    }

    /** The position between the tick's start and now. */
    public class_243 method_30950(float tickDelta) {
        return new class_243(field_6014 + (position.field_1352 - field_6014) * tickDelta,
                field_6036 + (position.field_1351 - field_6036) * tickDelta,
                field_5969 + (position.field_1350 - field_5969) * tickDelta);
    }

    /** The eye height above the feet. */
    public float method_5751() {
        return method_17682() * 0.85f;
    }

    /** The eye position. */
    public class_243 method_33571() {
        return position.method_1031(0, method_5751(), 0);
    }

    /** The eye height in the world. */
    public double method_23320() {
        return position.field_1351 + method_5751();
    }

    /** The eye position between the tick's start and now. */
    public class_243 method_5836(float tickDelta) {
        return method_30950(tickDelta).method_1031(0, method_5751(), 0);
    }

    /** The block the feet are in. */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(position.field_1352), (int) Math.floor(position.field_1351), (int) Math.floor(position.field_1350));
    }

    /** The block the entity stands on. */
    public class_2338 method_23312() {
        return new class_2338((int) Math.floor(position.field_1352), (int) Math.floor(position.field_1351 - 0.2), (int) Math.floor(position.field_1350));
    }

    /** Whether it rides something. */
    public boolean method_5765() {
        return vehicle != null;
    }

    /** Whether the player can't see it: only when it is invisible. */
    public boolean method_5756(class_1657 player) {
        return invisible;
    }

    /** Whether it is invisible. */
    public boolean invisible;

    private float yaw;
    private float pitch;
    /** Pitch of the last tick. */
    public float field_6004;
    /** Yaw of the last tick. */
    public float field_5982;

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** The yaw between the last tick's and now. */
    public float method_5705(float tickDelta) {
        return field_5982 + (yaw - field_5982) * tickDelta;
    }

    /** The pitch between the last tick's and now. */
    public float method_5695(float tickDelta) {
        return field_6004 + (pitch - field_6004) * tickDelta;
    }

    /** Its age in ticks, for animations. */
    public float method_5618() {
        return field_6012;
    }

    /** One tick: the last tick's position and rotation are remembered and the age grows. */
    public void method_5773() {
        field_6014 = position.field_1352;
        field_6036 = position.field_1351;
        field_5969 = position.field_1350;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
    }
}
