/*
 * Supplies a portal shader with a block-atlas sprite and a flag saying whether the portal texture
 * is still the placeholder. initialize registers a resource reload listener that hashes the
 * texture on every reload and stores the result in the shared tintPlaceholder field. bind reads
 * that field into a uniform each time it runs, along with the sprite's atlas rectangle, and binds
 * the atlas as the second sampler. When Sodium is loaded, the sprite is marked active so that its
 * animation keeps updating.
 */
package com.dorsalio.deltaclient.ultraportal

import com.mojang.blaze3d.systems.RenderSystem
import java.security.MessageDigest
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
    private val spriteId = class_2960.method_60655("delta", "block/ultra_portal")

    // SHA-256 of the placeholder portal texture.
    private const val PLACEHOLDER_SHA256 = "845ceb03d82607ec15ab26d32c6e389efb9f7a118baea3944b68363c33f70172"

    /**
     * Evaluated once, when the object is first touched, and reused by both the reload listener and
     * bind.
     */
    private val sodium = FabricLoader.getInstance().isModLoaded("sodium")

    // True while the portal texture is the placeholder; the shader then tints it.
    private var tintPlaceholder = true

    fun initialize() {
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(object : SimpleSynchronousResourceReloadListener {
            override fun getFabricId(): class_2960 = textureId

            override fun method_14491(resourceManager: class_3300) {
                // True only when the resource exists and its SHA-256 differs from the placeholder
                // hash; a missing resource or any exception while reading yields false, which
                // keeps tinting on.
                val loaded =
                    runCatching {
                        val resource = resourceManager.method_14486(textureId).orElse(null)
                        resource != null &&
                            resource.method_14482().use { input ->
                                MessageDigest.getInstance("SHA-256").digest(input.readAllBytes()).joinToString("") { "%02x".format(it) }
                            } != PLACEHOLDER_SHA256
                    }.getOrDefault(false)
                tintPlaceholder = !loaded
                if (loaded) {
                    if (sodium) {
                        SodiumAnimation.markActive(sprite())
                    }
                }
            }
        })
    }

    fun sprite(): class_1058 = class_310.method_1551().method_1549(class_1059.field_5275).apply(spriteId)

    fun bind(shader: class_5944) {
        val sprite = sprite()
        if (sodium) {
            SodiumAnimation.markActive(sprite)
        }
        // Sent as origin plus size in atlas UV space, with the size found by subtracting the start
        // coordinates from the end ones; the safe call skips shaders that lack this uniform.
        shader.method_34582("FallbackUvRect")?.method_1254(sprite.method_4594(), sprite.method_4593(), sprite.method_4577() - sprite.method_4594(), sprite.method_4575() - sprite.method_4593())
        shader.method_34582("TintPlaceholder")?.method_1251(if (tintPlaceholder) 1f else 0f)
        // The atlas is bound to unit 1 and then handed to the shader's Sampler1, so the fallback
        // reads from the atlas region described by FallbackUvRect.
        RenderSystem.setShaderTexture(1, class_1059.field_5275)
        shader.method_34583("Sampler1", RenderSystem.getShaderTexture(1))
    }

    private object SodiumAnimation {
        fun markActive(sprite: class_1058) = SpriteUtil.INSTANCE.markSpriteActive(sprite)
    }

    /**
     * The path that is hashed on reload, also reused as the listener's Fabric id.
     */
    private val textureId = class_2960.method_60655("delta", "textures/block/ultra_portal.png")
}
