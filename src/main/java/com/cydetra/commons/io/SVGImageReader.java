/*
 * Rasterizes an SVG stream into an ARGB BufferedImage with Batik's ImageTranscoder, keeping the
 * drawn image in memory instead of writing it to a TranscoderOutput.
 */
package com.cydetra.commons.io;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

/**
 * Draws an SVG document to an image with Batik.
 */
public class SVGImageReader
{
    private SVGImageReader()
    {
    }

    /**
     * @throws TranscoderException if the stream is no drawable SVG document
     */
    public static BufferedImage rasterize(InputStream svg) throws TranscoderException
    {
        // A one-element array, because the anonymous transcoder can assign to an effectively final
        // local only through its element.
        final BufferedImage[] result = new BufferedImage[1];
        ImageTranscoder transcoder = new ImageTranscoder()
        {
            @Override
            public BufferedImage createImage(int width, int height)
            {
                return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            }

            @Override
            public void writeImage(BufferedImage image, TranscoderOutput output)
            {
                result[0] = image;
            }
        };
        // The output argument is null because writeImage ignores it; transcode draws through
        // createImage and then hands the image to writeImage, which stores it in result.
        transcoder.transcode(new TranscoderInput(svg), null);
        return result[0];
    }
}
