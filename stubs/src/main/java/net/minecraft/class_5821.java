// Stand-in for Minecraft's class_5821 (what a feature is placed with: the world region, random, origin and
// configuration): only the members this mod calls.
package net.minecraft;

public class class_5821<FC extends class_3037> {
    private final class_5281 level;
    private final class_5819 random;
    private final class_2338 origin;
    private final FC config;

    public class_5821(class_5281 level, class_5819 random, class_2338 origin, FC config) {
        this.level = level;
        this.random = random;
        this.origin = origin;
        this.config = config;
    }

    public class_5281 method_33652() {
        return level;
    }

    public class_5819 method_33654() {
        return random;
    }

    public class_2338 method_33655() {
        return origin;
    }

    public FC method_33656() {
        return config;
    }

    private class_2794 generator;

    /** A context that also names the chunk generator (the host's part). */
    public class_5821(class_5281 level, class_2794 generator, class_5819 random, class_2338 origin, FC config) {
        this(level, random, origin, config);
        this.generator = generator;
    }

    /** The game's constructor: the configured feature, if any, before the rest. */
    public class_5821(java.util.Optional<class_2975<?, ?>> feature, class_5281 level, class_2794 generator, class_5819 random, class_2338 origin, FC config) {
        this(level, generator, random, origin, config);
    }

    /** The chunk generator, or null where the context names none. */
    public class_2794 method_33653() {
        return generator;
    }
}
