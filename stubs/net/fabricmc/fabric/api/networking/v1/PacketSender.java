// Stand-in for Fabric API's packet sender: encodes a payload with the codec registered for its
// channel, then records and prints the channel, as the game server would receive it.
package net.fabricmc.fabric.api.networking.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.netty.buffer.Unpooled;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public class PacketSender {
    public final List<String> sent = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public void sendPacket(class_8710 payload) {
        var channel = payload.method_56479().id();
        var codec = (class_9139<class_2540, class_8710>) PayloadTypeRegistry.playC2S().codecs.get(channel);
        if (codec == null) throw new IllegalArgumentException("No C2S payload type registered for " + channel);
        class_2540 buf = new class_2540(Unpooled.buffer());
        codec.encode(buf, payload);
        sent.add(channel.toString());
        System.out.println("[server] payload: " + channel + " (" + buf.readableBytes() + " bytes)");
    }
}
