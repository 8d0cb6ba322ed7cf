/*
 * Carries a structure id and a dimension id from client to server, where the handler checks the
 * gun in the player's hand, looks up the dimension and the structure in registries, runs a
 * structure search and turns the found position into a landing spot. The result goes back as an
 * S2CStructureFoundPacket. On success, the rounded coordinates are stored in the gun's tag as a
 * custom location and its mode is switched to CUSTOM. The queued handler, the search future and
 * the follow-up callback all run with the server as executor. Each rejection sends a failure reply
 * with zero coordinates and plays the malfunction sound.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.init.ModSounds;
import org.VelroTix.ricks_stuff.item.DischargedPortalGunItem;
import org.VelroTix.ricks_stuff.item.PortalGunItem;
import org.VelroTix.ricks_stuff.item.UpgradeType;
import org.VelroTix.ricks_stuff.network.ModMessages;
import org.VelroTix.ricks_stuff.portal.PortalMode;
import org.VelroTix.ricks_stuff.portal.PortalPlacementHelper;

/**
 * Server handler: targets a structure by finding it in the world directly on the server.
 */
public class C2STargetStructurePacket {

    /**
     * Registry id of the structure in namespace:path form; it is echoed back as StructureId and
     * formatted into the display name.
     */
    private final String structureId;
    private final String targetDimension;

    /**
     * Null arguments are replaced with defaults so toBytes always has strings to write.
     */
    public C2STargetStructurePacket(String structureId, String targetDimension) {
        this.structureId = structureId != null ? structureId : "minecraft:village_plains";
        this.targetDimension = targetDimension != null ? targetDimension : "minecraft:overworld";
    }

