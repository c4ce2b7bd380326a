// Stand-in for Iris's BlockRenderType: only the members this mod calls.
package net.irisshaders.iris.shaderpack.materialmap;

public enum BlockRenderType {
}
