/*
 * Backs the own-position data of cyberspace.CyberspaceLocationData with the position store in
 * ContinuumPrivateData. Saving also writes the player's position to that store. Lookups answer
 * from the store when it has an entry, and fall back to the original methods when it does not.
 * ContinuumPositionSession gates saving: once a stored position exists, it is overwritten only
 * after the player is marked synced, which CyberspaceTeleportMixin does after a successful
 * teleport.
 */
package jallaza.mixin;

import jallaza.ContinuumPositionSession;
import jallaza.ContinuumPrivateData;

import java.lang.reflect.Constructor;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "cyberspace.CyberspaceLocationData", remap = false)
public abstract class CyberspaceLocationDataMixin {

    /**
     * This injection is not cancellable, so the original saveOwnPosition always runs after it,
     * whether or not the store is updated.
     */
    @Inject(method = "saveOwnPosition", at = @At("HEAD"), remap = false)
    private void continuum$saveOwnPosition(ServerPlayer player, CallbackInfo ci) {
        // Don't overwrite a stored global position before the player has been moved to it this session.
        if (ContinuumPrivateData.hasPosition(player.getUUID()) && !ContinuumPositionSession.isSynced(player)) {
            // Only the store write is skipped here; the original save still proceeds.
            return;
        }
        ContinuumPrivateData.savePosition(player);
    }

    @Inject(method = "getOwnPosition", at = @At("HEAD"), cancellable = true, remap = false)
    private void continuum$getOwnPosition(UUID playerUUID, CallbackInfoReturnable<Object> cir) {
        ContinuumPrivateData.PrivatePosition position = ContinuumPrivateData.getPosition(playerUUID);
        if (position == null) {
            return;
        }

        try {
            // SavedPosition is not accessible here, so build it reflectively.
            Class<?> savedPositionClass = Class.forName("cyberspace.CyberspaceLocationData$SavedPosition");
            // The parameter order of x, y, z, yaw, pitch must match the PrivatePosition values
            // passed to newInstance below.
            Constructor<?> constructor = savedPositionClass.getDeclaredConstructor(double.class, double.class, double.class, float.class, float.class);
            constructor.setAccessible(true);
            Object savedPosition = constructor.newInstance(position.x(), position.y(), position.z(), position.yaw(), position.pitch());
            cir.setReturnValue(savedPosition);
        } catch (Exception e) {
            System.err.println("[Continuum] Failed to restore global Private Cyberspace position.");
            e.printStackTrace();
        }
    }

    @Inject(method = "hasOwnPosition", at = @At("HEAD"), cancellable = true, remap = false)
    private void continuum$hasOwnPosition(UUID playerUUID, CallbackInfoReturnable<Boolean> cir) {
        // This can only force true; with no stored position, the original method's answer stands.
        if (ContinuumPrivateData.hasPosition(playerUUID)) {
            cir.setReturnValue(true);
        }
    }
}
