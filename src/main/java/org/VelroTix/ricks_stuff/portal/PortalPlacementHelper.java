package org.VelroTix.ricks_stuff.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.GrowingPlantBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.VelroTix.ricks_stuff.compat.InfinityCompat;
import org.VelroTix.ricks_stuff.init.ModParticles;

public class PortalPlacementHelper {
    
    /**
     * Container for portal placement data
     */
    public static class Placement {
        public final Vec3 pos;
        public final int orientation; // 0=wall, 1=ceiling, 2=floor
        public final int rotation; // 0,1,2,3 side index
        public final float yaw;
        
        /**
         * Container for holding the placement data of a portal. 
         * 
         * @param pos Where the portal is placed in the world (x, y, z).
         * @param orientation 0 for vertical (wall), 1 for ceiling, 2 for floor.
         * @param rotation Side index (0-3) derived from the wall face or the player's yaw.
         * @param yaw The angle the portal is facing.
         *
         */
        public Placement(Vec3 pos, int orientation, int rotation, float yaw) {
            this.pos = pos;
            this.orientation = orientation;
            this.rotation = rotation;
            this.yaw = yaw;
        }


        //Getters below.
        public Vec3 getPos() {
            return pos;
        }

        /**
         * @return 0=Vertical (wall), 1=Ceiling, 2=Floor.
         */
        public int getOrientation() {
            return orientation;
        }

        /**
         * @return Side index 0-3.
         */
        public int getRotation() {
            return rotation;
        }   

        public float getYaw() {
            return yaw;
        }
    }

    /**
     * Calculates the position, orientation and rotation of a portal that's supposed to get spawned
     * at the block face hit by a raycast.
     * ===============================================================================
     * 
     * LOGIC:
     * If the hit block is foliage or replaceable, scans down to the first solid block and places on its top.
     * Checks the face at which the raycast has hit.
     * Sets the orientation accordingly to it.
     * 
     * For wall place, rotation is set according to the wall face.
     * For floor/ceiling place, rotation is set according to the player's yaw.
     * 
     * @param hit Where the raycast hit
     * @param player Player calling this method for which the rotation is being corrected
     * @param level Level the portal is placed in (may be null)
     * @return The newly calculated portal placement data, stored in Placement object.
     */
    public static Placement calculatePlacement(BlockHitResult hit, Player player, Level level) {
        // The foliage redirect runs before the face is read. A foliage or replaceable block hit
        // from any side therefore becomes a floor placement when a stopping block is found below
        // it.
        Direction face = hit.m_82434_();
        BlockPos hitPos = hit.m_82425_();

        // Without a level, both the downward scan and the wall floor/ceiling clamps are skipped.
        if (level != null) {
            BlockState hitState = level.m_8055_(hitPos);
            if (isBreakableFoliage(hitState) || hitState.m_247087_()) {
                BlockPos.MutableBlockPos scan = hitPos.m_122032_();
                int minY = level.m_141937_();
                // The scan starts one block below the hit, so the hit block is never the landing
                // surface. If the minimum build height is reached without a break, the original
                // hit position and face are kept.
                while (scan.m_123342_() > minY) {
                    scan.m_122173_(Direction.DOWN);
                    BlockState belowState = level.m_8055_(scan);
                    if (belowState.m_60795_()) continue;
                    if (belowState.m_280296_() || belowState.m_280555_()) {
                        hitPos = scan.m_7949_();
                        face = Direction.UP; // Force floor placement
                        break;
                    }
                }
            }
        }

        // Get player facing for rotation (0-3)
        float playerYaw = player != null ? player.m_146908_() : 0;
        // Java % keeps the sign of the dividend, hence the +360 and second %. For example -450
        // gives -90, then 270, then 270, so the result is always in [0, 360).
        float normalizedYaw = ((playerYaw % 360) + 360) % 360;
        
        int orientation;
        int rotation;
        float yaw;
        Vec3 pos;

        // Floor/Ceiling placement (Orientation 1=Ceiling, 2=Floor)
        if (face == Direction.UP) {
            // FLOOR
            orientation = 2;
            rotation = getYawQuadrant(normalizedYaw);
            // Quadrant times 90 turns the side index into yaw, for example quadrant 2 gives 180. A
            // null player gives yaw 0 and therefore quadrant 2.
            yaw = rotation * 90.0f;
            pos = new Vec3(
                hitPos.m_123341_() + 0.5,
                hitPos.m_123342_() + 1.035, // Floor offset
                hitPos.m_123343_() + 0.5
            );
        } else if (face == Direction.DOWN) {
            // CEILING
            orientation = 1;
            rotation = getYawQuadrant(normalizedYaw);
            yaw = rotation * 90.0f;
            pos = new Vec3(
                hitPos.m_123341_() + 0.5,
                hitPos.m_123342_() - 0.035, // Ceiling offset
                hitPos.m_123343_() + 0.5
            );
        } else {
            // WALL (Orientation 0)
            orientation = 0;
            yaw = face.m_122435_(); // Wall face yaw
            rotation = switch(face) { // Side index based on wall
                case SOUTH -> 0;
                case WEST -> 1;
                case NORTH -> 2;
                case EAST -> 3;
                // UP and DOWN are handled above, so only horizontal faces reach this switch.
                default -> 0;
            };
            double centerY = hitPos.m_123342_() + 0.5; // Block center
            double halfH = 1.05; // Half height of portal (2.1 block total height)
            
            // Check the block under the portal's bottom edge, in the space in front of the wall
            BlockPos wallPos = hitPos.m_121945_(face);
            // Example: a hit block at y 64 gives centre 64.5 and bottom edge 63.45, so the block
            // at y 63 is tested. Its top is 64 > 63.45, so the centre rises to 65.05.
            BlockPos blockBelow = BlockPos.m_274561_(wallPos.m_123341_(), centerY - halfH, wallPos.m_123343_());
            if (level != null && level.m_8055_(blockBelow).m_280296_()) {
                double floorTop = blockBelow.m_123342_() + 1.0;
                if (centerY - halfH < floorTop) {
                    centerY = floorTop + halfH; // Clamp to floor
                }
            }
            
            // Check block above
            BlockPos blockAbove = BlockPos.m_274561_(wallPos.m_123341_(), centerY + halfH, wallPos.m_123343_());
            // This check uses the centre after the floor clamp and runs second. In a gap shorter
            // than 2.1 blocks the ceiling clamp wins and the bottom edge overlaps the floor block.
            if (level != null && level.m_8055_(blockAbove).m_280296_()) {
                double ceilBottom = blockAbove.m_123342_();
                if (centerY + halfH > ceilBottom) {
                    centerY = ceilBottom - halfH; // Clamp to ceiling
                }
            }
            
            // Offset position out of the wall: 0.535 from block center
            pos = new Vec3(
                hitPos.m_123341_() + 0.5 + (face.m_122429_() * 0.535),
                centerY,
                hitPos.m_123343_() + 0.5 + (face.m_122431_() * 0.535)
            );
        }
        
        return new Placement(pos, orientation, rotation, yaw);
    }
    
