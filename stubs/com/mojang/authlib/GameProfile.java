// Stand-in for Mojang's GameProfile: a player's account, here only its id.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id) {
}
