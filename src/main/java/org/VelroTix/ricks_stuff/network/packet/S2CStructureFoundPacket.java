/*
 * Carries the result of a structure search from server to client: a success flag, display name,
 * coordinates and dimension id. On the client it is handed to
 * SetCoordinatesScreen.onStructureFound, but only if mc.f_91080_ holds that screen at that moment;
 * otherwise the result is dropped.
 */
package org.VelroTix.ricks_stuff.network.packet;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.VelroTix.ricks_stuff.client.gui.SetCoordinatesScreen;

/**
 * Sent from server to client to acknowledge the results of a structure search.
 */
public class S2CStructureFoundPacket {

    private final boolean success;
    private final String structureName;
    private final double x;
    private final double y;
    private final double z;
    private final String dimension;

    public S2CStructureFoundPacket(boolean success, String structureName, double x, double y, double z, String dimension) {
        this.success = success;
        // A null name becomes empty and a null dimension becomes minecraft:overworld, so toBytes
        // always has strings to write; failure replies carry zeros for x, y and z.
        this.structureName = structureName != null ? structureName : "";
        this.x = x;
        this.y = y;
        this.z = z;
        this.dimension = dimension != null ? dimension : "minecraft:overworld";
    }

    /**
     * Read order must mirror toBytes: boolean, name, three doubles, dimension, with both strings
     * under the same 128 limit.
     */
    public S2CStructureFoundPacket(FriendlyByteBuf buf) {
        this.success = buf.readBoolean();
        this.structureName = buf.m_130136_(128);
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
        this.dimension = buf.m_130136_(128);
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(success);
        buf.m_130072_(structureName, 128);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.m_130072_(dimension, 128);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientHandler.handle(success, structureName, x, y, z, dimension)));
        return true;
    }

    private static class ClientHandler {
        private static void handle(boolean success, String name, double x, double y, double z, String dim) {
            Minecraft mc = Minecraft.m_91087_();
            // The pattern match binds the screen only when it is a SetCoordinatesScreen; otherwise
            // no error or message is shown.
            if (mc.f_91080_ instanceof SetCoordinatesScreen scs) {
                scs.onStructureFound(success, name, x, y, z, dim);
            }
        }
    }
}
