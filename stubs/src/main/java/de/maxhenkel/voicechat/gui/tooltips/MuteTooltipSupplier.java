// Stand-in for Simple Voice Chat's MuteTooltipSupplier: only the members this mod reaches by reflection.
package de.maxhenkel.voicechat.gui.tooltips;

public class MuteTooltipSupplier {
    private static boolean canMute = true;

    /** Whether the microphone can be muted (not with push to talk). */
    public static boolean canMuteMic() {
        return canMute;
    }

    // Host side: the activation setting.
    public static void setCanMute(boolean value) {
        canMute = value;
    }
}
