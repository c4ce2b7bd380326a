// Stand-in for Minecraft's class_9691 (an entity with no behaviour of its own): only the members this mod calls.
package net.minecraft;

public abstract class class_9691 extends class_1297 {
    /** The block the entity hangs on. */
    protected class_2338 field_51589;

    protected class_9691(class_1299<?> type, class_1937 level) {
        super(type, level);
    }

    /** A hit breaks the entity: it is killed and its break step runs with the attacker. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_31481() || method_37908() == null || method_37908().field_9236) return false;
        method_5768();
        method_6889(source.method_5529());
        return true;
    }

    /** The entity was broken by the entity (or by nothing). */
    public abstract void method_6889(class_1297 breaker);

    /** Whether the entity can stay where it is. */
    public abstract boolean method_6888();

    /** Moves the box to the attachment position. */
    protected abstract void method_6895();
}
