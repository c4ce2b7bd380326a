// The stand-in host: the short example that plays the game and the server, and nothing more. It
// starts the mod the way Fabric Loader does (every fabric.mod.json on the classpath: "main"
// entrypoints first, then "client"; a Kotlin object entrypoint is its INSTANCE), creates the client,
// the local player and the world, fires the client-started and join events, delivers server
// payloads, presses key bindings, runs client ticks and renders the HUD. Its main is the README's
// start command: it starts the mod, runs a few ticks, renders one frame and prints what the mod
// registered, sent and drew.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_2960;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_634;
import net.minecraft.class_635;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9779;

public final class StandInHost {
    public static final int WINDOW_WIDTH = 854;
    public static final int WINDOW_HEIGHT = 480;

    private static StandInHost started;

    /** The partial tick every frame is drawn at. */
    public static final float PARTIAL_TICK = 0f;

    private final List<String> entrypointsRun = new ArrayList<>();
    private final class_9779 frameTicks = ignoreFreeze -> PARTIAL_TICK;
    private final class_4184 camera = new class_4184();
    private final class_310 client;

    private StandInHost() {
        client = new class_310(WINDOW_WIDTH, WINDOW_HEIGHT);
    }

    /** Starts the mod once and joins a world; later calls return the same host. */
    public static synchronized StandInHost start() {
        if (started != null) return started;
        StandInHost host = new StandInHost();
        started = host;
        List<JsonObject> mods = host.readModJsons();
        for (JsonObject mod : mods) {
            FabricLoaderImpl.INSTANCE.addMod(mod.get("id").getAsString(), mod.get("version").getAsString());
        }
        for (JsonObject mod : mods) host.runEntrypoints(mod, "main");
        for (JsonObject mod : mods) host.runEntrypoints(mod, "client");
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(host.client);
        host.join();
        return host;
    }

