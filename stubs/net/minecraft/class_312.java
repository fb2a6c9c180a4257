// Stand-in for Minecraft's mouse: the cursor position in window pixels, read from GLFW.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_1041 window;

    public class_312(class_1041 window) {
        this.window = window;
    }

    public double method_1603() {
        double[] x = new double[1], y = new double[1];
        GLFW.glfwGetCursorPos(window.method_4490(), x, y);
        return x[0];
    }

    public double method_1604() {
        double[] x = new double[1], y = new double[1];
        GLFW.glfwGetCursorPos(window.method_4490(), x, y);
        return y[0];
    }
}
