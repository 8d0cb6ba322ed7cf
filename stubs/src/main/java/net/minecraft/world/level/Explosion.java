// Stand-in for Minecraft's Explosion: breaks the blocks a blast overpowers within its radius and hurts and pushes entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x, y, z;
    private final float radius;
    private final boolean destroyBlocks;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean destroyBlocks) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.destroyBlocks = destroyBlocks;
    }

    /**
     * Host: a block within the radius breaks when the blast left at its distance, radius*(1-d/r)*1.3, beats
     * (resistance+0.3)*0.3; entities within twice the radius take (i*i+i)/2*7*2r+1 damage with i = 1-d/2r and are pushed away.
     */
    public void hostExplode() {
        if (destroyBlocks && !level.f_46443_) {
            int r = Mth.m_14107_(radius) + 1;
            BlockPos center = BlockPos.m_274561_(x, y, z);
            Vec3 at = new Vec3(x, y, z);
            // Blocks are picked by distance alone, with no rays or randomness, unlike Minecraft,
            // whose rays lose strength through each block; here they also break without drops.
            for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
                BlockPos pos = center.m_7918_(dx, dy, dz);
                BlockState state = level.m_8055_(pos);
                if (state.m_60795_() || state.m_60800_(level, pos) < 0) continue;
                double dist = Vec3.m_82512_(pos).m_82554_(at);
                if (dist > radius) continue;
                double power = radius * (1 - dist / radius) * 1.3;
                if (power > (state.m_60734_().hostProperties().hostExplosionResistance() + 0.3) * 0.3) toBlow.add(pos);
            }
            for (BlockPos pos : toBlow) level.m_46953_(pos, false, source);
        }
        double reach = radius * 2.0;
        AABB area = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        Vec3 center = new Vec3(x, y, z);
        for (Entity e : level.m_6249_(source, area, e -> true)) {
            double dist = e.m_20182_().m_82554_(center) / reach;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            // Damage ignores cover and keeps fractions, while Minecraft scales impact by how much
            // of the entity the blast sees and rounds down.
            e.m_6469_(level.m_269111_().m_269036_(source, source), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 push = e.m_20182_().m_82546_(center).m_82541_().m_82490_(impact);
            e.m_20256_(e.m_20184_().m_82549_(push));
        }
    }
}
