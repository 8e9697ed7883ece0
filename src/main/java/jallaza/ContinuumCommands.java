/*
 * Registers the /continuum initialize command, which picks the current save's Private Cyberspace
 * dimension to become the global copy. The handler resolves the world folder and asks
 * ContinuumSelection two things: whether the save holds dimension data, and whether a global copy
 * already exists. If both checks allow it, ContinuumSelection writes a pending selection file.
 * Replacing an existing global copy needs the confirm form, and the player is then told to reopen
 * the same world to finish.
 */
package jallaza;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "jallaza")
public final class ContinuumCommands {

    private ContinuumCommands() {}

    /**
     * Both forms share the permission check below. The bare form passes confirmed=false, so it
     * refuses to replace an existing global copy; confirm passes true.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Requires permission level 2, except for the singleplayer world's owner, who owns the save
        // anyway; LAN guests of that world still need the level.
        event.getDispatcher().register(Commands.literal("continuum")
                .requires(source ->
                        (source.getServer().isSingleplayer()
                                && source.getPlayer() != null
                                && source.getServer().isSingleplayerOwner(source.getPlayer().getGameProfile()))
                                || source.hasPermission(2)
                )
                .then(Commands.literal("initialize")
                        .executes(ctx -> initialize(ctx.getSource(), false))
                        .then(Commands.literal("confirm")
                                .executes(ctx -> initialize(
                                        ctx.getSource(),
                                        true
                                ))
                        )
                )
        );
    }

    /**
     * Returns 1 on success and 0 on every refusal or failure, which Brigadier reports as the
     * command's result. Each path either sends failure messages or ends with the reopen
     * instruction.
     */
    private static int initialize(
            CommandSourceStack source,
            boolean confirmed
    ) {
        // Made absolute and normalized so the path stored in the pending selection does not depend
        // on the working directory or contain . or .. segments.
        Path worldRoot = source.getServer()
                .getWorldPath(LevelResource.ROOT)
                .toAbsolutePath()
                .normalize();

        if (!ContinuumSelection.hasOriginalPrivateCyberspace(worldRoot)) {
            source.sendFailure(Component.literal(
                    "This save does not contain an original Private "
                            + "Cyberspace."
            ));
            return 0;
        }

        boolean globalExists =
                ContinuumSelection.hasGlobalCyberspace();

        // When a global copy exists, the bare command stops here and prints the confirm form. With
        // confirm it goes on and records that the existing copy is being replaced.
        if (globalExists && !confirmed) {
            source.sendFailure(Component.literal(
                    "A global Private Cyberspace already exists."
            ));

            source.sendFailure(Component.literal(
                    "To replace it with this save, use:"
            ));

            source.sendFailure(Component.literal(
                    "/continuum initialize confirm"
            ));

            return 0;
        }

        try {
            ContinuumSelection.scheduleSelection(
                    worldRoot,
                    globalExists
            );
        } catch (Exception e) {
            // Any exception from writing the selection file gets a generic message to the sender,
            // and its stack trace goes to standard error.
            source.sendFailure(Component.literal(
                    "Continuum could not schedule the Private "
                            + "Cyberspace selection."
            ));

            e.printStackTrace();
            return 0;
        }

        // The messages follow globalExists, the same flag that was written into the selection as
        // replaceExistingGlobal.
        if (globalExists) {
            source.sendSuccess(
                    () -> Component.literal(
                            "This save has been selected as the new global "
                                    + "Private Cyberspace."
                    ),
                    false
            );

            source.sendSuccess(
                    () -> Component.literal(
                            "The current global Private Cyberspace will be "
                                    + "backed up first."
                    ),
                    false
            );
        } else {
            source.sendSuccess(
                    () -> Component.literal(
                            "This save has been selected as the global "
                                    + "Private Cyberspace."
                    ),
                    false
            );
        }

        source.sendSuccess(
                () -> Component.literal(
                        "Exit this world/server and reopen THIS SAME "
                                + "world/server to complete the switch."
                ),
                false
        );

        return 1;
    }
}
