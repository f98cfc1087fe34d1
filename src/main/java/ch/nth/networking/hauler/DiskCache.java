package ch.nth.networking.hauler;

import android.content.Context;
import android.util.Log;

import ch.nth.android.utils.appcontext.AppContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores parsed responses as files under the app cache directory, one file per key. When no
 * context is available the root is null and every operation reports the cache as unusable instead
 * of throwing.
 */
class DiskCache {
    private static final String TAG = "DiskCache";

    private static final String DEFAULT_CACHE_DIR = "hurl_cache";

    private final File mRootDirectory;

    DiskCache() {
        this(DEFAULT_CACHE_DIR);
    }

    DiskCache(String cacheDir) {
        Context context = AppContext.get();
        // Without a context there is no cache directory, so the root stays null and isUsable()
        // returns false from then on.
        if (context != null) {
            mRootDirectory = new File(context.getCacheDir(), cacheDir);
            if (!mRootDirectory.exists()) {
                // A failed mkdirs is only logged; isUsable() then reports false because the
                // directory does not exist.
                if (mRootDirectory.mkdirs()) {
                    HaulerLog.v("disk cache directory '%s' successfully created", cacheDir);
                } else {
                    HaulerLog.v("failed to create disk cache directory '%s'", cacheDir);
                }
            }
        } else {
            mRootDirectory = null;
        }
    }

    File getRootDirectory() {
        return mRootDirectory;
    }

    boolean isUsable() {
        return mRootDirectory != null && mRootDirectory.exists();
    }

    /**
     * Gets data based off of the given key
     *
     * @param key    the key of data to retrieve
     * @param parser the parser to process the data with
     * @param <T>    return type
     *
     * @return processed data
     *
     * @throws Exception if something went wrong
     */
    public synchronized <T> T get(String key, Parser<T> parser) throws Exception {
        // An unusable cache yields null rather than an exception, so callers must treat null as a
        // miss.
        if (!isUsable()) {
            return null;
        }
        return readFile(getFileForKey(key), parser);
    }

    /**
     * Deletes an entry from the cache based on data's key
     *
     * @param key key of data to delete
     *
     * @return true if the file was successfully delete, false otherwise
     */
    synchronized boolean delete(String key) {
        return isUsable() && deleteFile(getFileForKey(key));
    }

    /**
     * Hashes the given key
     *
     * @param key key to hash
     *
     * @return a hash of the key
     */
    private String getFilenameForKey(String key) {
        // The key is split in two and each half is hashed, giving a filename from two int hashes.
        // For the key "abcd" the halves are "ab" and "cd", and the name is their two hash values
        // joined. Different keys can still map to the same filename.
        int firstHalfLength = key.length() / 2;
        String localFilename = String.valueOf(key.substring(0, firstHalfLength).hashCode());
        localFilename += String.valueOf(key.substring(firstHalfLength).hashCode());
        return localFilename;
    }

    /**
     * Gets a file and based off the given key and then hashing it.
     *
     * @param key key to base filename on (key will be hashed)
     *
     * @return the file (may not exist)
     */
    public File getFileForKey(String key) {
        if (!isUsable()) {
            return null;
        }
        return new File(mRootDirectory, getFilenameForKey(key));
    }

