package ch.nth.android.simpleplist.task.config;

import android.text.TextUtils;

/**
 * Options used to indicate location of plists that reside in application's assets folder. Assets
 * are readonly - do not use the assets for downloading plist data or for saving plist data.
 */
public class AssetsConfigOptions extends ConfigOptions {
    /**
     * Defaults stay in place when the builder passes null; an empty directory string is accepted
     * and means the assets root.
     */
    private String mAssetsDirectory = "plist/";
    private String mFilename = "application-settings.plist";

    public String getAssetsDirectory() {
        return mAssetsDirectory;
    }

    private void setAssetsDirectory(String m_assetsDirectory) {
        // Unlike the filename, an empty directory is kept, so files can be read directly from the
        // assets root.
        if (m_assetsDirectory != null) this.mAssetsDirectory = m_assetsDirectory;
    }

    public String getFilename() {
        return mFilename;
    }

    private void setFilename(String filename) {
        // A null or empty filename keeps the default, so the final path always has a non-empty
        // file name.
        if (!TextUtils.isEmpty(filename)) mFilename = filename;
    }

    public static class Builder {
        private String assetsDirectory;
        private String filename;

        /**
         * Name of the assets directory containing the local version of config.
         * Defaults are used if this method isn't used.
         * <p>
         * Default is set to plist/
         *
         * @param assetsDirectory name of the assets directory containing the config;
         * @return self for chaining;
         */
        public Builder assetsDirectory(String assetsDirectory) {
            this.assetsDirectory = assetsDirectory;
            return this;
        }

        /**
         * Name of the config file in assets. Defaults are used if this
         * method isn't used.
         * <p>
         * Default is set to application-settings.plist
         *
         * @param filename name of the config to be fetched from assets
         * @return self for chaining;
         */
        public Builder filename(String filename) {
            this.filename = filename;
            return this;
        }

        /**
         * Unset builder fields are null, which the setters ignore, leaving the defaults in place.
         */
        public AssetsConfigOptions build() {
            AssetsConfigOptions o = new AssetsConfigOptions();
            o.setAssetsDirectory(assetsDirectory);
            o.setFilename(filename);

            return o;
        }
    }
}
