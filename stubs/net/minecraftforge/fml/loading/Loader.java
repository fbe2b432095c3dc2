// Stand-in for Forge's mod loader (stubs/): finds the @Mod class, constructs it with its bus, registers its
// @Mod.EventBusSubscriber classes, fires the registry, config, setup, attribute and client events.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class Loader {
    /** Where configs are read from: the system property "forge.configDir", else ./config. */
    public static final String CONFIG_DIR_PROPERTY = "forge.configDir";

    private static EventBus modBus;
    private static final List<Object> mods = new ArrayList<>();
    public static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();

    private Loader() {}

    public static EventBus modBus() { return modBus; }

    public static List<Object> mods() { return mods; }

    /** Loads every mod on the class path once, as FML does at game start. */
    public static synchronized EventBus load() {
        if (modBus != null) return modBus;
        // Every mod shares this one bus here; FML gives each mod its own, so one mod's listeners
        // can hear another mod's setup events.
        modBus = new EventBus();
        List<Class<?>> classes = modClasses();
        // Mods are constructed in class-name order here; FML orders mods by their declared
        // dependencies.
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod == null) continue;
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
            ModLoadingContext.get().setActiveModId(mod.value());
            try {
                mods.add(c.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not construct mod " + c, e);
            }
        }
        for (Class<?> c : classes) {
            // The modid element is ignored here; FML registers a subscriber only with the mod
            // whose id it names.
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        for (IForgeRegistry<?> registry : ForgeRegistries.ORDER) modBus.post(new RegisterEvent(registry));
        // Server configs are loaded here with the rest; Forge loads them from the world's
        // serverconfig folder when a server starts.
        for (ModConfig config : ModLoadingContext.get().configs()) {
            config.getSpec().load(readConfig(config.getFileName())::get);
            modBus.post(new ModConfigEvent.Loading(config));
        }
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runQueuedWork();
        modBus.post(new EntityAttributeCreationEvent());
        Minecraft mc = Minecraft.m_91087_();
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        modBus.post(client);
        client.runQueuedWork();
        for (Object mod : mods) {
            String id = mod.getClass().getAnnotation(Mod.class).value();
            modBus.post(new RegisterGuiOverlaysEvent(mc.overlays, id));
        }
        modBus.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(RENDERERS));
        RENDERERS.values().forEach(p -> p.m_174009_(new EntityRendererProvider.Context()));
        return modBus;
    }

    /** What Forge does when a loaded config's file changes on disk: reads it again and posts ModConfigEvent.Reloading. */
    public static void configFileChanged(String fileName) {
        for (ModConfig config : ModLoadingContext.get().configs()) {
            if (!config.getFileName().equals(fileName)) continue;
            config.getSpec().load(readConfig(fileName)::get);
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    /** Reads "name = value" lines of a config file (a TOML subset); missing file, no values. */
    private static Map<String, String> readConfig(String fileName) {
        Map<String, String> values = new HashMap<>();
        Path file = Paths.get(System.getProperty(CONFIG_DIR_PROPERTY, "config"), fileName);
        // A missing file yields defaults and is not created; Forge writes a new file filled with
        // defaults.
        if (!Files.isRegularFile(file)) return values;
        try {
            for (String line : Files.readAllLines(file)) {
                String l = line.strip();
                int eq = l.indexOf('=');
                // Section headers are skipped, so keys under a section are read by bare name;
                // Forge nests them under the section.
                if (l.startsWith("#") || l.startsWith("[") || eq < 0) continue;
                values.put(l.substring(0, eq).strip(), l.substring(eq + 1).strip());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    /** The classes of every class-path root that holds META-INF/mods.toml, but the stand-in's own. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(Loader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                String s = url.toString();
                String root = s.substring(0, s.length() - "META-INF/mods.toml".length());
                if (root.startsWith("jar:")) {
                    Path jar = Paths.get(new URL(root.substring(4, root.length() - 2)).toURI());
                    try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                        collect(fs.getPath("/"), out);
                    }
                } else {
                    collect(Paths.get(new URL(root).toURI()), out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static void collect(Path root, List<Class<?>> out) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String rel = root.relativize(p).toString().replace('\\', '/');
                if (!rel.endsWith(".class") || rel.contains("-") || rel.startsWith("net/minecraft/")
                        || rel.startsWith("net/minecraftforge/") || rel.startsWith("com/mojang/")) continue;
                String name = rel.substring(0, rel.length() - 6).replace('/', '.');
                try {
                    out.add(Class.forName(name, false, Loader.class.getClassLoader()));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        out.sort((a, b) -> a.getName().compareTo(b.getName()));
    }
}
