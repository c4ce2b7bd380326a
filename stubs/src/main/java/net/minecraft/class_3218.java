// Stand-in for Minecraft's class_3218 (a server world): only the members this mod calls.
package net.minecraft;

public class class_3218 extends class_1937 implements class_5281 {
    private net.minecraft.server.MinecraftServer server;

    public class_3218() {
    }

    /** A world of this server. */
    public class_3218(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    @Override
    public net.minecraft.server.MinecraftServer method_8503() {
        return server != null ? server : super.method_8503();
    }

    /** The world's registries: its server's. */
    @Override
    public class_5455 method_30349() {
        return method_8503().registries();
    }

    private final class_3215 chunkManager = new class_3215(this);
    private final class_26 persistentStates = new class_26();

    @Override
    @SuppressWarnings("unchecked")
    public java.util.List<class_3222> method_18456() {
        return (java.util.List<class_3222>) (java.util.List<?>) entities().stream().filter(class_3222.class::isInstance).toList();
    }

    /** The block ticks waiting in the world. */
    public class_6755<class_2248> method_14196() {
        return method_8397();
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_26 method_17983() {
        return persistentStates;
    }

    /** Sends particles to the players around: the stand-in world shows none. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** The server world a region belongs to: a world placed into directly is its own. */
    @Override
    public class_3218 method_8410() {
        return this;
    }

    private long seed;
    private final class_5138 structures = new class_5138(this);
    private final class_3485 templates = new class_3485();

    /** The world seed. */
    public long method_8412() {
        return seed;
    }

    /** Host side: sets the world seed. */
    public void setSeed(long seed) {
        this.seed = seed;
    }

    public class_5138 method_27056() {
        return structures;
    }

    /** The structure templates of the server. */
    public class_3485 method_14183() {
        return templates;
    }

    private class_5321<class_1937> dimension;

    /** The world's key: the one the host gave it, else the overworld's. */
    @Override
    public class_5321<class_1937> method_27983() {
        return dimension != null ? dimension : super.method_27983();
    }

    /** Host side: makes this world the dimension under the key. */
    public void setDimension(class_5321<class_1937> dimension) {
        this.dimension = dimension;
    }
}
