// Stand-in for Forge's FMLPaths: the game directory (the working directory unless the host sets
// another) and config/ under it.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path root = Paths.get(System.getProperty("user.dir"));
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path rootPath) {
        root = rootPath;
    }

    /**
     * Unlike Forge, this stub never creates the config directory.
     */
    public Path get() {
        return root.resolve(relative).toAbsolutePath();
    }
}
