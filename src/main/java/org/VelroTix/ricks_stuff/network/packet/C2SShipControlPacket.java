/*
 * Sends the pilot's control input, client-side position and velocity, and three one-shot toggle
 * flags to the server. The server applies a packet only when the sender's vehicle is a
 * SpaceCruiserEntity whose m_6688_ is that same player. It passes all motion values to
 * updatePilotState, then acts on each toggle that is set. Engine toggles play a startup or
 * shutdown sound only when the engine state actually changed. They play a low-energy sound instead
 * when the ship is broken, crashing or at zero health.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;
import org.VelroTix.ricks_stuff.init.ModSounds;

public class C2SShipControlPacket {
    /**
     * Axes and angles are passed to updatePilotState with no range checks in this class.
     */
    private final float throttle;
    private final float strafe;
    private final float vertical;
    private final boolean boosting;
    private final float yaw;
    private final float pitch;
    private final float roll;

    /**
     * Client-reported position and velocity are passed unchanged to updatePilotState.
     */
    private final double posX;
    private final double posY;
    private final double posZ;
    private final double velX;
    private final double velY;
    private final double velZ;

    /**
     * Each true flag flips its state once per packet, so true in consecutive packets flips it back
     * and forth.
     */
    private final boolean toggleHeadlights;
    private final boolean toggleHoverLock;
    private final boolean toggleEngine;

    public C2SShipControlPacket(float throttle, float strafe, float vertical, boolean boosting, float yaw, float pitch, float roll,
                                double posX, double posY, double posZ, double velX, double velY, double velZ,
                                boolean toggleHeadlights, boolean toggleHoverLock, boolean toggleEngine) {
        this.throttle = throttle;
        this.strafe = strafe;
        this.vertical = vertical;
        this.boosting = boosting;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.velX = velX;
        this.velY = velY;
        this.velZ = velZ;
        this.toggleHeadlights = toggleHeadlights;
        this.toggleHoverLock = toggleHoverLock;
        this.toggleEngine = toggleEngine;
    }

    /**
     * The read order mirrors toBytes field for field, so a new field must go in the same position
     * in both.
     */
    public C2SShipControlPacket(FriendlyByteBuf buf) {
        this.throttle = buf.readFloat();
        this.strafe = buf.readFloat();
        this.vertical = buf.readFloat();
        this.boosting = buf.readBoolean();
        this.yaw = buf.readFloat();
        this.pitch = buf.readFloat();
        this.roll = buf.readFloat();
        this.posX = buf.readDouble();
        this.posY = buf.readDouble();
        this.posZ = buf.readDouble();
        this.velX = buf.readDouble();
        this.velY = buf.readDouble();
        this.velZ = buf.readDouble();
        this.toggleHeadlights = buf.readBoolean();
        this.toggleHoverLock = buf.readBoolean();
        this.toggleEngine = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeFloat(throttle);
        buf.writeFloat(strafe);
        buf.writeFloat(vertical);
        buf.writeBoolean(boosting);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
        buf.writeFloat(roll);
        buf.writeDouble(posX);
        buf.writeDouble(posY);
        buf.writeDouble(posZ);
        buf.writeDouble(velX);
        buf.writeDouble(velY);
        buf.writeDouble(velZ);
        buf.writeBoolean(toggleHeadlights);
        buf.writeBoolean(toggleHoverLock);
        buf.writeBoolean(toggleEngine);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                Entity vehicle = player.m_20202_();
                // Packets from a sender who is not this ship's m_6688_ are ignored entirely,
                // toggles included.
                if (vehicle instanceof SpaceCruiserEntity ship && ship.m_6688_() == player) {
                    ship.updatePilotState(throttle, strafe, vertical, boosting, yaw, pitch, roll,
                            posX, posY, posZ, velX, velY, velZ);

                    if (toggleHeadlights) ship.toggleHeadlights();
                    // Hover lock is flipped by reading and inverting the current value, unlike
                    // headlights, which have their own toggle method.
                    if (toggleHoverLock) ship.setHoverLock(!ship.isHoverLock());

                    if (toggleEngine) {
                        // A broken, crashing or zero-health ship is forced off instead of toggled,
                        // so this flag never starts such an engine.
                        if (ship.isBroken() || ship.isCrashing() || ship.getHealth() <= 0) {
                            ship.setEngineOn(false);
                            player.m_9236_().m_6263_(null, ship.m_20185_(), ship.m_20186_(), ship.m_20189_(),
                                    ModSounds.SPACE_CRUISER_LOW_ENERGY.get(), SoundSource.NEUTRAL, 0.9f, 1.0f);
                        } else {
                            // Comparing the state before and after means no sound plays if
                            // toggleEngine leaves the state unchanged.
                            boolean wasOn = ship.isEngineOn();
                            ship.toggleEngine();
                            boolean nowOn = ship.isEngineOn();
                            if (wasOn != nowOn) {
                                player.m_9236_().m_6263_(null, ship.m_20185_(), ship.m_20186_(), ship.m_20189_(),
                                        nowOn ? ModSounds.SPACE_CRUISER_STARTUP.get() : ModSounds.SPACE_CRUISER_SHUTDOWN.get(), SoundSource.NEUTRAL, 1.0f, 1.0f);
                            }
                        }
                    }
                }
            }
        });
        // Marked handled at once, while the queued work runs later.
        context.setPacketHandled(true);
    }
}
