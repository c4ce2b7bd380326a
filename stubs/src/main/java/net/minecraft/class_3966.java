// Stand-in for Minecraft's class_3966 (a hit on an entity): only the members this mod calls.
package net.minecraft;

public class class_3966 extends class_239 {
    private final class_1297 entity;

    public class_3966(class_1297 entity) {
        super(entity.method_19538());
        this.entity = entity;
    }

    /** The entity that was hit. */
    public class_1297 method_17782() {
        return entity;
    }

    @Override
    public class_240 method_17783() {
        return class_240.field_1331;
    }
}
