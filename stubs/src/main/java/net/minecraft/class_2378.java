// Stand-in for Minecraft's class_2378 (a registry of entries by id): only the members this mod calls.
package net.minecraft;

import java.util.Optional;

public interface class_2378<T> extends Iterable<T> {
    // Added for the block tag rebuild guard.
    /** Each tag of this registry with the entries bound to it. */
    @SuppressWarnings("unchecked")
    default java.util.stream.Stream<com.mojang.datafixers.util.Pair<class_6862<T>, Iterable<class_6880<T>>>> method_40272() {
        return class_6862.boundTags().entrySet().stream()
            .filter(tag -> java.util.Objects.equals(tag.getKey().registryKey(), method_30517()))
            .map(tag -> com.mojang.datafixers.util.Pair.of((class_6862<T>) tag.getKey(), tag.getValue().stream()
                .map(entry -> class_6880.keyed(new class_5321<>(method_10221((T) entry)), (T) entry)).toList()));
    }

    /** Registers the entry under the id and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_2370<V>) registry).add(id, entry);
        return entry;
    }

    /** The entry with this id (or an alias of it); the registry's default entry, or null, if none. */
    T method_10223(class_2960 id);

    Optional<T> method_17966(class_2960 id);

    /** Whether an id is registered. */
    boolean method_10250(class_2960 id);

    /** The key of the registry. */
    class_5321<class_2378<T>> method_30517();

    /** The id an entry was registered under, or null. */
    class_2960 method_10221(T entry);

    /** The entry under the key, as a reference. */
    default Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key) {
        return method_17966(key.method_29177()).map(value -> () -> value);
    }

    /** The entry's raw id: its place in the registry. */
    default int method_10206(T entry) {
        int index = 0;
        for (T value : this) {
            if (value == entry) return index;
            index++;
        }
        return -1;
    }


    /** The ids of every entry. */
    java.util.Set<class_2960> method_10235();

    /** Every entry with its key. */
    default java.util.Set<java.util.Map.Entry<class_5321<T>, T>> method_29722() {
        java.util.Set<java.util.Map.Entry<class_5321<T>, T>> entries = new java.util.LinkedHashSet<>();
        for (class_2960 id : method_10235()) entries.add(java.util.Map.entry(new class_5321<>(id), method_10223(id)));
        return entries;
    }

    /** The entry under the key, as a reference; throws when there is none. */
    default class_6880.class_6883<T> method_40290(class_5321<T> key) {
        return method_40264(key).orElseThrow(() -> new IllegalStateException("Missing key in " + method_30517() + ": " + key.method_29177()));
    }

    /** The entries as references, each with its raw id. */
    default class_2359<class_6880<T>> method_40295() {
        class_2378<T> registry = this;
        return new class_2359<>() {
            public int method_10206(class_6880<T> entry) {
                return registry.method_10206(entry.comp_349());
            }

            public class_6880<T> method_10200(int id) {
                int index = 0;
                for (T value : registry) {
                    if (index++ == id) return (class_6880.class_6883<T>) () -> value;
                }
                return null;
            }
        };
    }

    /** The codec of references to entries, written as their ids. */
    default com.mojang.serialization.Codec<class_6880<T>> method_40294() {
        class_2378<T> registry = this;
        return com.mojang.serialization.Codec.of(entry -> registry.method_10221(entry.comp_349()).toString(), data -> {
            class_2960 id = class_2960.method_60654((String) data);
            if (!registry.method_10250(id)) throw new IllegalArgumentException("Unknown registry key: " + id);
            T value = registry.method_10223(id);
            return (class_6880.class_6883<T>) () -> value;
        });
    }

    /** The entries under a tag: the stand-in registry keeps no tags, so none. */
    default Optional<class_6885<T>> method_40266(class_6862<T> tag) {
        return Optional.empty();
    }
}
