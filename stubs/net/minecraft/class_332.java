// Stand-in for Minecraft's draw context. Nothing is rendered: each fill and text is recorded, at its
// position after the matrix stack, for the host to print and the tests to read.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    /** kind is "fill" or "text"; a fill spans (x, y) to (x2, y2). */
    public record Draw(String kind, String text, int x, int y, int x2, int y2, int color) {}

    public final List<Draw> draws = new ArrayList<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    /** guiScale maps GUI units to window pixels, as the game's projection does. */
    public class_332(int guiScale) {
        matrices.scale(guiScale);
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /**
     * Corners are kept as given; Minecraft's fill reorders them, so either order draws the same.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = matrices.transformPosition(new Vector2f(x1, y1));
        Vector2f b = matrices.transformPosition(new Vector2f(x2, y2));
        draws.add(new Draw("fill", null, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color));
    }

    public void method_25303(class_327 renderer, String text, int x, int y, int color) {
        Vector2f a = matrices.transformPosition(new Vector2f(x, y));
        draws.add(new Draw("text", text, Math.round(a.x), Math.round(a.y), 0, 0, color));
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25303(renderer, text.getString(), centerX - renderer.method_1727(text.getString()) / 2, y, color);
    }

    public List<Draw> texts() {
        return draws.stream().filter(d -> d.text() != null).toList();
    }
}
