// Stand-in for Iris's TagEntry (a block tag in a pack's block ids): only the members this mod calls.
package net.irisshaders.iris.shaderpack.materialmap;

public class TagEntry {
}
