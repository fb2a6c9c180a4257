/*
 * Checks each job of the mod by driving it through GameHost as the game would, mostly on the one
 * shared Game that Game's static block starts on Game.DIR. That shared game keeps its config,
 * presets, passwords and connection across tests, so tests that need a known layout first call
 * Game.mugiwara. Checks that need a clean start or a restart go through Game.run instead, which
 * starts a separate process on its own directory and returns what that process printed.
 */
package me.lorderex.mwhud.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import me.lorderex.mwhud.example.GameHost;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** One test for each job in JOBS.md, driven as the game drives the mod. */
class JobsTest {

    @BeforeEach
    void noScreen() {
        // Two esc calls close up to two open levels, and esc on no screen does nothing, so each
        // test starts from play.
        Game.closeScreens();
    }

    @Test
    void loadRunsBothEntrypointsAndRegistersKeysPayloadsAndTheHudMixin(@TempDir Path dir) throws Exception {
        // The separate process prints the entrypoints' startup lines and one frame, which together
        // prove both entrypoints and the HUD injection ran there.
        String out = Game.run(dir, "frame");
        assertTrue(out.contains("Simple HUD mod initialized!"));
        assertTrue(out.contains("[MWHud] Client initialized!"));
        assertTrue(out.contains("PVP: Disabled"));
        // REGISTERED and the payload registries are read in this JVM, so they show what the shared
        // game registered, not the process just run.
        assertEquals(Set.of(GLFW.GLFW_KEY_F6, GLFW.GLFW_KEY_F7, GLFW.GLFW_KEY_F8, GLFW.GLFW_KEY_F9),
                KeyBindingHelper.REGISTERED.stream().map(k -> k.code).collect(Collectors.toSet()));
        assertTrue(PayloadTypeRegistry.playS2C().codecs.containsKey(class_2960.method_60655("mwhud", "data")));
        assertTrue(PayloadTypeRegistry.playC2S().codecs.containsKey(class_2960.method_60655("mwhud", "hello")));
    }

    @Test
    void configFilesAreWrittenReadBackAndMigrated(@TempDir Path dir, @TempDir Path legacyDir) throws Exception {
        // A run with no commands only starts and quits, which is enough to write the default
        // config files.
        Game.run(dir);
        JsonObject first = Game.json(dir, "config.json");
        assertEquals(0.215625, first.get("hudX1Pct").getAsDouble());
        assertEquals(11, first.getAsJsonObject("boxShapes").get("money").getAsInt());
        assertEquals("RIGHT", first.getAsJsonObject("anchorMode").get("fly").getAsString());

        // A hand-edited hudScale of 4 must be read back at the next start.
        first.addProperty("hudScale", 4);
        Files.writeString(Game.file(dir, "config.json"), first.toString());
        assertTrue(Game.run(dir, "key F8", "screen").contains("HUD Scale: Huge"));

        // A config that does not parse must fall back to defaults rather than stop the start.
        Files.writeString(Game.file(dir, "config.json"), "{ not json");
        assertTrue(Game.run(dir, "key F8", "screen").contains("HUD Scale: Normal"));

        Files.createDirectories(legacyDir.resolve("config"));
        Files.writeString(legacyDir.resolve("config/mwhud.json"), "{\"hudScale\": 0, \"hudX1Pct\": 0.5,"
                + " \"customPresets\": [{\"name\": \"Old\", \"x1\": 0.25}], \"authPasswords\": {\"mc.test_Steve\": \"W4SKbdHtQKaFID2P3R0SNQ==\"}}");
        // The process prints raw labels, so the expected line keeps its § codes and ends at the
        // newline after the mask.
        assertTrue(Game.run(legacyDir, "key F9", "screen").contains("mc.test §8- §fSteve  §7••••••\n"));
        assertFalse(Files.exists(legacyDir.resolve("config/mwhud.json")));
        assertEquals(0, Game.json(legacyDir, "config.json").get("hudScale").getAsInt());
        assertEquals(0.5, Game.json(legacyDir, "config.json").get("hudX1Pct").getAsDouble());
        assertEquals("Old", Game.json(legacyDir, "presets.json").getAsJsonArray("presets").get(0).getAsJsonObject().get("name").getAsString());
        // saved under the old built-in key: read, then saved again under this machine's own key
        assertNotEquals("W4SKbdHtQKaFID2P3R0SNQ==", Game.json(legacyDir, "auth.json").getAsJsonObject("passwords").get("mc.test_Steve").getAsString());
    }

