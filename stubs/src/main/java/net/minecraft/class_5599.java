// Stand-in for Minecraft's class_5599 (the loaded entity models): only the members this mod calls.
package net.minecraft;

public class class_5599 {
    /** The model part tree of a layer: a fresh root part named by the layer. */
    public class_630 method_32072(class_5601 layer) {
        return new class_630(layer);
    }
}
