/*
 * Stores and loads files under the app's internal files directory, which init captures and every
 * path is resolved against. Streams are copied into files, objects are stored and read back with
 * Java serialization, and files or whole directory trees are deleted. init must run first; until
 * then baseDir is null. writeStream and writeObject log failures through AppLog instead of
 * throwing, while readObject passes IO and class errors to the caller.
 */
package de.calbezo.core.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Static utility class to access persistent file storage.
 */
public final class FileStore {

    private static File baseDir;

    public static void init(Context context) {
        baseDir = context.getFilesDir();
    }

    /**
     * Gets the base directory.
     */
    public static File getBaseDir() {
        return baseDir;
    }

    /**
     * Gets the path of the base directory.
     */
    public static String getBaseDirPath() {
        return getBaseDir().getAbsolutePath();
    }

    public static File writeStream(InputStream stream, String fileName) {
        try {
            File dst = new File(getBaseDir(), fileName);
            // Creates missing parent folders, so a nested name such as "img/a.png" can be written.
            dst.getParentFile().mkdirs();
            // copyStream closes both streams itself; this block still closes them when the copy
            // throws.
            try (InputStream in = stream; OutputStream out = new FileOutputStream(dst)) {
                copyStream(in, out);
            }
            return dst;
        } catch (Exception e) {
            AppLog.logException(e);
        }
        // Any failure, including one while copying, ends in a null result.
        return null;
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        final byte[] buf = new byte[1024];
        int read;
        // Copies in 1024-byte chunks until read returns 0 or -1.
        while ((read = in.read(buf)) > 0) {
            out.write(buf, 0, read);
        }
        out.close();
        in.close();
    }

    /**
     * Serializes an Object to file.
     */
    public static void writeObject(String path, Object object) {
        File file = new File(getBaseDir(), path);
        try (ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file))) {
            outputStream.writeObject(object);
        } catch (Exception e) {
            AppLog.logException(e);
        }
    }

    /**
     * Reads and deserializes an Object from file.
     */
    public static Object readObject(String path) throws IOException, ClassNotFoundException {
        File file = new File(getBaseDir(), path);
        // A missing file gives null rather than an exception, so null can mean either absent or a
        // stored null.
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                in.markSupported();
                return in.readObject();
            }
        }
        return null;
    }

    public static boolean deleteFile(String path) {
        return deleteRecursive(new File(getBaseDir(), path));
    }

    public static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            // Children are removed first because File.delete fails on a non-empty directory; only
            // the top-level delete decides the result.
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }
}