    @Test
    void joiningSendsHelloAndServerDataFillsTheBoxes() throws Exception {
        GameHost.join("mc.test", "Steve");
        // The last entry in the sender's sent list must be the hello payload id.
        assertEquals("mwhud:hello", GameHost.sender.sent.get(GameHost.sender.sent.size() - 1));
        // Server data is key=value pairs split by "|", with § codes inside the values. Game.frame
        // strips those codes, so the lookups use plain text.
        GameHost.data("online=§eOnline: 12|servertitle=§6Hub");
        assertNotNull(Game.text(Game.frame(), "Online: 12"));
        assertNotNull(Game.text(Game.frame(), "Hub"));
    }

    @Test
    void hudDrawsFormattedValuesAtTheMugiwaraPositions(@TempDir Path dir) throws Exception {
        // A fresh process is used so the layout is the default one at 1280x720, not whatever the
        // shared game holds now.
        String out = Game.run(dir, "data money=§aMoney: $1234.5|blocks=§eBlocks: 12345|fly=§bFly: 3723|pvp=§a✓|servertitle=§6Hub", "frame");
        List<class_332.Draw> frame = out.lines().filter(l -> l.startsWith("[frame] ")).map(l -> {
            // substring(8) drops "[frame] ", and the limit of 3 keeps the text whole even when it
            // has spaces.
            String[] p = l.substring(8).split(" ", 3);
            String[] xy = p[0].split(",");
            return new class_332.Draw("text", GameHost.strip(p[2]), Integer.parseInt(xy[0]), Integer.parseInt(xy[1]),
                    0, 0, (int) Long.parseLong(p[1].substring(1), 16));
        }).toList();
        // "$1234.5" must show as "1,234.50", and a fly of 3723 seconds as 01h 02m 03s, since 3600
        // + 120 + 3 = 3723.
        class_332.Draw money = Game.text(frame, "1,234.50"), fly = Game.text(frame, "Fly: 01h 02m 03s");
        class_332.Draw pvp = Game.text(frame, "PVP: Enabled"), title = Game.text(frame, "Hub");
        // Positions are checked by region. 640 is half of the 1280 width, so money must sit in the
        // bottom-left part of the screen.
        assertTrue(money.x() < 640 && money.y() > 650);
        assertEquals(0xFF55FF55, money.color());
        assertNotNull(Game.text(frame, "12,345"));
        assertTrue(fly.x() > 1000 && fly.y() < 30);
        assertTrue(pvp.x() < 20 && pvp.y() > 300 && pvp.y() < 400);
        assertEquals(0xFF55FF55, pvp.color());
        assertTrue(title.x() > 600 && title.x() < 640 && title.y() < 30);
        // Fourteen texts in all, since a box can draw its label and its value as separate texts.
        assertEquals(14, frame.size());
    }

    @Test
    void f6HidesAndShowsAllBoxesAndSavesIt() throws Exception {
        // F6 must hide every box and save hudsVisible, and a second F6 must bring back as many
        // texts as before.
        int shown = Game.frame().size();
        GameHost.key("F6");
        assertTrue(Game.frame().isEmpty());
        assertFalse(Game.config().get("hudsVisible").getAsBoolean());
        GameHost.key("F6");
        assertEquals(shown, Game.frame().size());
        assertTrue(Game.config().get("hudsVisible").getAsBoolean());
    }

