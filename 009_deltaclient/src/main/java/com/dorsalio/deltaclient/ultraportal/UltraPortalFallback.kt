/*
 * Keeps a flag saying whether the loaded texture at textureId is the bundled placeholder image,
 * and feeds that flag and a sprite's UV rectangle to a shader. The reload listener registered by
 * initialize hashes the texture with SHA-256 and writes tintPlaceholder, and bind reads it. So
 * initialize must run before resources reload, or the flag keeps its default. bind also marks the
 * sprite active when Sodium is loaded and points Sampler1 at the atlas bound to texture slot 1.
 */
package com.dorsalio.deltaclient.ultraportal

import com.mojang.blaze3d.systems.RenderSystem
import java.security.MessageDigest
import java.util.HexFormat
import net.caffeinemc.mods.sodium.api.texture.SpriteUtil
import net.fabricmc.fabric.api.resource.ResourceManagerHelper
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_1058
import net.minecraft.class_1059
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3264
import net.minecraft.class_3300
import net.minecraft.class_5944

object UltraPortalFallback {
    private val spriteId: class_2960 = class_2960.method_60655("delta", "block/ultra_portal")
    val textureId: class_2960 = class_2960.method_60655("delta", "textures/block/ultra_portal.png")
    /**
     * HexFormat.of() formats lowercase hex, so this digest must stay lowercase or the comparison
     * never matches.
     */
    private const val PLACEHOLDER_SHA256 = "845ceb03d82607ec15ab26d32c6e389efb9f7a118baea3944b68363c33f70172"
    private val sodium: Boolean = FabricLoader.getInstance().isModLoaded("sodium")
    /**
     * Starts true, so bind tints until the first reload has checked the texture.
     */
    var tintPlaceholder: Boolean = true

    fun initialize() {
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(object : SimpleSynchronousResourceReloadListener {
            override fun getFabricId(): class_2960 = class_2960.method_60655("delta", "ultra_portal_fallback")

            // Tint only when the loaded texture is the bundled placeholder image
            override fun method_14491(resourceManager: class_3300) {
                // An absent resource gives an empty Optional, which orElse turns into false.
                tintPlaceholder = resourceManager.method_14486(textureId).map { resource ->
                    resource.method_14482().use { stream ->
                        val digest = MessageDigest.getInstance("SHA-256").digest(stream.readAllBytes())
                        HexFormat.of().formatHex(digest) == PLACEHOLDER_SHA256
                    }
                }.orElse(false)
            }
        })
    }

    fun sprite(): class_1058 = class_310.method_1551().method_1549(class_1059.field_5275).apply(spriteId)

    fun bind(shader: class_5944) {
        val sprite = sprite()
        if (sodium) SodiumAnimation.markActive(sprite)
        // Four floats go to the uniform: the sprite's first corner and then its size as second
        // corner minus first. For example, 0.25,0.5 to 0.375,0.625 gives 0.25,0.5,0.125,0.125, and
        // a missing uniform is skipped.
        shader.method_34582("FallbackUvRect")?.method_1254(sprite.method_4594(), sprite.method_4593(), sprite.method_4577() - sprite.method_4594(), sprite.method_4575() - sprite.method_4593())
        shader.method_34582("TintPlaceholder")?.method_1251(if (tintPlaceholder) 1f else 0f)
        // The atlas is bound to slot 1 first, then read back, so Sampler1 gets exactly what the
        // slot holds.
        RenderSystem.setShaderTexture(1, class_1059.field_5275)
        shader.method_34583("Sampler1", RenderSystem.getShaderTexture(1))
    }

    /**
     * Only reached when sodium is true, through the guard in bind.
     */
    private object SodiumAnimation {
        fun markActive(sprite: class_1058) = SpriteUtil.INSTANCE.markSpriteActive(sprite)
    }
}
