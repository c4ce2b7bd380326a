// Stand-in for Minecraft's class_3300 (the resource manager): only the members this mod calls. It
// finds resources under assets/<namespace>/<path> on the class path (the server's under data/<namespace>/<path>).
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public class class_3300 {
    private final String folder;

    /** The client's resources, under assets. */
    public class_3300() {
        this("assets");
    }

    /** The resources under the folder: the server's data packs are under data. */
    public class_3300(String folder) {
        this.folder = folder;
    }

    /** The resource with this id, if there is one. */
    public Optional<class_3298> method_14486(class_2960 id) {
        URL url = class_3300.class.getClassLoader().getResource(folder + "/" + id.method_12836() + "/" + id.method_12832());
        return url == null ? Optional.empty() : Optional.of(new class_3298(url));
    }

    // Added for the Bedrock model, animation and texture animation repositories.
    /**
     * The resources under <folder>/<namespace>/<startingPath> in every class path directory whose id
     * the predicate accepts, by id.
     */
    public java.util.Map<class_2960, class_3298> method_14488(String startingPath, java.util.function.Predicate<class_2960> allowedPathPredicate) {
        java.util.Map<class_2960, class_3298> found = new java.util.TreeMap<>();
        try {
            java.util.Enumeration<URL> roots = class_3300.class.getClassLoader().getResources(folder);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (!"file".equals(root.getProtocol())) continue;
                java.nio.file.Path assets = java.nio.file.Path.of(root.toURI());
                try (java.util.stream.Stream<java.nio.file.Path> namespaces = java.nio.file.Files.list(assets)) {
                    for (java.nio.file.Path namespace : namespaces.toList()) {
                        java.nio.file.Path start = namespace.resolve(startingPath);
                        if (!java.nio.file.Files.isDirectory(start)) continue;
                        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(start)) {
                            for (java.nio.file.Path file : files.filter(java.nio.file.Files::isRegularFile).toList()) {
                                String path = namespace.relativize(file).toString().replace(java.io.File.separatorChar, '/');
                                class_2960 id = class_2960.method_60655(namespace.getFileName().toString(), path);
                                if (allowedPathPredicate.test(id)) found.put(id, new class_3298(file.toUri().toURL()));
                            }
                        }
                    }
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not list resources under " + startingPath, e);
        }
        return found;
    }

    /** The resource with this id; a missing one throws. */
    public class_3298 getResourceOrThrow(class_2960 id) throws java.io.FileNotFoundException {
        return method_14486(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }
}
