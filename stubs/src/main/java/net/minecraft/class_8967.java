// Stand-in for Minecraft's class_8967 (a trial spawner's state): only the members this mod calls.
// The class is named by no call: it is the type class_8963.method_55175 returns, taken as the one
// after class_8966, since its method_55216 is numbered after class_8966's methods.
package net.minecraft;

public class class_8967 {
    private final boolean flag;

    public class_8967(boolean flag) {
        this.flag = flag;
    }

    /** The flag the trial spawner renderer mixin reads as the spawner being ominous. */
    public boolean method_55216() {
        return flag;
    }
}
