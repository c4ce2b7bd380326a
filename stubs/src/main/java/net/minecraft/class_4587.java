// Stand-in for Minecraft's class_4587 (the matrix stack): only the members this mod calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new Matrix4f());
    }

    /** Push. */
    public void method_22903() {
        stack.push(new Matrix4f(stack.peek()));
    }

    /** Pop. */
    public void method_22909() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    /** Translate. */
    public void method_22904(double x, double y, double z) {
        stack.peek().translate((float) x, (float) y, (float) z);
    }

    /** Translate. */
    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y, z);
    }

    /** Scale. */
    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    /** Rotate. */
    public void method_22907(org.joml.Quaternionfc rotation) {
        stack.peek().rotate(rotation);
    }

    /** The current matrix. */
    public Matrix4f current() {
        return stack.peek();
    }


    /** Rotate. */
    public void method_22907(Quaternionf rotation) {
        stack.peek().rotate(rotation);
    }

    /** The top entry. */
    public class_4665 method_23760() {
        return new class_4665(stack.peek());
    }

    /** One entry of the stack. */
    public static final class class_4665 {
        private final Matrix4f matrix;

        class_4665(Matrix4f matrix) {
            this.matrix = matrix;
        }

        /** The position matrix. */
        public Matrix4f method_23761() {
            return matrix;
        }

        /** The normal matrix: the inverse transpose of the position matrix's linear part. */
        public org.joml.Matrix3f method_23762() {
            return matrix.normal(new org.joml.Matrix3f());
        }
    }

    /** Whether only the base entry is left. */
    public boolean method_22911() {
        return stack.size() == 1;
    }

    // Added for the world-aligned cosmetics: multiplies the current matrix by another.
    public void method_34425(Matrix4f matrix) {
        stack.peek().mul(matrix);
    }
}
