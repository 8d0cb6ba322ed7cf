/*
 * Builds one vertically stacked animation texture from whatever image files sit in a config
 * folder, and registers it with the client under a fixed location. The reload method reads
 * optional timing from portal.json and picks one of three loaders: a GIF, a numbered frame
 * sequence or a single image. Each loader converts its pixels into a single NativeImage with the
 * frames stacked top to bottom, then hands it to applyTexture. The static state (texture, frame
 * count, speed, flag) is only written inside tasks passed to the client's executor, and the public
 * getters read it from there.
 */
package org.VelroTix.ricks_stuff.client.portal;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomPortalTextureManager {
    private static final Logger LOGGER = LogManager.getLogger(CustomPortalTextureManager.class);
    public static final ResourceLocation CUSTOM_GREEN_PORTAL_LOC = new ResourceLocation("ricks_stuff", "dynamic/custom_green_portal");
    
    /**
     * Holds the texture currently registered under CUSTOM_GREEN_PORTAL_LOC, or null. Each swap
     * closes it before it is replaced, so at most one stays open.
     */
    private static DynamicTexture dynamicTexture = null;
    /**
     * Set only after a texture has been registered, and cleared again by clearTexture.
     */
    private static boolean hasCustomTexture = false;
    /**
     * Number of frames stacked in the registered texture. The value 40 is also what clearTexture
     * restores.
     */
    private static int totalFrames = 40;
    /**
     * Animation speed handed to callers. Every loader derives it as fps divided by 25, so the
     * default 0.8 corresponds to 20 fps.
     */
    private static float animSpeed = 0.8f;

    /**
     * Orders file names so that embedded numbers compare by value rather than character by
     * character. For example, frame_2.png sorts before frame_10.png, because the runs "frame_"
     * match and then 2 is less than 10.
     */
    private static final Comparator<Path> NATURAL_PATH_ORDER = (p1, p2) -> {
        String s1 = p1.getFileName().toString();
        String s2 = p2.getFileName().toString();
        // Splits a name into alternating runs of digits and non-digits, which are compared
        // pairwise below.
        Pattern p = Pattern.compile("(\\d+)|(\\D+)");
        Matcher m1 = p.matcher(s1);
        Matcher m2 = p.matcher(s2);
        while (m1.find() && m2.find()) {
            String g1 = m1.group();
            String g2 = m2.group();
            // Numeric runs are compared only when both sides are digits at the same position. A
            // digit run against a text run falls through to the case-insensitive text comparison.
            if (Character.isDigit(g1.charAt(0)) && Character.isDigit(g2.charAt(0))) {
                long n1 = Long.parseLong(g1);
                long n2 = Long.parseLong(g2);
                int cmp = Long.compare(n1, n2);
                if (cmp != 0) return cmp;
            } else {
                int cmp = g1.compareToIgnoreCase(g2);
                if (cmp != 0) return cmp;
            }
        }
        // Reached when all paired runs are equal or one name runs out of runs. The shorter name
        // then goes first: "1.png" sorts before "01.png" because 1 equals 01 but 5 characters is
        // fewer than 6.
        return Integer.compare(s1.length(), s2.length());
    };

    public static Path getPortalDirectory() {
        return FMLPaths.CONFIGDIR.get().resolve("ricks_stuff").resolve("green_portal");
    }

    /**
     * Prepares the folder and a help file, then performs the first load. A failure while creating
     * them is only logged, so reload still runs and falls back to the default texture when the
     * folder is absent.
     */
    public static void init() {
        try {
            Path dir = getPortalDirectory();
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }
            Path readme = dir.resolve("README.txt");
            // The README is written only when missing, so an existing copy is never overwritten.
            if (!Files.exists(readme)) {
                String text = "Custom Green Portal Texture Guide\n\n" +
                        "Drop your custom image or animation into this folder to override the default green portal texture in-game.\n" +
                        "Press F3 + T in-game to reload textures without restarting Minecraft.\n\n" +
                        "Supported formats:\n" +
                        "1. Single Image:\n" +
                        "   Place a single .png or .jpg file.\n\n" +
                        "2. Vertical Sprite Sheet:\n" +
                        "   Place a .png where height is an exact multiple of width (e.g. 200x8000 for 40 frames).\n" +
                        "   Frames play from top to bottom.\n\n" +
                        "3. Frame Sequence:\n" +
                        "   Place multiple .png files numbered in order (e.g. 0.png, 1.png, 2.png or frame_0.png, frame_1.png).\n\n" +
                        "4. Animated GIF:\n" +
                        "   Place a .gif file. Frame delays are parsed automatically.\n\n" +
                        "Optional Configuration (portal.json):\n" +
                        "Create a portal.json file in this folder to customize animation timing:\n" +
                        "{\n" +
                        "  \"fps\": 20,\n" +
                        "  \"speed\": 0.8\n" +
                        "}\n\n" +
                        "To restore the default texture, delete all image files from this folder and press F3 + T.\n";
                Files.writeString(readme, text, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to initialize custom portal directory", e);
        }
        reload();
    }

    /**
     * Returns a listener that reruns reload on every resource reload it receives, ignoring the
     * resource manager it is given.
     */
    public static ResourceManagerReloadListener createReloadListener() {
        return resourceManager -> reload();
    }

    /**
     * Synchronized so overlapping calls from init and the reload listener scan the folder one at a
     * time. Any exception from scanning or loading ends in clearTexture, leaving the portal on its
     * default.
     */
    public static synchronized void reload() {
        Path dir = getPortalDirectory();
        if (!Files.exists(dir)) {
            clearTexture();
            return;
        }

        try {
            // Both stay null when portal.json is absent or fails to parse; parse errors are only
            // logged and loading continues.
            Float customFps = null;
            Float customSpeed = null;
            Path configJson = dir.resolve("portal.json");
            if (Files.exists(configJson)) {
                try (Reader reader = Files.newBufferedReader(configJson, StandardCharsets.UTF_8)) {
                    com.google.gson.JsonObject obj = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
                    if (obj.has("fps")) customFps = obj.get("fps").getAsFloat();
                    if (obj.has("speed")) customSpeed = obj.get("speed").getAsFloat();
                } catch (Exception e) {
                    LOGGER.warn("Failed to parse portal.json", e);
                }
            }

            List<Path> imageFiles = new ArrayList<>();
            List<Path> gifFiles = new ArrayList<>();

            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
                for (Path entry : stream) {
                    // Subdirectories and files with other extensions are ignored. Extensions match
                    // case-insensitively because the name is lowercased first.
                    if (Files.isRegularFile(entry)) {
                        String name = entry.getFileName().toString().toLowerCase(Locale.ROOT);
                        if (name.endsWith(".gif")) {
                            gifFiles.add(entry);
                        } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                            imageFiles.add(entry);
                        }
                    }
                }
            }

            if (gifFiles.isEmpty() && imageFiles.isEmpty()) {
                clearTexture();
                LOGGER.info("Custom green portal directory is empty; using default portal texture.");
                return;
            }

            // A GIF takes precedence over every other image. With several GIFs, the first one the
            // directory stream yields is used, and that order is not defined.
            if (!gifFiles.isEmpty()) {
                // Handle GIF
                Path gifPath = gifFiles.get(0);
                LOGGER.info("Loading custom green portal GIF: {}", gifPath.getFileName());
                loadGif(gifPath, customFps, customSpeed);
            } else if (imageFiles.size() > 1) {
                // Frame sequence
                imageFiles.sort(NATURAL_PATH_ORDER);
                LOGGER.info("Loading custom green portal frame sequence ({} frames)", imageFiles.size());
                loadFrameSequence(imageFiles, customFps, customSpeed);
            } else {
                // Single frame or vertical sprite sheet
                Path singleFile = imageFiles.get(0);
                LOGGER.info("Loading custom green portal image: {}", singleFile.getFileName());
                loadSingleImage(singleFile, customFps, customSpeed);
            }

        } catch (Exception e) {
            LOGGER.error("Failed to load custom green portal texture, falling back to default", e);
            clearTexture();
        }
    }

    /**
     * Treats the file as a vertical sprite sheet when its height is a whole multiple of its width
     * greater than one. For example, 16x64 gives 4 frames, while 16x16 and 16x40 give 1.
     */
    private static void loadSingleImage(Path filePath, Float customFps, Float customSpeed) throws IOException {
        try (InputStream is = Files.newInputStream(filePath)) {
            NativeImage nativeImage = NativeImage.m_85058_(is);
            int width = nativeImage.m_84982_();
            int height = nativeImage.m_85084_();
            int frames = 1;
            if (height > width && height % width == 0) {
                frames = height / width;
            }
            // A portal.json fps wins over speed: fps 20 becomes 20 / 25 = 0.8. With neither set,
            // the default 0.8 is used.
            applyTexture(nativeImage, frames, customFps != null ? (customFps / 25.0f) : (customSpeed != null ? customSpeed : 0.8f));
            LOGGER.info("Loaded single custom portal texture: {}x{}, detected {} frame(s)", width, height, frames);
        }
    }

    /**
     * Decodes each file in the sorted order and stitches the results into one sheet, with frame i
     * starting at row i times maxHeight. Frames are sized to the largest width and largest height
     * found among them.
     */
    private static void loadFrameSequence(List<Path> files, Float customFps, Float customSpeed) throws IOException {
        List<BufferedImage> frames = new ArrayList<>();
        int maxWidth = 0;
        int maxHeight = 0;

        for (Path file : files) {
            try (InputStream is = Files.newInputStream(file)) {
                BufferedImage img = ImageIO.read(is);
                // Files that ImageIO cannot decode return null and are skipped, so the frame count
                // can be lower than the file count.
                if (img != null) {
                    frames.add(img);
                    maxWidth = Math.max(maxWidth, img.getWidth());
                    maxHeight = Math.max(maxHeight, img.getHeight());
                }
            }
        }

        // When no file decodes, the thrown exception reaches reload's handler, which clears the
        // texture.
        if (frames.isEmpty() || maxWidth <= 0 || maxHeight <= 0) {
            throw new IOException("No valid frames could be decoded from sequence");
        }

        // Stitch frames into a vertical sprite sheet
        int totalHeight = maxHeight * frames.size();
        NativeImage stitched = new NativeImage(maxWidth, totalHeight, false);

        for (int i = 0; i < frames.size(); i++) {
            BufferedImage frame = frames.get(i);
            int yOffset = i * maxHeight;
            for (int x = 0; x < maxWidth; x++) {
                for (int y = 0; y < maxHeight; y++) {
                    // Resample if sizes mismatch, or do a 1:1 nearest neighbor map if same size
                    int srcX = x * frame.getWidth() / maxWidth;
                    // Integer division maps each target pixel to a source pixel. For example, a
                    // 100-wide frame in a 200-wide sheet reads x = 150 from source column 75.
                    int srcY = y * frame.getHeight() / maxHeight;
                    int argb = frame.getRGB(srcX, srcY);
                    // NativeImage is ABGR in little-endian, Java BufferedImage is ARGB. Let's convert:
                    int a = (argb >> 24) & 0xFF;
                    int r = (argb >> 16) & 0xFF;
                    int g = (argb >> 8) & 0xFF;
                    int b = argb & 0xFF;
                    // ABGR format: A << 24 | B << 16 | G << 8 | R
                    int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                    stitched.m_84988_(x, yOffset + y, abgr);
                }
            }
        }

        float speed = customFps != null ? (customFps / 25.0f) : (customSpeed != null ? customSpeed : 0.8f);
        applyTexture(stitched, frames.size(), speed);
        LOGGER.info("Stitched frame sequence: {}x{}, {} frames", maxWidth, totalHeight, frames.size());
    }

    /**
     * Replays the GIF onto one canvas so each stored frame is the full picture at that moment, not
     * just the changed patch. It averages the frame delays to derive a speed when portal.json
     * gives none.
     */
    private static void loadGif(Path gifPath, Float customFps, Float customSpeed) throws IOException {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        if (!readers.hasNext()) {
            throw new IOException("No GIF image reader available in Java runtime");
        }

        ImageReader reader = readers.next();
        try (InputStream in = Files.newInputStream(gifPath);
             ImageInputStream stream = ImageIO.createImageInputStream(in)) {
            reader.setInput(stream);
            // Passing true makes the reader scan the whole file to count frames. A zero or
            // negative count stops loading with an exception.
            int numFrames = reader.getNumImages(true);
            if (numFrames <= 0) {
                throw new IOException("GIF file contains no frames");
            }

            // The canvas takes the size of frame 0, and every later frame is drawn onto it at its
            // own offset.
            int width = reader.getWidth(0);
            int height = reader.getHeight(0);
            BufferedImage master = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = master.createGraphics();

            List<BufferedImage> frameList = new ArrayList<>();
            int totalDelayMs = 0;

            for (int i = 0; i < numFrames; i++) {
                BufferedImage rawFrame = reader.read(i);
                int frameDelayMs = 50; // default 20 FPS

                // Position and disposal keep these defaults when a frame has no metadata, so the
                // frame is drawn at the corner and left in place.
                int[] framePos = {0, 0};
                String disposal = "none";
                IIOMetadata metadata = reader.getImageMetadata(i);
                if (metadata != null) {
                    frameDelayMs = extractGifFrameDelay(metadata, frameDelayMs);
                    framePos = extractGifFramePosition(metadata);
                    disposal = extractGifDisposal(metadata);
                }
                // Each frame's delay is summed here and averaged after the loop.
                totalDelayMs += frameDelayMs;

                // The canvas as it was, for a frame that restores it once shown
                Raster previous = "restoreToPrevious".equals(disposal) ? master.getData() : null;

                // Composite on master canvas, at the frame's own position
                g2d.drawImage(rawFrame, framePos[0], framePos[1], null);

                // Capture cumulative canvas snapshot
                BufferedImage frameCopy = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                // The snapshot is a separate image, so disposal steps applied to master afterwards
                // do not alter frames already stored.
                Graphics2D copyG = frameCopy.createGraphics();
                copyG.drawImage(master, 0, 0, null);
                copyG.dispose();
                frameList.add(frameCopy);

                // Dispose of the frame as it asks before the next one is drawn
                if ("restoreToBackgroundColor".equals(disposal)) {
                    // Clear makes the frame's rectangle fully transparent. SrcOver is restored so
                    // the next frame blends over the canvas instead of replacing its pixels.
                    g2d.setComposite(AlphaComposite.Clear);
                    g2d.fillRect(framePos[0], framePos[1], rawFrame.getWidth(), rawFrame.getHeight());
                    g2d.setComposite(AlphaComposite.SrcOver);
                } else if (previous != null) {
                    // Puts back the canvas copied before this frame was drawn, so the frame
                    // appears in only its own snapshot.
                    master.setData(previous);
                }
            }
            // The canvas graphics are released only after the last frame has been composited.
            g2d.dispose();

            // Stitch into vertical sprite sheet
            int totalHeight = height * frameList.size();
            NativeImage stitched = new NativeImage(width, totalHeight, false);

            for (int i = 0; i < frameList.size(); i++) {
                BufferedImage frame = frameList.get(i);
                int yOffset = i * height;
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        int argb = frame.getRGB(x, y);
                        int a = (argb >> 24) & 0xFF;
                        int r = (argb >> 16) & 0xFF;
                        int g = (argb >> 8) & 0xFF;
                        int b = argb & 0xFF;
                        int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                        stitched.m_84988_(x, yOffset + y, abgr);
                    }
                }
            }

            // Example: delays of 50 ms and 100 ms average to 75 ms, which is 0.075 s, about 13.3
            // fps, and a speed of about 0.53.
            float avgDelaySec = (totalDelayMs / (float) numFrames) / 1000.0f;
            float calcFps = avgDelaySec > 0 ? (1.0f / avgDelaySec) : 20.0f;
            // Priority runs portal.json fps, then portal.json speed, then the rate measured from
            // the GIF.
            float speed = customFps != null ? (customFps / 25.0f) : (customSpeed != null ? customSpeed : (calcFps / 25.0f));
            
            applyTexture(stitched, frameList.size(), speed);
            LOGGER.info("Decoded GIF: {}x{}, {} frames, speed={}", width, totalHeight, frameList.size(), speed);

        } finally {
            // Releases the reader whether decoding succeeds or throws.
            reader.dispose();
        }
    }

    /**
     * Reads delayTime from the GraphicControlExtension node of the GIF image metadata tree. That
     * value is in hundredths of a second, so 7 becomes 70 ms.
     */
    private static int extractGifFrameDelay(IIOMetadata metadata, int defaultDelay) {
        try {
            String[] names = metadata.getMetadataFormatNames();
            for (String name : names) {
                if ("javax_imageio_gif_image_1.0".equalsIgnoreCase(name)) {
                    org.w3c.dom.Node root = metadata.getAsTree(name);
                    org.w3c.dom.NodeList children = root.getChildNodes();
                    for (int j = 0; j < children.getLength(); j++) {
                        org.w3c.dom.Node node = children.item(j);
                        if ("GraphicControlExtension".equalsIgnoreCase(node.getNodeName())) {
                            org.w3c.dom.NamedNodeMap attr = node.getAttributes();
                            org.w3c.dom.Node delayNode = attr.getNamedItem("delayTime");
                            if (delayNode != null) {
                                int delayHundredths = Integer.parseInt(delayNode.getNodeValue());
                                if (delayHundredths > 0) {
                                    // A zero or negative delay is not returned and falls through
                                    // to the default, 50 ms from loadGif.
                                    return delayHundredths * 10;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore metadata parsing errors, fallback to default
        }
        // Also reached when the node or attribute is missing or a value fails to parse, because
        // the exception is swallowed.
        return defaultDelay;
    }

    /**
     * Returns the frame's left and top offset taken from its ImageDescriptor node, as a
     * two-element array.
     */
    private static int[] extractGifFramePosition(IIOMetadata metadata) {
        try {
            org.w3c.dom.Node root = metadata.getAsTree("javax_imageio_gif_image_1.0");
            for (org.w3c.dom.Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if ("ImageDescriptor".equalsIgnoreCase(node.getNodeName())) {
                    org.w3c.dom.NamedNodeMap attr = node.getAttributes();
                    return new int[] {Integer.parseInt(attr.getNamedItem("imageLeftPosition").getNodeValue()),
                            Integer.parseInt(attr.getNamedItem("imageTopPosition").getNodeValue())};
                }
            }
        } catch (Exception e) {
            // Ignore metadata parsing errors, draw the frame at the corner
        }
        // The corner is also the result when the descriptor or either attribute is missing, since
        // the resulting exception is caught.
        return new int[] {0, 0};
    }

    /**
     * Returns the disposalMethod string from the GraphicControlExtension node. loadGif acts only
     * on restoreToBackgroundColor and restoreToPrevious and keeps the frame for any other value.
     */
    private static String extractGifDisposal(IIOMetadata metadata) {
        try {
            org.w3c.dom.Node root = metadata.getAsTree("javax_imageio_gif_image_1.0");
            for (org.w3c.dom.Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if ("GraphicControlExtension".equalsIgnoreCase(node.getNodeName())) {
                    return node.getAttributes().getNamedItem("disposalMethod").getNodeValue();
                }
            }
        } catch (Exception e) {
            // Ignore metadata parsing errors, keep the frame drawn
        }
        return "none";
    }

    /**
     * The swap runs later as a task on the client's executor, not inside this call. All four
     * fields are updated within that task, and the old texture is closed before the new one is
     * registered under the same location.
     */
    private static synchronized void applyTexture(NativeImage nativeImage, int frames, float speed) {
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            if (dynamicTexture != null) {
                mc.m_91097_().m_118513_(CUSTOM_GREEN_PORTAL_LOC);
                dynamicTexture.close();
            }
            dynamicTexture = new DynamicTexture(nativeImage);
            mc.m_91097_().m_118495_(CUSTOM_GREEN_PORTAL_LOC, dynamicTexture);
            // Clamps keep the values usable: a frame count of 0 becomes 1, and a speed of 0 or
            // less, such as from "fps": 0, becomes 0.01.
            totalFrames = Math.max(1, frames);
            animSpeed = Math.max(0.01f, speed);
            hasCustomTexture = true;
        });
    }

    /**
     * Queues the same teardown as applyTexture and resets frames and speed to the field defaults
     * of 40 and 0.8, so callers see default timing again.
     */
    private static synchronized void clearTexture() {
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            if (dynamicTexture != null) {
                mc.m_91097_().m_118513_(CUSTOM_GREEN_PORTAL_LOC);
                dynamicTexture.close();
                dynamicTexture = null;
            }
            hasCustomTexture = false;
            totalFrames = 40;
            animSpeed = 0.8f;
        });
    }

    /**
     * Read outside the executor task that sets it, so it turns true only once a queued
     * applyTexture has run.
     */
    public static boolean hasCustomTexture() {
        return hasCustomTexture;
    }

    public static ResourceLocation getTextureLocation() {
        return CUSTOM_GREEN_PORTAL_LOC;
    }

    public static int getTotalFrames() {
        return totalFrames;
    }

    public static float getAnimSpeed() {
        return animSpeed;
    }
}
