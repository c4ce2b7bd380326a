// Members of DeltaClient that wait for their classes (battle overlay, dialogue HUD, Poké Radar,
// cutscenes) before they move into the built object in mod/.
package com.dorsalio.deltaclient
import com.dorsalio.deltaclient.gui.dialoguehud.DialogueHudRenderer
import com.dorsalio.deltaclient.input.CommandKey
import com.dorsalio.deltaclient.palkia.CyrusCutscene
import com.dorsalio.deltaclient.palkia.RogueFinaleCutscene
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3675
import net.minecraft.class_408
import org.lwjgl.glfw.GLFW
import org.slf4j.LoggerFactory

object DeltaClient : ClientModInitializer {

}
