// Stand-in for Forge's SimpleChannel: indexed messages, each encoded into a FriendlyByteBuf, decoded by its
// decoder and handled on the other side at once (one JVM: client and integrated server), except a server reply to a
// client's message, which reaches the client on its next tick.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.logging.LogUtils;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogUtils.getLogger();

    // Host: the server player of the client's player; null while no client is connected (then nothing is sent)
    public static Supplier<ServerPlayer> clientServerPlayer = () -> null;
    // Every message handled on either side, decoded, in the order they were handled (for tests)
    public static final List<Object> HANDLED = Collections.synchronizedList(new ArrayList<>());

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    // Host: the message classes registered on this channel
    public java.util.Set<Class<?>> hostMessageTypes() { return byClass.keySet(); }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, new Message<>(type, id, direction));
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = clientServerPlayer.get();
        if (sender != null) {
            handlingFromClient++;
            try {
                deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
            } finally {
                handlingFromClient--;
            }
        }
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer client = clientServerPlayer.get();
        if (client != null && target.reaches(client)) {
            if (handlingFromClient > 0) {
                PENDING_TO_CLIENT.add(() -> deliver(message, NetworkDirection.PLAY_TO_CLIENT, null));
            } else {
                deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
            }
        }
    }

    // Host: a reply the server sends while handling a client's message cannot reach the client before the client's
    // code that sent it has run on; such replies wait here for the client's next tick
    private static final List<Runnable> PENDING_TO_CLIENT = new ArrayList<>();
    private static int handlingFromClient;

    /** Host: delivers the messages held back for the client (at the start of its tick). */
    public static void hostDeliverPending() {
        List<Runnable> pending = new ArrayList<>(PENDING_TO_CLIENT);
        PENDING_TO_CLIENT.clear();
        pending.forEach(Runnable::run);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> out = (Message<M>) byClass.get(message.getClass());
        if (out == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The id is written as a VarInt here, while Forge writes it as one unsigned byte. Ids
        // above 255 therefore do not clash here as they would under Forge.
        buf.m_130130_(out.id);
        if (out.encoder != null) {
            out.encoder.accept(message, buf);
        }
        Message<Object> in = (Message<Object>) byId.get(buf.m_130242_());
        Object decoded = in.decoder != null ? in.decoder.apply(buf) : null;
        if (in.direction != null && in.direction != direction) {
            LOGGER.warn("Dropped {} on channel {}: registered for {}, sent {}", in.type.getSimpleName(), name, in.direction, direction);
            return;
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        HANDLED.add(decoded);
        if (in.consumer != null) {
            in.consumer.accept(decoded, () -> context);
            context.setPacketHandled(true);
        }
    }

    private static final class Message<M> {
        final Class<M> type;
        final int id;
        final NetworkDirection direction;
        BiConsumer<M, FriendlyByteBuf> encoder;
        Function<FriendlyByteBuf, M> decoder;
        BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        Message(Class<M> type, int id, NetworkDirection direction) {
            this.type = type;
            this.id = id;
            this.direction = direction;
        }
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Message<M> message;

        MessageBuilder(SimpleChannel channel, Message<M> message) {
            this.channel = channel;
            this.message = message;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            message.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            message.decoder = decoder;
            return this;
        }

        // The handler runs on the receiving side's main thread; the host delivers on it, so at once
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            message.consumer = handler;
            return this;
        }

        public void add() {
            if (channel.byId.containsKey(message.id) || channel.byClass.containsKey(message.type)) {
                throw new IllegalStateException("Message id " + message.id + " or class " + message.type.getName() + " registered twice on " + channel.name);
            }
            channel.byId.put(message.id, message);
            channel.byClass.put(message.type, message);
        }
    }
}
