// Stand-in for Minecraft's Player: the base of every player.
package net.minecraft.world.entity.player;

public abstract class Player {
}
