// Stand-in for Iris's FrameUpdateNotifier: only the members this mod calls (none; it names the type).
package net.irisshaders.iris.uniforms;

public class FrameUpdateNotifier {
}
