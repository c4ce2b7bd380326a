// Stand-in for Iris's DepthBufferFormat: only the members this mod calls.
package net.irisshaders.iris.gl.texture;

public enum DepthBufferFormat {
}
