// Host: the integrated server's side of the connection to the client, as the game's packets do it: copies
// the player's level into the client's ClientLevel (blocks, block entity data, entities with the same ids
// and UUIDs, synced data, positions, riding) and the server player into the LocalPlayer (position,
// health, abilities and item stacks, copied so the client never holds the server's ItemStack objects).
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientMirror {
    private final Minecraft mc = Minecraft.m_91087_();
    private final ServerPlayer serverPlayer;
    private final Map<Integer, Entity> copies = new HashMap<>();
    // The player's slots as last sent to the client (the game resends a slot only when the server's stack changed)
    private final net.minecraft.world.item.ItemStack[] sentSlots = new net.minecraft.world.item.ItemStack[41];

    public ClientMirror(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void sync() {
        ServerLevel level = serverPlayer.m_284548_();
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().equals(level.m_46472_())) {
            mc.f_91073_ = new ClientLevel(level.m_46472_());
            copies.clear();
            LocalPlayer player = new LocalPlayer(mc.f_91073_, serverPlayer.m_36316_());
            player.m_20234_(serverPlayer.m_19879_());
            mc.f_91073_.m_7967_(player);
            mc.f_91074_ = player;
            copies.put(player.m_19879_(), player);
            java.util.Arrays.fill(sentSlots, null);
        }
        ClientLevel client = mc.f_91073_;

        // Blocks and block entity data
        for (BlockPos pos : new ArrayList<>(client.hostBlocks().keySet())) {
            if (!level.hostBlocks().containsKey(pos)) client.m_7471_(pos, false);
        }
        for (Map.Entry<BlockPos, BlockState> e : new ArrayList<>(level.hostBlocks().entrySet())) {
            if (client.m_8055_(e.getKey()) != e.getValue()) client.m_7731_(e.getKey(), e.getValue(), 3);
        }
        for (BlockEntity be : new ArrayList<>(level.hostBlockEntities().values())) {
            BlockEntity copy = client.m_7702_(be.m_58899_());
            if (copy != null) copy.handleUpdateTag(be.m_5995_());
        }

        // Entities
        Map<Integer, Entity> seen = new HashMap<>();
        for (Entity e : new ArrayList<>(level.hostEntities())) {
            if (e.m_213877_()) continue;
            Entity copy = copies.get(e.m_19879_());
            if (copy == null) {
                copy = e instanceof net.minecraft.world.entity.player.Player other
                        ? new net.minecraft.client.player.RemotePlayer(client, other.m_36316_()) : e.m_6095_().m_20615_(client);
                if (copy == null) continue;
                copy.m_20234_(e.m_19879_());
                copy.m_20084_(e.m_20148_());
                copy.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
                client.m_7967_(copy);
                copies.put(e.m_19879_(), copy);
            }
            seen.put(e.m_19879_(), copy);
            copy.m_20088_().copyFrom(e.m_20088_());
            if (copy != mc.f_91074_) {
                copy.m_6453_(e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_(), 3, false);
                copy.m_20256_(e.m_20184_());
            }
        }
        // Riding, vehicles before their passengers and passengers in seat order (as the set-passengers packet lists them)
        ArrayList<Entity> bySeat = new ArrayList<>();
        for (Entity e : level.hostEntities()) if (!e.m_20159_()) bySeat.add(e);
        for (int i = 0; i < bySeat.size(); i++) bySeat.addAll(bySeat.get(i).m_20197_());
        for (Entity e : bySeat) {
            Entity copy = seen.get(e.m_19879_());
            if (copy == null) continue;
            Entity vehicle = e.m_20202_() == null ? null : seen.get(e.m_20202_().m_19879_());
            if (vehicle != copy.m_20202_()) {
                if (copy.m_20202_() != null) copy.m_8127_();
                if (vehicle != null) copy.m_7998_(vehicle, true);
            }
        }
        for (Entity copy : new ArrayList<>(copies.values())) {
            if (!seen.containsKey(copy.m_19879_()) && copy != mc.f_91074_) {
                copy.m_146870_();
                copies.remove(copy.m_19879_());
            }
        }
        client.hostEntities().removeIf(Entity::m_213877_);

        // The local player
        LocalPlayer player = mc.f_91074_;
        player.m_6034_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
        player.m_146922_(serverPlayer.m_146908_());
        player.m_146926_(serverPlayer.m_146909_());
        player.m_20256_(serverPlayer.m_20184_());
        player.m_21153_(serverPlayer.m_21223_());
        player.m_150110_().f_35937_ = serverPlayer.m_150110_().f_35937_;
        Inventory from = serverPlayer.m_150109_(), to = player.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) {
            if (sentSlots[i] != null && net.minecraft.world.item.ItemStack.m_41728_(from.m_8020_(i), sentSlots[i])) continue;
            sentSlots[i] = from.m_8020_(i).m_41777_();
            to.m_6836_(i, from.m_8020_(i).m_41777_());
        }
        to.f_35977_ = from.f_35977_;
    }
}
