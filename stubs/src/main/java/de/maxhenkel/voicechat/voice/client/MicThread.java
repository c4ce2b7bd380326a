// Stand-in for Simple Voice Chat's MicThread (the microphone reader): only the members this mod reaches by reflection.
package de.maxhenkel.voicechat.voice.client;

public class MicThread {
    private boolean talking;
    private boolean whispering;

    public boolean isTalking() {
        return talking;
    }

    public boolean isWhispering() {
        return whispering;
    }

    // Host side: what the microphone hears.
    public void setTalking(boolean talking, boolean whispering) {
        this.talking = talking;
        this.whispering = whispering;
    }
}
