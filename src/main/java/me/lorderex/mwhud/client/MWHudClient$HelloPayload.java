/*
 * Empty client-to-server payload on the mwhud:hello channel, which MWHudClient sends on each join.
 * Its codec writes no bytes and decodes by building a fresh instance, so the packet carries only
 * its identifier.
 */
package me.lorderex.mwhud.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

@Environment(EnvType.CLIENT)
 record MWHudClient$HelloPayload() implements class_8710 {
    static final class_8710.class_9154<MWHudClient$HelloPayload> ID                    = new class_8710.class_9154<>(MWHudClient.MWHUD_HELLO_CHANNEL);
    static final class_9139<class_2540, MWHudClient$HelloPayload> CODEC       = class_9139.method_56438((v, b) -> {}, b -> new MWHudClient$HelloPayload());

    @Override public class_8710.class_9154<MWHudClient$HelloPayload> method_56479() { return ID; }
}
