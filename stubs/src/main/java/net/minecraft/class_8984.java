// Stand-in for Minecraft's class_8984 (the trial spawner renderer): only the members this mod's
// mixin shadows or targets. Nothing is drawn here.
package net.minecraft;

public class class_8984 {
    private final class_898 field_47464;

    public class_8984(class_898 dispatcher) {
        this.field_47464 = dispatcher;
    }

    /** Draws the spawner's mob: nothing is drawn here. */
    public void method_55254(class_8961 blockEntity, float partialTick, class_4587 poseStack, class_4597 bufferSource,
                             int packedLight, int packedOverlay) {
    }
}
