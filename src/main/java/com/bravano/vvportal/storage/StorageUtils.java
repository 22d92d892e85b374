/*
 * Static file helpers: an external storage mount check, per-type resource folders under the app's
 * files directory, an MD5 hex name, and the stream-to-text reader that the chapter builder and the
 * network client use.
 */
package com.bravano.vvportal.storage;

import android.os.Environment;

import com.bravano.vvportal.VVPApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StorageUtils {
    public static boolean isStorageAvailable() {
        // True only in the fully mounted read-write state; media mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Example: type 4 and "book" give files/resource/4/book, made if missing.
    public static File getResourceDir(int resType, String name) {
        File dir = new File(VVPApplication.instance.getFilesDir(), "resource/" + resType + "/" + name);
        // The mkdirs result is ignored; the folder is returned whether or not it could be made.
        dir.mkdirs();
        return dir;
    }

    // The MD5 of the name as 32 hex digits.
    public static String hashFileName(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            // The 1 makes the BigInteger positive, and %032x pads leading zeros, so the result is
            // always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Reads the stream to its end as UTF-8 and closes it.
    public static String readText(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            // Decoding happens once at the end, so a multi-byte character split across two
            // 8192-byte reads stays intact.
            return text.toString("UTF-8");
        }
    }
}
