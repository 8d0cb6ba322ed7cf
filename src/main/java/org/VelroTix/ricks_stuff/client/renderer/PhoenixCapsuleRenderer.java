/*
 * Draws a capsule block entity on the client: while it is printing or ready, a posed player figure
 * wearing the owner's skin stands above the block, and while printing, a spinning green scan disc
 * climbs from the figure's feet to its head. m_6922_ reads the state flags, the facing and a
 * tick-based clock from the block entity, picks a skin texture and an arm style, poses one of two
 * prebuilt PlayerModel instances and draws it. Once ready, the figure is drawn nearly opaque with
 * a gentle bob; while printing, it is a tinted, full-bright hologram whose opacity grows with
 * print progress. isSlimModel supplies the arm style when the tab list gave none, and
 * renderScanLaser builds the disc from raw vertices in the same facing-aligned frame as the
 * figure. The two models are shared by every capsule this renderer draws, so their part rotations
 * are rewritten each time a figure is drawn.
 */
package org.VelroTix.ricks_stuff.client.renderer;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.VelroTix.ricks_stuff.block.PhoenixCapsuleBlock;
import org.VelroTix.ricks_stuff.block.entity.PhoenixCapsuleBlockEntity;
import org.joml.Matrix4f;

public class PhoenixCapsuleRenderer implements BlockEntityRenderer<PhoenixCapsuleBlockEntity> {

    /**
     * Built once per renderer and reused for every capsule it draws. Their part rotations are
     * mutable, so m_6922_ sets every pose value it relies on before each draw instead of assuming
     * earlier values.
     */
    private final PlayerModel<AbstractClientPlayer> steveModel;
    private final PlayerModel<AbstractClientPlayer> alexModel;

    public PhoenixCapsuleRenderer(BlockEntityRendererProvider.Context context) {
        // The boolean is the PlayerModel slim-arms flag. It is false here and true for alexModel,
        // matching the isSlim test that chooses between them.
        this.steveModel = new PlayerModel<>(context.m_173582_(ModelLayers.f_171162_), false);
        this.alexModel = new PlayerModel<>(context.m_173582_(ModelLayers.f_171166_), true);
    }

    public AABB getRenderBoundingBox(PhoenixCapsuleBlockEntity be) {
        // The extents 1.5, 3.0 and 1.5 leave room for the figure, which stands 0.22 above the
        // block at a scale of up to 0.7, and for the scan disc, whose radius is 0.34.
        return new AABB(be.m_58899_()).m_82377_(1.5, 3.0, 1.5);
    }

    @Override
    public boolean m_5932_(PhoenixCapsuleBlockEntity be) {
        return true;
    }

