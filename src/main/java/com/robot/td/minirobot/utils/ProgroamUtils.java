package com.robot.td.minirobot.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Programs of the block editor page and its sounds. A program is XML holding the page's program
 * text, one statement a line: {@code <xml><code>say hello</code></xml>}.
 */
public class ProgroamUtils {

    /**
     * What practice level i asks for (its tip page is ScratchPractice/simple/i.html).
     */
    public static final String[] SAMPLES = {
            "say hello",
            "display hi",
            "motor 1 50\nwait 1000\nmotor 1 0",
            "symbol 0101000000100010111000000\nsound beep",
    };
    /**
     * The program practice level i starts with.
     */
    public static final String[] DEFAULT_PROGRAMS = {
            "# Make the robot say hello\n",
            "# Show hi on the robot's screen\n",
            "motor 1 50\n# Wait one second, then stop motor 1\n",
            "# Draw a smile on the robot's screen, then play the beep sound\n",
    };

    public static String getDefaultProjectXml(int hint) {
        return toXml(hint >= 0 && hint < DEFAULT_PROGRAMS.length ? DEFAULT_PROGRAMS[hint] : "");
    }

    /**
     * True when the program's statements are those level hint asks for; case, spacing, empty
     * lines and # comments don't count.
     */
    public static boolean isMatchingSample(int hint, String xml) {
        return hint >= 0 && hint < SAMPLES.length && xml != null
                && statements(getCode(xml)).equals(statements(SAMPLES[hint]));
    }

    public static String toXml(String code) {
        return "<xml><code>" + code.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</code></xml>";
    }

    /**
     * The program text inside the XML's code element (the whole text when there is none).
     */
    public static String getCode(String xml) {
        int start = xml.indexOf("<code>");
        int end = xml.lastIndexOf("</code>");
        String code = start >= 0 && end > start ? xml.substring(start + 6, end) : xml;
        return code.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    public static List<String> statements(String code) {
        List<String> list = new ArrayList<>();
        for (String line : code.split("\n")) {
            line = line.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
            if (line.length() > 0 && !line.startsWith("#")) {
                list.add(line);
            }
        }
        return list;
    }

    /**
     * A note of the scale: do re mi fa sol la si.
     */
    public static String getScratchGamutUri(Context context, String name) {
        return getSoundUri(context, "gamut", name);
    }

    /**
     * A sound effect: beep, ding.
     */
    public static String getScratchSoundUri(Context context, String name) {
        return getSoundUri(context, "sound", name);
    }

    /**
     * Background music: march.
     */
    public static String getScratchMusicUri(Context context, String name) {
        return getSoundUri(context, "music", name);
    }

    /**
     * The file uri of scratch_resource/sounds/kind/name.wav as unpacked from R.raw.scratch_resource;
     * null for a name it doesn't hold.
     */
    public static String getSoundUri(Context context, String kind, String name) {
        if (name == null || !name.matches("[A-Za-z0-9_-]+")) {
            return null;
        }
        File root = DownLoadUtils.getInternalFile(context, "scratch_resource");
        File file = new File(root, "scratch_resource/sounds/" + kind + "/" + name.toLowerCase(Locale.ROOT) + ".wav");
        return file.isFile() ? Uri.fromFile(file).toString() : null;
    }
}
