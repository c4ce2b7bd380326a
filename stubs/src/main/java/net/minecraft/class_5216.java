// Stand-in for Minecraft's class_5216 (a seeded noise field): only the members this mod calls. The stand-in
// noise is plain value noise: random values in -1..1 at lattice points one unit apart (the first octave scales
// the lattice by two to its power), blended smoothly between them and scaled by the amplitude.
package net.minecraft;

public final class class_5216 {
    private final long seed;
    private final double scale;
    private final double amplitude;

    private class_5216(long seed, class_5487 parameters) {
        this.seed = seed;
        this.scale = Math.pow(2.0D, parameters.comp_1423());
        this.amplitude = parameters.comp_1424().length == 0 ? 1.0D : parameters.comp_1424()[0];
    }

    public static class_5216 method_38476(class_5819 random, class_5487 parameters) {
        return new class_5216(random.method_43055(), parameters);
    }

    public double method_27406(double x, double y, double z) {
        x *= scale;
        y *= scale;
        z *= scale;
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        double fx = smooth(x - x0), fy = smooth(y - y0), fz = smooth(z - z0);
        double value = 0.0D;
        for (int corner = 0; corner < 8; corner++) {
            int dx = corner & 1, dy = (corner >> 1) & 1, dz = (corner >> 2) & 1;
            double weight = (dx == 1 ? fx : 1 - fx) * (dy == 1 ? fy : 1 - fy) * (dz == 1 ? fz : 1 - fz);
            value += weight * lattice(x0 + dx, y0 + dy, z0 + dz);
        }
        return value * amplitude;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    private double lattice(int x, int y, int z) {
        long hash = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (y * 0xC2B2AE3D27D4EB4FL) ^ (z * 0x165667B19E3779F9L);
        hash = (hash ^ (hash >>> 31)) * 0xBF58476D1CE4E5B9L;
        hash ^= hash >>> 29;
        return ((hash >>> 11) * 0x1.0p-53) * 2.0D - 1.0D;
    }

    /** The noise's octaves: the first octave and the amplitudes from it on. */
    public static final class class_5487 {
        private final int firstOctave;
        private final double[] amplitudes;

        public class_5487(int firstOctave, double firstAmplitude, double... amplitudes) {
            this.firstOctave = firstOctave;
            this.amplitudes = new double[amplitudes.length + 1];
            this.amplitudes[0] = firstAmplitude;
            System.arraycopy(amplitudes, 0, this.amplitudes, 1, amplitudes.length);
        }

        public int comp_1423() {
            return firstOctave;
        }

        public double[] comp_1424() {
            return amplitudes;
        }
    }
}