    /**
     * Gets the yaw quadrant (0-3) based on player's yaw.
     * Used for proper rotation when placing floor/ceiling portals.
     * 
     * @param yaw player's yaw (0-360)
     * @return int rotation quadrant (0-3)
     */
    private static int getYawQuadrant(float yaw) {
        // Minecraft yaw: 0 = South, 90 = West, 180 = North, 270 = East
        // Shifted by 180 so that each quadrant is centered on a cardinal direction
        float ry = (yaw + 180) % 360;
        // After the 180 shift, yaw 0 gives quadrant 2, yaw 90 gives 3, yaw 180 gives 0 and yaw 270
        // gives 1. Each band is 90 wide and centred on a cardinal yaw.
        if (ry < 45 || ry >= 315) return 0;
        if (ry < 135) return 1;
        if (ry < 225) return 2;
        return 3;
    }

    /**
     * Adjusts air portal position to rest on floor or stay in air.
     * LOGIC:
     * - Wall portals: samples several points along the bottom edge, finds the highest floor
     *   and lifts the portal onto it, clamped below the lowest ceiling found above.
     *   The portal is only ever moved up.
     * - Other orientations: samples the center and four points around it at the current height;
     *   snaps up onto the highest floor if the space above the new position is free.
     *
     * @param level Current portal level.
     * @param pos Position to adjust to create portal position.
     * @param orientation Portal's orientation (floor, wall or ceiling)
     * @param yaw Portal's yaw value.
     * @param scale Portal's scale.
     * @return Vec3 adjustedPos Updated position vector to spawn the portal.
     */
    public static Vec3 adjustAirPortalPosition(Level level, Vec3 pos, int orientation, float yaw, float scale) {
        if (level == null || pos == null) return pos;
        
        // The lower clamp keeps zero or negative scales positive: scale 0 gives halfH 0.105 and
        // halfW 0.095. Scale 1 gives 1.05 and 0.95.
        double effectiveScale = Math.max(0.1, scale);
        double halfH = 1.05 * effectiveScale;
        double halfW = 0.95 * effectiveScale; // Used for lateral offsets
        
        // Wall portals - Check if floor needs float
        if (orientation == 0) {
            float rad = (float) Math.toRadians(yaw);
            // Lateral vector (Right-Left axis of portal)
            double sideX = Math.cos(rad);
            // Yaw 0 gives a side vector of (1, 0), so samples spread along X. Yaw 90 gives about
            // (0, 1). At scale 1 the five samples sit at ±0.76 and ±0.38 blocks from the centre.
            double sideZ = Math.sin(rad);
            
            // Check points across the bottom edge
            // We use 5 points: -0.8, -0.4, 0, 0.4, 0.8 relative to half-width
            double[] sampleOffsets = {-0.8, -0.4, 0.0, 0.4, 0.8};
            
            // First pass: find the highest surface directly under ANY part of the portal's footprint.
            double highestFloorY = Double.NEGATIVE_INFINITY;
            
            for (double offsetRatio : sampleOffsets) {
                double sx = pos.f_82479_ + sideX * (offsetRatio * halfW);
                double sz = pos.f_82481_ + sideZ * (offsetRatio * halfW);
                
                // Scan for floor from slightly below bottom up to slightly above
                // Check range: (pos.y - halfH - 0.5) to (pos.y + 0.2)
                int minBlockY = (int)Math.floor(pos.f_82480_ - halfH - 0.5);
                int maxBlockY = (int)Math.floor(pos.f_82480_ + 0.2);
                
                for (int by = maxBlockY; by >= minBlockY; by--) {
                    BlockPos bPos = BlockPos.m_274561_(sx, by, sz);
                    BlockState state = level.m_8055_(bPos);
                    if (state.m_60795_()) continue;
                    if (isBreakableFoliage(state)) continue;
                    if (state.m_280555_()) {
                        VoxelShape shape = state.m_60812_(level, bPos);
                        if (!shape.m_83281_()) {
                            // Shape height is used, so a half-height shape at y 69 counts as top
                            // 69.5 rather than 70.
                            double blockTop = bPos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
                            if (blockTop > highestFloorY) {
                                highestFloorY = blockTop;
                            }
                        } else if (state.m_280296_()) {
                             // Full block fallback if the collision shape is empty but the state is solid
                             double blockTop = bPos.m_123342_() + 1.0;
                            if (blockTop > highestFloorY) {
                                highestFloorY = blockTop;
                            }
                        }
                    }
                }
            }

            // Only return a snapped position if the floor is actually HIGHER than where the portal bottom currently is.
            double currentBottomY = pos.f_82480_ - halfH;
            
            // If no surface was found, highestFloorY stays at negative infinity and the position
            // is returned unchanged.
            if (highestFloorY > currentBottomY) {
                // Floor found that is higher than portal bottom. Snap UP.
                double targetCenterY = highestFloorY + halfH + 0.02; // 0.02 margin
                
                // Find lowest ceiling element above the portal up to its new top
                double lowestCeilY = Double.POSITIVE_INFINITY;
                
                for (double offsetRatio : sampleOffsets) {
                    double sx = pos.f_82479_ + sideX * (offsetRatio * halfW);
                    double sz = pos.f_82481_ + sideZ * (offsetRatio * halfW);
                    
                    // Range: original top to (targetCenterY + halfH + 0.5)
                    int startY = (int)Math.floor(pos.f_82480_ + halfH); // Start check from original top
                    // The ceiling search begins at the original top, not the new one. Blocks
                    // between the old and new top edges therefore count as ceiling.
                    int endY = (int)Math.ceil(targetCenterY + halfH + 0.5);
                    
                    for (int by = startY; by <= endY; by++) {
                        BlockPos bPos = BlockPos.m_274561_(sx, by, sz);
                        BlockState state = level.m_8055_(bPos);
                        if (state.m_60795_()) continue;
                        if (isBreakableFoliage(state)) continue;
                        if (state.m_280555_()) {
                             VoxelShape shape = state.m_60812_(level, bPos);
                             if (!shape.m_83281_()) {
                                 double blockBottom = bPos.m_123342_() + shape.m_83288_(Direction.Axis.Y);
                                 if (blockBottom < lowestCeilY) {
                                     lowestCeilY = blockBottom;
                                 }
                             } else if (state.m_280296_()) {
                                 // Full block fallback if the collision shape is empty but the state is solid
                                 double blockBottom = bPos.m_123342_();
                                  if (blockBottom < lowestCeilY) {
                                     lowestCeilY = blockBottom;
                                 }
                             }
                        }
                    }
                }
                
                if (lowestCeilY < Double.POSITIVE_INFINITY) {
                    // Ceiling found. Clamp top to ceiling.
                    double maxAllowedCenterY = lowestCeilY - halfH - 0.02;
                    targetCenterY = Math.min(targetCenterY, maxAllowedCenterY);
                }
                
                // Return adjusted position
                if (targetCenterY > pos.f_82480_) {
                    return new Vec3(pos.f_82479_, targetCenterY, pos.f_82481_);
                }
            }
        } else {
            // FLOOR/CEILING/ETC ORIENTATIONS
             // Points: Center, and 4 others shifted by radius
             double radius = 0.8 * halfW; // ~0.76 for scale 1.0
             
             double[][] samplePoints = {
                 {pos.f_82479_, pos.f_82481_}, // Center
                 {pos.f_82479_ + radius, pos.f_82481_}, // +X
                 {pos.f_82479_ - radius, pos.f_82481_}, // -X
                 {pos.f_82479_, pos.f_82481_ + radius}, // +Z
                 {pos.f_82479_, pos.f_82481_ - radius}  // -Z
             };
             
             double highestFloorY = Double.NEGATIVE_INFINITY;
             
             for (double[] pt : samplePoints) {
                 // Check the block at the portal's current height under this point
                 int by = (int)Math.floor(pos.f_82480_);
                 BlockPos bPos = BlockPos.m_274561_(pt[0], by, pt[1]);
                 BlockState state = level.m_8055_(bPos);
                 if (state.m_60795_()) continue;
                 if (isBreakableFoliage(state)) continue;
                 if (state.m_280555_()) {
                     VoxelShape shape = state.m_60812_(level, bPos);
                     if (!shape.m_83281_()) {
                         double blockTop = bPos.m_123342_() + shape.m_83297_(Direction.Axis.Y);
                         if (blockTop > highestFloorY) {
                             highestFloorY = blockTop;
                         }
                     } else if (state.m_280296_()) {
                         // Full block fallback if the collision shape is empty but the state is solid
                         double blockTop = bPos.m_123342_() + 1.0;
                         if (blockTop > highestFloorY) {
                             highestFloorY = blockTop;
                         }
                     }
                 }
             }
             
             // Example: pos.y 64.3 with a full block at y 64 gives top 65 > 64.25, so the new Y is
             // 65.05. Surfaces below pos.y - 0.05 cause no move.
             if (highestFloorY > pos.f_82480_ - 0.05) {
                 double targetY = highestFloorY + 0.05; 
                 // Only snap if the block above the new position is free
                  BlockPos above = BlockPos.m_274561_(pos.f_82479_, targetY + 1.0, pos.f_82481_);
                  BlockState aboveState = level.m_8055_(above);
                  if (!aboveState.m_60795_() && !isBreakableFoliage(aboveState) && aboveState.m_280555_()) return pos; // Blocked
                  
                 return new Vec3(pos.f_82479_, targetY, pos.f_82481_);
             }
        }
        
        return pos;
    }

