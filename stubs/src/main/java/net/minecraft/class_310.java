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

    private class_634 connection;
    private final int windowWidth;
    private final int windowHeight;

    public class_310(int windowWidth, int windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Opens a screen, initialised with the window size as the game does, or closes it with null. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, windowWidth, windowHeight);
    }

    /** The play connection, or null when not connected. */
    public class_634 method_1562() {
        return connection;
    }

    /** Sets the play connection (the host's part). */
    public void setConnection(class_634 connection) {
        this.connection = connection;
    }

    /** Runs the task now: the stand-in client has one thread. */
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