    /**
     * Reads data from the given file
     *
     * @param file   file to read from; must exist
     * @param parser the parser to process the data with
     * @param <T>    return type
     *
     * @return processed data
     *
     * @throws Exception if something went wrong
     */
    private <T> T readFile(File file, Parser<T> parser) throws Exception {
        if (parser == null) {
            throw new IllegalArgumentException("parser == null");
        }
        // A missing entry is reported as an IOException, not as null, so get() throws on a cache
        // miss.
        if (file == null || !file.exists()) {
            throw new IOException("file not found");
        }
        HaulerLog.v("reading cache file: %s", file.getName());
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // The parser reads straight from the file, and the stream is closed afterwards even if
            // parsing throws.
            return parser.parse(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Deletes the given file if it exists
     *
     * @param file the file to delete
     *
     * @return true if the file was successfully delete, false otherwise
     */
    private boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /**
     * Create a Cache Editor for an InputStream
     *
     * @param is  inpute stream
     * @param key the cache key
     *
     * @return the cache editor
     */
    Editor newEditor(InputStream is, String key) {
        return new CacheEditor(is, key);
    }

    /**
     * Deletes only the direct children of the root; the directory itself is kept.
     */
    public synchronized void purge() {
        if (!isUsable()) {
            return;
        }
        File[] files = mRootDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    //
    // Inner Classes
    //

    private static class InstrumentedInputStream extends InputStream {
        /**
         * Volatile so that a replaced delegate is seen by other threads.
         */
        protected volatile InputStream in;

        protected InstrumentedInputStream(InputStream is) {
            this.in = is;
        }

        @Override
        public int available() throws IOException {
            return in.available();
        }

        @Override
        public void close() throws IOException {
            in.close();
        }

        @Override
        public synchronized void mark(int readLimit) {
            in.mark(readLimit);
        }

        @Override
        public boolean markSupported() {
            return in.markSupported();
        }

        @Override
        public int read() throws IOException {
            return in.read();
        }

        @Override
        public int read(byte[] buffer) throws IOException {
            return in.read(buffer);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return in.read(buffer, offset, length);
        }

        @Override
        public synchronized void reset() throws IOException {
            in.reset();
        }

        @Override
        public long skip(long num) throws IOException {
            return in.skip(num);
        }
    }

    /**
     * Copies every byte read from the wrapped stream into the output stream, so the cache file
     * fills up as the parser consumes the response.
     */
    static class CachingInputStream extends InstrumentedInputStream {
        private final OutputStream mOutputStream;

        protected CachingInputStream(InputStream is, OutputStream os) {
            super(is);
            this.mOutputStream = os;
        }

        @Override
        public synchronized int read() throws IOException {
            int read = super.read();
            // The end-of-stream marker -1 must not be written as a byte.
            if (read != -1) {
                mOutputStream.write(read);
            }
            return read;
        }

        @Override
        public synchronized int read(byte[] buffer) throws IOException {
            int read = super.read(buffer);
            // Only positive counts are copied, because 0 and -1 carry no data.
            if (read > 0) {
                mOutputStream.write(buffer, 0, read);
            }
            return read;
        }

        @Override
        public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            int read = super.read(buffer, byteOffset, byteCount);
            if (read > 0) {
                // Copies from byteOffset, since that is where the bytes were just placed in the
                // buffer.
                mOutputStream.write(buffer, byteOffset, read);
            }
            return read;
        }

        synchronized boolean flushAndClose() {
            boolean written = true;
            if (mOutputStream != null) {
                try {
                    mOutputStream.flush();
                } catch (IOException e) {
                    written = false;
                }
                try {
                    mOutputStream.close();
                } catch (IOException e) {
                    written = false;
                }
            }
            return written;
        }

        /**
         * Mark and reset would replay bytes that were already copied, so they are turned off to
         * keep the cache file an exact copy.
         */
        @Override
        public boolean markSupported() {
            return false;
        }
    }

    /**
     * Writes into a "_temp" file and renames it to the real file only on commit, so a half-written
     * response never replaces an existing entry.
     */
    class CacheEditor extends Editor {
        private final InputStream mInput;
        private final File mRealFile;
        private final File mTempFile;
        private final CachingInputStream mCachingInput;

        public CacheEditor(InputStream is, String key) {
            mInput = is;

            BufferedOutputStream cachingOutput = null;
            if (isUsable()) {
                String filename = getFilenameForKey(key);
                mRealFile = new File(mRootDirectory, filename);
                mTempFile = new File(mRootDirectory, filename + "_temp");

                try {
                    cachingOutput = new BufferedOutputStream(new FileOutputStream(mTempFile));
                } catch (Exception e) {
                    Log.v(TAG, "disk cache editor failed to create stream");
                    cachingOutput = null;
                }
            } else {
                mRealFile = null;
                mTempFile = null;
            }
            mCachingInput = cachingOutput != null ? new CachingInputStream(mInput, cachingOutput) : null;
        }

        @Override
        public InputStream getInputStream() {
            // Callers must read through this stream, or nothing reaches the cache file.
            return mCachingInput == null ? mInput : mCachingInput;
        }

        @Override
        boolean commit() {
            if (mCachingInput != null) {
                // The output must be flushed and closed before the rename, or buffered bytes would
                // be lost; a failed flush or close leaves a truncated file, which is not kept.
                if (!mCachingInput.flushAndClose()) {
                    mTempFile.delete();
                    return false;
                }
            }

            //cache write is successful only if file is successfully renamed
            return mTempFile != null && mTempFile.exists() && mTempFile.renameTo(mRealFile);
        }

        @Override
        boolean cancel() {
            if (mCachingInput != null) {
                mCachingInput.flushAndClose();
            }
            // Cancelling removes only the temp file and leaves any existing real entry in place.
            return mTempFile != null && mTempFile.delete();
        }
    }
}
