// Stand-in for Minecraft's class_4618 (the vertex consumers of entity outlines): only the members this
// mod calls.
package net.minecraft;

public class class_4618 {
    private final class_4597.class_4598 field_21059 = new class_4597.class_4598();
}
