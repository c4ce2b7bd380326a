// Stand-in for Iris's UniformUpdateFrequency: only the members this mod calls.
package net.irisshaders.iris.gl.uniform;

public enum UniformUpdateFrequency {
    PER_FRAME
}
