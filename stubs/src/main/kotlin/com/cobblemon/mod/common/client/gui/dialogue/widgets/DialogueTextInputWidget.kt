// Stand-in for Cobblemon's DialogueTextInputWidget (the text field of a text-input dialogue): only
// the members this mod calls.
package com.cobblemon.mod.common.client.gui.dialogue.widgets

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_342

class DialogueTextInputWidget : class_342(class_310.method_1551().field_1772, 0, 0, 200, 20, class_2561.method_43473())
