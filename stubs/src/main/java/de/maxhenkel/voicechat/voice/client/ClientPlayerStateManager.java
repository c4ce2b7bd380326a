// Stand-in for Simple Voice Chat's ClientPlayerStateManager (the local mute/disable state): only the members this mod reaches by reflection.
package de.maxhenkel.voicechat.voice.client;

public class ClientPlayerStateManager {
    private boolean muted;
    private boolean disabled;
    private boolean disconnected;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    // Host side.
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }
}
