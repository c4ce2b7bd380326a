// Stand-in for Minecraft's class_642 (a server list entry): only the members this mod calls.
package net.minecraft;

public class class_642 {
    public final String field_3752;
    public final String field_3761;
    private final class_8678 type;
    private class_643 resourcePackPolicy;

    public class_642(String name, String address, class_8678 type) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.type = type;
    }

    /** Sets how the server's resource pack is handled. */
    public void method_2995(class_643 policy) {
        this.resourcePackPolicy = policy;
    }

    public class_643 resourcePackPolicy() {
        return resourcePackPolicy;
    }

    /** Where the entry comes from. */
    public enum class_8678 {
        field_45611
    }

    /** How the server's resource pack is handled. */
    public enum class_643 {
        field_3768
    }
}
