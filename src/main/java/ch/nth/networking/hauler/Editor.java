package ch.nth.networking.hauler;

import java.io.InputStream;

/**
 * Hands out the stream to parse and, on commit, keeps what was read from it.
 */
abstract class Editor {

    /**
     * Callers parse this stream rather than the raw response.
     */
    public abstract InputStream getInputStream();

    abstract boolean commit();

    abstract boolean cancel();

    /**
     * Caches nothing: the stream is passed through as is.
     */
    static class DummyEditor extends Editor {
        private final InputStream mInput;

        DummyEditor(InputStream is) {
            mInput = is;
        }

        @Override
        public InputStream getInputStream() {
            return mInput;
        }

        @Override
        boolean commit() {
            // Nothing is kept, so commit and cancel both report false.
            return false;
        }

        @Override
        boolean cancel() {
            return false;
        }
    }
}
