// Stand-in for Forge's NetworkHooks: opens a menu on the server and its screen on the client (extra data sent in
// a FriendlyByteBuf), and gives entities their spawn packet.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHooks {
    private static int containerCounter;

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) {
            return;
        }
        containerCounter = containerCounter % 100 + 1;
        int windowId = containerCounter;
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extraData);
        AbstractContainerMenu menu = provider.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        player.f_36096_ = menu;
        if (player == SimpleChannel.clientServerPlayer.get()) {
            openOnClient(menu.m_6772_(), windowId, provider.m_5446_(), extraData, menu);
        }
    }

    // The client half: builds the client menu from the extra data and shows the screen registered for its type
    // and hooks the server menu to it, so the menu's slot and data changes reach the client's copy
    private static <T extends AbstractContainerMenu> void openOnClient(MenuType<T> type, int windowId, Component title, FriendlyByteBuf extraData,
            AbstractContainerMenu serverMenu) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return;
        }
        T menu = type.create(windowId, player.m_150109_(), extraData);
        MenuScreens.getScreenFactory(type, mc, windowId, title).ifPresent(factory -> {
            player.f_36096_ = menu;
            mc.m_91152_(factory.m_96214_(menu, player.m_150109_(), title));
            serverMenu.m_150416_(new ContainerSynchronizer() {
                @Override public void m_142589_(AbstractContainerMenu from, int slot, ItemStack stack) { menu.m_182406_(slot, 0, stack); }
                @Override public void m_142144_(AbstractContainerMenu from, int id, int value) { menu.m_7511_(id, value); }
            });
        });
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity.m_19879_());
    }

    // Tells the client to show an entity; the host mirrors entities itself, so it only carries the id
    public record SpawnEntity(int entityId) implements Packet<ClientGamePacketListener> {
    }
}
