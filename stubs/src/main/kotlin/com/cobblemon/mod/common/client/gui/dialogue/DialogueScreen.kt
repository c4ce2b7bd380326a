// Stand-in for Cobblemon's DialogueScreen: only the members this mod calls (it names the type).
package com.cobblemon.mod.common.client.gui.dialogue

import net.minecraft.class_2561
import net.minecraft.class_437

open class DialogueScreen : class_437(class_2561.method_43473())
