package com.robot.td.minirobot.utils;

import android.content.Context;
import android.os.Handler;

import com.robot.td.minirobot.utils.http.CHOkHttpHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Files the app keeps in its internal storage, and the downloaded build manuals: a 3D manual stays
 * the zip "<name>.zip" in the 3D folder (the local web server of CHThreejsActivity serves it), a 2D
 * manual is unpacked into the folder "<name>" of the 2D folder, one image per page.
 */
public class DownLoadUtils {

    /**
     * Folder names under the internal files dir.
     */
    public static final String CONSTRUCT_2D = "construct_2d";
    public static final String CONSTRUCT_3D = "construct_3d";

    public interface CallBackForHTTP {
        void onSuccess();

        void onProgress(int progress);

        void onError(Exception e);
    }

    public interface UnZipCallBack {
        void onUnzipped(Boolean executed);
    }

    /**
     * The folder (or file) of that name in the app's internal files dir, e.g. "scratch_resource",
     * into which R.raw.scratch_resource is unpacked.
     */
    public static File getInternalFile(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }

    /**
     * The folder of the downloaded manuals of one kind.
     */
    public static File getConstructDir(boolean is3d) {
        return getInternalFile(Utils.getContext(), is3d ? CONSTRUCT_3D : CONSTRUCT_2D);
    }

    /**
     * The 3D zip "<name>.zip", or the 2D page folder "<name>".
     */
    public static File getResourceFile(String name, boolean is3d) {
        return new File(getConstructDir(is3d), is3d ? name + ".zip" : name);
    }

    public static boolean isResourceReady(String name, boolean is3d) {
        if (name == null) {
            return false;
        }
        File file = getResourceFile(name, is3d);
        if (is3d) {
            return file.isFile() && file.length() > 0;
        }
        File[] pages = file.listFiles();
        return pages != null && pages.length > 0;
    }

    public static void deleteResource(String name, boolean is3d) {
        if (name != null) {
            deleteRecursively(getResourceFile(name, is3d));
        }
    }

    /**
     * The page images of a 2D manual, unsorted; null if it is not downloaded.
     */
    public static File[] listResourceFiles(String name) {
        if (name == null) {
            return null;
        }
        return getResourceFile(name, false).listFiles();
    }

    /**
     * Downloads url (a zip) as the manual "name". Progress and the result arrive on the main
     * thread. A 2D zip is unpacked into its page folder (entries' folders are dropped) and removed.
     */
    public static void downloadByHttp(String url, final String name, final boolean is3d, final CallBackForHTTP callBack) {
        final File dir = getConstructDir(is3d);
        final File target = getResourceFile(name, is3d);
        final File zip = new File(dir, name + ".zip.part");
        if (url == null || name == null || (!dir.isDirectory() && !dir.mkdirs())) {
            Utils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBack.onError(new IOException("Cannot download " + url + " as " + name));
                }
            });
            return;
        }
        CHOkHttpHelper.getInstance().downloadFile(url, zip, new CHOkHttpHelper.CHDownloadCallBack() {
            @Override
            public void onProgress(int progress) {
                callBack.onProgress(progress);
            }

            // Called on the download thread.
            @Override
            public void onComplete(File file, Handler handler) {
                Exception error = null;
                try {
                    deleteRecursively(target);
                    if (is3d) {
                        if (!zip.renameTo(target)) {
                            throw new IOException("Cannot rename " + zip);
                        }
                    } else {
                        InputStream in = new FileInputStream(zip);
                        try {
                            if (unzipFlat(in, target) == 0) {
                                throw new IOException("No pages in " + zip);
                            }
                        } finally {
                            in.close();
                        }
                    }
                } catch (Exception e) {
                    error = e;
                    deleteRecursively(target);
                } finally {
                    zip.delete();
                }
                final Exception finalError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError == null) {
                            callBack.onSuccess();
                        } else {
                            callBack.onError(finalError);
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                zip.delete();
                callBack.onError(e);
            }
        });
    }

    /**
     * Unpacks the zip read from in (e.g. R.raw.scratch_resource) into the internal folder name,
     * replacing what was there and keeping the entries' paths, so the editor page lands at
     * name/scratch_resource/blocks-only.html. Runs on the calling thread and closes in; the
     * callback gets true when every entry was written.
     */
    public static void unzipFromStream(Context context, InputStream in, String name, UnZipCallBack callBack) {
        File root = getInternalFile(context, name);
        boolean executed = false;
        try {
            deleteRecursively(root);
            String rootPath = root.getCanonicalPath() + File.separator;
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("Entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("Cannot create " + file);
                    }
                    continue;
                }
                File parent = file.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Cannot create " + parent);
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                try {
                    int size;
                    while ((size = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, size);
                    }
                } finally {
                    out.close();
                }
            }
            executed = true;
        } catch (IOException e) {
            LogUtils.error("unzipFromStream " + name + ": " + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        if (callBack != null) {
            callBack.onUnzipped(executed);
        }
    }

    /**
     * Writes each file entry of the zip into dir under its own name (no folders); returns the count.
     */
    public static int unzipFlat(InputStream in, File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        int count = 0;
        ZipInputStream zin = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zin.getNextEntry()) != null) {
            String entryName = entry.getName();
            String fileName = entryName.substring(entryName.lastIndexOf('/') + 1);
            if (entry.isDirectory() || fileName.length() == 0 || fileName.startsWith(".")
                    || entryName.startsWith("__MACOSX")) {
                continue;
            }
            OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(dir, fileName)));
            try {
                int size;
                while ((size = zin.read(buffer)) != -1) {
                    out.write(buffer, 0, size);
                }
            } finally {
                out.close();
            }
            count++;
        }
        return count;
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
