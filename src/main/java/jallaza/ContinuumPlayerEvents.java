/*
 * When a player logs in while in cyberspace:cyberspace_dimension, moves them through the
 * Cyberspace mod's teleport helper. If the helper reports success, the player is recorded as
 * synced in ContinuumPositionSession. The login handler only filters and passes the work to
 * server.execute; restoreGlobalPosition does the lookup and the call.
 */
package jallaza;

import java.lang.reflect.Method;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "jallaza")
public final class ContinuumPlayerEvents {

    private ContinuumPlayerEvents() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(
            PlayerEvent.PlayerLoggedInEvent event
    ) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!player.level()
                .dimension()
                .location()
                .toString()
                .equals("cyberspace:cyberspace_dimension")) {
            return;
        }

        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        server.execute(() ->
                restoreGlobalPosition(player)
        );
    }

    private static void restoreGlobalPosition(
            ServerPlayer player
    ) {
        if (!player.level()
                .dimension()
                .location()
                .toString()
                .equals("cyberspace:cyberspace_dimension")) {
            return;
        }

        // The teleport helper lives in the Cyberspace mod, so it is reached by reflection.
        try {
            // The helper must be static and take a ServerPlayer, since it is invoked with a null
            // receiver. A missing class or method, or any exception it throws, ends in the catch
            // below.
            Class<?> teleportClass =
                    Class.forName("cyberspace.CyberspaceTeleport");

            Method teleportMethod =
                    teleportClass.getDeclaredMethod(
                            "teleportOwnWithoutPush",
                            ServerPlayer.class
                    );

            teleportMethod.setAccessible(true);

            Object result =
                    teleportMethod.invoke(null, player);

            // Only a Boolean true counts as success; false, null or any other return value leaves
            // the player unmarked.
            if (Boolean.TRUE.equals(result)) {
                ContinuumPositionSession
                        .markSynced(player);
            }

        } catch (Exception e) {
            System.err.println(
                    "[Continuum] Could not restore global "
                            + "Private Cyberspace position on login."
            );

            e.printStackTrace();
        }
    }
}
