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
}
