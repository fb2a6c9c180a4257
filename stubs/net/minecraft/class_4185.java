// Stand-in for Minecraft's button, made through its builder; the host presses it.
package net.minecraft;

public class class_4185 extends class_339 {
    public interface PressAction {
        void onPress(class_4185 button);
    }

    private final PressAction onPress;

    private class_4185(int x, int y, int width, int height, class_2561 message, PressAction onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, PressAction onPress) {
        return new class_7840(message, onPress);
    }

    public void press() {
        onPress.onPress(this);
    }

    @Override
    public void render(class_332 context, class_327 renderer) {
        // Only the centred label is recorded; no button background is drawn.
        context.method_27534(renderer, method_25369(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final PressAction onPress;
        /**
         * These default to zero unless method_46434 is called; the game's builder defaults to 150
         * by 20.
         */
        private int x, y, width, height;

        class_7840(class_2561 message, PressAction onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