    @Test
    void f7SendsTheScoreboardToggleInAGame() {
        // Joining first gives F7 a connection to send the command through.
        GameHost.join("mc.test", "Steve");
        GameHost.key("F7");
        assertTrue(GameHost.client.method_1562().commands.contains("tab scoreboard toggle"));
    }

    @Test
    void f8OpensAndClosesTheConfigScreen() {
        GameHost.key("F8");
        assertInstanceOf(HudConfigScreen.class, GameHost.screen());
        assertEquals("HUD Scale: Normal  [click to cycle]", Game.label("HUD Scale"));
        GameHost.key("F8");
        assertNull(GameHost.screen());
    }

    @Test
    void dragMovesOneBoxOrATouchingGroupAndTheLayoutSurvivesARestart() throws Exception {
        // Starting from Mugiwara fixes where each box is, so the moves and group members below are
        // known.
        Game.mugiwara();
        GameHost.key("F8");
        GameHost.click("Drag Mode");
        assertInstanceOf(HudEditScreen.class, GameHost.screen());
        int pingX = HudPositionManager.getHudX("ping"), partyY = HudPositionManager.getHudY("partykey");
        int flyX = HudPositionManager.getHudX("fly"), key4allX = HudPositionManager.getHudX("key4all");

        // With Shift held, dragging fly also moves key4all, which touches it in this layout, by
        // the same -300, while partykey stays where it was.
        Game.drag("fly", -300, 200, true);
        assertEquals(flyX - 300, HudPositionManager.getHudX("fly"));
        assertEquals(key4allX - 300, HudPositionManager.getHudX("key4all"));
        assertEquals(partyY, HudPositionManager.getHudY("partykey"));
        JsonObject groupAnchors = Game.config().getAsJsonObject("anchorMode");
        assertEquals("CENTER", groupAnchors.get("fly").getAsString());
        assertEquals("CENTER", groupAnchors.get("key4all").getAsString());

        Game.drag("ping", 600, 400, false);
        // An unshifted drag moves ping alone. The 8-pixel tolerance leaves room for snapping near
        // other boxes.
        assertEquals(pingX + 600, HudPositionManager.getHudX("ping"), 8);
        JsonObject saved = Game.config();
        assertEquals("CENTER", saved.getAsJsonObject("anchorMode").get("ping").getAsString());
        class_332.Draw ping = Game.text(Game.frame(), "Ping");
        // The position saved in Game.DIR must come back at the same pixel in a newly started
        // process.
        assertTrue(Game.run(Game.DIR, "frame").contains("[frame] " + ping.x() + "," + ping.y() + " "));

        GameHost.esc();
        assertNull(GameHost.screen());
        // Closing the edit screen must also end drag mode.
        assertFalse(MWHudClient.isInDragMode());
    }

    @Test
    void editClicksCycleValueColourShapeAndLabelColour() throws Exception {
        Game.mugiwara();
        GameHost.key("F8");
        GameHost.click("Edit Color");
        String moneyLabel = Game.config().getAsJsonObject("boxLabelColors").get("money").getAsString();
        List<String> colours = List.of(MWHudClient.COLOR_KEYS);
        String online = Game.config().getAsJsonObject("boxColors").get("online").getAsString();

        // A left click moves online's colour to the next entry of COLOR_KEYS, wrapping at the end:
        // if it was the last entry, (index + 1) % size gives 0. It also stops online from using
        // the server colour.
        Game.click("online", InputEvent.BUTTON1_DOWN_MASK, false);
        // A right click changes online's shape to 4.
        Game.click("online", InputEvent.BUTTON3_DOWN_MASK, false);
        // Shift with a right click changes only money's label colour, so its shape stays at 11.
        Game.click("money", InputEvent.BUTTON3_DOWN_MASK, true);
        JsonObject saved = Game.config();
        assertEquals(colours.get((colours.indexOf(online) + 1) % colours.size()), saved.getAsJsonObject("boxColors").get("online").getAsString());
        assertFalse(saved.getAsJsonObject("useServerColor").get("online").getAsBoolean());
        assertEquals(4, saved.getAsJsonObject("boxShapes").get("online").getAsInt());
        assertEquals(11, saved.getAsJsonObject("boxShapes").get("money").getAsInt());
        assertNotEquals(moneyLabel, saved.getAsJsonObject("boxLabelColors").get("money").getAsString());
    }

