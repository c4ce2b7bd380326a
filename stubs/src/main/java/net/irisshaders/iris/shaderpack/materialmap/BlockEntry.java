// Stand-in for Iris's BlockEntry (a block and its states in a pack's block ids): only the members
// this mod calls.
package net.irisshaders.iris.shaderpack.materialmap;

public class BlockEntry {
}
