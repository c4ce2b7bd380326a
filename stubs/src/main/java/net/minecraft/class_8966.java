// Stand-in for Minecraft's class_8966 (a trial spawner's data): only the members this mod calls.
package net.minecraft;

import java.util.Optional;

public class class_8966 {
    /** The entry it spawns next, if one is chosen. */
    public Optional<class_1952> field_47376 = Optional.empty();
    private double spin;
    private double oSpin;

    /** The displayed mob's spin now. */
    public double method_55202() {
        return spin;
    }

    /** The displayed mob's spin a tick before. */
    public double method_55204() {
        return oSpin;
    }

    /** Sets the spin a tick before and now (the host's part). */
    public void setSpin(double oSpin, double spin) {
        this.oSpin = oSpin;
        this.spin = spin;
    }
}
