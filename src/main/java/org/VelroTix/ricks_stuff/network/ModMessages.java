/*
 * Builds one Forge SimpleChannel and registers each packet type on it with a numeric id, a
 * decoder, an encoder and a main-thread handler. It also exposes three send helpers: client to
 * server, server to one player, and server to all players. register() stores the channel in the
 * static INSTANCE, which every send helper reads, so until it has run each helper does nothing.
 * Ids come from a shared counter in registration order, so the order of the messageBuilder calls
 * defines the wire id of each packet type.
 */
package org.VelroTix.ricks_stuff.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.VelroTix.ricks_stuff.network.packet.C2SCloseAllPortalsPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SDeleteLocationPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SDismountGunPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SEjectMemoryCardPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SEjectUpgradePacket;
import org.VelroTix.ricks_stuff.network.packet.C2SInstallUpgradePacket;
import org.VelroTix.ricks_stuff.network.packet.C2SRepairCapsulePacket;
import org.VelroTix.ricks_stuff.network.packet.C2SResetGunPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSaveLocationPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSelectModePacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSelectSavedLocationPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSelfDestructPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SSetCoordinatesPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SShipControlPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SStartClonePrintPacket;
import org.VelroTix.ricks_stuff.network.packet.C2STargetPlayerPacket;
import org.VelroTix.ricks_stuff.network.packet.C2STargetStructurePacket;
import org.VelroTix.ricks_stuff.network.packet.C2SUpdateAntiPortalConfigPacket;
import org.VelroTix.ricks_stuff.network.packet.C2SUpdateGunSettingsPacket;
import org.VelroTix.ricks_stuff.network.packet.S2COpenGunMenuPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CPhoenixResurrectionPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CStructureFoundPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CSyncConfigPacket;
import org.VelroTix.ricks_stuff.network.packet.S2CSyncPlayerScalePacket;
import org.VelroTix.ricks_stuff.network.packet.S2CTeleportOverlayPacket;

public class ModMessages {
    /**
     * Null until register() runs; each send helper checks it and quietly drops the message while
     * it is null, so sends made too early are lost without an error.
     */
    private static SimpleChannel INSTANCE;

    /**
     * Next id to hand out; it is static and never reset, so a second call to register() would
     * continue numbering from where the first left off instead of from 0.
     */
    private static int packetId = 0;
    /**
     * Post-increment returns the current value and then advances it: the first call yields 0, the
     * second 1, and so on.
     */
    private static int id() {
        return packetId++;
    }

