// The example that does the game's part: it makes the client stand-in and its window, loads the mod
// as the loader does (entrypoints from fabric.mod.json, the client mixin from its mixins file), and
// reads one command a line from standard input. Nothing here belongs to the mod.
package me.lorderex.mwhud.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_9779;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * GameHost keeps all of its state in static fields, so every command acts on the one client, one
 * sender, one hud and one list of injections that start fills in.
 */
public final class GameHost {
    public static class_310 client;
    public static final PacketSender sender = new PacketSender();
    private static final class_329 hud = new class_329();
    /**
     * hudMixins and hudInjects are parallel lists: frame invokes hudInjects.get(i) on
     * hudMixins.get(i). start always adds to both together, so a mixin appears once for each
     * matching method it declares.
     */
    private static final List<Object> hudMixins = new ArrayList<>();
    private static final List<Method> hudInjects = new ArrayList<>();

    /**
     * Each call appends to hudMixins and hudInjects without clearing them, so a second call would
     * make frame run every injection twice. Order matters: the client is built first, then every
     * "main" entrypoint runs before any "client" one, each in the order fabric.mod.json lists it.
     */
    public static void start(int width, int height) throws Exception {
        client = new class_310(width, height);
        JsonObject mod = readJson("fabric.mod.json");
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Each name is loaded by Class.forName and built with its no-arg constructor. A class that
        // does not implement the cast interface throws ClassCastException out of start.
        for (var name : entrypoints.getAsJsonArray("main"))
            ((ModInitializer) newInstance(name.getAsString())).onInitialize();
        for (var name : entrypoints.getAsJsonArray("client"))
            ((ClientModInitializer) newInstance(name.getAsString())).onInitializeClient();
        // Each entry under "mixins" names a mixin config resource. Only its "client" list is used,
        // and each class name is that file's "package" joined to the entry with a dot.
        for (var file : mod.getAsJsonArray("mixins")) {
            JsonObject mixins = readJson(file.getAsString());
            for (var name : mixins.getAsJsonArray("client")) {
                Object mixin = newInstance(mixins.get("package").getAsString() + "." + name.getAsString());
                for (Method m : mixin.getClass().getDeclaredMethods()) {
                    Inject inject = m.getAnnotation(Inject.class);
                    // Only handlers whose first target is method_1753 and whose first At value is
                    // "TAIL" are kept. For example, a handler with at HEAD on the same method is
                    // ignored.
                    if (inject != null && inject.method()[0].equals("method_1753") && inject.at()[0].value().equals("TAIL")) {
                        // Handler methods need not be public, and setAccessible lets frame call
                        // them reflectively.
                        m.setAccessible(true);
                        hudMixins.add(mixin);
                        hudInjects.add(m);
                    }
                }
            }
        }
    }

