// Host example: plays Forge's and Minecraft's part in loading the mod on the stand-in host:
// finds the @Mod class and the @Mod.EventBusSubscriber classes, constructs the mod, fires the
// registry events and the config loading, and prints what it loaded.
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
import java.util.List;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public class HostExample {
    private static HostExample started;

    public final String modId;
    public final Object mod;
    public final List<Class<?>> subscribers = new ArrayList<>();
    public final List<String> log = new ArrayList<>();

    private HostExample(Path gameDir) throws ReflectiveOperationException {
        FMLPaths.loadAbsolutePaths(gameDir);
        List<Class<?>> classes = scanClasses();

        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class found"));
        modId = modClass.getAnnotation(Mod.class).value();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ForgeRegistries.class.getName();
        ModLoadingContext.get().setActiveModId(modId);

        Constructor<?> ctor = modClass.getDeclaredConstructor();
        ctor.setAccessible(true);
        mod = ctor.newInstance();
        log.add("Constructed @Mod(\"" + modId + "\") " + modClass.getName());

        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && Arrays.asList(sub.value()).contains(FMLEnvironment.dist)
                    && (sub.modid().isEmpty() || sub.modid().equals(modId))) {
                sub.bus().bus().register(c);
                subscribers.add(c);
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

    // Reads the config files again, as Forge does when one changes on disk
    public void reloadConfigs() {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.load();
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(config));
        }
    }

    public IEventBus forgeBus() {
        return MinecraftForge.EVENT_BUS;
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
        host.log.forEach(System.out::println);
        System.out.println("Loaded mod " + host.modId + ": OK");
        System.exit(0);
    }
}
