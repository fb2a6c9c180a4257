// Stand-in for Fabric Loader: only the config directory, config/ in the game directory. The game
// directory is run/ under the working directory, or the one that the system property game.dir names.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("game.dir", "run")).toAbsolutePath().resolve("config");
    }
}
