/*
 * Registers two block entity types under the ricks_stuff namespace through one deferred register,
 * each bound to a single block from ModBlocks. Nothing is created until register attaches the
 * deferred register to the mod event bus.
 */
package org.VelroTix.ricks_stuff.init;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.VelroTix.ricks_stuff.block.entity.AntiPortalFieldGenBlockEntity;
import org.VelroTix.ricks_stuff.block.entity.PhoenixCapsuleBlockEntity;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ricks_stuff");

    /**
     * ModBlocks.PHOENIX_CAPSULE.get() is safe here only because it sits inside the supplier, which
     * Forge calls after blocks are registered; calling it eagerly would fail at class load.
     */
    public static final RegistryObject<BlockEntityType<PhoenixCapsuleBlockEntity>> PHOENIX_CAPSULE_BE =
            BLOCK_ENTITIES.register("phoenix_capsule_be",
                    () -> BlockEntityType.Builder.m_155273_(PhoenixCapsuleBlockEntity::new, new Block[]{ModBlocks.PHOENIX_CAPSULE.get()})
                            .m_58966_(null));
    /**
     * Same pattern as the capsule entry, bound only to the anti portal field generator block.
     */
    public static final RegistryObject<BlockEntityType<AntiPortalFieldGenBlockEntity>> ANTI_PORTAL_FIELD_GEN_BE =
            BLOCK_ENTITIES.register("anti_portal_field_gen_be",
                    () -> BlockEntityType.Builder.m_155273_(AntiPortalFieldGenBlockEntity::new, new Block[]{ModBlocks.ANTI_PORTAL_FIELD_GEN.get()})
                            .m_58966_(null));

    /**
     * Must be called once with the mod event bus during mod construction, before registry events
     * fire.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
