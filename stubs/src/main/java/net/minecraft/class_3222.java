// Stand-in for Minecraft's class_3222 (a player on the server): only the members this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_3222 extends class_1657 {
    private final GameProfile profile;

    public class_3222(GameProfile profile) {
        super(profile.getName());
        this.profile = profile;
    }

    @Override
    public GameProfile method_7334() {
        return profile;
    }

    /** The player's connection; the packets it was sent are kept. */
    public final class_3244 field_13987 = new class_3244();

    {
        field_13987.field_14140 = this;
    }

    /** The server the player is on; set when it connects. */
    public net.minecraft.server.MinecraftServer field_13995;

    /** Uses items and blocks for the player. */
    public final class_3225 field_13974 = new class_3225();

    /** Marks the player as active: the stand-in server kicks no idle players, so it keeps nothing. */
    public void method_14234() {
    }

    /** The server world the player is in. */
    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    /** Whether the player has left the server. */
    public boolean method_14239() {
        return false;
    }

    // Added for the bag, chest and chisel menus: opening a menu makes it the player's open menu,
    // numbered as the game numbers them, and keeps its title for the client's screen.
    private int menuCounter;
    /** The title of the menu opened last. */
    public class_2561 openedMenuTitle;

    /** Opens the menu the factory makes; its sync id, or none when the factory makes no menu. */
    @Override
    public java.util.OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return java.util.OptionalInt.empty();
        menuCounter = menuCounter % 100 + 1;
        class_1703 menu = factory.createMenu(menuCounter, method_31548(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        field_7512 = menu;
        openedMenuTitle = factory.method_5476();
        return java.util.OptionalInt.of(menuCounter);
    }
}
