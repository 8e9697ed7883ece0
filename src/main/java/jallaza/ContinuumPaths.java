/*
 * Holds the key for the Private Cyberspace dimension and the folder of its global copy,
 * jallaza/private_cyberspace under the game directory. Every save run from that game directory
 * resolves to the same folder.
 */
package jallaza;

import java.nio.file.Path;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;

public final class ContinuumPaths {

    public static final ResourceKey<Level> PRIVATE_CYBERSPACE =
            ResourceKey.create(
                    Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath(
                            "cyberspace",
                            "cyberspace_dimension"
                    )
            );

    private ContinuumPaths() {}

    public static Path getPrivateCyberspacePath() {
        return FMLPaths.GAMEDIR.get()
                .resolve("jallaza")
                .resolve("private_cyberspace");
    }
}
