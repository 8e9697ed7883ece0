// Stand-in for Minecraft's DimensionType: where a dimension of a save is stored.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class DimensionType {

    private DimensionType() {}

    /**
     * The Nether and End go under dimensions here; Minecraft stores them in DIM-1 and DIM1.
     */
    public static Path getStorageFolder(ResourceKey<Level> dimension, Path levelFolder) {
        if (dimension.location().toString().equals("minecraft:overworld")) {
            return levelFolder;
        }
        return levelFolder.resolve("dimensions")
                .resolve(dimension.location().namespace())
                .resolve(dimension.location().path());
    }
}
