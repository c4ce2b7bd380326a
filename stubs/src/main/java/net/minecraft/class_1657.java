// Stand-in for Minecraft's class_1657 (a player): only the members this mod calls.
package net.minecraft;

public class class_1657 extends class_1309 {
    public class_1657(String name) {
        super(name);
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
    private final java.util.UUID uuid = java.util.UUID.randomUUID();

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
        return new com.mojang.authlib.GameProfile(uuid, method_5477().getString());
    }
}
