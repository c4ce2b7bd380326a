// Stand-in for Minecraft's class_310 (the game client): only the members this mod calls. The
// stand-in host creates the one instance, its player, world and connection.
package net.minecraft;

import java.util.concurrent.Executor;

public class class_310 implements Executor {
    private static class_310 instance;

    /** The local player, or null outside a world. */
    public class_746 field_1724;
    /** The client world, or null outside a world. */
    public class_638 field_1687;
    /** The open screen, or null. */
    public class_437 field_1755;
    /** The world renderer. */
    public final class_761 field_1769 = new class_761();
    /** Whether chunk culling uses the smart (occlusion) cull. */
    public boolean field_1730 = true;

    /** The text renderer. */
    public final class_327 field_1772 = new class_327();
    /** The game options. */
    public final class_315 field_1690 = new class_315();
    /** The entity under the crosshair, or null. */
    public class_1297 field_1692;
    /** The texture manager. */
    public final class_1060 field_1764 = new class_1060();

    private class_634 connection;
    private final class_1041 window;
    private final class_1144 soundManager = new class_1144();
    private final class_1071 skinProvider = new class_1071();
    private final com.mojang.authlib.minecraft.MinecraftSessionService sessionService = new com.mojang.authlib.minecraft.MinecraftSessionService();
    private final int windowWidth;
    private final int windowHeight;

