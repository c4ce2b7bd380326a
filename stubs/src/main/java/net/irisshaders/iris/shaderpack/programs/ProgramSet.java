// Stand-in for Iris's ProgramSet (a shader pack's programs for one dimension): only the members
// this mod calls.
package net.irisshaders.iris.shaderpack.programs;

public class ProgramSet {
}
