/*
 * Stores string values as files in a subfolder of the app's cache directory, one file per key,
 * with the file name built from hashes of the key's two halves. put, get and delete are
 * synchronized on the instance, so calls through one DiskCache run one at a time; separate
 * instances on the same folder do not share that lock. I/O exceptions during reading and writing
 * are caught and ignored, so a failed read returns whatever text was read before the error.
 */
package ch.nth.android.simpleplist.cache;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DiskCache {

    private static String DEFAULT_CACHE_DIR = "app_cache";
    private File mRootDirectory;
    private Context mContext;

    public DiskCache(Context context) {
        this(context, DEFAULT_CACHE_DIR);
    }

    public DiskCache(Context context, String cacheDir) {
        mContext = context;
        // The folder sits under Context.getCacheDir(), so a non-null context is required, and it
        // is created here when missing.
        mRootDirectory = new File(context.getCacheDir(), cacheDir);
        if (!mRootDirectory.exists()) {
            mRootDirectory.mkdirs();
        }
    }

    public synchronized void put(String key, String value) {
        File file = getFileForKey(key);
        writeFile(file, value);
    }

    public synchronized String get(String key) {
        File file = getFileForKey(key);
        // Returns null when no file exists for the key, and the file's full text otherwise.
        return readFile(file);
    }

    public synchronized boolean delete(String key) {
        File file = getFileForKey(key);
        // False when nothing was stored under the key.
        return deleteFile(file);
    }

    private String getFilenameForKey(String key) {
        // For "abcd" the halves are "ab" (hash 3105) and "cd" (hash 3169), giving "31053169"; for
        // odd lengths the second half is longer, so "abc" splits into "a" and "bc". Negative
        // hashes keep their minus sign in the name, and a null key throws.
        int firstHalfLength = key.length() / 2;

        String firstHalfString = key.substring(0, firstHalfLength);
        String firstHalfHash = String.valueOf(firstHalfString.hashCode());

        String secondHalfString = key.substring(firstHalfLength);
        String secondHalfHash = String.valueOf(secondHalfString.hashCode());

        return firstHalfHash + secondHalfHash;
    }

    public File getFileForKey(String key) {
        return new File(mRootDirectory, getFilenameForKey(key));
    }

    private String readFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        StringBuilder builder = new StringBuilder();

        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);

            char[] buffer = new char[1024];
            int read;
            // Reads whole chunks, so line breaks come back as they were written.
            while ((read = br.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        } catch (FileNotFoundException ignored) {

        } catch (IOException ignored) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {

                }
            }

            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ignored) {

                }
            }

            if (br != null) {
                try {
                    br.close();
                } catch (IOException ignored) {

                }
            }
        }

        return builder.toString();
    }

    private boolean writeFile(File file, String content) {
        if (mContext == null || file == null) {
            return false;
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            // getBytes here and the InputStreamReader in readFile both use the platform default
            // charset, so text reads back as written.
            byte[] buffer = content.getBytes();
            fos.write(buffer);
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {

                }
            }
        }

        return false;
    }

    private boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }

        return file.delete();
    }

}
