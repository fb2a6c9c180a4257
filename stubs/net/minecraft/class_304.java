// Stand-in for Minecraft's key binding: method_1436 is true once for each press. The host presses
// the bindings registered with KeyBindingHelper by their GLFW key code.
package net.minecraft;

public class class_304 {
    public final int code;
    private int timesPressed;

    /**
     * Name, type and category are ignored, unlike Minecraft.
     */
    public class_304(String name, class_3675.class_307 type, int code, class_11900 category) {
        this.code = code;
    }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public void press() {
        timesPressed++;
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
