// Stand-in for Minecraft's clickable widget: position, size and message.
package net.minecraft;

public abstract class class_339 {
    public int x, y, width, height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public abstract void render(class_332 context, class_327 renderer);
}
