// Stand-in for Minecraft's class_572 (the humanoid model armor is drawn with): only the members this
// mod reads.
package net.minecraft;

public class class_572<T extends class_1309> extends class_583<T> {
    /** Whether the model is a baby's. */
    public boolean field_3448;
    public final class_630 field_3398;
    public final class_630 field_3391;
    public final class_630 field_3401;
    public final class_630 field_27433;
    public final class_630 field_3392;
    public final class_630 field_3397;
    public final class_630 field_3394;

    public class_572(class_630 head, class_630 body, class_630 rightArm, class_630 leftArm,
                     class_630 rightLeg, class_630 leftLeg, class_630 hat) {
        this.field_3398 = head;
        this.field_3391 = body;
        this.field_3401 = rightArm;
        this.field_27433 = leftArm;
        this.field_3392 = rightLeg;
        this.field_3397 = leftLeg;
        this.field_3394 = hat;
    }
}
