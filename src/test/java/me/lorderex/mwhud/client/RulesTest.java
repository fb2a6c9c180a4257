/*
 * Checks the smaller rules the jobs rest on: the value formatting and splitting of
 * MWHudClient.splitLV, colour-code stripping, saved anchors, snapping while dragging, preset index
 * fallback, list scrolling and legacy migration. Most of them call the mod's static helpers
 * directly. The rest drive the shared Game through GameHost or start a fresh process with
 * Game.run, and like JobsTest they begin with no screen open.
 */
package me.lorderex.mwhud.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.google.gson.JsonObject;
import me.lorderex.mwhud.example.GameHost;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules that the jobs rest on, grouped. */
class RulesTest {

    @BeforeEach
    void noScreen() {
        Game.closeScreens();
    }

    @Test
    void valuesAreFormattedByKind() {
        // For money kinds, "$1234.5" becomes grouped with two decimals, "1,234.50", and an already
        // grouped "1,000,000" gets ".00". Text that is not a number, such as "n/a", stays as it
        // is.
        assertArrayEquals(new String[] {"Money:", "1,234.50"}, MWHudClient.splitLV("money", "Money: $1234.5"));
        assertEquals("1,000,000.00", MWHudClient.splitLV("mobcoins", "Mobcoins: 1,000,000")[1]);
        assertEquals("n/a", MWHudClient.splitLV("money", "Money: n/a")[1]);
        // The trailing word " blocks" is dropped before grouping.
        assertEquals("12,345", MWHudClient.splitLV("blocks", "Blocks: 12345 blocks")[1]);
        assertEquals("01h 30m 00s", MWHudClient.splitLV("fly", "Fly: 1h 30m")[1]);
        // Durations become hh mm ss, so "2d 3h" is 2 * 24 + 3 = 51 hours and "90s" is 1 minute 30
        // seconds.
        assertEquals("51h 00m 00s", MWHudClient.splitLV("envoy", "Envoy: 2d 3h")[1]);
        assertEquals("00h 01m 30s", MWHudClient.splitLV("key4all", "Key: 90s")[1]);
        assertEquals("01h 02m 03s", MWHudClient.splitLV("fly", "Fly: 3723")[1]);
        // Both the ∞ sign and "Infinity" show as ∞.
        assertEquals("\u221E", MWHudClient.splitLV("fly", "Fly: \u221E")[1]);
        assertEquals("\u221E", MWHudClient.splitLV("fly", "Fly: Infinity")[1]);
        assertEquals("none", MWHudClient.splitLV("fly", "Fly: none")[1]);
        assertEquals("42ms", MWHudClient.splitLV("ping", "Ping: 42ms")[1]);
    }

    @Test
    void labelAndValueSplitAtTheLastColon() {
        // "Next: 12:30" splits at its last colon. Text with no colon gets an empty label, and a
        // colon at the very end does not split the text.
        assertArrayEquals(new String[] {"Next: 12:", "30"}, MWHudClient.splitLV("online", "Next: 12:30"));
        assertArrayEquals(new String[] {"", "42"}, MWHudClient.splitLV("online", "42"));
        assertArrayEquals(new String[] {"", "Online:"}, MWHudClient.splitLV("online", "Online:"));
    }

    @Test
    void serverColourComesFromTheFirstColourCode() throws Exception {
        // §l and §r are removed, but the §x pair stays.
        assertEquals("Bold Text \u00a7x", MWHudClient.stripCC("\u00a7lBold \u00a7rText \u00a7x"));
        Game.mugiwara();
        GameHost.data("partykey=\u00a79Party-key: 1/2");
        // With §9 first, the text draws 0xFF5599FF. A first code of §k gives white, 0xFFFFFFFF.
        assertEquals(0xFF5599FF, Game.text(Game.frame(), "Party-key: 1/2").color());
        GameHost.data("partykey=\u00a7kParty-key: 1/2");
        assertEquals(0xFFFFFFFF, Game.text(Game.frame(), "Party-key: 1/2").color());
    }

    @Test
    void savedAnchorsRestoreTheSameScaledPosition() throws Exception {
        Game.mugiwara();
        class_310 c = GameHost.client;
        // w is the box width after scaling, so the RIGHT case puts blocks 2 pixels from the right
        // edge. The assertion after it makes sure scaling is really exercised.
        int w = (int) (HudPositionManager.boxW(c, "blocks") * HudPositionManager.hudScaleFactor);
        assertNotEquals(1.0f, HudPositionManager.hudScaleFactor);
        // Each case is x, y and the anchor expected for it: x = 3 gives LEFT, the right edge gives
        // RIGHT, and 500 gives CENTER.
        Object[][] cases = {{3, 100, "LEFT"}, {1280 - w - 2, 200, "RIGHT"}, {500, 300, "CENTER"}};
        for (Object[] k : cases) {
            HudPositionManager.setPos("blocks", (int) k[0], (int) k[1]);
            HudPositionManager.savePos("blocks", 1280, 720);
            assertEquals(k[2], Game.config().getAsJsonObject("anchorMode").get("blocks").getAsString());
            // Saving and then calculating again must give back the same x and y within 1 pixel.
            assertEquals((int) k[0], HudPositionManager.calcX(c, "blocks", MWHudConfig.getHudX4(1280), 1280), 1);
            assertEquals((int) k[1], HudPositionManager.calcY(c, "blocks", MWHudConfig.getHudY4(720), 720), 1);
        }
    }