    /**
     * Reads the two strings in the same order toBytes writes them, each with the same 128 limit.
     */
    public C2STargetStructurePacket(FriendlyByteBuf buf) {
        this.structureId = buf.m_130136_(128);
        this.targetDimension = buf.m_130136_(128);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130072_(structureId, 128);
        buf.m_130072_(targetDimension, 128);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            ItemStack stack = getHeldGun(player);
            // When this test succeeds the handler returns with no reply packet and no sound,
            // unlike every later rejection.
            if (stack.m_41619_()) return;

            // Check permissions
            if (!player.m_150110_().f_35937_ && !PortalGunItem.hasUpgrade(stack, UpgradeType.STRUCTURE_SCANNER)) {
                // Rejected when the f_35937_ ability flag is off and the gun lacks
                // STRUCTURE_SCANNER; that flag alone also bypasses the DIMENSIONAL check below.
                ModMessages.sendToPlayer(new S2CStructureFoundPacket(
                        false, formatStructureName(structureId), 0, 0, 0, targetDimension), player);
                player.m_6330_(ModSounds.GUN_MALFUNCTION.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                return;
            }

            // Resolve target dimension
            ResourceLocation dimRl = new ResourceLocation(targetDimension);
            ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_, dimRl);
            ServerLevel targetLevel = server.m_129880_(dimKey);
            // An unknown dimension id is not rejected: the search falls back to the player's own
            // level, which also makes isCrossDim false, so no DIMENSIONAL upgrade is needed.
            if (targetLevel == null) {
                targetLevel = player.m_284548_(); // Fallback to player's world
            }
            
            String playerDim = player.m_9236_().m_46472_().m_135782_().toString();
            String actualTargetDim = targetLevel.m_46472_().m_135782_().toString();
            // Dimension ids are compared as strings, so a player in minecraft:overworld targeting
            // minecraft:the_nether counts as cross-dimensional.
            boolean isCrossDim = !actualTargetDim.equals(playerDim);

            // Check dimensional upgrade if crossing dimensions
            if (isCrossDim && !player.m_150110_().f_35937_ && !PortalGunItem.hasUpgrade(stack, UpgradeType.DIMENSIONAL)) {
                ModMessages.sendToPlayer(new S2CStructureFoundPacket(
                        false, formatStructureName(structureId), 0, 0, 0, targetDimension), player);
                player.m_6330_(ModSounds.GUN_MALFUNCTION.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                return;
            }

            // Resolve the structure holder
            ResourceLocation structRl = new ResourceLocation(structureId);
            ResourceKey<Structure> structKey = ResourceKey.m_135785_(Registries.f_256944_, structRl);
            Registry<Structure> registry = targetLevel.m_9598_().m_175515_(Registries.f_256944_);
            Holder<Structure> holder = registry.m_203636_(structKey).orElse(null);
            // A structure id missing from the target level's registry gets the same failure reply
            // as a missing upgrade.
            if (holder == null) {
                ModMessages.sendToPlayer(new S2CStructureFoundPacket(
                        false, formatStructureName(structureId), 0, 0, 0, targetDimension), player);
                player.m_6330_(ModSounds.GUN_MALFUNCTION.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                return;
            }

            // For cross-dimensional search, use the spawn point of the target world as origin
            final ServerLevel searchLevel = targetLevel;
            // Reference comparison: true only when targetLevel is the very object returned by
            // player.m_284548_(), including the fallback case above.
            BlockPos searchOrigin = (searchLevel == player.m_284548_())
                    ? player.m_20183_()
                    : searchLevel.m_220360_();
                    
            // The single holder is wrapped into a HolderSet because the search call takes a set.
            HolderSet<Structure> structSet = HolderSet.m_205809_(holder);

            // An exception inside the search becomes null, so it ends in the same not-found reply
            // as an empty result.
            CompletableFuture.supplyAsync(() -> {
                try {
                    // Search on the server thread, which alone may read the level
                    return searchLevel.m_7726_().m_8481_().m_223037_(
                            searchLevel, structSet, searchOrigin, 100, false);
                } catch (Exception e) {
                    return null;
                }
            }, server).thenAcceptAsync(result -> {
                // result is a pair whose first element is the found position; a null pair and a
                // null position both lead to the not-found branch.
                if (result != null && result.getFirst() != null) {
                    BlockPos foundPos = result.getFirst();

                    // Attempt to get the structure's bounding box center
                    int chunkX = foundPos.m_123341_() >> 4;
                    int chunkZ = foundPos.m_123343_() >> 4;
                    ChunkAccess targetChunk = null;
                    try {
                        // If loading the chunk throws, targetChunk stays null, which forces the
                        // fallback height path below instead of ending the search.
                        targetChunk = searchLevel.m_6522_(chunkX, chunkZ, ChunkStatus.f_62315_, true);
                    } catch (Exception e) {
                        // Chunk stays null; fall back to the found position
                    }

                    // The start is looked up in that chunk by the holder's key; without it only
                    // foundPos is known.
                    StructureStart start = targetChunk != null
                            ? targetChunk.m_213652_(holder.m_203334_())
                            : null;

                    int finalX = foundPos.m_123341_();
                    int finalZ = foundPos.m_123343_();
                    
                    // isNether comes from the f_63856_ flag of the level's m_6042_ and picks the
                    // clamped height rule instead of the heightmap rule.
                    boolean isNether = searchLevel.m_6042_().f_63856_();
                    int finalY;

                    // When a start exists and its m_73603_ check passes, X and Z move to the
                    // centre of its bounding box, replacing foundPos.
                    if (start != null && start.m_73603_()) {
                        BoundingBox box = start.m_73601_();
                        BlockPos centerPos = box.m_162394_();
                        
                        finalX = centerPos.m_123341_();
                        finalZ = centerPos.m_123343_();
                        
                        if (!isNether) {
                            // Worked case: with surfaceY = 70 the threshold is 58. A box whose
                            // m_162400_ value is 50 counts as buried, so Y is its m_162396_ value
                            // plus 1, kept at least 2 above the level's m_141937_. A box reaching
                            // 60 instead gets at least the surface height.
                            int surfaceY = searchLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, finalX, finalZ);
                            if (box.m_162400_() < surfaceY - 12) {
                                // Underground or deep buried structure
                                finalY = Math.max(searchLevel.m_141937_() + 2, box.m_162396_() + 1);
                            } else {
                                // Surface-based structure (Y + 1)
                                finalY = Math.max(surfaceY, box.m_162396_() + 1);
                            }
                        } else {
                            // Bottom of the box (+ 1), clamped to 10 below the logical height
                            int minPortalY = searchLevel.m_141937_() + 4;
                            // Worked case: if m_141937_ is 0 and m_143344_ is 128, the window is 4
                            // to 118. A box value of 120 gives 121, which is clamped to 118, while
                            // -5 gives -4, which is raised to 4.
                            int maxPortalY = searchLevel.m_143344_() - 10;
                            finalY = Math.max(minPortalY, Math.min(maxPortalY, box.m_162396_() + 1));
                        }
                    } else {
                        // Fallback center
                        if (!isNether) {
                            int surfaceY = searchLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, finalX, finalZ);
                            // A heightmap value within 2 of the level's m_141937_ counts as no
                            // usable surface, and 64 is used instead, just as for isNether levels
                            // without a start.
                            finalY = (surfaceY > searchLevel.m_141937_() + 2) ? surfaceY : 64;
                        } else {
                            finalY = 64;
                        }
                    }

                    // X and Z get +0.5 below, so PortalPlacementHelper starts from the middle of
                    // this block column.
                    BlockPos adjustedPos = new BlockPos(finalX, finalY, finalZ);

                    // Apply safety scanner
                    Vec3 safePos = PortalPlacementHelper.findSafePlacement(searchLevel, new Vec3(
                            adjustedPos.m_123341_() + 0.5, adjustedPos.m_123342_(), adjustedPos.m_123343_() + 0.5));

                    // Rounds to one decimal for the stored tag, e.g. 12.34 gives 12.3 and -3.46
                    // gives -3.5. The reply packet below still carries the unrounded safePos
                    // values.
                    double roundX = Math.round(safePos.f_82479_ * 10.0) / 10.0;
                    double roundY = Math.round(safePos.f_82480_ * 10.0) / 10.0;
                    double roundZ = Math.round(safePos.f_82481_ * 10.0) / 10.0;

                    // Build the custom destination CompoundTag
                    CompoundTag locTag = new CompoundTag();
                    locTag.m_128347_("X", roundX);
                    locTag.m_128347_("Y", roundY);
                    locTag.m_128347_("Z", roundZ);
                    // Dimension is the level actually searched, while RawText keeps the requested
                    // id; the two differ when the fallback level was used.
                    locTag.m_128359_("Dimension", searchLevel.m_46472_().m_135782_().toString());
                    locTag.m_128359_("RawText", targetDimension);

                    String displayName = formatStructureName(structureId);
                    locTag.m_128359_("Name", displayName);
                    locTag.m_128359_("StructureId", structureId);

                    // Save & Switch to Custom mode!
                    PortalGunItem.setCustomLocation(stack, locTag);
                    PortalGunItem.setMode(stack, PortalMode.CUSTOM);

                    // Refresh inventory slots
                    player.f_36096_.m_38946_();
                    // Both of the player's menus are refreshed after the tag edits above so the
                    // changed stack reaches the client.
                    player.f_36095_.m_38946_();

                    // Sync success and positions back to client GUI
                    player.m_6330_(ModSounds.UI_DIAL.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                    // Reports the searched level's id, not the requested targetDimension, so the
                    // client learns where a fallback search really happened.
                    ModMessages.sendToPlayer(new S2CStructureFoundPacket(
                            true, displayName, safePos.f_82479_, safePos.f_82480_, safePos.f_82481_,
                            searchLevel.m_46472_().m_135782_().toString()), player);
                } else {
                    // Structure not found
                    player.m_6330_(ModSounds.GUN_MALFUNCTION.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                    // The failure reply, in contrast, echoes the requested targetDimension.
                    ModMessages.sendToPlayer(new S2CStructureFoundPacket(
                            false, formatStructureName(structureId), 0, 0, 0, targetDimension), player);
                }
            }, server);
        });
        // Returned at once; the search finishes later and answers with its own packet.
        return true;
    }
    
    /**
     * Drops everything up to the first colon, splits on underscores, skips empty pieces and
     * capitalises each one. minecraft:village_plains gives Village Plains, ancient__city gives
     * Ancient City, and a null or empty id gives Structure.
     */
    public static String formatStructureName(String id) {
        if (id == null || id.isEmpty()) return "Structure";
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        String[] parts = path.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(" ");
            sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Checks m_21205_ before m_21206_, so the first wins when both are guns; charged and
     * discharged guns both qualify.
     */
    private static ItemStack getHeldGun(ServerPlayer player) {
        if (player.m_21205_().m_41720_() instanceof PortalGunItem
                || player.m_21205_().m_41720_() instanceof DischargedPortalGunItem)
            return player.m_21205_();
        if (player.m_21206_().m_41720_() instanceof PortalGunItem
                || player.m_21206_().m_41720_() instanceof DischargedPortalGunItem)
            return player.m_21206_();
        return ItemStack.f_41583_;
    }
}
