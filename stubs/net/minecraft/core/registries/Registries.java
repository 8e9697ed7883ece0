// Stand-in for Minecraft's Registries: the key of the dimension registry.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Registries {

    /**
     * Typed Void here, not Registry<Level> as in Minecraft.
     */
    public static final ResourceKey<Void> DIMENSION = new ResourceKey<>(
            ResourceLocation.fromNamespaceAndPath("minecraft", "root"),
            ResourceLocation.fromNamespaceAndPath("minecraft", "dimension"));

    private Registries() {}
}
