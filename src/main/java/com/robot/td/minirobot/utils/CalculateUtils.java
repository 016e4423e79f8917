/*
 * Static helpers for dp-to-pixel conversion, angles and cross products on PointF points,
 * conversions between bytes and hex, binary strings or ints, and a check of a ShortcutBean's three
 * inter-switches.
 */
package com.robot.td.minirobot.utils;

import android.graphics.PointF;

import com.robot.td.minirobot.model.db.bean.ShortcutBean;

public class CalculateUtils {
    public static char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static int dp2px(int dp) {
        double px = Utils.getContext().getResources().getDisplayMetrics().density * dp;
        // Adding 0.5 before truncating rounds to the nearest pixel: with density 2.75, 3 dp gives
        // 8.25 + 0.5 = 8.75, which becomes 8.
        return (int) (px + 0.5);
    }

    // 以 vertex 为起点的两个向量的叉积（y 轴取反）
    public static float crossProduct(PointF point, PointF vertex, PointF other) {
        float x = point.x;
        float vertexX = vertex.x;
        float y = point.y;
        float vertexY = vertex.y;
        float otherDx = other.x - vertexX;
        // With vertex (0,0), point (1,0) and other (0,1), the result is 1 * -1 - 0 = -1; the sign
        // tells which side of the vertex-to-point line the other point is on.
        return (x - vertexX) * -(other.y - vertexY) - -(y - vertexY) * otherDx;
    }

    public static String byteToHex(byte b) {
        char[] hexChars = CalculateUtils.HEX_CHARS;
        // Masking with 0xf keeps negative bytes in range 0..15: 0xAB gives "AB".
        return "" + hexChars[(byte) (b >> 4) & 0xf] + hexChars[b & 0xf];
    }

    // 将二进制数字字符串转换为字节
    public static byte binaryStringToByte(String s) {
        // Digits are read from right to left with rising powers of two: "101" gives 1 + 0 + 4 = 5.
        // Non-digit characters make parseByte throw, and sums above 127 wrap through the byte
        // cast.
        int i = s.length() - 1;
        byte result = 0;
        int power = 0;
        while (i >= 0) {
            double current = result;
            double digit = Byte.parseByte("" + s.charAt(i));
            double weight = Math.pow(2.0, power);
            result = (byte) (int) (current + digit * weight);
            i--;
            power++;
        }
        return result;
    }

    public static String getFileNameWithoutExtension(String path) {
        // "a/b/c.txt" gives "c"; a path with no dot throws, because the end index becomes -1.
        return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
    }

    // 计算以 vertex 为顶点的夹角（角度）
    public static double getAngle(PointF start, PointF vertex, PointF end) {
        double vertexToEnd = getDistance(vertex, end);
        double startToEnd = getDistance(start, end);
        double startToVertex = getDistance(start, vertex);
        // Law of cosines with the vertex angle opposite start-to-end. Clamping to [-1, 1] guards
        // acos against rounding, and if start or end equals the vertex the result is NaN, because
        // the fraction is 0/0.
        double cos = (vertexToEnd * vertexToEnd + startToVertex * startToVertex - startToEnd * startToEnd) / (vertexToEnd * 2.0 * startToVertex);
        if (cos < -1.0) {
            cos = -1.0;
        } else if (cos > 1.0) {
            cos = 1.0;
        }
        return Math.toDegrees(Math.acos(cos));
    }

    public static double getDistance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static boolean hasInterSwitchOn(ShortcutBean bean) {
        Boolean interSwitch1 = bean.getInterSwitch1();
        boolean switch1 = interSwitch1 == null ? false : interSwitch1.booleanValue();
        Boolean interSwitch2 = bean.getInterSwitch2();
        boolean switch2 = interSwitch2 == null ? false : interSwitch2.booleanValue();
        Boolean interSwitch3 = bean.getInterSwitch3();
        boolean switch3 = interSwitch3 == null ? false : interSwitch3.booleanValue();
        // A null switch counts as off.
        return switch1 || switch2 || switch3;
    }

    public static int bytesToInt(byte high, byte low) {
        // Signed result: 0xFF,0xFF gives -1, and 0x01,0x00 gives 256.
        return (short) ((short) ((high & 0xff) << 8) | low & 0xff);
    }

    /**
     * Unsigned: 0xFF,0xFF gives 65535.
     */
    public static int bytesToUnsignedShort(byte high, byte low) {
        return (high & 0xff) << 8 | low & 0xff;
    }

    public static int byteToUnsigned(byte b) {
        return b & 0xff;
    }
}
