package me.lorderex.mwhud.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job in JOBS.md, driven as the game drives the mod. */
class JobsTest {

    @Test
    void configFilesAreWrittenReadBackAndMigrated(@TempDir Path dir, @TempDir Path legacyDir) throws Exception {
        Game.run(dir);
        JsonObject first = Game.json(dir, "config.json");
        assertEquals(0.215625, first.get("hudX1Pct").getAsDouble());
        assertEquals(11, first.getAsJsonObject("boxShapes").get("money").getAsInt());
        assertEquals("RIGHT", first.getAsJsonObject("anchorMode").get("fly").getAsString());

        first.addProperty("hudScale", 4);
        Files.writeString(Game.file(dir, "config.json"), first.toString());
        assertTrue(Game.run(dir, "key F8", "screen").contains("HUD Scale: Huge"));

        Files.writeString(Game.file(dir, "config.json"), "{ not json");
        assertTrue(Game.run(dir, "key F8", "screen").contains("HUD Scale: Normal"));

        Files.createDirectories(legacyDir.resolve("config"));
        Files.writeString(legacyDir.resolve("config/mwhud.json"), "{\"hudScale\": 0, \"hudX1Pct\": 0.5,"
                + " \"customPresets\": [{\"name\": \"Old\", \"x1\": 0.25}], \"authPasswords\": {\"mc.test_Steve\": \"c2VjcmV0\"}}");
        Game.run(legacyDir);
        assertFalse(Files.exists(legacyDir.resolve("config/mwhud.json")));
        assertEquals(0, Game.json(legacyDir, "config.json").get("hudScale").getAsInt());
        assertEquals(0.5, Game.json(legacyDir, "config.json").get("hudX1Pct").getAsDouble());
        assertEquals("Old", Game.json(legacyDir, "presets.json").getAsJsonArray("presets").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("c2VjcmV0", Game.json(legacyDir, "auth.json").getAsJsonObject("passwords").get("mc.test_Steve").getAsString());
    }
}
