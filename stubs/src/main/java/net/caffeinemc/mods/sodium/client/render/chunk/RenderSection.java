// Stand-in for Sodium's RenderSection (one 16-block section the renderer draws): only the members this
// mod calls. Nothing here reads what is set on it.
package net.caffeinemc.mods.sodium.client.render.chunk;

public class RenderSection {
    private final int chunkX, chunkY, chunkZ;
    private boolean disposed;

    public RenderSection(int chunkX, int chunkY, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkY = chunkY;
        this.chunkZ = chunkZ;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public int getCenterX() {
        return (chunkX << 4) + 8;
    }

    public int getCenterY() {
        return (chunkY << 4) + 8;
    }

    public int getCenterZ() {
        return (chunkZ << 4) + 8;
    }

    /** Nothing here reads the frame. */
    public void setLastVisibleFrame(int frame) {
    }

    /** Nothing here reads the directions. */
    public void setIncomingDirections(int directions) {
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkY() {
        return chunkY;
    }

    public int getChunkZ() {
        return chunkZ;
    }
}
