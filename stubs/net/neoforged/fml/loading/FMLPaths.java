// Stand-in for the host (NeoForge/FML): the game's folders, under a game folder that the host sets.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public static void setGameDir(Path dir) { gameDir = dir; }

    public Path get() { return gameDir.resolve(relative).toAbsolutePath(); }
}
