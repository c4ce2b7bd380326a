/*
 * Supplies GLSL text that scales cave ambient light by a slowly varying 3D value noise tied to
 * world blocks. deltaCaveLattice hashes an integer cell and a salt to a value from 0 to 1.
 * deltaCaveNoise finds the cell around the camera block plus a relative position and blends the
 * eight corner hashes with smoothstep weights. deltaCaveRoomGain mixes two noise octaves into a
 * room factor. The text reads the two uniforms named here, so they must be declared before it.
 */
package com.dorsalio.deltaclient.grandunderground.shader;

public final class CaveRoomLighting {
    /**
     * Declared as a vec3 uniform by CaveShaderCompat; the noise adds it to the camera block and
     * relativePos before scaling to cell units.
     */
    public static final String CAMERA_FRACTION_UNIFORM = "deltaCaveCameraFraction";
    /**
     * Declared as an ivec3 uniform; the noise divides it by the cell size to find the cell index
     * and keeps the remainder as an offset.
     */
    public static final String CAMERA_BLOCK_UNIFORM = "deltaCaveCameraBlock";

    private CaveRoomLighting() { }

    /**
     * The gain stays 1 until sky * 15 passes 4 and takes full effect from 7. The room factor
     * blends 0.72 of 32-block noise with 0.28 of 64-block noise, then maps it from 0.24 (noise
     * 0.25 or below) to 1.0 (0.75 or above). Example: with sky 1 the fade is 1, so the gain equals
     * that room factor.
     */
    static String glsl() {
        return """
                float deltaCaveLattice(ivec3 cell, uint salt) {
                    uint h = uint(cell.x) * 0x8da6b343u ^ uint(cell.y) * 0xd8163841u ^ uint(cell.z) * 0xcb1ab31fu ^ salt;
                    h ^= h >> 16u;
                    h *= 0x7feb352du;
                    h ^= h >> 15u;
                    h *= 0x846ca68bu;
                    h ^= h >> 16u;
                    return float(h & 0x00ffffffu) * (1.0 / 16777215.0);
                }
                float deltaCaveNoise(vec3 relativePos, int cellSize, uint salt) {
                    ivec3 cell = deltaCaveCameraBlock / cellSize;
                    vec3 localPos = (vec3(deltaCaveCameraBlock - cell * cellSize) + deltaCaveCameraFraction + relativePos) / float(cellSize);
                    cell += ivec3(floor(localPos));
                    vec3 f = fract(localPos);
                    f = f * f * (3.0 - 2.0 * f);
                    float lower = mix(
                        mix(deltaCaveLattice(cell, salt), deltaCaveLattice(cell + ivec3(1, 0, 0), salt), f.x),
                        mix(deltaCaveLattice(cell + ivec3(0, 1, 0), salt), deltaCaveLattice(cell + ivec3(1, 1, 0), salt), f.x), f.y);
                    float upper = mix(
                        mix(deltaCaveLattice(cell + ivec3(0, 0, 1), salt), deltaCaveLattice(cell + ivec3(1, 0, 1), salt), f.x),
                        mix(deltaCaveLattice(cell + ivec3(0, 1, 1), salt), deltaCaveLattice(cell + ivec3(1, 1, 1), salt), f.x), f.y);
                    return mix(lower, upper, f.z);
                }
                float deltaCaveRoomGain(vec3 relativePos, float sky) {
                    float profileFade = smoothstep(4.0, 7.0, sky * 15.0);
                    if (profileFade == 0.0) return 1.0;
                    float roomNoise = 0.72 * deltaCaveNoise(relativePos, 32, 0x2c9277b5u)
                                    + 0.28 * deltaCaveNoise(relativePos, 64, 0x9e3779b9u);
                    float roomEnergy = mix(0.24, 1.0, smoothstep(0.25, 0.75, roomNoise));
                    return mix(1.0, roomEnergy, profileFade);
                }

                """;
    }
}
