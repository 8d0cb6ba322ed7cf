// Stand-in for Minecraft's LivingEntity: health, attributes with modifiers, mob effects, hurt() and death and fall damage through Forge's events, equipment by slot, simple falling and drag.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Hurting here posts LivingHurtEvent and LivingDamageEvent but not Forge's LivingAttackEvent, and
 * applies no armour, enchantment protection or absorption between them, unlike Minecraft; death
 * drops no loot.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float f_20883_;
    private int deathTime;
    private int invulnerableTime;
    private float lastHurt;
    private boolean dead;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        boolean player = this instanceof Player;
        attributes.put(Attributes.f_22276_, new AttributeInstance(Attributes.f_22276_, 20.0));
        attributes.put(Attributes.f_22279_, new AttributeInstance(Attributes.f_22279_, player ? 0.1 : 0.25));
        attributes.put(Attributes.f_22281_, new AttributeInstance(Attributes.f_22281_, player ? 1.0 : 2.0));
        m_21153_(m_21233_());
    }

    @Override protected void m_8097_() { f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F); }

    // ---- health and attributes ----
    public float m_21223_() { return f_19804_.m_135370_(DATA_HEALTH_ID); }
    public void m_21153_(float health) { f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, m_21233_()))); }
    public float m_21233_() { return (float) attributeValue(Attributes.f_22276_); }
    private boolean dying() { return m_21223_() <= 0.0F; }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    private double attributeValue(Attribute attribute) {
        AttributeInstance inst = attributes.get(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return inst.m_22135_();
    }

    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_(); }
    public boolean m_6162_() { return false; }

    // ---- effects ----
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        if (old == null) {
            effects.put(effect.m_19544_(), effect);
            return true;
        }
        return old.merge(effect);
    }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public boolean m_21219_() {
        if (effects.isEmpty()) return false;
        effects.clear();
        return true;
    }

    // ---- damage and death ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_ || dying()) return false;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            actuallyHurt(source, extra);
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
        }
        this.f_19864_ = true;
        if (dying()) m_6667_(source);
        return true;
    }

    private void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) return;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0.0F) return;
        m_21153_(m_21223_() - damage.getAmount());
    }

    /** Death: posts LivingDeathEvent; unless a handler cancels it (and keeps the entity alive), it is dead and goes after 20 ticks. */
    public void m_6667_(DamageSource source) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (dying()) dead = true;
    }

    @Override public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, fallDistance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    /** True if nothing solid lies on the straight line between this entity's eyes and the other's. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        // No range limit here; Minecraft reports no sight beyond 128 blocks between the eyes.
        Vec3 from = m_146892_(), to = other.m_146892_();
        return !blockedBetween(from, to);
    }

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    /**
     * Both break callbacks do nothing here; Minecraft broadcasts the item-break effect to nearby
     * clients.
     */
    public void m_21166_(EquipmentSlot slot) { }
    public void m_21190_(InteractionHand hand) { }

    /** The slot an item is worn in, from its id (helmets, chestplates, leggings, boots, elytra, shields); else the main hand. */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        // Minecraft reads the slot from the item itself (armour and other equipable items), not
        // from its id, so items named otherwise fall to the main hand here.
        String id = stack.m_41619_() ? "" : stack.m_41720_().toString();
        if (id.endsWith("_helmet") || id.endsWith("carved_pumpkin") || id.endsWith("_head") || id.endsWith("_skull")) return EquipmentSlot.HEAD;
        if (id.endsWith("_chestplate") || id.endsWith(":elytra")) return EquipmentSlot.CHEST;
        if (id.endsWith("_leggings")) return EquipmentSlot.LEGS;
        if (id.endsWith("_boots")) return EquipmentSlot.FEET;
        if (id.endsWith(":shield")) return EquipmentSlot.OFFHAND;
        return EquipmentSlot.MAINHAND;
    }

    // ---- ticking ----
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (invulnerableTime > 0) invulnerableTime--;
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tickDown()) it.remove();
        }
        if (dying()) {
            if (++deathTime >= 20 && !(this instanceof Player) && !m_9236_().f_46443_) m_142687_(RemovalReason.KILLED);
        } else {
            deathTime = 0;
            dead = false;
        }
        if (!m_9236_().f_46443_ && !(this instanceof Player) && !m_20159_()) travel();
    }

    /** Falling and drag for entities the server moves itself (not players, who move on their own side). */
    private void travel() {
        double gravity = m_21023_(MobEffects.f_19591_) && m_20184_().f_82480_ <= 0.0 ? 0.01 : 0.08;
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        // Ground friction is fixed at 0.546 (0.6 × 0.91) here; Minecraft multiplies the friction
        // of the block below by 0.91, so ice slides further there.
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(v.f_82479_ * friction, m_20068_() ? v.f_82480_ * 0.98 : (v.f_82480_ - gravity) * 0.98, v.f_82481_ * friction);
        if (m_21023_(MobEffects.f_19591_)) m_183634_();
    }
}
