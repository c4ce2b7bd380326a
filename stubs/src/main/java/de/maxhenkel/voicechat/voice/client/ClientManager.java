// Stand-in for Simple Voice Chat's ClientManager (its client state holder): only the members this mod reaches by reflection.
package de.maxhenkel.voicechat.voice.client;

public class ClientManager {
    private static final ClientPlayerStateManager STATE = new ClientPlayerStateManager();
    private static ClientVoicechat client;

    public static ClientPlayerStateManager getPlayerStateManager() {
        return STATE;
    }

    /** The voice connection, or null when there is none. */
    public static ClientVoicechat getClient() {
        return client;
    }

    // Host side: connects or drops the voice client.
    public static void setClient(ClientVoicechat voicechat) {
        client = voicechat;
    }
}
