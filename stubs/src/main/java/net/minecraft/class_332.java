// Stand-in for Minecraft's class_332 (the GUI draw context): only the members this mod calls.
// Each draw is recorded with its position, colour and the current matrix translation, in a list the
// host reads.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_332 {
    /** One recorded draw: its kind, rectangle or position, colour, text and matrix translation. */
    public record Draw(String kind, int x1, int y1, int x2, int y2, int color, String text, float tx, float ty, float tz) {
    }

    private final class_4587 pose = new class_4587();
    private final List<Draw> draws = new ArrayList<>();

    public class_4587 method_51448() {
        return pose;
    }

    /** Fills a rectangle. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", x1, y1, x2, y2, color, null);
    }

    /** Records a draw of the given kind (for the stand-in's draw methods). */
    protected void record(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        Vector3f t = pose.current().getTranslation(new Vector3f());
        draws.add(new Draw(kind, x1, y1, x2, y2, color, text, t.x, t.y, t.z));
    }

    /** Every draw recorded so far. */
    public List<Draw> draws() {
        return draws;
    }
}
