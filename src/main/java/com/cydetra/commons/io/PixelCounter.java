package com.cydetra.commons.io;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Counts the pixels of an image that have given colours. Reading every pixel proves the image is a real one.
 */
public class PixelCounter
{
    /**
     * Packs a colour as an ARGB int.
     */
    public int rgb(int red, int green, int blue, int alpha)
    {
        // Each part is cut to 8 bits: rgb(0xff, 0, 0, 70) gives 0x46FF0000, and 256 would become
        // 0.
        return ((alpha & 0xff) << 24) | ((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff);
    }

    /**
     * @return for each colour, how many pixels of the image have it
     */
    public int[] count(BufferedImage image, int... colours)
    {
        if (image == null)
        {
            throw new IllegalArgumentException("No image to count pixels of");
        }
        // With no colours the result is empty, but every pixel is still read.
        int[] counts = new int[colours.length];
        for (int y = 0; y < image.getHeight(); y++)
        {
            for (int x = 0; x < image.getWidth(); x++)
            {
                // getRGB gives ARGB in the default colour model, so a match needs the alpha to
                // agree too.
                int pixel = image.getRGB(x, y);
                for (int i = 0; i < colours.length; i++)
                {
                    if (pixel == colours[i])
                    {
                        counts[i]++;
                    }
                }
            }
        }
        return counts;
    }

    /**
     * Reads the image of the stream and counts its pixels of each colour.
     *
     * @throws IOException if the stream can't be read
     * @throws IllegalArgumentException if the stream holds no image
     */
    public int[] countPixel(InputStream input, int... colours) throws IOException
    {
        // ImageIO.read returns null for an unknown format, and count turns that into
        // IllegalArgumentException.
        return count(ImageIO.read(input), colours);
    }
}
