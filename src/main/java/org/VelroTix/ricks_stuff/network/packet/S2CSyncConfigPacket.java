/*
 * Carries a snapshot of the server's settings to a client and overwrites the client's static
 * Config fields with it. createFromCurrent copies the current Config values into a packet. toBytes
 * writes them in a fixed order, and the buffer constructor reads them back in that same order, so
 * the two must always be edited together. handle queues the write-back with enqueueWork and runs
 * it only on the client dist. The blacklist is copied when the packet is built and again when it
 * is applied, so the packet and Config never hold the same list instance.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.Config;

public class S2CSyncConfigPacket {
    /**
     * One field for each synced Config value. They are final, so a packet keeps the values it
     * captured even if Config changes after it is built.
     */
    private final boolean allowPlayerTargeting;
    private final int maxExpansionCards;
    private final int portalMaxLifetimeTicks;
    private final boolean allowCrossDimensionTeleport;
    private final boolean allowEntityTeleportation;
    private final double portalGunMaxDistance;
    private final boolean allowPlayerTrackingAcrossDims;
    private final double spaceCruiserMaxSpeedMultiplier;
    private final boolean spaceCruiserBlockBreaking;
    private final boolean selfDestructGunEnabled;
    private final boolean phoenixProtocolEnabled;
    private final int phoenixPrintTimeSeconds;
    private final List<String> dimensionBlacklist;

    public S2CSyncConfigPacket(boolean allowPlayerTargeting, int maxExpansionCards, int portalMaxLifetimeTicks,
                               boolean allowCrossDimensionTeleport, boolean allowEntityTeleportation, double portalGunMaxDistance,
                               boolean allowPlayerTrackingAcrossDims, double spaceCruiserMaxSpeedMultiplier,
                               boolean spaceCruiserBlockBreaking, boolean selfDestructGunEnabled,
                               boolean phoenixProtocolEnabled, int phoenixPrintTimeSeconds, List<String> dimensionBlacklist) {
        this.allowPlayerTargeting = allowPlayerTargeting;
        this.maxExpansionCards = maxExpansionCards;
        this.portalMaxLifetimeTicks = portalMaxLifetimeTicks;
        this.allowCrossDimensionTeleport = allowCrossDimensionTeleport;
        this.allowEntityTeleportation = allowEntityTeleportation;
        this.portalGunMaxDistance = portalGunMaxDistance;
        this.allowPlayerTrackingAcrossDims = allowPlayerTrackingAcrossDims;
        this.spaceCruiserMaxSpeedMultiplier = spaceCruiserMaxSpeedMultiplier;
        this.spaceCruiserBlockBreaking = spaceCruiserBlockBreaking;
        this.selfDestructGunEnabled = selfDestructGunEnabled;
        this.phoenixProtocolEnabled = phoenixProtocolEnabled;
        this.phoenixPrintTimeSeconds = phoenixPrintTimeSeconds;
        // A null blacklist becomes an empty list, so toBytes can call size() without a null check.
        // The copy keeps later edits to the caller's list out of the packet.
        this.dimensionBlacklist = dimensionBlacklist != null ? new ArrayList<>(dimensionBlacklist) : new ArrayList<>();
    }

    /**
     * Reads Config when it is called, so a packet built before a setting changes still carries the
     * old value.
     */
    public static S2CSyncConfigPacket createFromCurrent() {
        return new S2CSyncConfigPacket(
                Config.allowPlayerTargeting,
                Config.maxExpansionCards,
                Config.portalMaxLifetimeTicks,
                Config.allowCrossDimensionTeleport,
                Config.allowEntityTeleportation,
                Config.portalGunMaxDistance,
                Config.allowPlayerTrackingAcrossDims,
                Config.spaceCruiserMaxSpeedMultiplier,
                Config.spaceCruiserBlockBreaking,
                Config.selfDestructGunEnabled,
                Config.phoenixProtocolEnabled,
                Config.phoenixPrintTimeSeconds,
                Config.dimensionBlacklist
        );
    }

    /**
     * Reads must happen in exactly the order toBytes writes. Swapping two lines would misalign
     * every field after them; for example, a double would be read from the bytes of a boolean and
     * the following fields.
     */
    public S2CSyncConfigPacket(FriendlyByteBuf buf) {
        this.allowPlayerTargeting = buf.readBoolean();
        this.maxExpansionCards = buf.m_130242_();
        this.portalMaxLifetimeTicks = buf.m_130242_();
        this.allowCrossDimensionTeleport = buf.readBoolean();
        this.allowEntityTeleportation = buf.readBoolean();
        this.portalGunMaxDistance = buf.readDouble();
        this.allowPlayerTrackingAcrossDims = buf.readBoolean();
        this.spaceCruiserMaxSpeedMultiplier = buf.readDouble();
        this.spaceCruiserBlockBreaking = buf.readBoolean();
        this.selfDestructGunEnabled = buf.readBoolean();
        this.phoenixProtocolEnabled = buf.readBoolean();
        this.phoenixPrintTimeSeconds = buf.m_130242_();

        // The count written first by toBytes tells the reader how many strings follow. A count of
        // 0 gives an empty list and no string reads.
        int listSize = buf.m_130242_();
        this.dimensionBlacklist = new ArrayList<>(listSize);
        for (int i = 0; i < listSize; i++) {
            // Each entry is read with 256 passed as the bound, so blacklist entries must fit
            // within that limit on the writing side.
            this.dimensionBlacklist.add(buf.m_130136_(256));
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(allowPlayerTargeting);
        buf.m_130130_(maxExpansionCards);
        buf.m_130130_(portalMaxLifetimeTicks);
        buf.writeBoolean(allowCrossDimensionTeleport);
        buf.writeBoolean(allowEntityTeleportation);
        buf.writeDouble(portalGunMaxDistance);
        buf.writeBoolean(allowPlayerTrackingAcrossDims);
        buf.writeDouble(spaceCruiserMaxSpeedMultiplier);
        buf.writeBoolean(spaceCruiserBlockBreaking);
        buf.writeBoolean(selfDestructGunEnabled);
        buf.writeBoolean(phoenixProtocolEnabled);
        buf.m_130130_(phoenixPrintTimeSeconds);

        // The size goes before the entries so the reader can loop a known number of times. An
        // empty list sends only this count.
        buf.m_130130_(dimensionBlacklist.size());
        for (String s : dimensionBlacklist) {
            // Null entries are written as the empty string, so the client never receives a null
            // element.
            buf.m_130070_(s != null ? s : "");
        }
    }

    /**
     * The packet's fields are applied later on the main thread by enqueueWork, not directly in the
     * calling thread. The static Config fields are therefore only changed from that thread.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            // On a dedicated server dist the inner runnable never runs, so a server that receives
            // this packet leaves its own Config untouched.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                Config.allowPlayerTargeting = this.allowPlayerTargeting;
                Config.maxExpansionCards = this.maxExpansionCards;
                Config.portalMaxLifetimeTicks = this.portalMaxLifetimeTicks;
                Config.allowCrossDimensionTeleport = this.allowCrossDimensionTeleport;
                Config.allowEntityTeleportation = this.allowEntityTeleportation;
                Config.portalGunMaxDistance = this.portalGunMaxDistance;
                Config.allowPlayerTrackingAcrossDims = this.allowPlayerTrackingAcrossDims;
                Config.spaceCruiserMaxSpeedMultiplier = this.spaceCruiserMaxSpeedMultiplier;
                Config.spaceCruiserBlockBreaking = this.spaceCruiserBlockBreaking;
                Config.selfDestructGunEnabled = this.selfDestructGunEnabled;
                Config.phoenixProtocolEnabled = this.phoenixProtocolEnabled;
                Config.phoenixPrintTimeSeconds = this.phoenixPrintTimeSeconds;
                // A fresh copy is stored so that Config and the packet do not share the list.
                Config.dimensionBlacklist = new ArrayList<>(this.dimensionBlacklist);
            });
        });
        return true;
    }
}