    public class_310(int windowWidth, int windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.window = new class_1041(windowWidth, windowHeight);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /**
     * Opens a screen, initialised with the window size as the game does, or closes it with null.
     * The screen-remove event of the old screen and the after-init event of the new one fire.
     */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
            net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.remove(field_1755).invoker().onRemove(field_1755);
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, windowWidth, windowHeight);
            net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, windowWidth, windowHeight);
        }
    }

    /** The game window. */
    public class_1041 method_22683() {
        return window;
    }

    /** The sound manager. */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** The skin provider. */
    public class_1071 method_1582() {
        return skinProvider;
    }

    /** The session service. */
    public com.mojang.authlib.minecraft.MinecraftSessionService method_1495() {
        return sessionService;
    }

    /** The play connection, or null when not connected. */
    public class_634 method_1562() {
        return connection;
    }

    /** Sets the play connection (the host's part). */
    public void setConnection(class_634 connection) {
        this.connection = connection;
        if (field_1724 != null) field_1724.field_3944 = connection;
    }

    /** Runs the task now: the stand-in client has one thread. */
    @Override
    public void execute(Runnable task) {
        task.run();
    }

    // Added for the server-switch timing mixins.
    /** Whether the caller runs on the client thread: the stand-in client has one thread. */
    public boolean method_18854() {
        return true;
    }

    /** The mouse. */
    public final class_312 field_1729 = new class_312();
    /** Whether the system is macOS. */
    public static final boolean field_1703 = class_156.method_668() == class_156.class_158.field_1137;
    private final class_320 session = new class_320("Player");
    private boolean windowFocused = true;

    /** The login session. */
    public class_320 method_1548() {
        return session;
    }

    /** Whether the window has focus. */
    public boolean method_1569() {
        return windowFocused;
    }

    /** Sets whether the window has focus (the host's part). */
    public void setWindowFocused(boolean focused) {
        windowFocused = focused;
    }

    /** The entity the camera follows, or null. */
    public class_1297 field_1719;
    /** The game renderer. */
    public final class_757 field_1773 = new class_757();
    /** The particle manager. */
    public final class_702 field_1713 = new class_702();
    /** The interaction manager, or null outside a world. */
    public class_636 field_1761;
    /** What the crosshair points at, or null. */
    public class_239 field_1765;
    private boolean paused;
    private class_4071 overlay;
    private final class_3300 resourceManager = new class_3300();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_918 itemRenderer = new class_918();
    private final class_1092 bakedModelManager = new class_1092();
    private class_8015 navigationType = class_8015.field_41780;

    /** Whether the game is paused. */
    public boolean method_1493() {
        return paused;
    }

    /** Pauses or resumes the game (the host's part). */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** The loading overlay, or null. */
    public class_4071 method_18506() {
        return overlay;
    }

    /** Runs a task on the client thread: now, as the stand-in client has one thread. */
    public java.util.concurrent.CompletableFuture<Void> method_18858(Runnable task) {
        return java.util.concurrent.CompletableFuture.runAsync(task, this);
    }

    /** The resource manager. */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /** The entity render dispatcher. */
    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    /** The item renderer. */
    public class_918 method_1480() {
        return itemRenderer;
    }

    /** The baked model manager. */
    public class_1092 method_1554() {
        return bakedModelManager;
    }

    /** How the GUI was last navigated. */
    public class_8015 method_48186() {
        return navigationType;
    }

    /** Sets how the GUI was last navigated (the host's part). */
    public void setNavigationType(class_8015 navigationType) {
        this.navigationType = navigationType;
    }

    public final class_329 field_1705 = new class_329();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_340 debugHud = new class_340();
    private float frameTickDelta = 1.0f;

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    public class_340 method_53526() {
        return debugHud;
    }

    /** The frame's tick counter: the partial tick the host set. */
    public class_9779 method_60646() {
        return ignoreFreeze -> frameTickDelta;
    }

    public void setFrameTickDelta(float tickDelta) {
        frameTickDelta = tickDelta;
    }

    /** The keyboard handler. */
    public final class_309 field_1774 = new class_309();

    private boolean stopping;
    private final class_4008 splashTexts = new class_4008();
    private final class_1076 languageManager = new class_1076();
    private boolean multiplayerEnabled = true;
    private boolean usernameBanned;
    private com.mojang.authlib.minecraft.BanDetails multiplayerBan;

    /** Asks the game to stop. */
    public void method_1592() {
        stopping = true;
    }

    /** Whether the game was asked to stop (the host reads it). */
    public boolean stopping() {
        return stopping;
    }

    /** The splash text supplier. */
    public class_4008 method_18095() {
        return splashTexts;
    }

    /** The language manager. */
    public class_1076 method_1526() {
        return languageManager;
    }

    /** Whether multiplayer is allowed. */
    public boolean method_29043() {
        return multiplayerEnabled;
    }

    /** Whether the player's name is banned. */
    public boolean method_53518() {
        return usernameBanned;
    }

    /** The multiplayer ban, or null. */
    public com.mojang.authlib.minecraft.BanDetails method_44647() {
        return multiplayerBan;
    }

    /** Sets whether multiplayer is allowed and the ban (the host sets them). */
    public void setMultiplayer(boolean enabled, boolean usernameBanned, com.mojang.authlib.minecraft.BanDetails ban) {
        this.multiplayerEnabled = enabled;
        this.usernameBanned = usernameBanned;
        this.multiplayerBan = ban;
    }

    private final class_5599 entityModels = new class_5599();

    /** The loaded entity models. */
    public class_5599 method_31974() {
        return entityModels;
    }

    private com.mojang.authlib.GameProfile sessionProfile;

    /** The session's profile: the session's name, with the offline id that name gives. */
    public com.mojang.authlib.GameProfile method_53462() {
        if (sessionProfile == null) {
            String name = session.method_1676();
            sessionProfile = new com.mojang.authlib.GameProfile(
                java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8)), name);
        }
        return sessionProfile;
    }

    // Added for the party overlay cache and the Pokemon batcher.
    private final class_276 mainRenderTarget = new class_6367(854, 480, true, false);

    /** The main render target. */
    public class_276 method_1522() {
        return mainRenderTarget;
    }

    /** Whether the entity is drawn with an outline: it is glowing. */
    public boolean method_27022(class_1297 entity) {
        return entity.method_5851();
    }

    /** The texture manager. */
    public class_1060 method_1531() {
        return field_1764;
    }

    /** The game directory. */
    public java.io.File field_1697 = new java.io.File(".");
    /** The server entry of the current multiplayer connection, or null. */
    public class_642 currentServerEntry;
    /** Whether the integrated server of a singleplayer world runs. */
    public boolean integratedServerRunning;

    /** The server entry of the current multiplayer connection, or null. */
    public class_642 method_1558() {
        return currentServerEntry;
    }

    /** Whether a singleplayer world is being played. */
    public boolean method_1496() {
        return integratedServerRunning;
    }

    private final class_824 blockEntityRenderDispatcher = new class_824();

    /** The block entity render dispatcher. */
    public class_824 method_31975() {
        return blockEntityRenderDispatcher;
    }

    // Added for CaveOreModels and the Ultra portals: sprites by atlas, the block models
    // and block colours, the profiler, and the main target and render buffers under the names
    // PortalMinecraftAccessor names.
    private final class_776 blockRenderManager = new class_776();
    private final class_324 blockColors = new class_324();
    private final class_3695 profiler = new class_3695();
    private class_276 field_1689 = mainRenderTarget;
    private class_4599 field_20909 = bufferBuilders;

    /** The sprite lookup of the atlas with this id. */
    public java.util.function.Function<class_2960, class_1058> method_1549(class_2960 atlas) {
        return id -> method_1554().method_24153(atlas).method_4608(id);
    }

    /** The block render manager. */
    public class_776 method_1541() {
        return blockRenderManager;
    }

    /** The block colours. */
    public class_324 method_1505() {
        return blockColors;
    }

    /** The profiler (it records nothing). */
    public class_3695 method_16011() {
        return profiler;
    }
}