    @Override
    public void m_6922_(PhoenixCapsuleBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // A broken capsule draws nothing at all, neither the figure nor the scan disc.
        if (be == null || be.isBroken()) return;

        boolean isPrinting = be.isPrinting();
        // These two flags split the work. The figure is drawn if either one is set, and the scan
        // disc only while printing. If both are set, the ready branch at 145 styles the figure,
        // but the disc is still drawn.
        boolean isReady = be.isReady();
        Direction facing = be.m_58900_().m_61143_(PhoenixCapsuleBlock.FACING);
        // Every sine and cosine animation below is driven by this value. With no level it falls
        // back to just partialTick, which effectively freezes those animations.
        float gameTime = (be.m_58904_() != null ? be.m_58904_().m_46467_() % 24000L : 0L) + partialTick; // kept small: a float holds the partial tick

        // === Рендер игрока (скин + позиция) ===
        if (isReady || isPrinting) {
            UUID ownerUUID = be.getOwnerUUID();
            GameProfile profile = be.getOwnerProfile();

            // Fallback на имя/UUID если профиль недоступен
            if (profile == null && ownerUUID != null) {
                // The synthetic profile uses an empty name when the owner name is missing. Once
                // this line runs, profile is non-null whenever ownerUUID is.
                profile = new GameProfile(ownerUUID, be.getOwnerName() != null ? be.getOwnerName() : "");
            }

            // === Определение скина и модели ===
            ResourceLocation skinLocation = null;
            // A boxed Boolean is used so that null can mean "not yet known". The tab list may fill
            // it in at 80; otherwise isSlimModel decides at 99.
            Boolean isSlim = null;
            Minecraft mc = Minecraft.m_91087_();

            // Приоритет 1: Попытка получить из Tab List (самое динамичное)
            if (ownerUUID != null && mc.m_91403_() != null) {
                PlayerInfo playerInfo = mc.m_91403_().m_104949_(ownerUUID);
                if (playerInfo != null) {
                    skinLocation = playerInfo.m_105337_();
                    isSlim = "slim".equals(playerInfo.m_105336_()); // m_105336_() = model ("slim"/"wide")
                }
            }

            // Приоритет 2: Если скин не получен, пытаемся из профиля/кэша
            if (skinLocation == null) {
                if (profile != null) {
                    // Because of the fallback at 67, a known UUID always yields a profile by this
                    // point. Only a capsule with neither a UUID nor a profile reaches the final
                    // default skin.
                    skinLocation = mc.m_91109_().m_240306_(profile); // Возвращает кэшированный или дефолтный
                } else if (ownerUUID != null) {
                    // Не в Tab List, но UUID известен - используем дефолтный по UUID (Alex/Steve)
                    skinLocation = DefaultPlayerSkin.m_118627_(ownerUUID);
                } else {
                    // Полный fallback
                    skinLocation = DefaultPlayerSkin.m_118626_();
                }
            }

            // Определяем модель если ещё не определили
            if (isSlim == null) {
                // This branch runs only when no tab-list entry was found at 77. isSlimModel then
                // goes on to the profile texture metadata and the UUID default.
                isSlim = isSlimModel(ownerUUID, profile);
            }

            PlayerModel<AbstractClientPlayer> activeModel = isSlim ? alexModel : steveModel;

            // === Позиция и трансформация ===
            poseStack.m_85836_();
            // Сдвиг: центр блока + высота над платформой (0.22) + поворот
            poseStack.m_85837_(0.5, 0.22, 0.5); // 0.22 ≈ высота подиума + зазор
            // renderScanLaser applies the same rotation, so the disc and the figure share one
            // facing-aligned frame.
            poseStack.m_252781_(Axis.f_252436_.m_252977_((-facing.m_122435_() + 180F)));
            
            // Масштаб: 0.35 для катализатора типа 4, иначе 0.7
            float scale = be.getCatalystType() == PhoenixCapsuleBlockEntity.CATALYST_DARK_MATTER ? 0.35F : 0.7F;
            poseStack.m_85841_(scale, scale, scale);
            
            // Поворачиваем на 180°, чтобы модель стояла головой вверх
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180F));
            // Смещаем вниз чтобы ноги были на уровне подиума
            poseStack.m_85837_(0.0, -1.65, 0.0);

            // === Поза головы ===
            activeModel.f_102610_ = false; // young
            activeModel.f_102609_ = false; // riding
            activeModel.f_102817_ = false; // crouching
            // Oscillates between 0.19 and 0.25. With a rate of 0.04 per tick, one full cycle takes
            // about 2π/0.04 ≈ 157 ticks.
            activeModel.f_102808_.f_104203_ = 0.22F + (float)Math.sin(gameTime * 0.04f) * 0.03f; // лёгкий наклон головы
            activeModel.f_102808_.f_104204_ = 0F;  // y
            activeModel.f_102808_.f_104205_ = 0F;   // z
            activeModel.f_102809_.m_104315_(activeModel.f_102808_);

            // === Анимация рук (optional light swing) ===
            activeModel.f_102812_.f_104203_ = 0.1F; // x-axis - расслабленное положение
            // The two arms use the same cosine with opposite signs, so they mirror each other.
            // Each magnitude stays between 0.14 and 0.18 and cycles every 2π/0.03 ≈ 209 ticks.
            activeModel.f_102812_.f_104205_ = -0.16F - (float)Math.cos(gameTime * 0.03f) * 0.02f;
            activeModel.f_103374_.m_104315_(activeModel.f_102812_);
            activeModel.f_102811_.f_104203_ = 0.1F; // x-axis - расслабленное положение
            activeModel.f_102811_.f_104205_ = 0.16F + (float)Math.cos(gameTime * 0.03f) * 0.02f;
            activeModel.f_103375_.m_104315_(activeModel.f_102811_);

