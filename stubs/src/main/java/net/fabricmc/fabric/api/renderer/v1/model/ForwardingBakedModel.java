// Stand-in for Fabric API's ForwardingBakedModel (a baked model that passes everything on to the one
// it wraps): only the members this mod calls.
package net.fabricmc.fabric.api.renderer.v1.model;

import java.util.List;
import java.util.function.Supplier;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_777;

public abstract class ForwardingBakedModel implements class_1087 {
    protected class_1087 wrapped;

    /**
     * The wrapped model is passed in here, whereas Fabric API's class has only the implicit
     * no-argument constructor and subclasses assign wrapped themselves.
     */
    protected ForwardingBakedModel(class_1087 wrapped) {
        this.wrapped = wrapped;
    }

    public class_1087 getWrappedModel() {
        return wrapped;
    }

    @Override
    public boolean isVanillaAdapter() {
        return wrapped.isVanillaAdapter();
    }

    @Override
    public void emitBlockQuads(class_1920 world, class_2680 state, class_2338 pos, Supplier<class_5819> random, RenderContext context) {
        wrapped.emitBlockQuads(world, state, pos, random, context);
    }

    @Override
    public boolean method_24304() {
        return wrapped.method_24304();
    }

    @Override
    public boolean method_4708() {
        return wrapped.method_4708();
    }

    @Override
    public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
        return wrapped.method_4707(state, face, random);
    }
}
