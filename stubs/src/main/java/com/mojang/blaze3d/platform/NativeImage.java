// Stand-in for Mojang's NativeImage: an image kept as ABGR ints in memory; PNG/JPG streams are read through javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("Unreadable image");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = img.getRGB(x, y);
                out.m_84988_(x, y, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
        }
        return out;
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }

    public void m_84988_(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }
    public int m_84985_(int x, int y) { return pixels[index(x, y)]; }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("Pixel out of image: " + x + "," + y);
        return y * width + x;
    }

    /**
     * close() does nothing here, so pixels stay readable after it, unlike Minecraft's NativeImage,
     * which frees its native memory then.
     */
    @Override public void close() { }
}
