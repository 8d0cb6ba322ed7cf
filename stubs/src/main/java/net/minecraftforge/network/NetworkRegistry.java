// Stand-in for Forge's NetworkRegistry: builds the mod's named channels (version checks always pass: one JVM).
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    // Host: every channel built, by name
    public static final java.util.Map<ResourceLocation, SimpleChannel> CHANNELS = new java.util.LinkedHashMap<>();

    public static class ChannelBuilder {
        private final ResourceLocation name;

        private ChannelBuilder(ResourceLocation name) { this.name = name; }

        public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

        /**
         * This and both accepted-version tests are ignored here; Forge keeps them and checks them
         * when a client connects.
         */
        public ChannelBuilder networkProtocolVersion(Supplier<String> version) { return this; }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> test) { return this; }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> test) { return this; }

        public SimpleChannel simpleChannel() {
            SimpleChannel channel = new SimpleChannel(name);
            CHANNELS.put(name, channel);
            return channel;
        }
    }
}
