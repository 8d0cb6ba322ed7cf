// Stand-in for Minecraft's MinecraftServer: the integrated server: its levels by dimension key (vanilla three plus each data/*/dimension JSON), players, queued tasks and the tick.
package net.minecraft.server;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.world.damagesource.DamageType;

/**
 * This class is concrete with a no-argument constructor, unlike Minecraft's abstract
 * MinecraftServer, and it builds its levels from the classpath instead of a saved world.
 */
public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer() {
        for (ResourceKey<Level> key : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            levels.put(key, new ServerLevel(this, key));
        }
        for (ResourceLocation id : dataJsons("dimension")) {
            levels.computeIfAbsent(ResourceKey.m_135785_(Registries.f_256858_, id), key -> new ServerLevel(this, key));
        }
        // Damage types from data/*/damage_type/*.json, in every level's registries
        Registry<DamageType> damageTypes = new Registry<>(Registries.f_268580_);
        for (ResourceLocation id : dataJsons("damage_type")) {
            String path = "data/" + id.m_135827_() + "/damage_type/" + id.m_135815_() + ".json";
            try (InputStream in = MinecraftServer.class.getClassLoader().getResourceAsStream(path)) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                // Only message_id is read here, where Minecraft's DamageType also takes scaling
                // and exhaustion, plus the optional effects and death_message_type.
                damageTypes.register(id, new DamageType(json.get("message_id").getAsString()));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        }
        for (ServerLevel level : levels.values()) level.m_9598_().add(damageTypes);
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public PlayerList m_6846_() { return playerList; }

    /** Runs the task on the server thread: queued, and run at the start of the next tick. */
    @Override public void execute(Runnable task) { tasks.add(task); }

    /** Host: one server tick: queued tasks, ServerTickEvent START, every level's tick, ServerTickEvent END. */
    public void hostTick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (ServerLevel level : new ArrayList<>(levels.values())) level.hostTick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }

    // Every data/<namespace>/<kind>/<path>.json on the classpath, as namespace:path.
    private static List<ResourceLocation> dataJsons(String kind) {
        List<String> names = new ArrayList<>();
        try {
            // Only the data folders on the classpath are scanned, where Minecraft loads data
            // through its pack repository, which includes a world's own data packs.
            Enumeration<URL> roots = MinecraftServer.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(Files::isRegularFile).forEach(p -> names.add(root.relativize(p).toString().replace('\\', '/')));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String name = e.nextElement().getName();
                        if (name.startsWith("data/")) names.add(name.substring(5));
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot list the data packs on the classpath", e);
        }
        List<ResourceLocation> ids = new ArrayList<>();
        names.sort(null);
        for (String name : names) {
            String[] parts = name.split("/", 3);
            if (parts.length == 3 && parts[1].equals(kind) && parts[2].endsWith(".json")) {
                ids.add(new ResourceLocation(parts[0], parts[2].substring(0, parts[2].length() - 5)));
            }
        }
        return ids;
    }
}
