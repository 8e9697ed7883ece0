/*
 * Routes the slot lookups of cyberspace.CyberspaceAccessData through the slot table in
 * ContinuumPrivateData. A player's slot and a slot's owner come from that shared store whenever it
 * holds an entry. Otherwise the original method runs unchanged. getOrCreateSlot is hooked twice:
 * at its head to reuse a stored slot, and at its return to record the slot the original method
 * chose.
 */
package jallaza.mixin;

import jallaza.ContinuumPrivateData;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "cyberspace.CyberspaceAccessData", remap = false)
public abstract class CyberspaceAccessDataMixin {

    @Inject(method = "getSlot", at = @At("HEAD"), cancellable = true, remap = false)
    private void continuum$getSlot(UUID playerUUID, CallbackInfoReturnable<Integer> cir) {
        int globalSlot = ContinuumPrivateData.getSlot(playerUUID);
        // A negative value means no stored slot, so the original getSlot answers instead.
        if (globalSlot >= 0) {
            cir.setReturnValue(globalSlot);
        }
    }

    @Inject(method = "getOwnerForSlot", at = @At("HEAD"), cancellable = true, remap = false)
    private void continuum$getOwnerForSlot(int slot, CallbackInfoReturnable<UUID> cir) {
        UUID globalOwner = ContinuumPrivateData.getOwnerForSlot(slot);
        if (globalOwner != null) {
            cir.setReturnValue(globalOwner);
        }
    }

    @Inject(method = "getOrCreateSlot", at = @At("HEAD"), cancellable = true, remap = false)
    private void continuum$getExistingGlobalSlot(UUID playerUUID, CallbackInfoReturnable<Integer> cir) {
        int globalSlot = ContinuumPrivateData.getSlot(playerUUID);
        if (globalSlot >= 0) {
            cir.setReturnValue(globalSlot);
        }
    }

    /**
     * Checks the store again before registering, so a slot already held for this player is
     * returned rather than claimed a second time.
     */
    @Inject(method = "getOrCreateSlot", at = @At("RETURN"), cancellable = true, remap = false)
    private void continuum$claimGlobalSlot(UUID playerUUID, CallbackInfoReturnable<Integer> cir) {
        int globalSlot = ContinuumPrivateData.getSlot(playerUUID);
        if (globalSlot >= 0) {
            cir.setReturnValue(globalSlot);
            return;
        }

        // Register the slot the original method picked as this player's global slot.
        int originalSlot = cir.getReturnValue();
        // The value claimSlot returns, not originalSlot, becomes the caller's result.
        int claimedSlot = ContinuumPrivateData.claimSlot(playerUUID, originalSlot);
        cir.setReturnValue(claimedSlot);
    }
}
