// Stand-in for Minecraft's window: a real GLFW window with no rendering API, at the top left of the X
// display. Nothing is drawn into it; it takes the mouse and keyboard.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

public class class_1041 {
    private final long handle;

    public class_1041(int width, int height) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (no X display?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_TRUE);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft (stand-in)", MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) throw new IllegalStateException("GLFW could not open a window");
        GLFW.glfwSetWindowPos(handle, 0, 0);
    }

    public long method_4490() {
        return handle;
    }

    public int method_4480() {
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetWindowSize(handle, w, h);
        return w[0];
    }

    public int method_4507() {
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetWindowSize(handle, w, h);
        return h[0];
    }

    /** The automatic GUI scale: the largest that leaves at least 320x240 GUI units. */
    public int method_4495() {
        int scale = 1;
        while (method_4480() / (scale + 1) >= 320 && method_4507() / (scale + 1) >= 240) scale++;
        return scale;
    }
}
