// Stand-in for Minecraft's class_953 (the renderer of a thrown item): only the members this mod calls.
package net.minecraft;

public class class_953<T extends class_1297> extends class_897<T> {
    public class_953(class_5617.class_5618 context) {
        super(context);
    }
}
