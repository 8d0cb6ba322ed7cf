/*
 * Mixes into the client camera so that, while the local player rides a SpaceCruiserEntity, the
 * constant 4.0 used in setup becomes 9.0. After setup finishes, a non-detached camera is moved to
 * an eye point above the rider's seat, rotated with the ship. That point is built from the ship's
 * seat offsets, its interpolated yaw, pitch and roll, and its interpolated coordinates, then
 * written through the shadowed m_90584_.
 */
package org.VelroTix.ricks_stuff.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    protected abstract void m_90584_(double x, double y, double z);

    /**
     * Checks the local player (f_91074_) rather than the entity passed to setup; a null player
     * leaves the original value.
     */
    @ModifyConstant(method = "setup", constant = @Constant(doubleValue = 4.0))
    private double ricks_stuff$modifyCameraDistance(double original) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof SpaceCruiserEntity) {
            return 9.0;
        }
        return original;
    }

    @Inject(method = "setup", at = @At("TAIL"))
    private void ricks_stuff$onSetupCamera(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick, CallbackInfo ci) {
        // Runs at TAIL, so this position replaces the one setup computed; detached cameras keep
        // setup's own placement.
        if (entity instanceof LivingEntity living && living.m_20202_() instanceof SpaceCruiserEntity ship && !detached) {
            float shipYaw = Mth.m_14189_(partialTick, ship.f_19859_, ship.m_146908_());
            float shipPitch = Mth.m_14189_(partialTick, ship.f_19860_, ship.m_146909_());
            float shipRoll = ship.getInterpolatedRoll(partialTick);

            // 1. Determine Seat
            int seatIndex = ship.m_20197_().indexOf(living);
            // Index 0 is the pilot; any other index, including -1 when living is not in the list,
            // falls back to the passenger seat.
            Vec3 localSeat = (seatIndex == 0) ? SpaceCruiserEntity.PILOT_SEAT : SpaceCruiserEntity.PASSENGER_SEAT;

            // 2. Calculate Local Eye Position
            // X: Side (0), Y: Height (1.48), Z: Forward (0.08)
            Vec3 localEye = localSeat.m_82520_(0.0, 1.48, 0.08);

            // 3. Rotate local eye into World Offset
            Vec3 rotatedEye = SpaceCruiserEntity.rotateVector(localEye, shipYaw, shipPitch, shipRoll);

            // 4. Set Position relative to ship
            double shipX = Mth.m_14139_(partialTick, ship.f_19854_, ship.m_20185_());
            double shipY = Mth.m_14139_(partialTick, ship.f_19855_, ship.m_20186_());
            double shipZ = Mth.m_14139_(partialTick, ship.f_19856_, ship.m_20189_());

            this.m_90584_(shipX + rotatedEye.f_82479_, shipY + rotatedEye.f_82480_, shipZ + rotatedEye.f_82481_);
        }
    }
}
