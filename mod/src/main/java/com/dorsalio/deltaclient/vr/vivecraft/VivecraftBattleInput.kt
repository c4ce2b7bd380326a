/*
 * Watches a dedicated battle key binding under Vivecraft's OpenVR provider and starts a wild
 * battle when a new press is accepted. The press state is sampled in poll, which must run with the
 * current provider. While the press is claimed, other bound actions on the same controller origin
 * or physical component are filtered so the one physical input does not also trigger them.
 * Filtered digital channels have their data rewritten in place, while analog channels are reported
 * through suppresses. The object also builds a throttled label for the bound control and patches
 * the generated SteamVR default binding files.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.dorsalio.deltaclient.vr.VrBattleBindings
import com.dorsalio.deltaclient.vr.VrBattlePress
import com.dorsalio.deltaclient.vr.VrDigitalActionFilter
import com.dorsalio.deltaclient.vr.VrWildBattleController
import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.minecraft.class_2561
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675
import org.lwjgl.openvr.OpenVR
import org.lwjgl.openvr.VRSystem
import org.slf4j.LoggerFactory
import org.vivecraft.api.client.VRClientAPI
import org.vivecraft.client_vr.ClientDataHolderVR
import org.vivecraft.client_vr.gameplay.screenhandlers.KeyboardHandler
import org.vivecraft.client_vr.gameplay.screenhandlers.RadialHandler
import org.vivecraft.client_vr.provider.MCVR
import org.vivecraft.client_vr.provider.openvr_lwjgl.MCOpenVR
import org.vivecraft.client_vr.provider.openvr_lwjgl.VRInputAction

object VivecraftBattleInput {
  private val logger = LoggerFactory.getLogger("DeltaClient/VRBattleInput")
  private const val BINDING_KEY = "delta.vr.key.battle"

  private val press = VrBattlePress()
  private var initialized = false
  /**
   * Compared by reference in poll, so a new provider instance resets the filters, the press and
   * the cached label.
   */
  private var providerIdentity: Any? = null
  private var level: Any? = null
  /**
   * Zero means no origin is recorded for the current press.
   */
  private var claimedOrigin = 0L
  /**
   * Analog channels, per action and hand index, that the last filtering pass blocked; suppresses
   * reads it.
   */
  private var consumed: Map<VRInputAction, Set<Int>> = emptyMap()
  /**
   * One filter per action and hand index, kept while that channel needs a filtered state.
   */
  private val filters = mutableMapOf<Channel, Filter>()
  private var label = ""
  private var labelUpdatedAt = 0L

  fun initialize() {
    // The binding is registered only once, however often this is called.
    if (initialized) return
    KeyBindingHelper.registerKeyBinding(
        class_304(
            BINDING_KEY,
            class_3675.class_307.field_1668,
            class_3675.field_16237.method_1444(),
            "delta.vr.key.category",
        ),
    )
    initialized = true
  }

  fun canTarget(): Boolean {
    val api = VRClientAPI.instance()
    if (!api.isVRActive || api.isSeated) return false
    val provider = MCVR.get()
    val client = class_310.method_1551()
    // Every condition must hold, so seated play, a view-only session, lost tracking, any open
    // screen or overlay, or paused input all return false.
    return provider is MCOpenVR &&
        provider.isActive() &&
        provider.isHMDTracking &&
        provider.isControllerTracking(0) &&
        !ClientDataHolderVR.getInstance().viewOnly &&
        client.field_1755 == null &&
        client.method_18506() == null &&
        !client.method_1493() &&
        !client.field_1690.field_1842 &&
        !RadialHandler.isShowing() &&
        !KeyboardHandler.SHOWING &&
        inputAvailable()
  }

  private fun inputAvailable(): Boolean =
      OpenVR.VRInput != null && OpenVR.VRSystem != null && VRSystem.VRSystem_IsInputAvailable() &&
          !VRSystem.VRSystem_ShouldApplicationPause()

  @JvmStatic
  fun poll(provider: MCOpenVR) {
    val action = provider.getInputAction(BINDING_KEY) ?: return
    val client = class_310.method_1551()
    val raw = action.digitalData[0]
    val vivecraftThinksActive = VRClientAPI.instance().isVRActive && raw.isActive && inputAvailable()
    // Null means the reading cannot be trusted, which press.reset and press.sample receive as an
    // unknown state rather than a release.
    val down = if (vivecraftThinksActive) raw.state else null

    if (providerIdentity !== provider) {
      filters.clear()
      providerIdentity = provider
      press.reset(down)
      claimedOrigin = 0L
      labelUpdatedAt = 0L
    }
    if (level !== client.field_1687) {
      level = client.field_1687
      // A press already claimed survives a level change; only an unclaimed press is reset.
      if (!press.claimed()) {
        press.reset(down)
        claimedOrigin = 0L
      }
    }

    val eligible = canTarget() && VrWildBattleController.refreshTarget()
    // Disabling the action when no target is eligible leaves its control free for other bindings.
    action.isEnabled = eligible
    val begin = press.sample(down, eligible && action.isEnabled)
    // The origin is recorded before filtering so the same poll already blocks actions sharing that
    // origin.
    if (begin) claimedOrigin = raw.activeOrigin
    filterOtherActions(provider, action, down)
    if (begin) VrWildBattleController.tryBattle()
    // On release the origin is cleared, so later passes no longer count anything as shared with
    // it.
    if (down == false) claimedOrigin = 0L
  }

  fun claimed(): Boolean = press.claimed()
  /**
   * True for the battle binding itself, and for an analog channel the last filtering pass blocked;
   * an unhanded action is checked as index 0.
   */
  @JvmStatic
  fun suppresses(action: VRInputAction): Boolean =
      action.keyBinding.method_1431() == BINDING_KEY ||
          (if (action.isHanded) action.currentHand.ordinal else 0) in (consumed[action] ?: emptySet())

  private fun filterOtherActions(provider: MCOpenVR, battle: VRInputAction, down: Boolean?) {
    val claimed = press.claimed()
    val blocked = mutableMapOf<VRInputAction, MutableSet<Int>>()
    val components = mutableMapOf<Long, OpenVrPhysicalStick.Component?>()
    val battleComponent = if (claimedOrigin == 0L) null else components.componentOf(claimedOrigin)
    // While unclaimed, only channels that still have a filter are visited, so their filtered state
    // can settle rather than being left stuck.
    val actions = if (claimed) provider.inputActions else filters.keys.map { it.action }.distinct()
    for (action in actions) {
      if (action == battle) continue
      val digital = action.type == "boolean"
      for (index in if (action.isHanded) 0..1 else 0..0) {
        val key = Channel(action, index)
        val filter = filters[key]
        val rawOrigin =
            if (digital) action.digitalData[index].activeOrigin else action.analogData[index].activeOrigin
        val active =
            if (digital) action.digitalData[index].isActive else action.analogData[index].isActive
        if (!active) continue
        // A zero origin falls back to the filter's remembered origin; with neither, the channel is
        // skipped.
        val origin = rawOrigin.takeIf { it != 0L } ?: filter?.origin ?: continue
        val component = if (rawOrigin == 0L) filter?.component else components.componentOf(origin)
        // Shared means same origin, or same physical component; with claimedOrigin 0 neither can
        // match a nonzero origin.
        val shared = origin == claimedOrigin || (battleComponent != null && component == battleComponent)
        val suppress = claimed && shared
        if (!digital) {
          if (suppress) blocked.getOrPut(action) { mutableSetOf() }.add(index)
          continue
        }

        // A channel that moved to a different origin and component loses its stale filter.
        if (filter != null && filter.origin != origin && (component == null || filter.component != component)) {
          filters.remove(key)
        }
        val current = filters[key]
            ?: if (suppress) Filter(component, origin, VrDigitalActionFilter()).also { filters[key] = it } else null
        if (current != null) {
          val raw = action.digitalData[index]
          // The battle's down state is passed only for shared channels; others are sampled as if
          // it were up.
          val filtered = current.state.samplePhysical(raw.state, raw.isChanged, suppress, if (shared) down else false)
          raw.state = filtered.down
          raw.isChanged = filtered.changed
        }
      }
    }
    // Replaced wholesale each pass, so a channel is blocked only while the current pass blocks it.
    consumed = blocked
  }

  fun bindingLabel(): String {
    val unbound = class_2561.method_43471("delta.vr.battle.unbound").string
    val provider = MCVR.get() as? MCOpenVR ?: return unbound
    val action = provider.getInputAction(BINDING_KEY) ?: return unbound
    if (OpenVR.VRInput == null || action.handle == 0L) return unbound

    val now = System.nanoTime()
    // The cached label is refreshed at most every half second.
    if (now - labelUpdatedAt < 500_000_000L) return label.ifBlank { unbound }
    labelUpdatedAt = now
    // Any failure yields an empty label, shown as unbound, and the next attempt waits another half
    // second.
    label = runCatching {
      val origins = provider.getOrigins(action)
      // The last origin used is preferred while it is still bound; otherwise the first bound
      // origin is used.
      val origin = action.lastOrigin.takeIf(origins::contains) ?: origins.firstOrNull()
      origin?.let(provider::getOriginName).orEmpty()
    }.getOrDefault("")
    return label.ifBlank { unbound }
  }

  @JvmStatic
  fun patchGeneratedDefaults() {
    val gson = GsonBuilder().setPrettyPrinting().create()
    for (profile in listOf("vive", "oculus", "wmr", "knuckles", "cosmos")) {
      val path = Path.of("openvr", "input", "${profile}_defaults.json")
      // Paths are relative to the working directory; a missing profile file is skipped.
      if (!Files.isRegularFile(path)) continue
      try {
        val root = Files.newBufferedReader(path).use { JsonParser.parseReader(it).asJsonObject }
        // The file is rewritten only when addRightGrip reports a change, leaving unchanged files
        // untouched.
        if (VrBattleBindings.addRightGrip(root)) Files.newBufferedWriter(path).use { gson.toJson(root, it) }
      } catch (e: Exception) {
        logger.warn("Could not add the Battle default for {}. It can still be bound in SteamVR.",
            profile, e)
      }
    }
  }

  private fun MutableMap<Long, OpenVrPhysicalStick.Component?>.componentOf(origin: Long) =
      getOrPut(origin) { OpenVrPhysicalStick.component(origin) }

  private data class Channel(val action: VRInputAction, val index: Int)
  /**
   * The remembered component and origin let a channel keep its filter while its reported origin is
   * zero.
   */
  private data class Filter(
      val component: OpenVrPhysicalStick.Component?,
      val origin: Long,
      val state: VrDigitalActionFilter,
  )
}
