// Stand-in for Iris's ColorSpace (the colour spaces the final image can be converted to): only the
// members this mod calls.
package net.irisshaders.iris.pathways.colorspace;

public enum ColorSpace {
    SRGB;
}
