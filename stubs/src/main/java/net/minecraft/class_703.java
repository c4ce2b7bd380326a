// Stand-in for Minecraft's class_703 (a particle): only the members this mod calls.
package net.minecraft;

public class class_703 {
    /** The client world the particle is in. */
    protected final class_638 field_3851;
    protected final class_243 pos;
    private boolean dead;

    public class_703(class_638 world, double x, double y, double z) {
        this.field_3851 = world;
        this.pos = new class_243(x, y, z);
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
    }

    /** Removes the particle. */
    public void method_3085() {
        dead = true;
    }

    /** Whether it was removed (the host reads it). */
    public boolean isDead() {
        return dead;
    }

    // Added for the DeltaMod particles: position, motion, life and colour, and a plain tick.
    /** The position. */
    protected double field_3874, field_3854, field_3871;
    /** The velocity. */
    protected double field_3852, field_3869, field_3850;
    /** The age and the age at which the particle is removed, in ticks. */
    protected int field_3866;
    protected int field_3847 = 20;
    /** How strongly gravity pulls the particle down. */
    protected float field_3844;
    /** The colour channels and the alpha. */
    protected float field_3861 = 1f, field_3842 = 1f, field_3859 = 1f, field_3841 = 1f;
    protected final class_5819 field_3840 = class_5819.method_43047();

    /** Ages the particle, removing it at its end, and moves it by its velocity under gravity. */
    public void method_3070() {
        if (field_3866++ >= field_3847) {
            method_3085();
            return;
        }
        field_3869 -= 0.04 * field_3844;
        field_3874 += field_3852;
        field_3854 += field_3869;
        field_3871 += field_3850;
    }

    /** Sets the alpha. */
    protected void method_3083(float alpha) {
        field_3841 = alpha;
    }

    /** The sheet the particle is drawn on. */
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    // Added for ParticleLightMixin.
    /** The packed light at the particle's block. */
    protected int method_3068(float tickDelta) {
        return class_761.method_23794(field_3851, class_2338.method_49638(new class_243(field_3874, field_3854, field_3871)));
    }

    /** The position, velocity, age, life, colour and alpha (the host reads them). */
    public double[] state() {
        return new double[] {field_3874, field_3854, field_3871, field_3852, field_3869, field_3850, field_3866, field_3847,
                field_3861, field_3842, field_3859, field_3841};
    }
}
