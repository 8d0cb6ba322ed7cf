// Stand-in for Minecraft's Player: the living entity a person plays, with its profile, inventory, abilities, cooldowns and the messages shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = new EntityType<>(0.6F, 1.8F);

    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private boolean creative;
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    /** Host: every message shown to this player (displayClientMessage), oldest first. */
    public final List<Component> hostMessages = new ArrayList<>();

    protected Player(Level level) { this(level, new GameProfile(UUID.randomUUID(), "Player")); }

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        m_20084_(profile.getId());
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    public GameProfile m_36316_() { return profile; }
    public String m_6302_() { return profile.getName(); }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    /**
     * Creative here is only the flag set by hostSetCreative, while the game's Player leaves
     * isCreative abstract for ServerPlayer and LocalPlayer to answer from the game mode.
     */
    public boolean m_7500_() { return creative; }
    public boolean m_7578_() { return false; }

    /** Host: switches between creative (builds instantly, may fly) and survival. */
    public void hostSetCreative(boolean creative) {
        this.creative = creative;
        abilities.f_35937_ = creative;
        abilities.f_35936_ = creative;
        if (!creative) abilities.f_35935_ = false;
    }

    /**
     * Eye height is always 1.62 in this stub, whatever the pose, unlike the game, which lowers it
     * for crouching, swimming and sleeping.
     */
    @Override protected float m_6380_(Pose pose, EntityDimensions dims) { return 1.62F; }

    /**
     * The actionBar flag is ignored and the message is only recorded, where the game's Player
     * shows nothing and ServerPlayer sends it.
     */
    public void m_5661_(Component message, boolean actionBar) { hostMessages.add(message); }

    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    /** Throws the stack from the eyes (forward, or in a random direction if dropAround); on the server it joins the level. */
    public ItemEntity m_36176_(ItemStack stack, boolean dropAround) {
        if (stack.m_41619_()) return null;
        // No pickup delay or thrower is set on the thrown item, unlike the game's drop, which
        // gives it a 40-tick pickup delay.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        if (dropAround) {
            double angle = f_19796_.m_188500_() * Math.PI * 2.0, speed = f_19796_.m_188501_() * 0.5;
            item.m_20334_(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            Vec3 look = m_20154_();
            item.m_20334_(look.f_82479_ * 0.3, look.f_82480_ * 0.3 + 0.1, look.f_82481_ * 0.3);
        }
        if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }

    // Hands and armour are the inventory's slots.
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(armorIndex(slot));
        };
    }

    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.m_6836_(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(armorIndex(slot), stack);
        }
    }

    private static int armorIndex(EquipmentSlot slot) {
        return switch (slot) { case FEET -> 0; case LEGS -> 1; case CHEST -> 2; default -> 3; };
    }

    @Override public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
        inventory.hostTick();
    }
}
