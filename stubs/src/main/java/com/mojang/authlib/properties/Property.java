// Stand-in for Mojang authlib's Property (one named profile property): only the members this mod calls.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
