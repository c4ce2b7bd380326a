// Stand-in for Minecraft's class_3485 (the server's structure templates by id): only the members this mod calls.
// It keeps the templates stored in it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_3485 {
    private final Map<class_2960, class_3499> templates = new HashMap<>();

    /** The template of the id, made empty when there is none. */
    public class_3499 method_15091(class_2960 id) {
        return templates.computeIfAbsent(id, key -> new class_3499());
    }

    /** The template of the id, if there is one. */
    public Optional<class_3499> method_15094(class_2960 id) {
        return Optional.ofNullable(templates.get(id));
    }
}
