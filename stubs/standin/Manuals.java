// Part of the vendor server stand-in: the build manuals it serves, made on request. A 2D manual is
// a zip of page images (plain colour pages, one per step); a 3D manual a zip holding a small model.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Manuals {
    static final int[] PAGE_COLOURS = {0xFFE57373, 0xFF81C784, 0xFF64B5F6};

    static byte[] zip(boolean is3d) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (is3d) {
                zip.putNextEntry(new ZipEntry("model.obj"));
                zip.write("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n".getBytes(StandardCharsets.UTF_8));
            } else {
                for (int i = 0; i < PAGE_COLOURS.length; i++) {
                    BufferedImage page = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                    for (int y = 0; y < 48; y++) {
                        for (int x = 0; x < 64; x++) {
                            page.setRGB(x, y, PAGE_COLOURS[i]);
                        }
                    }
                    zip.putNextEntry(new ZipEntry((i + 1) + ".png"));
                    ImageIO.write(page, "png", zip);
                }
            }
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