    @Test
    void draggedBoxesSnapToScreenEdgesAndOtherBoxes() throws Exception {
        Game.mugiwara();
        GameHost.key("F8");
        GameHost.click("Drag Mode");
        // The target is 5 pixels from the left edge, and ping must snap to 0 and be saved with a
        // LEFT anchor.
        Game.drag("ping", 5 - HudPositionManager.getHudX("ping"), 300, false);
        assertEquals(0, HudPositionManager.getHudX("ping"));
        assertEquals("LEFT", Game.config().getAsJsonObject("anchorMode").get("ping").getAsString());
        int moneyX = HudPositionManager.getHudX("money");
        // Dropping ping 2 pixels right of money's x must snap it onto money's x.
        Game.drag("ping", moneyX + 2, 0, false);
        assertEquals(moneyX, HudPositionManager.getHudX("ping"));
    }

    @Test
    void presetIndexWrapsAndStaleOrDeletedActivePresetsFallBack() {
        class_310 c = GameHost.client;
        while (!MWHudConfig.getCustomPresets().isEmpty()) MWHudConfig.deleteCustomPreset(0);
        MWHudConfig.setActivePresetIndex(7);
        assertEquals("Mugiwara", HudPresetManager.getCurrentPresetName());
        HudPresetManager.cycleNextPreset(c);
        assertEquals("Top-Right", HudPresetManager.getCurrentPresetName());
        HudPresetManager.cycleNextPreset(c);
        assertEquals("Mugiwara", HudPresetManager.getCurrentPresetName());

        HudPresetManager.saveCurrentAsPreset("A");
        HudPresetManager.saveCurrentAsPreset("B");
        HudPresetManager.loadCustomPreset(c, 1);
        assertEquals("B", HudPresetManager.getCurrentPresetName());
        // Deleting the active preset B makes the name fall back to Mugiwara. Deleting A after it
        // leaves no custom presets.
        MWHudConfig.deleteCustomPreset(1);
        assertEquals("Mugiwara", HudPresetManager.getCurrentPresetName());
        MWHudConfig.deleteCustomPreset(0);
    }

    @Test
    void presetAndPasswordListsScrollPastFive() throws Exception {
        GameHost.key("F8");
        GameHost.click("Save Current as Preset");
        // Six saves with an empty name make six presets, and the list shows five rows. At the top
        // there is no ▲, and My-Preset 6 stays out of sight until ▼ moves the list one row.
        for (int i = 0; i < 6; i++) GameHost.click("Save");
        assertNull(Game.label("\u25B2"));
        assertNull(Game.label("My-Preset 6"));
        GameHost.click("\u25BC");
        assertNotNull(Game.label("My-Preset 6"));
        assertNull(Game.label("My-Preset 1"));
        GameHost.click("\u25B2");
        while (Game.label("\u2715") != null) GameHost.click("\u2715");
        GameHost.esc();

        // Each server name gives its own saved password, so the F9 list gets six entries.
        for (int i = 0; i < 6; i++) {
            GameHost.join("s" + i + ".test", "Steve");
            GameHost.key("F9");
            GameHost.type("pw" + i);
            GameHost.click("Save");
            GameHost.esc();
        }
        GameHost.key("F9");
        String first = Game.label("s");
        assertNotNull(Game.label("\u25BC"));
        // A scroll of -1 must change the first visible row and bring up ▲, and scroll(1) moves the
        // list back before the entries are deleted.
        GameHost.scroll(-1);
        assertNotEquals(first, Game.label("s"));
        assertNotNull(Game.label("\u25B2"));
        GameHost.scroll(1);
        while (Game.label("\u2715") != null) GameHost.click("\u2715");
    }

    @Test
    void legacyMigrationKeepsOnlyWellTypedValues(@TempDir Path dir, @TempDir Path broken) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Values of the wrong type are dropped and their defaults used: hudScale 2, visible true,
        // hudX1Pct 0.0. Maps keep only well-typed entries. The preset 7 is dropped, while the
        // object is kept and gets the name "My-Preset". Only the string password c_d survives.
        Files.writeString(dir.resolve("config/mwhud.json"), "{\"hudScale\": \"big\", \"hudsVisible\": \"no\", \"hudX1Pct\": \"left\","
                + " \"boxColors\": {\"money\": 5, \"fly\": \"Red\"}, \"boxShapes\": {\"fly\": 4, \"money\": \"x\"},"
                + " \"customPresets\": [7, {\"x1\": \"a\"}], \"authPasswords\": {\"a_b\": 1, \"c_d\": \"x\"}}");
        Game.run(dir);
        JsonObject config = Game.json(dir, "config.json");
        assertEquals(2, config.get("hudScale").getAsInt());
        assertTrue(config.get("hudsVisible").getAsBoolean());
        assertEquals(0.0, config.get("hudX1Pct").getAsDouble());
        assertEquals("{\"fly\":\"Red\"}", config.get("boxColors").toString());
        assertEquals("{\"fly\":4}", config.get("boxShapes").toString());
        var presets = Game.json(dir, "presets.json").getAsJsonArray("presets");
        assertEquals(1, presets.size());
        assertEquals("My-Preset", presets.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(Set.of("c_d"), Game.json(dir, "auth.json").getAsJsonObject("passwords").keySet());

        Files.createDirectories(broken.resolve("config"));
        // A legacy file that does not parse must still be removed at start, and the defaults
        // written in its place.
        Files.writeString(broken.resolve("config/mwhud.json"), "[1, 2");
        Game.run(broken);
        assertFalse(Files.exists(broken.resolve("config/mwhud.json")));
        assertEquals(0.215625, Game.json(broken, "config.json").get("hudX1Pct").getAsDouble());
    }
}