    /**
     * Finds a safe spawn location near the target position.
     * For ceiling dimensions, avoids the area just below the logical height.
     * For normal dimensions, checks motion-blocking height.
     * 
     * @param level ServerLevel where the portal will spawn.
     * @param target The target spawn position.
     * @return Vec3 The safe spawn position.
     */
    public static Vec3 findSafePlacement(ServerLevel level, Vec3 target) {
        if (level == null || target == null) return target;
        
        BlockPos targetBlock = BlockPos.m_274561_(target.f_82479_, target.f_82480_, target.f_82481_);
        BlockPos safeBlock = findSafePlacement(level, targetBlock, true);
        if (safeBlock != null) {
            // The BlockPos overload returns the target block when nothing safe is found, so this
            // branch also runs then. The result is always recentred: (10.2, 64.7, -3.9) becomes
            // (10.5, 64, -3.5), with Y at the block's bottom.
            return new Vec3(safeBlock.m_123341_() + 0.5, safeBlock.m_123342_(), safeBlock.m_123343_() + 0.5);
        }
        return target;
    }
    
    /**
     * Finds a safe spawn location near the target position.
     * For ceiling dimensions, avoids the area just below the logical height.
     * For normal dimensions, checks motion-blocking height.
     * 
     * @param level ServerLevel where the portal will spawn.
     * @param target The target spawn position.
     * @param scanGround Currently unused.
     * @return BlockPos Safe location to spawn the portal, or the target if none was found.
     */
    public static BlockPos findSafePlacement(ServerLevel level, BlockPos target, boolean scanGround) {
        // Safe guard checks
        if (level == null || target == null) return target;

        // Force load the chunk to ensure generation
        int targetChunkX = target.m_123341_() >> 4;
        int targetChunkZ = target.m_123343_() >> 4;
        
        // Request chunk generation
        try {
            // Chunk loading is forced at the requested status before any block or heightmap reads.
            // Exceptions are swallowed so the search still runs.
            level.m_6522_(targetChunkX, targetChunkZ, ChunkStatus.f_62326_, true);
        } catch (Exception e) {
            // Chunk loading is best-effort; continue with the search
        }
        
        boolean hasCeiling = level.m_6042_().f_63856_();

        // 1. Try exact position first
        if (isSafeLocation(level, target)) {
            return target;
        }
        
        // 2. For normal dimensions, try heightmap check
        if (!hasCeiling) {
            BlockPos hmPos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, target);
            // Heightmap results within two blocks of the minimum build height are ignored.
            // isSafeLocation alone would already reject one block lower.
            if (hmPos.m_123342_() > level.m_141937_() + 2) {
                if (isSafeLocation(level, hmPos)) {
                    // For a higher, non-zero target, accept only heightmap results within 24 blocks
                    if (target.m_123342_() <= level.m_141937_() + 10 || target.m_123342_() == 0
                            || Math.abs(target.m_123342_() - hmPos.m_123342_()) <= 24) {
                        return hmPos;
                    }
                }
            }
        }
        
