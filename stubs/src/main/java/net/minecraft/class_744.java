// Stand-in for Minecraft's class_744 (the player's movement input): only the members this mod calls.
package net.minecraft;

public class class_744 {
    /** Sideways movement. */
    public float field_3907;
    /** Forward movement. */
    public float field_3905;
    /** Forward key held. */
    public boolean field_3910;
    /** Back key held. */
    public boolean field_3909;
    /** Left key held. */
    public boolean field_3908;
    /** Right key held. */
    public boolean field_3906;
    /** Jump held. */
    public boolean field_3904;
    /** Sneak held. */
    public boolean field_3903;
}
