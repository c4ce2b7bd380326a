// Stand-in for Minecraft's class_631 (the client's chunk manager): only the members this mod calls.
// The stand-in world has no chunks: every chunk counts as loaded.
package net.minecraft;

public class class_631 implements de.johni0702.minecraft.bobby.ext.ClientChunkManagerExt {
    /** Whether the chunk is loaded. */
    public boolean method_12123(int chunkX, int chunkZ) {
        return true;
    }

    /** The loaded chunk at the chunk coordinates, of the client's world. */
    public class_2818 method_21730(int chunkX, int chunkZ) {
        return new class_2818(class_310.method_1551().field_1687, chunkX, chunkZ);
    }

    /** Bobby's cached-chunk manager of this chunk manager, or null (with Bobby, set by its mixin). */
    public de.johni0702.minecraft.bobby.FakeChunkManager fakeChunkManager;

    @Override
    public de.johni0702.minecraft.bobby.FakeChunkManager bobby_getFakeChunkManager() {
        return fakeChunkManager;
    }

    /** The chunk at the chunk coordinates, as method_21730 gives it. */
    public class_2818 method_2857(int chunkX, int chunkZ, class_2806 status, boolean create) {
        return method_21730(chunkX, chunkZ);
    }

    // Added for the Ultra portal preview level: the centre of the chunk map, the light engine, and
    // chunks loaded from packets and unloaded.
    private final class_3568 lightEngine = new class_3568(() -> class_310.method_1551().field_1687, true, true);

    /** Centres the chunk map on the chunk coordinates (nothing here reads the centre). */
    public void method_20317(int chunkX, int chunkZ) {
    }

    /** The light engine. */
    public class_3568 method_12130() {
        return lightEngine;
    }

    /** Unloads the chunk (nothing is kept per chunk here). */
    public void method_2859(class_1923 pos) {
    }

    /** Loads a chunk from packet data (the data is not read here); returns the chunk of the client's world. */
    public class_2818 method_16020(int chunkX, int chunkZ, class_2540 buffer, class_2487 heightmaps,
                                   java.util.function.Consumer<Object> blockEntities) {
        return method_21730(chunkX, chunkZ);
    }
}
