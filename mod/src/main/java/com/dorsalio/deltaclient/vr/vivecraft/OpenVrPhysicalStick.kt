/*
 * Finds the tracked device and render-model component behind an OpenVR input origin, then reads
 * whether that component reports itself as pressed. component() resolves the origin. read() keeps
 * only components whose name contains "stick", looks up the device's render model name, and asks
 * the render-model interface for the component's state. Model names are cached per device, and a
 * cache entry is dropped when a state query fails. Both functions return null when an OpenVR
 * interface is absent or any query fails.
 */
package com.dorsalio.deltaclient.vr.vivecraft

import org.lwjgl.openvr.InputOriginInfo
import org.lwjgl.openvr.OpenVR
import org.lwjgl.openvr.RenderModelComponentState
import org.lwjgl.openvr.RenderModelControllerModeState
import org.lwjgl.openvr.VRInput
import org.lwjgl.openvr.VRRenderModels
import org.lwjgl.openvr.VRSystem
import org.lwjgl.system.MemoryStack

internal object OpenVrPhysicalStick {
    data class Component(val devicePath: Long, val deviceIndex: Int, val name: String)
    data class State(val component: Component, val pressed: Boolean)

    /**
     * Keyed by device path and tracked device index. Filled in read() and cleared for a device
     * when its component state query fails.
     */
    private val modelNames = mutableMapOf<Pair<Long, Int>, String>()

    fun component(origin: Long): Component? {
        if (origin == 0L || OpenVR.VRInput == null) return null
        /**
         * The stack frame is popped when use returns, so the calloc'd structs are valid only
         * inside this block.
         */
        return MemoryStack.stackPush().use { stack ->
            val info = InputOriginInfo.calloc(stack)
            // A nonzero return is an error code. An index of -1 is OpenVR's invalid tracked device
            // index.
            if (VRInput.VRInput_GetOriginTrackedDeviceInfo(origin, info) != 0 ||
                info.devicePath() == 0L || info.trackedDeviceIndex() == -1
            ) {
                return@use null
            }
            val name = info.rchRenderModelComponentNameString()
            if (name.isBlank()) null
            else Component(info.devicePath(), info.trackedDeviceIndex(), name)
        }
    }

    fun read(origin: Long): State? {
        if (OpenVR.VRRenderModels == null || OpenVR.VRSystem == null) return null
        val component = component(origin) ?: return null
        // For example, a component named "thumbstick" passes this check and "trigger" does not.
        if (!component.name.contains("stick", ignoreCase = true)) return null
        return MemoryStack.stackPush().use { stack ->
            val device = component.devicePath to component.deviceIndex
            val model = modelNames[device] ?: run {
                val error = stack.callocInt(1)
                // 1003: render model name property of the tracked device
                val name = VRSystem.VRSystem_GetStringTrackedDeviceProperty(
                    component.deviceIndex,
                    1003,
                    error
                )
                // On error or a blank name, nothing is cached, so the next call queries the
                // property again.
                if (error[0] != 0 || name.isBlank()) return@use null
                modelNames[device] = name
                name
            }
            val state = RenderModelComponentState.calloc(stack)
            val valid = VRRenderModels.VRRenderModels_GetComponentStateForDevicePath(
                model,
                component.name,
                component.devicePath,
                RenderModelControllerModeState.calloc(stack),
                state
            )
            // Dropping the cached name makes the next read fetch the model name again in case it
            // has changed.
            if (!valid) {
                modelNames.remove(device)
                return@use null
            }
            // bit 8 of the component properties marks the component as pressed
            State(component, state.uProperties() and 8 != 0)
        }
    }
}
