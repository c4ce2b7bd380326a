// Stand-in for Simple Voice Chat's VoiceChatSettingsScreen: only the members this mod reaches by reflection.
package de.maxhenkel.voicechat.gui;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class VoiceChatSettingsScreen extends class_437 {
    public VoiceChatSettingsScreen() {
        super(class_2561.method_43471("gui.voicechat.voice_chat_settings.title"));
    }
}