    @Test
    void hideModeTogglesABoxThatIsGreyInTheModeAndGoneInPlay() throws Exception {
        GameHost.key("F8");
        GameHost.click("Hide Individual");
        // In hide mode a click toggles boxHidden. The hidden box is drawn grey, 0xFF666666, while
        // the mode is open, and not at all after esc.
        Game.click("envoy", InputEvent.BUTTON1_DOWN_MASK, false);
        assertTrue(Game.config().getAsJsonObject("boxHidden").get("envoy").getAsBoolean());
        assertEquals(0xFF666666, Game.text(Game.frame(), "Envoy").color());
        GameHost.esc();
        assertNull(Game.text(Game.frame(), "Envoy"));

        GameHost.key("F8");
        GameHost.click("Hide Individual");
        // A second click in the same mode shows the box again.
        Game.click("envoy", InputEvent.BUTTON1_DOWN_MASK, false);
        GameHost.esc();
        assertFalse(Game.config().getAsJsonObject("boxHidden").get("envoy").getAsBoolean());
        assertNotNull(Game.text(Game.frame(), "Envoy"));
    }

    @Test
    void resetAllTakesTheServerColoursAgain() throws Exception {
        GameHost.data("online=§cOnline: 7");
        // A chosen colour replaces the server's §c, and reloadLive applies it at once, so online
        // draws Cyan, 0xFF55FFFF.
        MWHudConfig.setBoxColor("online", "Cyan");
        HudPresetManager.reloadLive();
        assertEquals(0xFF55FFFF, Game.text(Game.frame(), "Online: 7").color());
        GameHost.key("F8");
        GameHost.click("Reset All to Server Colors");
        GameHost.esc();
        assertEquals(0xFFFF5555, Game.text(Game.frame(), "Online: 7").color());
        // After the reset, new data with §a must recolour online to green, which shows it follows
        // the server colour again.
        GameHost.data("online=§aOnline: 7");
        assertEquals(0xFF55FF55, Game.text(Game.frame(), "Online: 7").color());
        assertTrue(Game.config().getAsJsonObject("useServerColor").get("online").getAsBoolean());
    }

    @Test
    void hudScaleCyclesItsFiveSizesAndResizesTheBoxes() throws Exception {
        GameHost.key("F8");
        List<class_332.Draw> normal = Game.frame();
        GameHost.click("HUD Scale");
        List<class_332.Draw> large = Game.frame();
        assertEquals("HUD Scale: Large  [click to cycle]", Game.label("HUD Scale"));
        // The same index is used in both frames, so the draw order must match. Large must widen
        // the gap between label and value by 1.2, within 0.05.
        int label = normal.indexOf(Game.text(normal, "Money:"));
        double gapNormal = normal.get(label + 1).x() - normal.get(label).x();
        double gapLarge = large.get(label + 1).x() - large.get(label).x();
        assertEquals(1.2, gapLarge / gapNormal, 0.05);
        // After Large, the cycle runs Huge, Tiny, Small and back to Normal.
        for (String name : new String[] {"Huge", "Tiny", "Small", "Normal"}) {
            GameHost.click("HUD Scale");
            assertTrue(Game.label("HUD Scale").startsWith("HUD Scale: " + name));
        }
    }

