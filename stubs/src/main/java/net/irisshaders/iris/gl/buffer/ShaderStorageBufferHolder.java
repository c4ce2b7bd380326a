// Stand-in for Iris's ShaderStorageBufferHolder: only the members this mod calls. GL calls do nothing.
package net.irisshaders.iris.gl.buffer;

public class ShaderStorageBufferHolder {
    public void setupBuffers() {
    }
}