        // 3. Vertical Scan at target X/Z (Craters/Holes handling)
        BlockPos verticalCandidate = scanVerticalColumn(level, target.m_123341_(), target.m_123343_(), target.m_123342_(), hasCeiling);
        // A vertical hit in the target column is preferred over any neighbouring column.
        if (verticalCandidate != null) return verticalCandidate;

        // 4. Search square rings of growing radius for nearby safe spots
        int maxRadius = 32;
        int step = 2;
        
        // Rings r = 2, 4, ..., 32 hold 4r points each (8 at r = 2), or 1088 candidate columns in
        // total. Each can cost a full vertical scan. Only columns on the step-2 grid are ever
        // tested, and nearer rings win.
        for (int r = step; r <= maxRadius; r += step) {
            // Scan the perimeter of the square ring at radius r
            for (int dx = -r; dx <= r; dx += step) {
                for (int dz = -r; dz <= r; dz += step) {
                    // Only check the edges of the ring to save perf
                    if (Math.abs(dx) != r && Math.abs(dz) != r) continue;
                    
                    int cx = target.m_123341_() + dx;
                    int cz = target.m_123343_() + dz;
                    
                    // 1. Try Heightmap (Fastest)
                    if (!hasCeiling) {
                        BlockPos candPos = new BlockPos(cx, target.m_123342_(), cz);
                        BlockPos hm = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candPos);
                        
                        // Heightmap check safe guard
                        if (hm.m_123342_() > level.m_141937_() + 2) {
                             if (isSafeLocation(level, hm)) {
                                if (target.m_123342_() <= level.m_141937_() + 10 || target.m_123342_() == 0
                                        || Math.abs(target.m_123342_() - hm.m_123342_()) <= 24) {
                                     return hm;
                                }
                            }
                        }
                    }

                    // 2. Try Vertical Scan (for caves/craters)
                    BlockPos found = scanVerticalColumn(level, cx, cz, target.m_123342_(), hasCeiling);
                    if (found != null) return found;
                }
            }
        }
        
        // 5. Fallback: Return original target (might be in air or void)
        return target;
    }

    private static BlockPos scanVerticalColumn(ServerLevel level, int x, int z, int preferredY, boolean hasCeiling) {
        int logicalHeight = level.m_143344_();
        int minBuildHeight = level.m_141937_();
        int maxBuildHeight = level.m_151558_();
        
        int minY, maxY;
        final int SAFE_MARGIN = 2;
        
        if (hasCeiling) {
            // Ceiling dims: search above the logical height if the target is up there,
            // otherwise stay below logicalHeight - 4
            int ceilingLimit = logicalHeight - 4;
            // Targets at or above logicalHeight - 1 are searched only above the logical height.
            // Lower targets are searched only below it. With a minimum build height of 0 and
            // logical height 128, the lower range is 2..124.
            if (preferredY >= logicalHeight - 1) {
                minY = logicalHeight;
                maxY = maxBuildHeight - SAFE_MARGIN;
            } else {
                minY = minBuildHeight + SAFE_MARGIN;
                maxY = Math.max(minY + 2, ceilingLimit);
            }
        } else {
            minY = minBuildHeight + SAFE_MARGIN;
            maxY = maxBuildHeight - SAFE_MARGIN;
        }
        
        // Ensure initial Y is clamped
        int clampedY = Math.max(minY, Math.min(maxY, preferredY));

        // Scan Up and Down from the preferred Y position to maximize the chance of finding nearest safe spot
        int maxDelta = Math.max(clampedY - minY, maxY - clampedY);
        
        // Candidates are tested nearest first. At equal distance the upper one is tested before
        // the lower one, so ties resolve upward.
        for (int delta = 0; delta <= maxDelta; delta++) {
            // Check the preferred height first, then above before below at each distance
            if (delta == 0) {
                BlockPos cand = new BlockPos(x, clampedY, z);
                if (isSafeLocation(level, cand)) return cand;
            } else {
                // Up
                int yUp = clampedY + delta;
                if (yUp >= minY && yUp <= maxY) {
                    BlockPos cand = new BlockPos(x, yUp, z);
                    if (isSafeLocation(level, cand)) return cand;
                }
                
                // Down
                int yDown = clampedY - delta;
                if (yDown >= minY && yDown <= maxY) {
                    BlockPos cand = new BlockPos(x, yDown, z);
                    if (isSafeLocation(level, cand)) return cand;
                }
            }
        }
        return null;
    }
    
    private static boolean isSafeLocation(ServerLevel level, BlockPos pos) {
        // Boundary check safe guard
        if (pos.m_123342_() <= level.m_141937_() + 1 || pos.m_123342_() >= level.m_151558_() - 1) return false;
        
        boolean hasCeiling = level.m_6042_().f_63856_();
        
        // Ceiling Safety Logic
        if (hasCeiling) {
            // Explicit restriction just below the logical height
            if (pos.m_123342_() >= level.m_143344_() - 4 && pos.m_123342_() < level.m_143344_()) return false;
        }

        BlockState feet = level.m_8055_(pos);
        BlockState head = level.m_8055_(pos.m_7494_());
        BlockState ground = level.m_8055_(pos.m_7495_());
        
        // Feet and head share the same rule. The two listed blocks and fluids in tag f_13131_ are
        // excluded even when otherwise passable.
        boolean feetPassable = (feet.m_60795_() || isBreakableFoliage(feet) || !feet.m_280555_()) && !feet.m_60713_(Blocks.f_50083_) && !feet.m_60713_(Blocks.f_50084_) && !feet.m_60819_().m_205070_(FluidTags.f_13131_);
        boolean headPassable = (head.m_60795_() || isBreakableFoliage(head) || !head.m_280555_()) && !head.m_60713_(Blocks.f_50083_) && !head.m_60713_(Blocks.f_50084_) && !head.m_60819_().m_205070_(FluidTags.f_13131_);
        
        // Strict Solid Ground Check, excluding some specific ground blocks
        boolean isGroundSolid = !ground.m_60795_() && ground.m_280555_() && !isBreakableFoliage(ground) && !ground.m_60713_(Blocks.f_50450_) && !ground.m_60713_(Blocks.f_50683_) && !ground.m_60713_(Blocks.f_50684_);
        
        // The lava check covers the ground block too, not just the two open blocks.
        boolean notLava = !feet.m_60819_().m_205070_(FluidTags.f_13132_) && !ground.m_60819_().m_205070_(FluidTags.f_13132_) && !head.m_60819_().m_205070_(FluidTags.f_13132_);
        
        return feetPassable && headPassable && isGroundSolid && notLava;
    }


    /**
     * Gets a safe spawn position for a dimension based on its type.
     * @param level ServerLevel where the portal will spawn.
     * @return Vec3 dimension spawn position.
     */
    public static Vec3 getDimensionSpawnPos(ServerLevel level) {
        // A null level gets a fixed position without any search.
        if (level == null) return new Vec3(0.5, 64, 0.5);
        
        ResourceKey<Level> dim = level.m_46472_();
        
        // The End: no ground search, use the fixed End spawn point
        if (dim.equals(Level.f_46430_)) {
            try {
                ServerLevel.m_8617_(level); // Ensure spawn platform
            } catch (Exception ignored) {}
            
            // The returned Y is one below the fixed End spawn point's Y, centred on its block.
            return new Vec3(ServerLevel.f_8562_.m_123341_() + 0.5, ServerLevel.f_8562_.m_123342_() - 1.0, ServerLevel.f_8562_.m_123343_() + 0.5);
        } 
        else if (!dim.equals(Level.f_46429_) && !level.m_6042_().f_63856_()) {
             // Standard dimensions - use level.getSharedSpawnPos()
             BlockPos target = level.m_220360_();
             // A spawn at or below minimum build height + 2, or exactly at 0,0,0, is replaced with
             // (0, 64, 0) before searching.
             if (target.m_123342_() <= level.m_141937_() + 2 || (target.m_123341_() == 0 && target.m_123342_() == 0 && target.m_123343_() == 0)) {
                    target = new BlockPos(0, 64, 0);
             }
             
             BlockPos safe = findSafePlacement(level, target, true);
             
             if (safe != null) {
                 return new Vec3(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
             }
             return new Vec3(target.m_123341_() + 0.5, Math.max(64, target.m_123342_()), target.m_123343_() + 0.5);
        } else {
            // Nether and other ceiling dimensions: search around 0,64,0.
            BlockPos center = new BlockPos(0, 64, 0);
            BlockPos safe = findSafePlacement(level, center, true);
            
            if (safe != null) {
                 return new Vec3(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
            }
            return new Vec3(0.5, 64, 0.5);
        }
    }

    /**
     * Format dimension name for display in UI and tooltips.
     * Examples:
     * - "minecraft:overworld" → "Overworld"
     * - "minecraft:the_nether" → "The Nether"
     * - "infinity:moon" → "\"moon\" (Infinity)"
     * - "examplemod:some_place" → "Some Place (examplemod)"
     * 
     * @param dimStr The dimension ID string from the portal's destination dimension.
     * @return String Formatted display name for the dimension.
     */
    public static String formatDimensionName(String dimStr) {
        // Null, empty or blank input is shown as Overworld.
        if (dimStr == null || dimStr.trim().isEmpty()) return "Overworld";
        String clean = dimStr.trim();
        
        // Handle short names
        String lower = clean.toLowerCase();
        // Vanilla matches ignore case and accept names with or without the minecraft namespace.
        if (lower.equals("overworld") || lower.equals("minecraft:overworld")) return "Overworld";
        if (lower.equals("the_nether") || lower.equals("nether") || lower.equals("minecraft:the_nether")) return "The Nether";
        if (lower.equals("the_end") || lower.equals("end") || lower.equals("minecraft:the_end")) return "The End";
        
        // Check for Blender Dimension
        if (BlenderDimensionHelper.isBlenderDimension(clean)) {
            return "Blender Dimension";
        }

        // Handle formatted ResourceLocation strings like "namespace:name"
        String namespace = "minecraft";
        String path = clean;
        
        // The prefix is matched case-insensitively but the path keeps its case. Infinity:Moon
        // becomes "Moon" (Infinity), without capitalisation.
        if (lower.startsWith("infinity:")) {
            path = clean.substring("infinity:".length());
            // Special formatting for Infinity dimensions
            return "\"" + path + "\" (Infinity)"; 
        }

        if (clean.contains(":")) {
            // The limit of 2 keeps later colons in the path: a:b:c gives namespace a and path b:c,
            // shown as "B:c (a)".
            String[] parts = clean.split(":", 2);
            namespace = parts[0].toLowerCase();
            path = parts[1];
        } else {
             // No namespace provided.
             if (InfinityCompat.isLoaded()) {
                 return "\"" + clean + "\" (Infinity)";
             }
        }
        
        // Capitalize each word in path
        String[] words = path.replace('_', ' ').split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
            }
        }
        String formattedPath = sb.toString().trim();
        
        // Return with namespace suffix ONLY if it's not vanilla minecraft
        if (namespace.equals("minecraft")) {
             return formattedPath;
        }
        return formattedPath + " (" + namespace + ")";
    }

    /**
     * Checks if a block state is an obstacle that can be cleared when spawning a portal.
     * Includes blocks in several plant-related tags, bushes, double plants, growing plants, vines,
     * snow layers, and any non-solid replaceable block.
     *
     * @param state The BlockState to check.
     * @return True if the block is clearable foliage or snow, false otherwise.
     */
    public static boolean isBreakableFoliage(BlockState state) {
        // Null and the states rejected here are never foliage.
        if (state == null || state.m_60795_()) return false;
        
        // Check Block Tags
        if (state.m_204336_(BlockTags.f_13041_)) return true;
        if (state.m_204336_(BlockTags.f_13073_)) return true;
        if (state.m_204336_(BlockTags.f_13104_)) return true;
        if (state.m_204336_(BlockTags.f_278411_)) return true;
        if (state.m_204336_(BlockTags.f_278394_)) return true;
        
        // Check specific classes (covers vanilla and some mods that follow standards)
        Block block = state.m_60734_();
        if (block instanceof BushBlock) return true;
        if (block instanceof DoublePlantBlock) return true;
        if (block instanceof GrowingPlantBlock) return true;
        if (block instanceof VineBlock) return true;
        // Every snow layer counts, whatever its depth.
        if (block instanceof SnowLayerBlock) return true; // Vanilla snow layers

        // Generic handling: non-solid, replaceable blocks
        return !state.m_280296_() && state.m_247087_();
    }

    /**
     * Clears foliage and snow blocks in the vicinity of a portal area before spawning it.
     * It scans a radius around the center position depending on portal orientation and scale.
     * The lookup volume depends on whether the portal is wall, ceiling, or floor mounted.
     * 
     * @param level ServerLevel where the portal will spawn.
     * @param centerPos Center position of the portal.
     * @param orientation The portal's orientation (0:Vertical, 1:Ceiling, 2:Floor).
     * @param yaw The portal yaw rotation.
     * @param scale The portal scale.
     */
    public static void clearVegetationInPortalArea(ServerLevel level, Vec3 centerPos, int orientation, float yaw, float scale) {
        if (level == null || centerPos == null) return;

        // Clamp scale to [0.5, 3.0]
        double effectiveScale = Math.max(0.5, Math.min(3.0, scale));
        BlockPos center = BlockPos.m_274561_(centerPos.f_82479_, centerPos.f_82480_, centerPos.f_82481_);

        // Floor Portals: Orientation 2
        if (orientation == 2) {
            // Check area inside ring at feet level
            int radius = Math.max(1, (int)Math.ceil(1.3 * effectiveScale));
            // At scale 1 the radius is 2 but maxDistSq is 1.8225, so only the centre and its four
            // direct neighbours pass, since diagonals have distSq 2. At scale 3 the radius is 4
            // and the limit 16.4.
            double maxDistSq = (1.35 * effectiveScale) * (1.35 * effectiveScale);
            
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Circular check
                    double distSq = dx*dx + dz*dz;
                     if (distSq > maxDistSq) continue; 

                    // Check from 1 below to 2 above the center
                    for (int dy = -1; dy <= 2; dy++) {
                        BlockPos targetPos = center.m_7918_(dx, dy, dz);
                        BlockState state = level.m_8055_(targetPos);
                        if (isBreakableFoliage(state)) {
                            level.m_46961_(targetPos, true); 
                             spawnClearingParticles(level, targetPos);
                        }
                    }
                }
            }
        }
        // Wall-Mounted Portals: Orientation 0 (Vertical)
        else if (orientation == 0) {
            // Box around the center, taller than wide
            int radiusH = Math.max(1, (int)Math.ceil(1.0 * effectiveScale));
            // At scale 1 this is a 3 x 3 x 5 box of 45 blocks, the same for every yaw.
            int radiusV = Math.max(1, (int)Math.ceil(1.4 * effectiveScale));
            
            for (int dx = -radiusH; dx <= radiusH; dx++) {
                for (int dz = -radiusH; dz <= radiusH; dz++) {
                    for (int dy = -radiusV; dy <= radiusV; dy++) {
                        BlockPos targetPos = center.m_7918_(dx, dy, dz);
                        BlockState state = level.m_8055_(targetPos);
                        if (isBreakableFoliage(state)) {
                            level.m_46961_(targetPos, true);
                             spawnClearingParticles(level, targetPos);
                        }
                    }
                }
            }
        }
        // Ceiling Portals: Orientation 1
        else if (orientation == 1) {
            int radius = Math.max(1, (int)Math.ceil(1.3 * effectiveScale));
            double maxDistSq = (1.35 * effectiveScale) * (1.35 * effectiveScale);
            
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Circular check
                    double distSq = dx*dx + dz*dz;
                    if (distSq > maxDistSq) continue;

                    // Check from 2 below to 1 above the center
                    for (int dy = -2; dy <= 1; dy++) {
                        BlockPos targetPos = center.m_7918_(dx, dy, dz);
                        BlockState state = level.m_8055_(targetPos);
                        if (isBreakableFoliage(state)) {
                            level.m_46961_(targetPos, true);
                            spawnClearingParticles(level, targetPos);
                        }
                    }
                }
            }
        }
    }
    
    private static void spawnClearingParticles(ServerLevel level, BlockPos pos) {
        level.m_8767_(
                ModParticles.FLUID_EVAPORATION.get(),
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                4, 0.2, 0.2, 0.2, 0.02
        );
    }
}