    private List<JsonObject> readModJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = getClass().getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (InputStreamReader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Could not read fabric.mod.json", e);
        }
        return mods;
    }

    private void runEntrypoints(JsonObject mod, String kind) {
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(kind)) return;
        JsonArray list = entrypoints.getAsJsonArray(kind);
        for (JsonElement element : list) {
            String className = element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString();
            Object entrypoint = instantiate(className);
            if (kind.equals("main")) {
                ((ModInitializer) entrypoint).onInitialize();
            } else {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
            entrypointsRun.add(kind + ": " + className);
        }
    }

    private static Object instantiate(String className) {
        try {
            Class<?> type = Class.forName(className);
            try {
                return type.getField("INSTANCE").get(null);
            } catch (NoSuchFieldException notAnObject) {
                return type.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create entrypoint " + className, e);
        }
    }

    /** Logs in and joins a world: login init, then the player, world and connection, then JOIN. */
    public void join() {
        ClientLoginConnectionEvents.INIT.invoker().onLoginStart(new class_635(), client);
        client.field_1724 = new class_746();
        client.field_1719 = client.field_1724;
        client.field_1761 = new net.minecraft.class_636();
        client.field_1687 = new class_638(net.minecraft.class_2960.method_60655("minecraft", "overworld"));
        client.setConnection(new class_634());
        ClientPlayNetworking.setConnected(true);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), ClientPlayNetworking.getSender(), client);
    }

    /** Leaves the world: DISCONNECT, then no player, world or connection. */
    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
        ClientPlayNetworking.setConnected(false);
        client.setConnection(null);
        client.field_1724 = null;
        client.field_1719 = null;
        client.field_1761 = null;
        client.field_1687 = null;
    }

    /** Stops the client: CLIENT_STOPPING. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
    }

    public class_310 client() {
        return client;
    }

    public List<String> entrypointsRun() {
        return entrypointsRun;
    }

    /** Delivers a server payload to the client through its codec; false when no receiver has its id. */
    public boolean deliver(class_8710 payload) {
        return ClientPlayNetworking.deliver(payload, client);
    }

    /** Delivers a server payload from the bytes the server writes (for payloads the client only reads). */
    public boolean deliverBytes(net.minecraft.class_2960 id, io.netty.buffer.ByteBuf bytes) {
        return ClientPlayNetworking.deliverBytes(id, bytes, client);
    }

    /** The payloads the client sent, in order. */
    public List<class_8710> sent() {
        return ClientPlayNetworking.sent();
    }

    /** The commands the client sent through its connection. */
    public List<String> sentCommands() {
        return client.method_1562() == null ? List.of() : client.method_1562().sentCommands();
    }

    /** Presses the key binding with this translation key once. */
    public void press(String keyName) {
        for (class_304 binding : KeyBindingHelper.bindings()) {
            if (binding.method_1431().equals(keyName)) {
                binding.press();
                return;
            }
        }
        throw new IllegalArgumentException("No key binding " + keyName);
    }

    /** Runs client ticks: START_CLIENT_TICK then END_CLIENT_TICK, n times. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
            if (client.field_1687 != null) client.field_1687.tickEntities();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    /** Renders one HUD frame and returns what was drawn. */
    public List<class_332.Draw> renderHud() {
        class_332 graphics = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(graphics, frameTicks);
        return graphics.draws();
    }

    /** renders the open screen with the mouse at x, y between its before- and after-render hooks; returns what was drawn. */
    public List<class_332.Draw> renderScreen(int mouseX, int mouseY) {
        class_332 graphics = new class_332();
        class_437 screen = client.field_1755;
        if (screen != null) {
            ScreenEvents.beforeRender(screen).invoker().beforeRender(screen, graphics, mouseX, mouseY, PARTIAL_TICK);
            screen.method_25394(graphics, mouseX, mouseY, PARTIAL_TICK);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, graphics, mouseX, mouseY, PARTIAL_TICK);
        }
        return graphics.draws();
    }

    /** Presses a mouse button on the open screen; the screen gets it unless a hook keeps it. */
    public boolean click(double x, double y, int button) {
        class_437 screen = client.field_1755;
        if (screen == null || !ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, x, y, button)) return false;
        return screen.method_25402(x, y, button);
    }

    /** Releases a mouse button on the open screen; the screen gets it unless a hook keeps it. */
    public boolean release(double x, double y, int button) {
        class_437 screen = client.field_1755;
        if (screen == null || !ScreenMouseEvents.allowMouseRelease(screen).invoker().allowMouseRelease(screen, x, y, button)) return false;
        return screen.method_25406(x, y, button);
    }

    /** Runs a client command (without the slash); returns its result, 0 when it is unknown or refused. */
    public int clientCommand(String command) {
        return net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.execute(command);
    }

    /** Turns the mouse wheel over the open screen; the screen gets it unless a hook keeps it. */
    public boolean scroll(double x, double y, double vertical) {
        class_437 screen = client.field_1755;
        if (screen == null || !ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, x, y, 0, vertical)) return false;
        return screen.method_25401(x, y, 0, vertical);
    }

    /** Runs the world-render passes from the camera; returns the boxes drawn, by render layer. */
    public java.util.Map<String, List<double[]>> renderWorld() {
        java.util.Map<String, class_4588.Boxes> buffers = new java.util.LinkedHashMap<>();
        class_4587 matrices = new class_4587();
        WorldRenderContext context = worldContext(() -> matrices,
                layer -> buffers.computeIfAbsent(layer.toString(), k -> new class_4588.Boxes()));
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(context);
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(context);
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(context);
        WorldRenderEvents.BEFORE_DEBUG_RENDER.invoker().beforeDebugRender(context);
        WorldRenderEvents.LAST.invoker().onLast(context);
        java.util.Map<String, List<double[]>> boxes = new java.util.LinkedHashMap<>();
        buffers.forEach((layer, buffer) -> boxes.put(layer, buffer.boxes));
        return boxes;
    }

    /** A world-render context from the camera and the frame's ticks, with the matrices and consumers given. */
    private WorldRenderContext worldContext(java.util.function.Supplier<class_4587> matrices, class_4597 consumers) {
        return new WorldRenderContext() {
            public class_4587 matrixStack() { return matrices.get(); }
            public class_4597 consumers() { return consumers; }
            public class_4184 camera() { return camera; }
            public class_9779 tickCounter() { return frameTicks; }
        };
    }

    /** The S2C payload types registered at start that no client receiver handles. */
    public static List<class_2960> unreceivedS2C() {
        return PayloadTypeRegistry.playS2C().entries().keySet().stream()
                .filter(id -> !ClientPlayNetworking.receivers().containsKey(id)).sorted(java.util.Comparator.comparing(Object::toString)).toList();
    }

    public static void main(String[] args) {
        StandInHost host = start();
        host.tick(20);
        List<class_332.Draw> draws = host.renderHud();
        System.out.println("Entrypoints run:");
        host.entrypointsRun.forEach(e -> System.out.println("  " + e));
        System.out.println("Payload types registered: " + PayloadTypeRegistry.playS2C().entries().size() + " S2C, "
                + PayloadTypeRegistry.playC2S().entries().size() + " C2S");
        System.out.println("Receivers registered: " + ClientPlayNetworking.receivers().size());
        List<class_2960> unreceived = unreceivedS2C();
        System.out.println("S2C types with no receiver: " + unreceived.size());
        unreceived.forEach(id -> System.out.println("  " + id));
        System.out.println("Key bindings registered: " + KeyBindingHelper.bindings().size());
        System.out.println("Callbacks registered: " + ClientTickEvents.END_CLIENT_TICK.listenerCount() + " end-tick, "
                + ClientTickEvents.START_CLIENT_TICK.listenerCount() + " start-tick, "
                + HudRenderCallback.EVENT.listenerCount() + " HUD, "
                + ClientPlayConnectionEvents.JOIN.listenerCount() + " join, "
                + ClientPlayConnectionEvents.DISCONNECT.listenerCount() + " disconnect");
        System.out.println("Payloads sent: " + host.sent().size());
        host.sent().forEach(p -> System.out.println("  " + p.method_56479().comp_2242()));
        System.out.println("Draw calls in one HUD frame: " + draws.size());
        host.stop();
    }


    /** Renders the current screen once and returns what was drawn (nothing when no screen is open). */
    public List<class_332.Draw> renderScreen() {
        class_332 graphics = new class_332();
        class_437 screen = client.field_1755;
        if (screen != null) screen.method_25394(graphics, (int) client.field_1729.method_1603(), (int) client.field_1729.method_1604(), 0f);
        return graphics.draws();
    }

    /** Moves the mouse and left-clicks (press, then release) on the current screen; true when the press was taken. */
    public boolean click(double x, double y) {
        class_437 screen = client.field_1755;
        if (screen == null) return false;
        client.field_1729.moveTo(x, y);
        boolean taken = screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
        return taken;
    }

    /** Types each character of the text on the current screen. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
        }
    }

    /** Presses and releases a key (a GLFW key code) on the current screen; true when the press was taken. */
    public boolean key(int keyCode) {
        class_437 screen = client.field_1755;
        if (screen == null) return false;
        if (!net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, keyCode, 0, 0)) return false;
        boolean taken = screen.method_25404(keyCode, 0, 0);
        if (client.field_1755 != null) client.field_1755.method_16803(keyCode, 0, 0);
        return taken;
    }

    // Added for the optional mods that load this mod through their own entrypoint keys (REI's
    // rei_client, ShulkerBoxTooltip's shulkerboxtooltip): the host plays that mod's part.
    /** The entrypoints of every mod listed under the key, created as Fabric Loader creates them. */
    public <T> List<T> entrypoints(String key, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (JsonObject mod : readModJsons()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement element : entrypoints.getAsJsonArray(key)) {
                String className = element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString();
                found.add(type.cast(instantiate(className)));
            }
        }
        return found;
    }

    // Added for the bag, chest and chisel menus: the server's open-screen packet and the menu
    // buttons the client sends, played between a server player and the client.
    /** The client opens the screen of the menu the server player has open; its slots get copies of the server's stacks, as the game syncs them. */
    public void openMenu(net.minecraft.class_3222 player) {
        net.minecraft.class_1703 menu = player.field_7512;
        net.minecraft.class_3929.method_17541(menu.method_17358(), client, menu.field_7763, player.openedMenuTitle);
        net.minecraft.class_1703 mirror = client.field_1724.field_7512;
        if (mirror == menu || mirror.field_7763 != menu.field_7763) return;
        for (int i = 0; i < Math.min(menu.field_7761.size(), mirror.field_7761.size()); i++) {
            mirror.field_7761.get(i).method_53512(menu.field_7761.get(i).method_7677().method_7972());
        }
    }

    /** The server takes the menu button clicks the client sent, for the menu the player has open. */
    public void sendMenuButtons(net.minecraft.class_3222 player) {
        for (int[] click : client.field_1761.menuButtons()) {
            if (player.field_7512.field_7763 == click[0]) player.field_7512.method_7604(player, click[1]);
        }
        client.field_1761.menuButtons().clear();
    }

    // Added for the resource reload listeners: a resource reload runs every synchronous listener
    // registered for the client resources, in order, with the client's resource manager.
    /** Reloads the client resources; returns the ids of the listeners run. */
    public List<class_2960> reloadResources() {
        List<class_2960> run = new ArrayList<>();
        for (net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener listener
                : net.fabricmc.fabric.api.resource.ResourceManagerHelper.get(net.minecraft.class_3264.field_14188).listeners()) {
            if (listener instanceof net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener synchronous) {
                synchronous.method_14491(client.method_1478());
                run.add(listener.getFabricId());
            }
        }
        return run;
    }

    // Added for the Ultra portals: the block-outline stage of the world render.
    /** Asks the block-outline listeners whether the outline of the block under the crosshair is drawn. */
    public boolean blockOutline(net.minecraft.class_2680 state, net.minecraft.class_2338 pos) {
        WorldRenderContext context = worldContext(class_4587::new, layer -> new class_4588.Boxes());
        return WorldRenderEvents.BLOCK_OUTLINE.invoker().onBlockOutline(context, new WorldRenderContext.BlockOutlineContext() {
            public net.minecraft.class_2680 blockState() { return state; }
            public net.minecraft.class_2338 blockPos() { return pos; }
        });
    }
}
