/*
 * MWHudClient$RawBytesPayload carries one payload on MWHUD_CHANNEL as an opaque byte array. The
 * codec writes the bytes as they are and reads back every readable byte, so no length is stored
 * and the payload must fill the rest of the buffer.
 */
package me.lorderex.mwhud.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

@Environment(EnvType.CLIENT)
 record MWHudClient$RawBytesPayload(byte[] data) implements class_8710 {
    static final class_8710.class_9154<MWHudClient$RawBytesPayload> ID                 = new class_8710.class_9154<>(MWHudClient.MWHUD_CHANNEL);
    static final class_9139<class_2540, MWHudClient$RawBytesPayload> CODEC    = class_9139.method_56438((v, b) -> b.writeBytes(v.data()),
            b -> { byte[] d = new byte[b.readableBytes()]; b.readBytes(d); return new MWHudClient$RawBytesPayload(d); });

    @Override public class_8710.class_9154<MWHudClient$RawBytesPayload> method_56479() { return ID; }
}
