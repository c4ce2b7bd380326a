/*
 * Rewrites the UVs of a baked model's cube quads from a JSON sidecar, once per baked root. ensure
 * is the entry point: it checks two caches, loads the sidecar as a resource and calls apply. apply
 * walks the bones named in the sidecar, pairs each JSON cube with a baked cube and hands that cube
 * to patchCube. patchCube names each quad's face from its normal, rotates the face's four UV
 * corners, and writes each vertex's UV by placing the vertex against the cube centre through
 * blockbenchVertexIndex. invalidate empties both caches so that the next ensure starts over.
 */
package com.dorsalio.deltaclient.bedrock

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dorsalio.deltaclient.DeltaClient

import java.io.InputStreamReader
import java.util.Collections
import java.util.HashSet
import java.util.IdentityHashMap

import kotlin.math.abs
import kotlin.text.Charsets

import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_630

/**
 * Applies Blockbench per-face UVs to a baked Bedrock model tree.
 *
 * The UVs come from a per-cube, per-face sidecar
 * (`models/bedrock/faces/<name>.faces.json`). Cubes are matched by order
 * within each bone; rotated cubes are looked up in the bone's `%bone%N`
 * children.
 */
object FaceUvPatcher {
    // Baked roots already patched, compared by identity.
    private val patched = Collections.newSetFromMap(IdentityHashMap<class_630, Boolean>())
    // Models known to have no sidecar.
    private val missing = HashSet<class_2960>()

    /** Patches [root] once if its model has a face sidecar. */
    fun ensure(model: class_2960, root: class_630) {
        // A hit in either cache ends the call: a patched root is never patched twice, and a model
        // without a sidecar is not looked up again until invalidate.
        if (root in patched || model in missing) return
        val sidecar = (try {
            loadSidecar(model)
        } catch (e: Exception) {
            DeltaClient.logger.error("Per-face UV sidecar unreadable for $model", e)
            patched.add(root)
            return
        }) ?: run {
            DeltaClient.logger.debug("No per-face UV sidecar for $model (expected ${sidecarLocation(model)}); using box UVs")
            missing.add(model)
            return
        }
        // Failures inside apply are only logged, and cubes patched before the exception keep their
        // new UVs.
        try {
            val count = apply(root, sidecar)
            DeltaClient.logger.info("Per-face UVs applied to $model: $count cubes")
        } catch (e: Exception) {
            DeltaClient.logger.error("Per-face UV patch failed for $model", e)
        }
        // The root is recorded whether apply succeeded or threw, so a broken sidecar is not
        // retried on every call.
        patched.add(root)
    }

    fun invalidate() {
        // Both caches are cleared, so the next ensure reloads and reapplies the sidecar for any
        // root and looks up previously missing models again.
        patched.clear()
        missing.clear()
    }

    private fun sidecarLocation(model: class_2960): class_2960 {
        // Model path "foo/bar.geo" -> "models/bedrock/faces/foo/bar.faces.json".
        val ns = model.method_12836()
        val path = model.method_12832()
        // The model's namespace is kept; a path without a .geo suffix is used whole, so "foo/bar"
        // also maps to "models/bedrock/faces/foo/bar.faces.json".
        return class_2960.method_60655(ns, "models/bedrock/faces/" + path.removeSuffix(".geo") + ".faces.json")
    }

    private fun loadSidecar(model: class_2960): JsonObject? {
        // Returns null only when the resource is absent. A sidecar that exists but does not parse,
        // or whose top level is not a JSON object, throws out of loadSidecar.
        val resource = class_310.method_1551().method_1478()
            .method_14486(sidecarLocation(model)).orElse(null) ?: return null
        // use closes the reader even when parsing throws.
        InputStreamReader(resource.method_14482(), Charsets.UTF_8).use { return JsonParser.parseReader(it).asJsonObject }
    }

    private fun apply(root: class_630, sidecar: JsonObject): Int {
        // texture_width, texture_height and bones are required; a missing key throws here, and the
        // try in ensure catches it.
        val texW = sidecar["texture_width"].asFloat
        val texH = sidecar["texture_height"].asFloat
        val bones = sidecar["bones"].asJsonObject
        var count = 0
        for ((boneName, cubesEl) in bones.entrySet()) {
            // Bones missing from the baked tree are skipped with a warning and add nothing to the
            // returned count.
            val bone = findPart(root, boneName) ?: run {
                DeltaClient.logger.warn("Per-face UVs: bone $boneName not found in baked model")
                continue
            }
            val cubes = cubesEl.asJsonArray
            // Plain cubes are taken by index from the bone, rotated ones from its %bone%N children.
            var plainIndex = 0
            var rotatedIndex = 0
            // For cubes [plain, rotated, plain] in bone arm, this order gives bone cube 0, then
            // the first cube of child %arm%0, then bone cube 1.
            for (cubeEl in cubes) {
                val cubeJson = cubeEl.asJsonObject
                val rotated = cubeJson["rotated"].asBoolean
                val cube: class_630.class_628 = if (rotated) {
                    // Both counters advance even when a lookup fails, so one missing cube does not
                    // shift the later matches; a missing %bone%N child skips its cube without a
                    // warning.
                    val child = bone.field_3661["%$boneName%${rotatedIndex++}"] ?: continue
                    child.field_3663.firstOrNull()
                } else {
                    bone.field_3663.getOrNull(plainIndex++)
                } ?: run {
                    DeltaClient.logger.warn("Per-face UVs: cube missing in $boneName (rotated=$rotated)")
                    continue
                }
                // Only cubes that reach patchCube are counted.
                patchCube(cube, cubeJson["faces"].asJsonObject, texW, texH)
                count++
            }
        }
        return count
    }

