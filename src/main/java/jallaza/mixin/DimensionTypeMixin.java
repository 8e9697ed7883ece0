/*
 * Points the storage folder of the "cyberspace:cyberspace_dimension" dimension at a path from
 * ContinuumPaths, in place of the folder the game would derive from the world's level folder.
 * Before handing out that path, it acquires the Continuum lock and applies any pending migration
 * selection for this level folder. It then makes sure the directory exists.
 */
package jallaza.mixin;

import jallaza.ContinuumLock;
import jallaza.ContinuumMigration;
import jallaza.ContinuumPaths;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DimensionType.class)
public abstract class DimensionTypeMixin {

    @Inject(
            method = "getStorageFolder",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void continuum$redirectPrivateCyberspace(
            ResourceKey<Level> dimension,
            Path levelFolder,
            CallbackInfoReturnable<Path> cir
    ) {
        // Every other dimension keeps its normal per-world storage folder.
        if (!dimension.location().toString().equals("cyberspace:cyberspace_dimension")) {
            return;
        }

        // Locking and migration run before the path is returned, so the dimension never opens the
        // shared folder without them.
        ContinuumLock.acquireOrThrow();
        ContinuumMigration.applyPendingSelection(levelFolder);

        Path globalPath = ContinuumPaths.getPrivateCyberspacePath();

        try {
            Files.createDirectories(globalPath);
        } catch (Exception e) {
            // Failing here aborts loading instead of letting the dimension use a missing
            // directory.
            throw new IllegalStateException(
                    "Continuum could not create the global Private Cyberspace directory.",
                    e
            );
        }

        // Setting the value cancels the original method, so no per-world folder is computed.
        cir.setReturnValue(globalPath);
    }
}
