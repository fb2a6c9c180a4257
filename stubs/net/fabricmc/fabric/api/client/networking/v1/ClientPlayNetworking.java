// Stand-in for Fabric API's client networking: bytes that the server sends on a channel are decoded
// with the codec registered for it and handed to that channel's receiver.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    /** What arriving server bytes do in the game. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 channel, byte[] bytes) {
        var codec = (class_9139<class_2540, class_8710>) PayloadTypeRegistry.playS2C().codecs.get(channel);
        var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        if (codec == null || handler == null) throw new IllegalStateException("Nothing receives " + channel);
        class_8710 payload = codec.decode(new class_2540(Unpooled.wrappedBuffer(bytes)));
        handler.receive(payload, class_310::method_1551);
    }
}