    private fun findPart(part: class_630, name: String): class_630? {
        // The search is depth-first: the part's own method_41919 check comes first, then each
        // child in field_3661 iteration order. When a name appears more than once, the first match
        // found wins.
        if (part.method_41919(name)) return part.method_32086(name)
        for (child in part.field_3661.values) {
            findPart(child, name)?.let { return it }
        }
        return null
    }

    private fun patchCube(cube: class_630.class_628, faces: JsonObject, texW: Float, texH: Float) {
        // Cuboid centre; each vertex is classified against it to pick its
        // Blockbench corner.
        val cx = (cube.field_3645 + cube.field_3648) / 2f
        val cy = (cube.field_3644 + cube.field_3647) / 2f
        val cz = (cube.field_3643 + cube.field_3646) / 2f
        for (quad in cube.field_3649) {
            quad ?: continue
            // Face name from the axis of the quad's normal.
            val n = quad.field_21618
            // Only the axis whose normal component exceeds 0.5 in magnitude decides the face,
            // checked x before y before z; a normal of (0, -1, 0) gives "up".
            val face = when {
                abs(n.x) > 0.5f -> if (n.x < 0f) "east" else "west"
                abs(n.y) > 0.5f -> if (n.y < 0f) "up" else "down"
                else -> if (n.z < 0f) "north" else "south"
            }
            val verts = quad.field_3502
            val face2 = faces.get(face)
            if (face2 == null || face2.isJsonNull) {
                // Face absent from the sidecar: collapse the quad onto its
                // first vertex at UV (0,0).
                val first = verts[0]
                // With all four vertices at one position the quad has zero area, so that face
                // draws nothing.
                for (i in verts.indices) {
                    verts[i] = first.method_2837(0f, 0f)
                }
                continue
            }
            val f = face2.asJsonObject
            // uv must hold at least four numbers, read as u0, v0, u1, v1.
            val uvArr = f.get("uv").asJsonArray.map { it.asFloat }
            val rotation = f.get("rotation")?.asInt ?: 0
            // Corners: 0 = (u0,v0), 1 = (u1,v0), 2 = (u0,v1), 3 = (u1,v1);
            // each 90 degrees of rotation steps them one position.
            var c = arrayOf(
                floatArrayOf(uvArr[0], uvArr[1]),
                floatArrayOf(uvArr[2], uvArr[1]),
                floatArrayOf(uvArr[0], uvArr[3]),
                floatArrayOf(uvArr[2], uvArr[3]),
            )
            var k = rotation
            // Each pass covers up to 90 degrees: 90 gives one step, 180 gives two, 45 also gives
            // one, and zero or a negative value gives none. With rotation 90, corners 0 to 3
            // become (u0,v1), (u0,v0), (u1,v1), (u1,v0).
            while (k > 0) {
                c = arrayOf(c[2], c[0], c[3], c[1])
                k -= 90
            }
            for (i in verts.indices) {
                val pos = verts[i].field_3605
                // maxX and maxY are true on the low side of the centre, while maxZ is true on the
                // high side.
                val maxX = pos.x < cx
                val maxY = pos.y < cy
                val maxZ = pos.z > cz
                val corner = c[blockbenchVertexIndex(face, maxX, maxY, maxZ)]
                // Pixel UVs become fractions of the texture size: u 16 on a texture 64 wide gives
                // 0.25.
                verts[i] = verts[i].method_2837(corner[0] / texW, corner[1] / texH)
            }
        }
    }

    /**
     * Returns a corner index from 0 to 3: one term picks the v row (0 or 2) and the other the u
     * column (0 or 1). For "up", maxZ true and maxX false give 2, which unrotated is (u0,v1).
     */
    private fun blockbenchVertexIndex(face: String, maxX: Boolean, maxY: Boolean, maxZ: Boolean): Int = when (face) {
        "up" -> (if (maxZ) 2 else 0) + (if (maxX) 1 else 0)
        "down" -> (if (maxZ) 0 else 2) + (if (maxX) 1 else 0)
        "east" -> (if (maxY) 0 else 2) + (if (maxZ) 0 else 1)
        "west" -> (if (maxY) 0 else 2) + (if (maxZ) 1 else 0)
        "south" -> (if (maxY) 0 else 2) + (if (maxX) 1 else 0)
        else -> (if (maxY) 0 else 2) + (if (maxX) 0 else 1)
    }
}