    /**
     * The resource is found through GameHost's class loader and decoded as UTF-8. The top level
     * must be a JSON object, or getAsJsonObject throws.
     */
    private static JsonObject readJson(String resource) throws Exception {
        try (Reader r = new InputStreamReader(GameHost.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /**
     * The client joins first, so each JOIN listener gets client.method_1562() for the new
     * connection, along with the shared sender whose sent list the tests read.
     */
    public static void join(String address, String player) {
        client.join(address, player);
        for (var l : ClientPlayConnectionEvents.JOIN.listeners()) l.onPlayReady(client.method_1562(), sender, client);
    }

    /**
     * The whole text goes out as UTF-8 bytes with no length prefix, on the mwhud:data id.
     */
    public static void data(String text) {
        ClientPlayNetworking.receive(class_2960.method_60655("mwhud", "data"), text.getBytes(StandardCharsets.UTF_8));
    }

    public static void key(String name) {
        // The name must be "F" followed by a number. For "F8", substring(1) is "8", so the code is
        // GLFW_KEY_F1 + 8 - 1, which is GLFW_KEY_F8 because GLFW numbers the function keys one
        // after another. Any other name throws NumberFormatException.
        KeyBindingHelper.press(GLFW.GLFW_KEY_F1 + Integer.parseInt(name.substring(1)) - 1);
        // One tick follows so the end-tick listeners see the press before the next command runs.
        tick(1);
    }

    public static void tick(int n) {
        // Each tick polls input, runs queued client tasks, then notifies END_CLIENT_TICK
        // listeners, in that order. An n of zero or less does nothing.
        for (int i = 0; i < n; i++) {
            GLFW.glfwPollEvents();
            client.runTasks();
            for (var l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(client);
        }
    }

    /** One frame: the HUD, the mod's TAIL injection after it, then the current screen. */
    public static class_332 frame() throws Exception {
        // A fresh context and tick counter are made for each frame, so the returned context holds
        // only this frame's draws.
        class_332 context = new class_332(client.method_22683().method_4495());
        class_9779 tickCounter = new class_9779();
        hud.method_1753(context, tickCounter);
        // Each call gets a new CallbackInfo for method_1753 that is not cancellable, and the same
        // context and tick counter the HUD just drew with, as a TAIL injection would.
        for (int i = 0; i < hudInjects.size(); i++)
            hudInjects.get(i).invoke(hudMixins.get(i), context, tickCounter, new CallbackInfo("method_1753", false));
        // The screen is drawn last so its texts come after the HUD's. Mouse 0,0 and delta 0 are
        // passed.
        if (client.field_1755 != null) client.field_1755.method_25394(context, 0, 0, 0f);
        return context;
    }

    public static class_437 screen() {
        return client.field_1755;
    }

    public static void click(String label) {
        // The first button in child order whose §-stripped label starts with the prefix wins. So
        // "Preset" matches "Preset: Mugiwara  [click to cycle]", and a shorter prefix may hit an
        // earlier, longer label. A screen must be open.
        for (class_339 w : screen().children()) {
            if (w instanceof class_4185 b && strip(b.method_25369().getString()).startsWith(label)) {
                b.press();
                return;
            }
        }
        throw new IllegalArgumentException("No button " + label);
    }

    public static void type(String text) {
        // Only the first text field in child order gets the text.
        for (class_339 w : screen().children()) {
            if (w instanceof class_342 field) {
                field.method_1852(text);
                return;
            }
        }
        throw new IllegalArgumentException("No text field");
    }

    public static void scroll(int notches) {
        // Sends one event per notch with the sign as the amount. For example, -3 makes three calls
        // with -1.0, and 0 makes none.
        for (int i = 0; i < Math.abs(notches); i++) screen().method_25401(0, 0, 0, Math.signum(notches));
    }

    public static void esc() {
        // Does nothing when no screen is open, or when the screen's method_25422 returns false.
        if (screen() != null && screen().method_25422()) screen().method_25419();
    }

    public static String strip(String s) {
        // Removes each § together with the one character after it. For example, "§aMoney: §f5"
        // becomes "Money: 5".
        return s.replaceAll("\u00a7.", "");
    }

    public static void main(String[] args) throws Exception {
        // The size comes from the arguments only when there are at least two of them. Otherwise it
        // is 1280x720.
        start(args.length > 1 ? Integer.parseInt(args[0]) : 1280, args.length > 1 ? Integer.parseInt(args[1]) : 720);
        System.out.println("[host] ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Splits at the first space only. "tick 5" gives command "tick" and argument "5",
            // while "frame" gives an empty argument.
            String[] c = line.trim().split(" ", 2);
            String arg = c.length > 1 ? c[1] : "";
            // A RuntimeException, such as a bad number or no matching button, is printed and the
            // loop goes on. A checked exception from frame or Thread.sleep ends main.
            try {
                switch (c[0]) {
                    // The argument must be "address player". A missing player throws
                    // ArrayIndexOutOfBoundsException, which is caught and printed.
                    case "join" -> join(arg.split(" ")[0], arg.split(" ")[1]);
                    case "data" -> data(arg);
                    case "key" -> key(arg);
                    case "tick" -> tick(arg.isEmpty() ? 1 : Integer.parseInt(arg));
                    case "frame" -> {
                        for (var d : frame().texts())
                            System.out.printf("[frame] %d,%d #%08X %s%n", d.x(), d.y(), d.color(), d.text());
                    }
                    case "screen" -> {
                        System.out.println("[screen] " + (screen() == null ? "none" : screen().getClass().getName()));
                        if (screen() != null) for (class_339 w : screen().children()) {
                            // A text field prints its current text in quotes and then its message.
                            // Any other child prints as a button with its message.
                            System.out.println(w instanceof class_342 f
                                    ? "[screen]   field \"" + f.method_1882() + "\" " + f.method_25369().getString()
                                    : "[screen]   button " + w.method_25369().getString());
                        }
                    }
                    case "click" -> click(arg);
                    case "type" -> type(arg);
                    case "scroll" -> scroll(Integer.parseInt(arg));
                    case "esc" -> esc();
                    case "wait" -> Thread.sleep(Long.parseLong(arg));
                    case "quit" -> System.exit(0);
                    // Blank lines are ignored.
                    case "" -> { }
                    default -> System.out.println("[host] unknown command: " + c[0]);
                }
            } catch (RuntimeException e) {
                System.out.println("[host] " + e);
            }
        }
        // End of input exits the same way quit does.
        System.exit(0);
    }
}