            // === Анимация ног ===
            activeModel.f_102814_.f_104203_ = 0.06F;
            // The legs are fixed rather than animated, and their ±0.05 values mirror each other.
            activeModel.f_102814_.f_104205_ = -0.05F;
            activeModel.f_103376_.m_104315_(activeModel.f_102814_);
            activeModel.f_102813_.f_104203_ = 0.06F;
            activeModel.f_102813_.f_104205_ = 0.05F;
            activeModel.f_103377_.m_104315_(activeModel.f_102813_);

            // === Рендер модели ===
            if (isReady) {
                // Лёгкое покачивание вверх-вниз (poseStack, не модель)
                float bob = (float) Math.sin(gameTime * 0.06f) * 0.045f;
                // The bob ranges over ±0.045 in the model's scaled units, with a period of 2π/0.06
                // ≈ 105 ticks. At scale 0.7 that is about ±0.03 of a block.
                poseStack.m_85837_(0.0, bob, 0.0);

                // Рисуем обычным образом
                VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(skinLocation));
                activeModel.m_7695_(
                    poseStack, vc,
                    packedLight, // → обычный свет
                    OverlayTexture.f_118083_,
                    1.0F, 1.0F, 1.0F, 0.94F     // ← почти непрозрачно
                );
            } else {
                // === Голографический рендер во время печати ===

                float progress = be.getSmoothPrintProgress(partialTick);

                // Лёгкая пульсация + базовая прозрачность
                float pulse = (float) Math.sin(gameTime * 0.15f) * 0.05f;
                // Base opacity rises from 0.40 to 0.85 as progress goes from 0 to 1, then the
                // pulse adds up to ±0.05. For example, progress 0.5 with no pulse gives 0.40 +
                // 0.225 = 0.625. At progress 0 with the pulse at -0.05, the raw 0.35 sits exactly
                // on the lower clamp. The clamp also bounds the result if progress ever falls
                // outside 0 to 1.
                float alpha = Math.min(0.90f, Math.max(0.35f, 0.40f + progress * 0.45f + pulse));

                // Цвет: холодноватый кислотно-зелёный (tint умножается на скин)
                float r = 0.75f;
                float g = 1.00f;
                float b = 0.80f;

                VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(skinLocation));
                activeModel.m_7695_(
                    poseStack, vc,
                    15728880,                     // full bright внутреннего голограмм-слоя
                    OverlayTexture.f_118083_,
                    r, g, b, alpha
                );
            }

            // Closes the transform scope opened before the translation at 107, so the figure's
            // transforms do not affect the laser block below.
            poseStack.m_85849_();
            
            // Flush после рендера модели игрока
            if (buffer instanceof MultiBufferSource.BufferSource bufferSource) {
                // The flush call is made only when the supplied buffer is a
                // MultiBufferSource.BufferSource; other implementations are left untouched.
                bufferSource.m_109911_();
            }
        }

        // === Полоса сканирования над блоком (ТОЛЬКО во время печати) ===
        if (isPrinting) {
            // This is the same smoothed progress that sets the hologram's opacity, so the disc's
            // height and the figure's fade move together.
            float progress = be.getSmoothPrintProgress(partialTick);

            // Скан идёт от ног (0.28) до макушки (1.7)
            float yFeet  = 0.28f;
            float yHead  = 1.7f;         // грубая «макушка»
            // Linear interpolation in block units. For example, progress 0.5 gives 0.28 + 0.5 ×
            // 1.42 = 0.99, which is roughly the figure's waist.
            float yScanWorld = yFeet + progress * (yHead - yFeet);

            renderScanLaser(buffer, poseStack, yScanWorld, facing, gameTime);
            
            // Flush после рендера лазера
            if (buffer instanceof MultiBufferSource.BufferSource bufferSource) {
                bufferSource.m_109911_();
            }
        }
    }
    
    /**
     * Определяет, является ли модель slim (Alex) или classic (Steve)
     * Приоритет: 1) Tab List (реальная), 2) Metadata текстуры профиля, 3) UUID fallback, 4) Steve
     */
    private boolean isSlimModel(UUID ownerUUID, GameProfile profile) {
        Minecraft mc = Minecraft.m_91087_();
        
        // 1. Из Tab List (самое точное - учитывает реальный скин)
        if (ownerUUID != null && mc.m_91403_() != null) {
            PlayerInfo playerInfo = mc.m_91403_().m_104949_(ownerUUID);
            if (playerInfo != null) {
                return "slim".equals(playerInfo.m_105336_());
            }
        }
        
        // 2. Проверяем профиль (если загружены текстуры из Mojang)
        if (profile != null) {
            try {
                Map<MinecraftProfileTexture.Type, MinecraftProfileTexture> map = 
                    mc.m_91109_().m_118815_(profile);
                if (map != null && map.containsKey(MinecraftProfileTexture.Type.SKIN)) {
                    MinecraftProfileTexture tex = map.get(MinecraftProfileTexture.Type.SKIN);
                    if (tex != null) {
                        String modelType = tex.getMetadata("model");
                        if ("slim".equals(modelType)) {
                            return true;
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
        
        // 3. Fallback по UUID (дефолтные Alex/Steve для офлайн режима)
        if (ownerUUID != null) {
            String modelType = DefaultPlayerSkin.m_118629_(ownerUUID);
            return "slim".equals(modelType);
        }
        
        // 4. Дефолт - Steve
        return false;
    }

    /** Лазерный скан-диск в портальном стиле: яркое кольцо + спин-лучи + внутреннее кольцо */
    private void renderScanLaser(MultiBufferSource buffer, PoseStack poseStack, float yScanWorld, Direction facing, float gameTime) {
        poseStack.m_85836_();
        // Центрируем как у модели, но на yScanWorld
        poseStack.m_85837_(0.5, yScanWorld, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_((-facing.m_122435_() + 180F)));
        // Небольшой сдвиг к фронтальной грани
        poseStack.m_85837_(0.0, 0.0, -0.03125);

        VertexConsumer laserConsumer = buffer.m_6299_(PortalRenderTypes.LASER_SCAN_DISC);
        // The matrix is taken after all the transforms above, so every vertex below is given in
        // the disc's local frame. In that frame y 0 is the scan height and the ring lies in the
        // x-z plane.
        Matrix4f mat = poseStack.m_85850_().m_252922_();

        // Радиусы/параметры
        float radius = 0.34f;                     // чуть шире под плечи
        // Each segment spans 2π/32 ≈ 0.196 radians, or 11.25°. Every ring loop below uses this
        // count, so their corners line up.
        int segments = 32;                        // детальнее ≈ «дуга»
        // The beams complete one turn every 2π/0.04 ≈ 157 ticks. The inner ring turns at half that
        // rate in the opposite direction, taking about 314 ticks per turn.
        float rotAngle = gameTime * 0.04f;        // скорость спина
        float innerRadius = 0.22f;
        
        // === Основное кольцо (яркая лента) ===
        for (int i = 0; i < segments; i++) {
            float a1 = (float)(i * (Math.PI * 2) / segments);
            // For the last segment, a2 reaches 2π, which lands on the first segment's a1, so the
            // ring closes without a gap.
            float a2 = (float)((i + 1) * (Math.PI * 2) / segments);

            float x1 = (float)Math.cos(a1) * radius;
            float z1 = (float)Math.sin(a1) * radius;
            float x2 = (float)Math.cos(a2) * radius;
            float z2 = (float)Math.sin(a2) * radius;

            // Внешний край кольца (градиент от центра)
            laserConsumer.m_252986_(mat, x1, 0.0f, z1).m_85950_(0.1f, 0.9f, 0.3f, 0.85f).m_5752_();
            laserConsumer.m_252986_(mat, x2, 0.0f, z2).m_85950_(0.1f, 0.9f, 0.3f, 0.85f).m_5752_();
            
            // Центр
            laserConsumer.m_252986_(mat, 0.0f, 0.0f, 0.0f).m_85950_(0.7f, 1.0f, 0.85f, 0.95f).m_5752_();
            laserConsumer.m_252986_(mat, 0.0f, 0.0f, 0.0f).m_85950_(0.7f, 1.0f, 0.85f, 0.95f).m_5752_();
            laserConsumer.m_252986_(mat, 0.0f, 0.0f, 0.0f).m_85950_(0.7f, 1.0f, 0.85f, 0.95f).m_5752_();
            laserConsumer.m_252986_(mat, 0.0f, 0.0f, 0.0f).m_85950_(0.7f, 1.0f, 0.85f, 0.95f).m_5752_();

            // Внешняя дуга + завершение квада
            laserConsumer.m_252986_(mat, x2, 0.0f, z2).m_85950_(0.1f, 0.9f, 0.3f, 0.85f).m_5752_();
            laserConsumer.m_252986_(mat, x1, 0.0f, z1).m_85950_(0.1f, 0.9f, 0.3f, 0.85f).m_5752_();
        }
        
        // === Яркий обод сверху/снизу (rim light) ===
        float rimHeight = 0.018f;
        for (int i = 0; i < segments; i++) {
            float a1 = (float)(i * (Math.PI * 2) / segments);
            float a2 = (float)((i + 1) * (Math.PI * 2) / segments);

            float x1 = (float)Math.cos(a1) * radius;
            float z1 = (float)Math.sin(a1) * radius;
            float x2 = (float)Math.cos(a2) * radius;
            float z2 = (float)Math.sin(a2) * radius;

            // Лицевая сторона обода
            laserConsumer.m_252986_(mat, x1, -rimHeight, z1).m_85950_(0.2f, 1.0f, 0.5f, 0.9f).m_5752_();
            laserConsumer.m_252986_(mat, x2, -rimHeight, z2).m_85950_(0.2f, 1.0f, 0.5f, 0.9f).m_5752_();
            laserConsumer.m_252986_(mat, x2, rimHeight, z2).m_85950_(0.2f, 1.0f, 0.5f, 0.9f).m_5752_();
            laserConsumer.m_252986_(mat, x1, rimHeight, z1).m_85950_(0.2f, 1.0f, 0.5f, 0.9f).m_5752_();

            // Обратная сторона обода
            laserConsumer.m_252986_(mat, x1, rimHeight, z1).m_85950_(0.2f, 1.0f, 0.5f, 0.9f).m_5752_();
            laserConsumer.m_252986_(mat, x2, rimHeight, z2).m_85950_(0.2f, 1.0f, 0.5f, 0.9f).m_5752_();
            laserConsumer.m_252986_(mat, x2, -rimHeight, z2).m_85950_(0.2f, 1.0f, 0.5f, 0.9f).m_5752_();
            laserConsumer.m_252986_(mat, x1, -rimHeight, z1).m_85950_(0.2f, 1.0f, 0.5f, 0.9f).m_5752_();
        }
        
        // === Спин-лучи (4 луча, крутятся) ===
        for (int b = 0; b < 4; b++) {
            // The four beams are spaced 90° apart and all turn together with rotAngle.
            float angle = rotAngle + (float)(b * Math.PI / 2);
            float cos = (float)Math.cos(angle);
            float sin = (float)Math.sin(angle);
            
            // Удлинённые вытянутые лучи
            float beamLength = radius;
            float beamWidth = 0.015f;
            
            // (perpX, perpZ) is the beam direction turned 90° and scaled to 0.015, so each beam is
            // 0.03 wide. Its length equals radius, so it ends exactly at the outer ring.
            float perpX = -sin * beamWidth;
            float perpZ = cos * beamWidth;
            float endX = cos * beamLength;
            float endZ = sin * beamLength;

            // Лучи от центра (обе стороны)
            laserConsumer.m_252986_(mat, -perpX, 0.001f, -perpZ).m_85950_(0.8f, 1.0f, 0.9f, 0.95f).m_5752_();
            laserConsumer.m_252986_(mat, endX - perpX, 0.001f, endZ - perpZ).m_85950_(0.3f, 1.0f, 0.5f, 0.85f).m_5752_();
            laserConsumer.m_252986_(mat, endX + perpX, 0.001f, endZ + perpZ).m_85950_(0.3f, 1.0f, 0.5f, 0.85f).m_5752_();
            laserConsumer.m_252986_(mat, perpX, 0.001f, perpZ).m_85950_(0.8f, 1.0f, 0.9f, 0.95f).m_5752_();

            laserConsumer.m_252986_(mat, perpX, 0.001f, perpZ).m_85950_(0.8f, 1.0f, 0.9f, 0.95f).m_5752_();
            laserConsumer.m_252986_(mat, endX + perpX, 0.001f, endZ + perpZ).m_85950_(0.3f, 1.0f, 0.5f, 0.85f).m_5752_();
            laserConsumer.m_252986_(mat, endX - perpX, 0.001f, endZ - perpZ).m_85950_(0.3f, 1.0f, 0.5f, 0.85f).m_5752_();
            laserConsumer.m_252986_(mat, -perpX, 0.001f, -perpZ).m_85950_(0.8f, 1.0f, 0.9f, 0.95f).m_5752_();
        }

        // === Голографическое внутреннее кольцо (вращается в обратную сторону) ===
        for (int i = 0; i < segments; i++) {
            // Subtracting half of rotAngle turns this ring opposite to the beams at half their
            // speed.
            float a1 = (float)(i * (Math.PI * 2) / segments) - rotAngle * 0.5f;
            float a2 = (float)((i + 1) * (Math.PI * 2) / segments) - rotAngle * 0.5f;

            // The band runs from radius 0.205 to 0.235 around innerRadius. Its inner edge uses a
            // paler, more opaque colour than its outer edge.
            float x1_in = (float)Math.cos(a1) * (innerRadius - 0.015f);
            float z1_in = (float)Math.sin(a1) * (innerRadius - 0.015f);
            float x2_in = (float)Math.cos(a2) * (innerRadius - 0.015f);
            float z2_in = (float)Math.sin(a2) * (innerRadius - 0.015f);

            float x1_out = (float)Math.cos(a1) * (innerRadius + 0.015f);
            float z1_out = (float)Math.sin(a1) * (innerRadius + 0.015f);
            float x2_out = (float)Math.cos(a2) * (innerRadius + 0.015f);
            float z2_out = (float)Math.sin(a2) * (innerRadius + 0.015f);

            // Like the rim, each segment is written once in each winding order: inner edge, outer
            // edge, then both edges again reversed.
            laserConsumer.m_252986_(mat, x1_in, 0.002f, z1_in).m_85950_(0.6f, 1.0f, 0.8f, 0.9f).m_5752_();
            laserConsumer.m_252986_(mat, x2_in, 0.002f, z2_in).m_85950_(0.6f, 1.0f, 0.8f, 0.9f).m_5752_();

            laserConsumer.m_252986_(mat, x2_out, 0.002f, z2_out).m_85950_(0.2f, 0.9f, 0.4f, 0.8f).m_5752_();
            laserConsumer.m_252986_(mat, x1_out, 0.002f, z1_out).m_85950_(0.2f, 0.9f, 0.4f, 0.8f).m_5752_();

            laserConsumer.m_252986_(mat, x1_out, 0.002f, z1_out).m_85950_(0.2f, 0.9f, 0.4f, 0.8f).m_5752_();
            laserConsumer.m_252986_(mat, x2_out, 0.002f, z2_out).m_85950_(0.2f, 0.9f, 0.4f, 0.8f).m_5752_();

            laserConsumer.m_252986_(mat, x2_in, 0.002f, z2_in).m_85950_(0.6f, 1.0f, 0.8f, 0.9f).m_5752_();
            laserConsumer.m_252986_(mat, x1_in, 0.002f, z1_in).m_85950_(0.6f, 1.0f, 0.8f, 0.9f).m_5752_();
        }

        // Matches the scope opened at 251, so the caller's pose stack is returned with the same
        // depth it had on entry.
        poseStack.m_85849_();
    }
}
