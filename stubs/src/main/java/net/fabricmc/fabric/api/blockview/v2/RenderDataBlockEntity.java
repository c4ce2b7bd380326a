// Stand-in for Fabric API's RenderDataBlockEntity (data a block entity hands its block model):
// only the members this mod calls.
package net.fabricmc.fabric.api.blockview.v2;

public interface RenderDataBlockEntity {
    /** The data for the block's model; none by default. */
    default Object getRenderData() {
        return null;
    }
}
