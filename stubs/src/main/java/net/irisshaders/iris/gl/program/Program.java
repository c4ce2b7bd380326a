// Stand-in for Iris's Program (a linked GL shader program): only the members this mod calls.
package net.irisshaders.iris.gl.program;

public class Program {
    /** Deletes the program: GL, does nothing here. */
    public void destroy() {
    }
}
