// Stand-in for Iris's ProgramSamplers: only the members this mod calls. GL calls do nothing.
package net.irisshaders.iris.gl.program;

public class ProgramSamplers {
    public static void clearActiveSamplers() {
    }
}
