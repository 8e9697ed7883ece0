// Stand-in for Minecraft's Level: a dimension of a running server.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public record Level(ResourceKey<Level> dimension) {
}
