// Stand-in for Minecraft's class_1657 (a player): only the members this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class class_1657 extends class_1309 {
    public class_1657(String name) {
        super(name);
        this.profile = new GameProfile(UUID.randomUUID(), name);
    }

    private final java.util.Map<class_1268, class_1799> hands = new java.util.EnumMap<>(class_1268.class);

    /** The stack in a hand. */
    public class_1799 method_5998(class_1268 hand) {
        return hands.getOrDefault(hand, class_1799.field_8037);
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        hands.put(hand, stack);
    }

    private boolean sneaking;
    private boolean creative;
    private boolean spectator;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final java.util.List<class_2561> messages = new java.util.ArrayList<>();

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
        abilities.field_7477 = creative;
    }

    /** Whether the player cancels block interaction by sneaking. */
    public boolean method_21823() {
        return sneaking;
    }

    public boolean method_7337() {
        return creative;
    }

    public boolean method_56992() {
        return creative;
    }

    public boolean method_7325() {
        return spectator;
    }

    /** Whether the player takes part in the game: not a spectator. */
    public boolean method_7340() {
        return !spectator;
    }

    /** Whether the player may change blocks. */
    public boolean method_7294() {
        return abilities.field_7476;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    /** A message to the player (above the hotbar when overlay); kept in the list of messages. */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }

    public java.util.List<class_2561> messages() {
        return messages;
    }

    /** Opens the menu the factory makes. */
    public java.util.OptionalInt method_17355(class_3908 factory) {
        return java.util.OptionalInt.empty();
    }

    /** Counts a statistic up: the stand-in keeps none. */
    public void method_7259(class_3445<?> stat) {
    }

    public com.mojang.authlib.GameProfile method_7334() {
        return profile;
    }


    private final GameProfile profile;
    /** The cape's position of the last tick (x, y, z) and now (x, y, z). */
    public double field_7524;
    public double field_7502;
    public double field_7522;
    public double field_7500;
    public double field_7521;
    public double field_7499;

    public class_1657(class_1937 world, GameProfile profile) {
        super(profile.getName());
        this.profile = profile;
        setLevel(world);
    }

    @Override
    public UUID method_5667() {
        return profile.getId();
    }

    /** Whether a model part is shown: every part is. */
    public boolean method_7348(class_1664 part) {
        return true;
    }

    private final class_1796 itemCooldowns = new class_1796();
    public final class_1723 field_7498 = new class_1723(inventory);
    public class_1703 field_7512 = field_7498;
    public class_1536 field_7513;

    public class_1796 method_7357() {
        return itemCooldowns;
    }

    private int permissionLevel;

    /** Whether the player has at least this permission level. */
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    // Added for the shoulder check of the client's use key: the entities riding the shoulders, as
    // compounds (empty while none rides there).
    private final class_2487 leftShoulder = new class_2487();
    private final class_2487 rightShoulder = new class_2487();

    public class_2487 method_7356() {
        return leftShoulder;
    }

    public class_2487 method_7308() {
        return rightShoulder;
    }

    // Added for the cape layer: the walked distance of the last tick and now (the cape's bob).
    public float field_7505;
    public float field_7483;
}
