// Stand-in for Forge's ItemExpireEvent: posted when an item entity's lifetime runs out; canceling keeps it a while longer.
package net.minecraftforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemExpireEvent extends EntityEvent {
    /**
     * Fixed here, while Forge's ItemExpireEvent lets handlers change it.
     */
    private final int extraLife;

    public ItemExpireEvent(ItemEntity item, int extraLife) {
        super(item);
        this.extraLife = extraLife;
    }

    @Override
    public ItemEntity getEntity() { return (ItemEntity) super.getEntity(); }

    public int getExtraLife() { return extraLife; }
}
