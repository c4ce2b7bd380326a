// Stand-in for Simple Voice Chat's ClientVoicechat (the voice connection): only the members this mod reaches by reflection.
package de.maxhenkel.voicechat.voice.client;

public class ClientVoicechat {
    private final MicThread micThread = new MicThread();

    public MicThread getMicThread() {
        return micThread;
    }
}
