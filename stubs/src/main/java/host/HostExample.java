// Host example: plays Forge's and Minecraft's part in loading the mod on the stand-in host: finds the @Mod
// class and the @Mod.EventBusSubscriber classes, constructs the mod, fires the registry events, the config
// loading, the setup and client registration events, starts the integrated server with one player and the
// client, and ticks and draws frames. main() does that, prints what it loaded and exits.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public class HostExample {
    private static HostExample started;

    public final String modId;
    public final Object mod;
    public final List<String> log = new ArrayList<>();
    public final Minecraft mc = Minecraft.m_91087_();
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final ClientMirror mirror;
    public final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
    public final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    public final RegisterGuiOverlaysEvent overlays;
    public final RegisterParticleProvidersEvent particles = new RegisterParticleProvidersEvent();
    public final RegisterClientReloadListenersEvent reloadListeners = new RegisterClientReloadListenersEvent();

    private HostExample(Path gameDir) throws ReflectiveOperationException {
        FMLPaths.loadAbsolutePaths(gameDir);
        List<Class<?>> classes = scanClasses();

        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class found"));
        modId = modClass.getAnnotation(Mod.class).value();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ForgeRegistries.class.getName();
        ModLoadingContext.get().setActiveModId(modId);
        ModList.get().addLoaded(modId);

        Constructor<?> ctor = modClass.getDeclaredConstructor();
        ctor.setAccessible(true);
        mod = ctor.newInstance();
        log.add("Constructed @Mod(\"" + modId + "\") " + modClass.getName());

        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)
                    && (sub.modid().isEmpty() || sub.modid().equals(modId))) {
                sub.bus().bus().register(c);
                log.add("Registered " + c.getName() + " on the " + sub.bus() + " bus");
            }
        }

        for (ForgeRegistry<?> registry : ForgeRegistry.registries()) {
            modBus.post(new RegisterEvent(registry));
            long own = registry.getKeys().stream().filter(k -> k.m_135827_().equals(modId)).count();
            if (own > 0) {
                log.add("Registry " + registry.getRegistryKey().m_135782_() + ": " + own + " entries");
            }
        }

        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.load();
            modBus.post(new ModConfigEvent.Loading(config));
            log.add("Loaded config " + config.getFullPath());
        }

        // Setup, then the client's registration events
        modBus.post(new FMLCommonSetupEvent());
        overlays = new RegisterGuiOverlaysEvent(modId);
        modBus.post(keys);
        modBus.post(renderers);
        modBus.post(overlays);
        modBus.post(particles);
        modBus.post(reloadListeners);
        modBus.post(new FMLClientSetupEvent());
        mc.hostOverlays.addAll(overlays.hostOverlays().values());
        reloadResources();
        log.add("Client: " + keys.hostMappings().size() + " key mappings, " + renderers.hostEntityRenderers().size()
                + " entity renderers, " + renderers.hostBlockEntityRenderers().size() + " block entity renderers, "
                + overlays.hostOverlays().size() + " overlays, " + particles.hostSpriteSets().size() + " particle providers, "
                + reloadListeners.hostListeners().size() + " reload listeners");

        // The integrated server with one player, and the client connected to it
        server = new MinecraftServer();
        ServerLevel overworld = server.m_129783_();
        player = new ServerPlayer(server, overworld, new GameProfile(UUID.fromString("00000000-0000-0000-0000-00000000d0d0"), "Dev"));
        player.m_6034_(0.5D, 64.0D, 0.5D);
        SimpleChannel.clientServerPlayer = () -> player;
        ClientPacketListener connection = new ClientPacketListener(overworld.m_9598_());
        for (ServerLevel level : server.m_129785_()) {
            connection.m_105151_().add(level.m_46472_());
        }
        connection.hostAddPlayer(new PlayerInfo(player.m_36316_(), 0));
        mc.hostSetConnection(connection);
        mirror = new ClientMirror(player);
        mirror.sync();
        server.m_6846_().hostPlaceNewPlayer(player);
        log.add("Player " + player.m_36316_().getName() + " logged in to " + overworld.m_46472_().m_135782_());
        tick(1);
    }

    // Starts the host once for this JVM in the given game directory; later calls return the same host
    public static synchronized HostExample start(Path gameDir) {
        if (started == null) {
            try {
                started = new HostExample(gameDir);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not load the mod", e);
            }
        }
        return started;
    }

    // Game ticks: the server's, the copy to the client, then the client's level and the client itself
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.hostTick();
            mirror.sync();
            mc.f_91073_.hostTick();
            moveControlledVehicle();
            mc.m_91398_();
        }
    }

    // The client's ServerboundMoveVehiclePacket after its level tick: the vehicle the local player steers moves on
    // the server (colliding with blocks) to where the client put it, with the client's rotation
    private void moveControlledVehicle() {
        Entity vehicle = mc.f_91074_ == null ? null : mc.f_91074_.m_20202_();
        Entity served = player.m_20202_();
        if (vehicle == null || served == null || served.m_19879_() != vehicle.m_19879_() || !vehicle.m_6109_()
                || served.m_6688_() != player) return;
        served.m_6478_(net.minecraft.world.entity.MoverType.PLAYER, vehicle.m_20182_().m_82546_(served.m_20182_()));
        served.m_6034_(vehicle.m_20185_(), vehicle.m_20186_(), vehicle.m_20189_());
        served.m_146922_(vehicle.m_146908_());
        served.m_146926_(vehicle.m_146909_());
    }

    // The player's actions, as the game runs them: on the client first where it does, then on the server

    public void sneak(boolean sneaking) {
        player.m_20260_(sneaking);
        mc.f_91074_.m_20260_(sneaking);
    }

    // Walk or step to a place and stand there: the client moves its player and its move packet puts the server player there
    public void moveTo(double x, double y, double z) {
        mc.f_91074_.m_6034_(x, y, z);
        player.m_6034_(x, y, z);
        player.m_20256_(Vec3.f_82478_);
    }

    // F3 + T: the client's resources reload, running every registered reload listener
    public void reloadResources() {
        reloadListeners.hostListeners().forEach(l -> l.m_6213_(new net.minecraft.server.packs.resources.ResourceManager() { }));
    }

    // Right-click in the air with the item in that hand; returns the server's result. An item on cooldown answers PASS
    // on each side without its use being called, as in the game
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack held = mc.f_91074_.m_21120_(hand);
        if (!mc.f_91074_.m_36335_().m_41519_(held.m_41720_())) held.m_41682_(mc.f_91073_, mc.f_91074_, hand);
        if (player.m_36335_().m_41519_(player.m_21120_(hand).m_41720_())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = player.m_21120_(hand).m_41682_(player.m_284548_(), player, hand);
        player.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    // Right-click a block face: the block's use (unless sneaking with an item), else the item's useOn
    public InteractionResult useItemOn(BlockPos pos, Direction face, InteractionHand hand) {
        useOn(mc.f_91074_, mc.f_91073_, pos, face, hand);
        return useOn(player, player.m_284548_(), pos, face, hand);
    }

    private static InteractionResult useOn(Player who, Level level, BlockPos pos, Direction face, InteractionHand hand) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5D, face.m_122430_() * 0.5D, face.m_122431_() * 0.5D), face, pos, false);
        boolean bypass = who.m_6144_() && (!who.m_21205_().m_41619_() || !who.m_21206_().m_41619_());
        if (!bypass) {
            BlockState state = level.m_8055_(pos);
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, who, hand, hit);
            if (result.m_19077_()) return result;
        }
        ItemStack stack = who.m_21120_(hand);
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41661_(new UseOnContext(who, hand, hit));
    }

    // Right-click an entity
    public InteractionResult interact(Entity target, InteractionHand hand) {
        Entity copy = mc.f_91073_.m_6815_(target.m_19879_());
        if (copy != null) copy.m_6096_(mc.f_91074_, hand);
        return target.m_6096_(player, hand);
    }

    // Left-click an entity: AttackEntityEvent, then a player hit unless a handler cancelled it
    public void attack(Entity target) {
        if (!MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) {
            target.m_6469_(player.m_269291_().m_269075_(player), 1.0F);
        }
    }

    // Left-click a block until it breaks: Forge's BreakEvent first; unless a handler cancels it the block goes,
    // with its drops unless the player is creative. Returns whether it broke
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.BreakEvent(level, pos, state, player))) {
            return false;
        }
        return level.m_46961_(pos, !player.m_7500_());
    }

    // One of each of the mod's entities near the player, and of its block entities away from them (out of the
    // anti-portal field's radius)
    public void placeOneOfEach() {
        ServerLevel level = player.m_284548_();
        int x = 4;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES) {
            if (!ForgeRegistries.ENTITY_TYPES.getKey(type).m_135827_().equals(modId)) continue;
            Entity entity = type.m_20615_(level);
            entity.m_6034_(x, 64.0D, 6.0D);
            level.m_7967_(entity);
            x += 4;
        }
        for (Block block : ForgeRegistries.BLOCKS) {
            if (block instanceof EntityBlock && ForgeRegistries.BLOCKS.getKey(block).m_135827_().equals(modId)) {
                level.m_7731_(new BlockPos(x, 64, -100), block.m_49966_(), 3);
                x += 4;
            }
        }
    }

    // One frame: every registered renderer for each instance in the client level, every item renderer,
    // one particle of each registered type ticked through its life, and the HUD overlays. Returns what ran.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<String> frame() {
        List<String> ran = new ArrayList<>();
        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        EntityRendererProvider.Context entityContext = new EntityRendererProvider.Context(new ItemRenderer());
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> e : renderers.hostEntityRenderers().entrySet()) {
            EntityRenderer renderer = e.getValue().m_174009_(entityContext);
            for (Entity entity : new ArrayList<>(mc.f_91073_.hostEntities())) {
                if (entity.m_6095_() == e.getKey()) {
                    renderer.m_7392_(entity, entity.m_146908_(), 0.5F, poseStack, buffers, 0xF000F0);
                    ran.add("entity renderer " + ForgeRegistries.ENTITY_TYPES.getKey(e.getKey()));
                }
            }
        }
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(mc.m_167973_());
        for (Map.Entry<BlockEntityType<?>, BlockEntityRendererProvider<?>> e : renderers.hostBlockEntityRenderers().entrySet()) {
            BlockEntityRenderer renderer = e.getValue().m_173570_(blockContext);
            for (BlockEntity be : new ArrayList<>(mc.f_91073_.hostBlockEntities().values())) {
                if (be.m_58903_() == e.getKey()) {
                    renderer.m_6922_(be, 0.5F, poseStack, buffers, 0xF000F0, 0);
                    ran.add("block entity renderer " + ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(e.getKey()));
                }
            }
        }
        for (Item item : ForgeRegistries.ITEMS) {
            BlockEntityWithoutLevelRenderer[] custom = new BlockEntityWithoutLevelRenderer[1];
            item.initializeClient(ext -> custom[0] = ext.getCustomRenderer());
            if (custom[0] != null) {
                custom[0].m_108829_(new ItemStack(item), ItemDisplayContext.GUI, poseStack, buffers, 0xF000F0, 0);
                ran.add("item renderer " + ForgeRegistries.ITEMS.getKey(item));
            }
        }
        TextureAtlasSprite sprite = new TextureAtlasSprite(new ResourceLocation("missingno"), 0.0F, 1.0F, 0.0F, 1.0F);
        for (Map.Entry<ParticleType<?>, ParticleEngine.SpriteParticleRegistration<?>> e : particles.hostSpriteSets().entrySet()) {
            ParticleProvider provider = e.getValue().m_107419_((age, lifetime) -> sprite);
            Particle particle = provider.m_6966_((ParticleOptions) e.getKey(), mc.f_91073_,
                    player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 0.0D, 0.1D, 0.0D);
            for (int i = 0; i < 200 && particle.m_107276_(); i++) {
                particle.m_5989_();
            }
            ran.add("particle " + ForgeRegistries.PARTICLE_TYPES.getKey(e.getKey()));
        }
        mc.hostRender(0, 0, 0.5F);
        overlays.hostOverlays().keySet().forEach(id -> ran.add("overlay " + id));
        return ran;
    }

    // Every class beside this host's own (the mod's build output), loaded without initialising it
    private static List<Class<?>> scanClasses() {
        List<Class<?>> found = new ArrayList<>();
        Path root;
        try {
            root = Paths.get(HostExample.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(p).toString().replace(java.io.File.separatorChar, '.');
                name = name.substring(0, name.length() - ".class".length());
                try {
                    found.add(Class.forName(name, false, HostExample.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    // not loadable here: not part of the mod
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    public static void main(String[] args) {
        HostExample host = start(Paths.get(System.getProperty("user.dir")));
        host.placeOneOfEach();
        host.tick(1);
        List<String> ran = host.frame();
        host.log.forEach(System.out::println);
        ran.forEach(r -> System.out.println("Frame: " + r));
        System.out.println("Loaded mod " + host.modId + ": OK");
        System.exit(0);
    }
}
