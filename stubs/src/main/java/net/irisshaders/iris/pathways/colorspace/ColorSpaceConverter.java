// Stand-in for Iris's ColorSpaceConverter (converts the final image to the chosen colour space): only
// the members this mod calls (it names the type).
package net.irisshaders.iris.pathways.colorspace;

public interface ColorSpaceConverter {
}
