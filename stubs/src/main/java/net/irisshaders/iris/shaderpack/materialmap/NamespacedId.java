// Stand-in for Iris's NamespacedId (a namespace and a name): only the members this mod calls.
package net.irisshaders.iris.shaderpack.materialmap;

public record NamespacedId(String namespace, String name) {
}
