// Stand-in for the Minecraft client: the one instance that the host makes, with its window, mouse,
// text renderer, current screen, the tasks handed to its thread and, once joined, the server entry,
// player and network handler.
package net.minecraft;

public class class_310 {
    private static class_310 instance;

    private final class_1041 window;
    public final class_327 field_1772 = new class_327();
    public final class_312 field_1729;
    public class_437 field_1755;
    public class_746 field_1724;
    private class_642 serverEntry;
    private class_320 session = new class_320("Player");
    private final java.util.Queue<Runnable> tasks = new java.util.concurrent.ConcurrentLinkedQueue<>();

    public class_310(int width, int height) {
        window = new class_1041(width, height);
        field_1729 = new class_312(window);
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            int scale = window.method_4495();
            screen.init(this, window.method_4480() / scale, window.method_4507() / scale);
        }
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public class_320 method_1548() {
        return session;
    }

    /** Hands task to the game's thread: the host runs it on its next tick. */
    public void execute(Runnable task) {
        // Always queued, even on the game thread, where Minecraft runs the task at once.
        tasks.add(task);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** What logging in and connecting does in the game. */
    public void join(String address, String playerName) {
        session = new class_320(playerName);
        serverEntry = new class_642(address);
        field_1724 = new class_746(new class_634());
    }
}
