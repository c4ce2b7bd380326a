// Stand-in for Iris's ProgramUniforms: only the members this mod calls. GL calls do nothing.
package net.irisshaders.iris.gl.program;

public class ProgramUniforms {
    public static void clearActiveUniforms() {
    }
}
