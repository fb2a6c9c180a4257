// Stand-in for Minecraft's packet buffer; a netty ByteBuf carries the bytes.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) {
        this.buf = buf;
    }

    public class_2540 writeBytes(byte[] bytes) {
        buf.writeBytes(bytes);
        return this;
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    public class_2540 readBytes(byte[] into) {
        buf.readBytes(into);
        return this;
    }
}
