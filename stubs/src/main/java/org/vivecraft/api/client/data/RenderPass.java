// Stand-in for Vivecraft's RenderPass (the pass being drawn): only the members this mod calls.
package org.vivecraft.api.client.data;

public enum RenderPass {
    VANILLA,
    LEFT,
    RIGHT,
    CENTER,
    THIRD;

    /** The eye passes and the centre (mirror) pass show the player's own view. */
    public static boolean isFirstPerson(RenderPass pass) {
        return pass == LEFT || pass == RIGHT || pass == CENTER;
    }
}