    /**
     * Must run before any send helper is used, on both client and server; the packet ids only line
     * up between the two sides if both run this same sequence of registrations in the same order.
     */
    public static void register() {
        // The protocol version is the fixed string "1.0", and both accepted-version predicates
        // return true for any value, so a remote side reporting a different version is still
        // accepted.
        SimpleChannel net = NetworkRegistry.ChannelBuilder
                .named(new ResourceLocation("ricks_stuff", "messages"))
                .networkProtocolVersion(() -> "1.0")
                .clientAcceptedVersions(s -> true)
                .serverAcceptedVersions(s -> true)
                .simpleChannel();

        // Published before the messages are added; the registrations below go through the local
        // net, which refers to the same channel object.
        INSTANCE = net;

        // Each registration follows the same pattern: the decoder is the packet's constructor
        // reading from the buffer, the encoder is toBytes, and consumerMainThread runs handle on
        // the main game thread rather than the network thread. This first one takes id 0.
        net.messageBuilder(C2SUpdateGunSettingsPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SUpdateGunSettingsPacket::new)
                .encoder(C2SUpdateGunSettingsPacket::toBytes)
                .consumerMainThread(C2SUpdateGunSettingsPacket::handle)
                .add();

        net.messageBuilder(C2SSaveLocationPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SSaveLocationPacket::new)
                .encoder(C2SSaveLocationPacket::toBytes)
                .consumerMainThread(C2SSaveLocationPacket::handle)
                .add();

        net.messageBuilder(C2SDeleteLocationPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SDeleteLocationPacket::new)
                .encoder(C2SDeleteLocationPacket::toBytes)
                .consumerMainThread(C2SDeleteLocationPacket::handle)
                .add();

        net.messageBuilder(C2SSetCoordinatesPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SSetCoordinatesPacket::new)
                .encoder(C2SSetCoordinatesPacket::toBytes)
                .consumerMainThread(C2SSetCoordinatesPacket::handle)
                .add();

        net.messageBuilder(C2SSelectModePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SSelectModePacket::new)
                .encoder(C2SSelectModePacket::toBytes)
                .consumerMainThread(C2SSelectModePacket::handle)
                .add();

        net.messageBuilder(C2SResetGunPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SResetGunPacket::new)
                .encoder(C2SResetGunPacket::toBytes)
                .consumerMainThread(C2SResetGunPacket::handle)
                .add();

        net.messageBuilder(C2SDismountGunPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SDismountGunPacket::new)
                .encoder(C2SDismountGunPacket::toBytes)
                .consumerMainThread(C2SDismountGunPacket::handle)
                .add();

        net.messageBuilder(C2SCloseAllPortalsPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SCloseAllPortalsPacket::new)
                .encoder(C2SCloseAllPortalsPacket::toBytes)
                .consumerMainThread(C2SCloseAllPortalsPacket::handle)
                .add();

        net.messageBuilder(C2STargetPlayerPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2STargetPlayerPacket::new)
                .encoder(C2STargetPlayerPacket::toBytes)
                .consumerMainThread(C2STargetPlayerPacket::handle)
                .add();

        // First server-to-client type, id 9. Client-bound and server-bound packets share one id
        // sequence, so a change of direction does not start a new count.
        net.messageBuilder(S2COpenGunMenuPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(S2COpenGunMenuPacket::new)
                .encoder(S2COpenGunMenuPacket::toBytes)
                .consumerMainThread(S2COpenGunMenuPacket::handle)
                .add();

        // Id 10.
        net.messageBuilder(S2CTeleportOverlayPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(S2CTeleportOverlayPacket::new)
                .encoder(S2CTeleportOverlayPacket::toBytes)
                .consumerMainThread(S2CTeleportOverlayPacket::handle)
                .add();

        // Id 11; the client-bound registrations above do not interrupt the count for server-bound
        // ones.
        net.messageBuilder(C2SSelfDestructPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SSelfDestructPacket::new)
                .encoder(C2SSelfDestructPacket::toBytes)
                .consumerMainThread(C2SSelfDestructPacket::handle)
                .add();

        net.messageBuilder(C2SStartClonePrintPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SStartClonePrintPacket::new)
                .encoder(C2SStartClonePrintPacket::toBytes)
                .consumerMainThread(C2SStartClonePrintPacket::handle)
                .add();

        net.messageBuilder(C2SRepairCapsulePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SRepairCapsulePacket::new)
                .encoder(C2SRepairCapsulePacket::toBytes)
                .consumerMainThread(C2SRepairCapsulePacket::handle)
                .add();

        net.messageBuilder(C2SSelectSavedLocationPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SSelectSavedLocationPacket::new)
                .encoder(C2SSelectSavedLocationPacket::toBytes)
                .consumerMainThread(C2SSelectSavedLocationPacket::handle)
                .add();

        net.messageBuilder(S2CSyncConfigPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(S2CSyncConfigPacket::new)
                .encoder(S2CSyncConfigPacket::toBytes)
                .consumerMainThread(S2CSyncConfigPacket::handle)
                .add();

        net.messageBuilder(C2SEjectMemoryCardPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SEjectMemoryCardPacket::new)
                .encoder(C2SEjectMemoryCardPacket::toBytes)
                .consumerMainThread(C2SEjectMemoryCardPacket::handle)
                .add();

        net.messageBuilder(C2SInstallUpgradePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SInstallUpgradePacket::new)
                .encoder(C2SInstallUpgradePacket::toBytes)
                .consumerMainThread(C2SInstallUpgradePacket::handle)
                .add();

        net.messageBuilder(C2SEjectUpgradePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SEjectUpgradePacket::new)
                .encoder(C2SEjectUpgradePacket::toBytes)
                .consumerMainThread(C2SEjectUpgradePacket::handle)
                .add();

        net.messageBuilder(C2STargetStructurePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2STargetStructurePacket::new)
                .encoder(C2STargetStructurePacket::toBytes)
                .consumerMainThread(C2STargetStructurePacket::handle)
                .add();

        // Id 20; a client-bound type placed between server-bound ones, which works because
        // direction is set per registration, not by position.
        net.messageBuilder(S2CStructureFoundPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(S2CStructureFoundPacket::new)
                .encoder(S2CStructureFoundPacket::toBytes)
                .consumerMainThread(S2CStructureFoundPacket::handle)
                .add();

        net.messageBuilder(C2SShipControlPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SShipControlPacket::new)
                .encoder(C2SShipControlPacket::toBytes)
                .consumerMainThread(C2SShipControlPacket::handle)
                .add();

        net.messageBuilder(C2SUpdateAntiPortalConfigPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(C2SUpdateAntiPortalConfigPacket::new)
                .encoder(C2SUpdateAntiPortalConfigPacket::toBytes)
                .consumerMainThread(C2SUpdateAntiPortalConfigPacket::handle)
                .add();

        net.messageBuilder(S2CPhoenixResurrectionPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(S2CPhoenixResurrectionPacket::new)
                .encoder(S2CPhoenixResurrectionPacket::toBytes)
                .consumerMainThread(S2CPhoenixResurrectionPacket::handle)
                .add();

        // Last registration, id 24, making 25 types in total; appending new types after this one
        // keeps every existing id unchanged, while inserting one earlier shifts all later ids.
        net.messageBuilder(S2CSyncPlayerScalePacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(S2CSyncPlayerScalePacket::new)
                .encoder(S2CSyncPlayerScalePacket::toBytes)
                .consumerMainThread(S2CSyncPlayerScalePacket::handle)
                .add();
    }

    /**
     * Client-side send; returns silently if register() has not run.
     */
    public static <MSG> void sendToServer(MSG message) {
        if (INSTANCE != null) {
            INSTANCE.sendToServer(message);
        }
    }

    /**
     * Does nothing when the channel is missing or player is null, so callers may pass a possibly
     * absent player without their own check.
     */
    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        if (INSTANCE != null && player != null) {
            // PacketDistributor.PLAYER takes a supplier of the target; the lambda captures the
            // player given here.
            INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
        }
    }

    /**
     * Broadcast to every connected player through PacketDistributor.ALL, which needs no target
     * argument; like the other helpers it is a no-op before register().
     */
    public static <MSG> void sendToClients(MSG message) {
        if (INSTANCE != null) {
            INSTANCE.send(PacketDistributor.ALL.noArg(), message);
        }
    }
}
