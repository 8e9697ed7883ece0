/*
 * After teleportOwnWithoutPush reports success, marks the player's session as synced. That mark is
 * what lets CyberspaceLocationDataMixin overwrite the player's stored position on later saves. A
 * false result leaves the session unmarked.
 */
package jallaza.mixin;

import jallaza.ContinuumPositionSession;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "cyberspace.CyberspaceTeleport", remap = false)
public abstract class CyberspaceTeleportMixin {

    @Inject(method = "teleportOwnWithoutPush", at = @At("RETURN"), remap = false)
    private static void continuum$markPrivatePositionSynced(ServerPlayer player, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue()) {
            ContinuumPositionSession.markSynced(player);
        }
    }
}
