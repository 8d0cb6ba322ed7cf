/*
 * Registers five entity types under ricks_stuff, all in the MISC category. Each is built inside a
 * supplier from the same builder chain with its own numbers, and each ends with a string equal to
 * its registry path. Four of the five add the m_20719_ call; the portal projectile leaves it out.
 * The entity classes are referenced only through constructor references, so they load when Forge
 * builds the types.
 */
package org.VelroTix.ricks_stuff.init;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.VelroTix.ricks_stuff.entity.PortalEntity;
import org.VelroTix.ricks_stuff.entity.PortalProjectileEntity;
import org.VelroTix.ricks_stuff.entity.RickPrimeBombEntity;
import org.VelroTix.ricks_stuff.entity.SelfDestructGunEntity;
import org.VelroTix.ricks_stuff.entity.SpaceCruiserEntity;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ricks_stuff");

    /**
     * The explicit type witness binds the builder to PortalEntity so the built type is
     * EntityType<PortalEntity>; PortalEntity::new must fit the factory signature taking the entity
     * type and level.
     */
    public static final RegistryObject<EntityType<PortalEntity>> PORTAL = ENTITIES.register("portal",
            () -> EntityType.Builder.<PortalEntity>m_20704_(PortalEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 2.2f)
                    .m_20702_(10)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("portal"));

    /**
     * The only entry without m_20719_; its first pair of numbers, 0.25 by 0.25, is the smallest in
     * the file.
     */
    public static final RegistryObject<EntityType<PortalProjectileEntity>> PORTAL_PROJECTILE = ENTITIES.register("portal_projectile",
            () -> EntityType.Builder.<PortalProjectileEntity>m_20704_(PortalProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("portal_projectile"));

    /**
     * Same chain as the portal, with a square 0.5 pair and 16 in place of the portal's 10.
     */
    public static final RegistryObject<EntityType<SelfDestructGunEntity>> SELF_DESTRUCT_GUN = ENTITIES.register("self_destruct_gun",
            () -> EntityType.Builder.<SelfDestructGunEntity>m_20704_(SelfDestructGunEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("self_destruct_gun"));


    /**
     * Its first pair, 6.5 by 4.4, is by far the largest here; the remaining calls match the other
     * 16-valued entries.
     */
    public static final RegistryObject<EntityType<SpaceCruiserEntity>> SPACE_CRUISER = ENTITIES.register("space_cruiser",
            () -> EntityType.Builder.<SpaceCruiserEntity>m_20704_(SpaceCruiserEntity::new, MobCategory.MISC)
                    .m_20699_(6.5f, 4.4f)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("space_cruiser"));

    /**
     * Same shape as the self destruct gun entry, with a 0.7 pair.
     */
    public static final RegistryObject<EntityType<RickPrimeBombEntity>> RICK_PRIME_BOMB = ENTITIES.register("rick_prime_bomb",
            () -> EntityType.Builder.<RickPrimeBombEntity>m_20704_(RickPrimeBombEntity::new, MobCategory.MISC)
                    .m_20699_(0.7f, 0.7f)
                    .m_20702_(16)
                    .m_20717_(1)
                    .m_20719_()
                    .m_20712_("rick_prime_bomb"));

    /**
     * Must be called with the mod event bus for any of these entity types to exist.
     */
    public static void register(IEventBus eventBus) {
        ENTITIES.register(eventBus);
    }
}