    @Test
    void presetsCycleSaveLoadAndDelete() throws Exception {
        GameHost.key("F8");
        while (!Game.label("Preset").startsWith("Preset: Mugiwara")) GameHost.click("Preset");
        GameHost.click("Preset");
        assertEquals("Preset: Top-Left  [click to cycle]", Game.label("Preset"));
        class_332.Draw money = Game.text(Game.frame(), "Money");
        assertTrue(money.x() < 40 && money.y() < 40);
        GameHost.click("Preset");
        assertTrue(Game.label("Preset").startsWith("Preset: Top-Right"));
        assertTrue(Game.text(Game.frame(), "Money").x() > 1100);

        GameHost.click("Save Current as Preset");
        int before = MWHudConfig.getCustomPresets().size();
        GameHost.type("");
        GameHost.click("Save");
        // An empty name becomes "My-Preset" plus one more than the count of custom presets before
        // the save. For example, with 2 saved the name is "My-Preset 3".
        String name = "My-Preset " + (before + 1);
        assertTrue(Files.readString(Game.file(Game.DIR, "presets.json")).contains("\"" + name + "\""));
        GameHost.click("← Back");
        GameHost.click("Preset");
        // The preset after the new custom one depends on what earlier tests left saved.
        assertTrue(Game.label("Preset").startsWith("Preset: Mugiwara") || Game.label("Preset").startsWith("Preset: My-Preset"));
        GameHost.click("Save Current as Preset");
        // Clicking a saved name loads it back, which restores the hudX1Pct saved with it.
        GameHost.click(name);
        assertEquals(0.0052, Game.config().get("hudX1Pct").getAsDouble(), 0.001);
        GameHost.click("← Back");
        assertEquals("Preset: " + name + "  [click to cycle]", Game.label("Preset"));

        GameHost.click("Save Current as Preset");
        // Each click hits the first ✕ in the list, so clicking once per custom preset removes them
        // all.
        for (int i = MWHudConfig.getCustomPresets().size(); i > 0; i--) GameHost.click("✕");
        assertEquals("{\n  \"presets\": []\n}", Files.readString(Game.file(Game.DIR, "presets.json")));
    }

    @Test
    void passwordsAreSavedMaskedEncryptedReadBackAtStartAndDeleted() throws Exception {
        // Joining sets the server and player, so the password is stored under "pw.test_Steve".
        GameHost.join("pw.test", "Steve");
        GameHost.key("F9");
        GameHost.click("Save");
        class_342 field = (class_342) GameHost.screen().children().get(0);
        // Saving an empty password must leave the screen open and show the error in the field's
        // message.
        assertEquals("§cPassword cannot be empty!", field.method_25369().getString());
        GameHost.type("hunter2");
        GameHost.click("Save");
        // The mask has one bullet per character: "hunter2" has 7 letters, so it shows 7 bullets.
        assertEquals("pw.test - Steve  •••••••", Game.label("pw.test"));
        String auth = Files.readString(Game.file(Game.DIR, "auth.json"));
        assertTrue(auth.contains("pw.test_Steve") && !auth.contains("hunter2"));

        // A fresh process must read auth.json at start and list the saved password.
        assertTrue(Game.run(Game.DIR, "key F9", "screen").contains("pw.test §8- §fSteve  §7•••••••"));
        GameHost.click("✕");
        assertNull(Game.label("pw.test"));
        assertFalse(Files.readString(Game.file(Game.DIR, "auth.json")).contains("pw.test_Steve"));
    }

    @Test
    void joiningAServerWithASavedPasswordSendsLoginASecondLater() throws Exception {
        GameHost.join("login.test", "Alex");
        GameHost.key("F9");
        GameHost.type("s3cret");
        GameHost.click("Save");
        GameHost.esc();
        GameHost.join("login.test", "Alex");
        List<String> commands = GameHost.client.method_1562().commands;
        // At 700 ms the login must not have been sent yet. The loop then polls up to 30 more
        // times, 100 ms apart, so the test waits up to about 3.7 s in all.
        Thread.sleep(700);
        GameHost.tick(1);
        assertFalse(commands.contains("login s3cret"));
        for (int i = 0; i < 30 && !commands.contains("login s3cret"); i++) { Thread.sleep(100); GameHost.tick(1); }
        assertTrue(commands.contains("login s3cret"));
    }
}
