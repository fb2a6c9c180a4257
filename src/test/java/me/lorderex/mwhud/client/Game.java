package me.lorderex.mwhud.client;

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
    static final Path DIR;

    static {
        try {
            DIR = Files.createTempDirectory("mwhud-game");
            System.setProperty("game.dir", DIR.toString());
            GameHost.start(1280, 720);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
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
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dgame.dir=" + gameDir, "-cp", System.getProperty("java.class.path"), GameHost.class.getName())
                .redirectErrorStream(true).start();
        try (Writer in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", commands) + "\nquit\n");
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }
}
