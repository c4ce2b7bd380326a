/*
 * Overrides method_3933 for class_6344 entities. When PerfFlags.SKIP_NOOP_ENTITIES is enabled, an
 * entity is dropped early unless a check lets it through; otherwise the superclass decides.
 */
package com.dorsalio.deltaclient.mixin;

import com.dorsalio.deltaclient.perf.PerfFlags;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_6344;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_6344.class)
public abstract class NoopRendererMixin<T extends class_1297> extends class_897<T> {
    protected NoopRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public boolean method_3933(T entity, class_4604 frustum, double camX, double camY, double camZ) {
        if (PerfFlags.SKIP_NOOP_ENTITIES.enabled) {
            // Returns false only when method_16914, method_5809 and method_3958 are all false; any
            // one true falls through to super.
            if (!entity.method_16914() && !entity.method_5809()
                    && !class_310.method_1551().method_1561().method_3958()) return false;
        }
        return super.method_3933(entity, frustum, camX, camY, camZ);
    }
}
