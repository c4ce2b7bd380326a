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

    private class_1937 level;

    /** An entity of a type in a world. */
    public class_1297(class_1299<?> type, class_1937 level) {
        this("");
        this.level = level;
        this.width = type.width;
        this.height = type.height;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        field_6011 = builder.method_56914();
        method_5857(method_33332());
    }

    public class_1937 method_37908() {
        return level;
    }

    /** Puts the entity into a world. */
    public void setLevel(class_1937 level) {
        this.level = level;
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
        return height;
    }

    /** Discards the entity. */
    public void method_31472() {
        removed = true;
        removalReason = class_5529.field_26999;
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

    /** Width and height, from the entity's type. */
    float width = 0.6f;
    float height = 1.8f;
    private double x, y, z;
    private class_238 box = new class_238(0, 0, 0, 0, 0, 0);
    private class_243 velocity = new class_243(0, 0, 0);
    private boolean silent;
    private boolean invulnerable;
    private class_2561 customName;
    private class_5529 removalReason;
    private class_1297 vehicle;
    private final java.util.List<class_1297> passengers = new java.util.ArrayList<>();

    /** The entity's synced data. */
    protected class_2945 field_6011;

    /** Declares the entity's synced data: none by default. */
    protected void method_5693(class_2945.class_9222 builder) {
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    /** The height at the fraction of the entity's height. */
    public double method_23323(double heightScale) {
        return y + height * heightScale;
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public class_243 method_33571() {
        return new class_243(x, y + height * 0.85, z);
    }

    public float method_17681() {
        return width;
    }

    /** Sets the position without moving the box. */
    public final void method_23327(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Sets the position and moves the box with it. */
    public void method_5814(double x, double y, double z) {
        method_23327(x, y, z);
        method_5857(method_33332());
    }

    /** Sets the position and the angles. */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        method_5814(x, y, z);
    }

    public class_238 method_5829() {
        return box;
    }

    public final void method_5857(class_238 box) {
        this.box = box;
    }

    /** The box the entity's position and size give. */
    protected class_238 method_33332() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public boolean method_5701() {
        return silent;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public class_2561 method_5797() {
        return customName;
    }

    public void method_5665(class_2561 name) {
        customName = name;
    }

    /** Why the entity was removed, or null while it is in the world. */
    public class_5529 method_35049() {
        return removalReason;
    }

    /** Kills the entity. */
    public void method_5768() {
        removed = true;
        removalReason = class_5529.field_26998;
    }

    /** Plays a sound from the entity: the stand-in world plays none. */
    public void method_5783(class_3414 sound, float volume, float pitch) {
    }

    /** A game event for listeners such as sculk: none listen here. */
    public void method_32875(class_6880<class_5712> event, class_1297 source) {
    }

    public boolean method_5782() {
        return !passengers.isEmpty();
    }

    /** Starts riding the other entity. */
    public boolean method_5804(class_1297 other) {
        if (other == this || vehicle != null) return false;
        vehicle = other;
        other.passengers.add(this);
        return true;
    }

    protected void method_5793(class_1297 passenger) {
        passengers.remove(passenger);
        if (passenger.vehicle == this) passenger.vehicle = null;
    }

    /** Drops the stack as an item entity at the entity's feet. */
    public class_1542 method_5775(class_1799 stack) {
        if (stack.method_7960() || level == null) return null;
        class_1542 item = new class_1542(level, x, y, z, stack);
        level.method_8649(item);
        return item;
    }

    /** Damages the entity: nothing takes damage by default. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** Whether the entity is sent to the player: always by default. */
    public boolean method_5680(class_3222 player) {
        return true;
    }

    /** One tick: the start-of-tick position and angles are saved, and the age counts up. */
    public void method_5773() {
        field_6014 = x;
        field_6036 = y;
        field_5969 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
    }

    public void method_5800(class_3218 level, class_1538 lightning) {
    }

    /** Whether other entities collide with this one: no by default. */
    public boolean method_5817() {
        return false;
    }

    /** The stack a creative player picks from the entity: none by default. */
    public class_1799 method_31480() {
        return class_1799.field_8037;
    }

    protected void method_5652(class_2487 tag) {
    }

    protected void method_5749(class_2487 tag) {
    }

    public class_8109 method_48923() {
        return level.method_48963();
    }

    /** Fall damage: nothing is hurt by default. */
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 source) {
        return false;
    }

    /** Why an entity left the world. */
    public enum class_5529 {
        field_26998, field_26999
    }

    public boolean method_7325() {
        return false;
    }

    public void method_18800(double dx, double dy, double dz) {
        velocity = new class_243(dx, dy, dz);
    }


    private java.util.UUID uuid = java.util.UUID.randomUUID();

    /** The entity's uuid. */
    public java.util.UUID method_5667() {
        return uuid;
    }

    public void method_5826(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    private boolean noGravity;

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** Whether the entity moves through blocks. */
    public boolean field_5960;

    /** Whether the usual movement handling may turn or nudge the entity: most entities may. */
    public boolean method_31746() {
        return true;
    }

    /** The server of the entity's world. */
    public net.minecraft.server.MinecraftServer method_5682() {
        return level == null ? null : level.method_8503();
    }

    /** Its position. */
    public class_243 method_19538() {
        return new class_243(x, y, z);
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

    /** Whether the entity is alive (not removed). */
    public boolean method_5805() {
        return !method_31481();
    }

    /** Moves the entity. */
    public void method_33574(class_243 position) {
        method_5814(position.field_1352, position.field_1351, position.field_1350);
    }

    /** The position between the tick's start and now. */
    public class_243 method_30950(float tickDelta) {
        return new class_243(field_6014 + (x - field_6014) * tickDelta,
                field_6036 + (y - field_6036) * tickDelta,
                field_5969 + (z - field_5969) * tickDelta);
    }

    /** The eye height above the feet. */
    public float method_5751() {
        return method_17682() * 0.85f;
    }

    /** The eye height in the world. */
    public double method_23320() {
        return y + method_5751();
    }

    /** The eye position between the tick's start and now. */
    public class_243 method_5836(float tickDelta) {
        return method_30950(tickDelta).method_1031(0, method_5751(), 0);
    }

    /** The block the entity stands on. */
    public class_2338 method_23312() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y - 0.2), (int) Math.floor(z));
    }

    /** Whether it rides something. */
    public boolean method_5765() {
        return vehicle != null;
    }

    /** Whether the player can't see it: only when it is invisible. */
    public boolean method_5756(class_1657 player) {
        return invisibleFlag;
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

    private boolean invisibleFlag;
    private boolean onGroundFlag;
    private boolean submergedFlag;
    private int airTicks = 300;

    public class_2945 method_5841() {
        return field_6011;
    }

    public boolean method_5863() {
        return !method_31481();
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    public boolean method_5767() {
        return invisibleFlag;
    }

    public void setInvisible(boolean invisible) {
        this.invisibleFlag = invisible;
    }

    public boolean method_24828() {
        return onGroundFlag;
    }

    public void setOnGround(boolean onGround) {
        this.onGroundFlag = onGround;
    }

    public boolean method_5869() {
        return submergedFlag;
    }

    public int method_5669() {
        return airTicks;
    }

    public void setAir(int air) {
        this.airTicks = air;
    }

    public int method_5748() {
        return 300;
    }

    public class_2561 method_5476() {
        return customName != null ? customName : method_5477();
    }

    /** The entities riding this one. */
    public java.util.List<class_1297> method_5685() {
        return java.util.List.copyOf(passengers);
    }

    private boolean shiftKeyDown;
    /** How far the entity has fallen. */
    public float field_6017;

    /** Whether the entity holds sneak. */
    public boolean method_5715() {
        return shiftKeyDown;
    }

    public void method_5660(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** The block under the entity that affects its movement: the one just below its feet. */
    public class_2338 method_23314() {
        return class_2338.method_49637(method_23317(), method_23318() - 0.5000001, method_23321());
    }

    /** The block state the entity moves on. */
    public class_2680 method_25936() {
        return method_37908().method_8320(method_23314());
    }

    /** The squared distance from the entity's position to the point. */
    public double method_5707(class_243 point) {
        return method_5649(point.field_1352, point.field_1351, point.field_1350);
    }

    private final class_5819 entityRandom = class_5819.method_43047();

    /** The entity's own random source. */
    public class_5819 method_59922() {
        return entityRandom;
    }

    private final java.util.Set<String> commandTags = new java.util.HashSet<>();

    /** The entity's tags. */
    public java.util.Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        return commandTags.add(tag);
    }

    public boolean method_5738(String tag) {
        return commandTags.remove(tag);
    }

    // Added for the Pokemon batcher: the glowing flag (nothing sets it here) and the controlling passenger.
    /** Whether the entity glows: never here. */
    public boolean method_5851() {
        return false;
    }

    /** The passenger steering the entity: the first passenger. */
    public class_1297 method_5642() {
        java.util.List<class_1297> passengers = method_5685();
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    // Added for the cave entity light: the position between the last tick's and this one's.
    public class_243 method_31166(float partialTick) {
        return method_30950(partialTick);
    }

    // Added for NoopRendererMixin: a custom name shown, and fire (nothing sets either here).
    /** Whether the entity shows its name: never here. */
    public boolean method_16914() {
        return false;
    }

    /** Whether the entity is on fire: never here. */
    public boolean method_5809() {
        return false;
    }

    // Added for the prepared Draco Meteor: a flag the mod sets on it (nothing here reads it).
    public void method_35054(boolean value) {
    }

    // Added for the disguise renderer: swimming, in water, sprinting and crouching (nothing sets them
    // here, so none holds).
    public boolean method_5681() {
        return false;
    }

    public boolean method_5799() {
        return false;
    }

    public boolean method_5624() {
        return false;
    }

    public boolean method_18276() {
        return false;
    }

    // Added for the disguise cry: the category the entity's sounds play in (nothing sets it here).
    public class_3419 method_5634() {
        return class_3419.field_15250;
    }

    // Added for CosmeticPlayerMixin.
    /** The unit vector the entity faces along. */
    public class_243 method_5720() {
        return class_243.method_1030(method_36455(), method_36454());
    }

    /** The distance walked, last tick and now. */
    public float field_6039;
    public float field_5973;
}
