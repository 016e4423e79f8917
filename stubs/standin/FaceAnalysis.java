// Part of the vendor server stand-in: face analysis, a service no served package offers. It reads
// the uploaded JPEG and answers in the fields the app's face screens read, each value computed from
// the image's brightness, colour and contrast in its regions (no face model: a plain stand-in).
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class FaceAnalysis {
    /** Mean luma of the whole image, its top, bottom, left and right halves; mean R, G, B; contrast. */
    final double luma, top, bottom, left, right, red, green, blue, contrast;

    private FaceAnalysis(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        double[] sum = new double[9];
        double sq = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                double l = 0.299 * r + 0.587 * g + 0.114 * b;
                sum[0] += l;
                sum[y < h / 2 ? 1 : 2] += l;
                sum[x < w / 2 ? 3 : 4] += l;
                sum[5] += r;
                sum[6] += g;
                sum[7] += b;
                sq += l * l;
            }
        }
        double n = (double) w * h;
        luma = sum[0] / n;
        top = sum[1] / (n / 2);
        bottom = sum[2] / (n / 2);
        left = sum[3] / (n / 2);
        right = sum[4] / (n / 2);
        red = sum[5] / n;
        green = sum[6] / n;
        blue = sum[7] / n;
        contrast = Math.sqrt(Math.max(0, sq / n - luma * luma));
    }

    /** The image of the multipart field, or null when the body holds no readable image. */
    static FaceAnalysis of(byte[] body, String contentType, String field) throws IOException {
        byte[] part = MultipartPart.find(body, contentType, field);
        BufferedImage image = part == null ? null : ImageIO.read(new ByteArrayInputStream(part));
        // Any readable image is answered with face values here, even one that shows no face,
        // whereas the real face detection service reports an error when it finds no face in the
        // image.
        return image == null ? null : new FaceAnalysis(image);
    }

    private int scale(double value, double max, int levels) {
        return (int) Math.max(0, Math.min(levels - 1, value / max * levels));
    }

    private static Map<String, Object> type(int value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Type", value);
        return m;
    }

    /** The answer of DetectFace. */
    Map<String, Object> face() {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("Gender", scale(red - blue + 128, 256, 101));
        e.put("Age", 5 + scale(255 - luma, 256, 60));
        e.put("Expression", scale(contrast, 128, 101));
        e.put("Pitch", (int) ((top - bottom) / 255 * 30));
        e.put("Yaw", (int) ((right - left) / 255 * 30));
        e.put("Roll", (int) ((green - luma) / 255 * 30));
        e.put("Beauty", scale(luma, 256, 101));
        e.put("Hat", top < bottom - 40);
        e.put("Mask", bottom > top + 40);
        e.put("EyeOpen", contrast > 20);
        Map<String, Object> hair = new LinkedHashMap<>();
        hair.put("Length", scale(255 - top, 256, 5));
        hair.put("Bang", top < luma ? 0 : 1);
        hair.put("Color", scale(red, 256, 4));
        e.put("Hair", hair);
        return e;
    }

    /** The answer of DetectFaceAttributes: each attribute a Type within the app's lists. */
    Map<String, Object> attributes() {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("Age", 5 + scale(255 - luma, 256, 60));
        e.put("Beauty", scale(luma, 256, 101));
        e.put("Emotion", type(scale(contrast, 128, 7)));
        Map<String, Object> eye = new LinkedHashMap<>();
        eye.put("Glass", type(scale(255 - top, 256, 3)));
        eye.put("EyeOpen", type(contrast > 20 ? 0 : 1));
        eye.put("EyelidType", type(luma > 128 ? 1 : 0));
        eye.put("EyeSize", type(scale(contrast, 128, 3)));
        e.put("Eye", eye);
        Map<String, Object> eyebrow = new LinkedHashMap<>();
        eyebrow.put("EyebrowDensity", type(top < 100 ? 1 : 0));
        eyebrow.put("EyebrowCurve", type(left > right ? 1 : 0));
        eyebrow.put("EyebrowLength", type(contrast > 40 ? 1 : 0));
        e.put("Eyebrow", eyebrow);
        e.put("Gender", type(red > blue ? 0 : 1));
        Map<String, Object> hair = new LinkedHashMap<>();
        hair.put("Length", type(scale(255 - top, 256, 5)));
        hair.put("Bang", type(top < luma ? 0 : 1));
        hair.put("Color", type(scale(red, 256, 4)));
        e.put("Hair", hair);
        Map<String, Object> hat = new LinkedHashMap<>();
        hat.put("Style", type(top < bottom - 40 ? 1 : 0));
        hat.put("Color", type(top < bottom - 40 ? 1 + scale(red, 256, 6) : 0));
        e.put("Hat", hat);
        e.put("Mask", type(bottom > top + 40 ? 4 : 0));
        Map<String, Object> mouth = new LinkedHashMap<>();
        mouth.put("MouthOpen", type(bottom < luma - 10 ? 1 : 0));
        e.put("Mouth", mouth);
        e.put("Moustache", type(bottom < 80 ? 1 : 0));
        e.put("Nose", type(scale(green, 256, 4)));
        e.put("Shape", type(scale(blue, 256, 5)));
        e.put("Skin", type(scale(luma, 256, 4)));
        e.put("Smile", scale(contrast, 128, 101));
        return e;
    }

    /** One field of a multipart/form-data body. */
    static final class MultipartPart {
        static byte[] find(byte[] body, String contentType, String field) {
            int at = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (at < 0) {
                return null;
            }
            byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
            byte[] name = ("name=\"" + field + "\"").getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            for (int start = indexOf(body, boundary, 0); start >= 0; ) {
                int next = indexOf(body, boundary, start + boundary.length);
                int headers = indexOf(body, headerEnd, start);
                if (next < 0 || headers < 0 || headers > next) {
                    return null;
                }
                int nameAt = indexOf(body, name, start);
                if (nameAt >= 0 && nameAt < headers) {
                    int from = headers + headerEnd.length, to = next - 2;
                    byte[] part = new byte[Math.max(0, to - from)];
                    System.arraycopy(body, from, part, 0, part.length);
                    return part;
                }
                start = next;
            }
            return null;
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
