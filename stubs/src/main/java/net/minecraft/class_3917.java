// Stand-in for Minecraft's class_3917 (a menu type): only the members this mod calls.
package net.minecraft;

public class class_3917<T extends class_1703> {
    private final class_3918<T> factory;

    public static final class_3917<class_1707> field_17327 = new class_3917<>((id, inventory) -> null, class_7701.field_40182);

    public class_3917(class_3918<T> factory, class_7701 flags) {
        this.factory = factory;
    }

    public T method_17407(int syncId, class_1661 inventory) {
        return factory.create(syncId, inventory);
    }

    /** Builds the menu on the client. */
    @FunctionalInterface
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 inventory);
    }
}
