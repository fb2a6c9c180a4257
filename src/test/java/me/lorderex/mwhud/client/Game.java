package me.lorderex.mwhud.client;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import me.lorderex.mwhud.example.GameHost;
import net.minecraft.class_332;

/** The one game of the test run, started once by the example host on a fresh game directory. */
final class Game {
    /**
     * Static initialisation runs once per JVM, so every test in the run shares this one game, its
     * directory and its state.
     */
    static final Path DIR;

    static {
        try {
            DIR = Files.createTempDirectory("mwhud-game");
            // game.dir must be set before start so the mod writes its config under the fresh
            // directory.
            System.setProperty("game.dir", DIR.toString());
            GameHost.start(1280, 720);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Robot robot;

    /** Real X input on the game window: moves to the centre of key's box, presses, moves by (dx, dy), releases
     *  the button and Shift in the same tick. */
    static void drag(String key, int dx, int dy, boolean shift) throws Exception {
        int[] at = centre(key);
        mouse(at[0], at[1]);
        if (shift) robot.keyPress(KeyEvent.VK_SHIFT);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // The press settles at the box centre before any movement, so the window sees the drag
        // start on the box.
        settle();
        // The halfway move gives the window a motion event between the press and the end point,
        // not a single jump.
        mouse(at[0] + dx / 2, at[1] + dy / 2);
        mouse(at[0] + dx, at[1] + dy);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        if (shift) robot.keyRelease(KeyEvent.VK_SHIFT);
        settle();
    }

    /** A click on key's box with the given mouse button mask, Shift held if asked. */
    static void click(String key, int button, boolean shift) throws Exception {
        int[] at = centre(key);
        mouse(at[0], at[1]);
        if (shift) robot.keyPress(KeyEvent.VK_SHIFT);
        settle();
        robot.mousePress(button);
        settle();
        robot.mouseRelease(button);
        settle();
        if (shift) robot.keyRelease(KeyEvent.VK_SHIFT);
        settle();
    }

    static int[] centre(String key) throws Exception {
        // Drawing a frame first makes the positions reflect the current layout before the centre
        // is taken.
        GameHost.frame();
        return new int[] {HudPositionManager.getHudX(key) + HudPositionManager.boxW(GameHost.client, key) / 2,
                HudPositionManager.getHudY(key) + HudPositionManager.boxH(GameHost.client) / 2};
    }

    private static void mouse(int x, int y) throws Exception {
        // The Robot is created on the first move and reused after that.
        if (robot == null) robot = new Robot();
        robot.mouseMove(x, y);
        settle();
    }

    /** Lets the X events reach the window, then runs a tick as the game does. */
    private static void settle() throws Exception {
        robot.waitForIdle();
        Thread.sleep(100);
        GameHost.tick(1);
    }

    /** Back to the Mugiwara layout through the Preset button, as a player would. */
    static void mugiwara() throws Exception {
        closeScreens();
        GameHost.key("F8");
        // Clicks at least once and loops until the label reads Mugiwara. If that preset never
        // comes round, the loop never ends.
        do GameHost.click("Preset");
        while (!label("Preset").startsWith("Preset: Mugiwara"));
        GameHost.esc();
        GameHost.frame();
    }

    static void closeScreens() {
        // Two presses close a sub-screen and the config screen under it.
        GameHost.esc();
        GameHost.esc();
    }

    static String label(String start) {
        // Returns null when no widget label starts with start.
        return GameHost.screen().children().stream().map(w -> GameHost.strip(w.method_25369().getString()))
                .filter(l -> l.startsWith(start)).findFirst().orElse(null);
    }

    static Path file(Path gameDir, String name) {
        return gameDir.resolve("config/mwhud").resolve(name);
    }

    static JsonObject json(Path gameDir, String name) throws Exception {
        return JsonParser.parseString(Files.readString(file(gameDir, name))).getAsJsonObject();
    }

    static JsonObject config() throws Exception {
        return json(DIR, "config.json");
    }

    /** The texts of one frame, § codes left out. */
    static List<class_332.Draw> frame() throws Exception {
        return GameHost.frame().texts().stream()
                .map(d -> new class_332.Draw("text", GameHost.strip(d.text()), d.x(), d.y(), 0, 0, d.color())).toList();
    }

    static class_332.Draw text(List<class_332.Draw> frame, String start) {
        return frame.stream().filter(d -> d.text().startsWith(start)).findFirst().orElse(null);
    }

    /** Starts the game anew in its own process on gameDir, feeds it the host commands, and returns all it printed. */
    static String run(Path gameDir, String... commands) throws Exception {
        // A separate JVM on the same classpath, with its own game.dir. Stderr is merged into the
        // output.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dgame.dir=" + gameDir, "-cp", System.getProperty("java.class.path"), GameHost.class.getName())
                .redirectErrorStream(true).start();
        try (Writer in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8)) {
            // quit is appended so the child exits even if the last command leaves it waiting.
            in.write(String.join("\n", commands) + "\nquit\n");
        }
        // The output is read in full before waitFor, so the child cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }
}
