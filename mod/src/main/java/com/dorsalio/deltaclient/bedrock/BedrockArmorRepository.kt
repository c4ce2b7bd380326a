/*
 * The Bedrock armor sets by the id worn items name in their "BedrockArmor" custom data. Each
 * model of the mod's namespace is a set: id `<id>` draws `delta:<id>.geo` with the texture
 * `delta:models/bedrock/textures/<id>.png` (e.g. `aether_tier_1`, whose texture
 * AetherArmorTintTextures tints).
 */
package com.dorsalio.deltaclient.bedrock

import com.dorsalio.deltaclient.util.assetResource
import net.minecraft.class_2960

object BedrockArmorRepository {
    private val armors = HashMap<String, BedrockArmor>()

    /** The armor set of this id, or null when none is known. */
    fun get(id: String): BedrockArmor? = armors[id]

    /** Replaces every armor set with one per loaded model of the mod's namespace. */
    fun reload(models: Collection<class_2960>) {
        armors.clear()
        for (model in models) if (model.method_12836() == "delta") model.method_12832().removeSuffix(".geo").let {
            register(it, BedrockArmor(model, assetResource("models/bedrock/textures/$it.png")))
        }
    }

    /** Makes the armor set known under this id. */
    fun register(id: String, armor: BedrockArmor) {
        armors[id] = armor
    }
}
