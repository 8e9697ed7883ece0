package jallaza;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "jallaza")
public final class ContinuumServerEvents {

    private ContinuumServerEvents() {}

    /**
     * Frees the global lock when the server stops so another save or instance can take it, and
     * forgets that server's synced players.
     */
    @SubscribeEvent
    public static void onServerStopped(
            ServerStoppedEvent event
    ) {
        ContinuumLock.release();
        ContinuumPositionSession.clear(event.getServer());
    }
}
