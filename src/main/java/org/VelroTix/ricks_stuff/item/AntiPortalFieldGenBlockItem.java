/*
 * Block item for the generator whose only change is on the client: it hands Forge an item
 * extension that draws the item with AntiPortalFieldGenItemRenderer.
 */
package org.VelroTix.ricks_stuff.item;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.VelroTix.ricks_stuff.client.renderer.AntiPortalFieldGenItemRenderer;

public class AntiPortalFieldGenBlockItem extends BlockItem {

    public AntiPortalFieldGenBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Returns whatever getInstance gives, on every call.
                return AntiPortalFieldGenItemRenderer.getInstance();
            }
        });
    }
}
