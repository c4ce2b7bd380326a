/*
 * Hooks elevator blocks into the client. init registers the block entity renderer and a world
 * render callback that draws a coloured axis cross, but only while an ElevatorConfigScreen is the
 * current screen, placing it at that screen's configPos. Sneaking main-hand use on an elevator
 * opens that screen with the block's axis and the block entity's arrival direction. Each send
 * function wraps one payload and sends it only when ClientPlayNetworking reports the server can
 * receive that payload type; otherwise it drops it without notice.
 */
package dev.delta.deltamod.client

import dev.delta.deltamod.blockentity.DeltaBlockEntities
import dev.delta.deltamod.blockentity.ElevatorBlockEntity
import dev.delta.deltamod.blocks.ElevatorBlock
import dev.delta.deltamod.network.RotateElevatorMimicPayload
import dev.delta.deltamod.network.SetElevatorAxisPayload
import dev.delta.deltamod.network.SetElevatorDirectionPayload
import dev.delta.deltamod.network.SetElevatorMimicPayload

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.minecraft.class_1268
import net.minecraft.class_1657
import net.minecraft.class_1921
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_310
import net.minecraft.class_3965
import net.minecraft.class_4587
import net.minecraft.class_4588

import org.joml.Matrix4f

@Environment(EnvType.CLIENT)
object ElevatorClient {
	fun init() {
		BlockEntityRendererRegistry.register(DeltaBlockEntities.ELEVATOR) { ElevatorRenderer(it) }

		// Draw the axis cross of the block whose config screen is open.
		WorldRenderEvents.BEFORE_DEBUG_RENDER.register { context -> renderAxisLines(context) }
	}

	/**
	 * Shift + right-click with the main hand on an Elevator opens its config screen client-side.
	 *
	 * @return true if the screen was opened.
	 */
	fun handleSneakInteract(player: class_1657, hand: class_1268, hitResult: class_3965): Boolean {
		// Returning false leaves off-hand use, non-sneaking use and clicks on other blocks to
		// normal handling.
		if (hand != class_1268.field_5808 || !player.method_21823()) return false
		val pos = hitResult.method_17777()
		val state = player.method_37908().method_8320(pos)
		if (state.method_26204() !is ElevatorBlock) return false
		val mc = class_310.method_1551()
		val axis = state.method_11654(ElevatorBlock.AXIS)
		// If there is no block entity, null is passed as the arrival direction.
		val entity = player.method_37908().method_8321(pos) as? ElevatorBlockEntity
		mc.method_1507(ElevatorConfigScreen(pos, axis, entity?.arrivalDirection))
		return true
	}

	fun sendAxis(pos: class_2338, axis: class_2350.class_2351) {
		if (ClientPlayNetworking.canSend(SetElevatorAxisPayload.TYPE)) {
			ClientPlayNetworking.send(SetElevatorAxisPayload(pos, axis))
		}
	}

	fun sendDirection(pos: class_2338, direction: class_2350) {
		// Only horizontal directions are sent.
		if (!direction.method_10166().method_10179()) return
		if (ClientPlayNetworking.canSend(SetElevatorDirectionPayload.TYPE)) {
			ClientPlayNetworking.send(SetElevatorDirectionPayload(pos, direction))
		}
	}

	fun sendChangeBlock(pos: class_2338) {
		if (ClientPlayNetworking.canSend(SetElevatorMimicPayload.TYPE)) {
			ClientPlayNetworking.send(SetElevatorMimicPayload(pos))
		}
	}

	fun sendRotate(pos: class_2338) {
		if (ClientPlayNetworking.canSend(RotateElevatorMimicPayload.TYPE)) {
			ClientPlayNetworking.send(RotateElevatorMimicPayload(pos))
		}
	}

	// Axis colors: X red, Y green, Z blue.
	const val AXIS_X_COLOR = 0xFF5050
	const val AXIS_Y_COLOR = 0x5AEB5A
	const val AXIS_Z_COLOR = 0x5A8CFF

	private fun renderAxisLines(context: WorldRenderContext) {
		// The callback runs every frame but draws only while the config screen is open; a missing
		// consumer source or matrix stack also skips drawing.
		val screen = class_310.method_1551().field_1755 as? ElevatorConfigScreen ?: return
		val consumers = context.consumers() ?: return
		val stack = context.matrixStack() ?: return
		val camera = context.camera().method_19326()
		val pos = screen.configPos
		// Vertex coordinates are relative to the camera, so translating by block position minus
		// camera position puts the origin at the block's corner; push and pop keep this
		// translation out of later rendering.
		stack.method_22903()
		stack.method_22904(
			pos.method_10263() - camera.field_1352,
			pos.method_10264() - camera.field_1351,
			pos.method_10260() - camera.field_1350
		)
		val pose = stack.method_23760()
		val matrix = pose.method_23761()
		val buffer = consumers.getBuffer(class_1921.method_23594())
		// Cross through the block center, overshooting each side by e.
		val e = 0.4f
		// The three numbers before the color are the normal, set along the line's own axis.
		line(buffer, matrix, pose, -e, 0.5f, 0.5f, 1f + e, 0.5f, 0.5f, 1f, 0f, 0f, AXIS_X_COLOR)
		line(buffer, matrix, pose, 0.5f, -e, 0.5f, 0.5f, 1f + e, 0.5f, 0f, 1f, 0f, AXIS_Y_COLOR)
		line(buffer, matrix, pose, 0.5f, 0.5f, -e, 0.5f, 0.5f, 1f + e, 0f, 0f, 1f, AXIS_Z_COLOR)
		stack.method_22909()
	}

	private fun line(
		buffer: class_4588,
		matrix: Matrix4f,
		pose: class_4587.class_4665,
		x1: Float, y1: Float, z1: Float,
		x2: Float, y2: Float, z2: Float,
		nx: Float, ny: Float, nz: Float,
		rgb: Int,
	) {
		// This unpacks 0xRRGGBB: 0xFF5050 gives r 255, g 80, b 80, and alpha is always 255.
		val r = rgb shr 16 and 0xFF
		val g = rgb shr 8 and 0xFF
		val b = rgb and 0xFF
		// Two vertices, one at each end, form one segment in the line buffer, and both share the
		// same color and normal.
		buffer.method_22918(matrix, x1, y1, z1).method_1336(r, g, b, 255).method_60831(pose, nx, ny, nz)
		buffer.method_22918(matrix, x2, y2, z2).method_1336(r, g, b, 255).method_60831(pose, nx, ny, nz)
	}
}
