/*
 * Serves typed plist values by first resolving a Path to a sub-dictionary of one fixed root and
 * then delegating the key lookup to a DdParser. Resolved sub-dictionaries are cached per Path for
 * the provider's lifetime, so repeated reads under one path resolve it once. The
 * stringCompatibility flag on the scalar getters picks the parser's lenient generic reader over
 * its strict one.
 */
package ch.nth.simpleplist.parser;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.HashMap;
import java.util.Map;

class DdProvider implements Provider<NSDictionary, NSArray> {

    // cache of the dictionaries resolved for each path
    private final Map<Path, NSDictionary> mDictionaryCache = new HashMap<Path, NSDictionary>();

    private final NSDictionary mRoot;
    private final Parser<NSDictionary, NSArray> mParser;

    public DdProvider(NSDictionary dictionary) {
        mRoot = dictionary;
        mParser = new DdParser();
    }

    public NSDictionary getDictionary(
            final String key, Path path) throws PlistParseException  {
        return mParser.getDictionary(key, getRootForPath(path));
    }

    public String getString(
            final String key, Path path) throws PlistParseException  {
        return mParser.getStringProperty(key, getRootForPath(path));
    }

    /**
     * With stringCompatibility set, a value stored as text such as "7" is accepted; without it
     * only a native integer is.
     */
    public int getInt(
            final String key, Path path, boolean stringCompatibility) throws PlistParseException  {
        if (stringCompatibility) {
            return mParser.getGenericIntegerProperty(key, getRootForPath(path));
        } else {
            return mParser.getIntegerProperty(key, getRootForPath(path));
        }
    }

    public float getFloat(
            final String key, Path path, boolean stringCompatibility) throws PlistParseException  {
        if (stringCompatibility) {
            return mParser.getGenericFloatProperty(key, getRootForPath(path));
        } else {
            return mParser.getFloatProperty(key, getRootForPath(path));
        }
    }

    public double getDouble(
            final String key, Path path, boolean stringCompatibility) throws PlistParseException  {
        if (stringCompatibility) {
            return mParser.getGenericDoubleProperty(key, getRootForPath(path));
        } else {
            return mParser.getDoubleProperty(key, getRootForPath(path));
        }
    }

    public boolean getBoolean(
            final String key, Path path, boolean stringCompatibility) throws PlistParseException  {
        if (stringCompatibility) {
            return mParser.getGenericBooleanProperty(key, getRootForPath(path));
        } else {
            return mParser.getBooleanProperty(key, getRootForPath(path));
        }
    }

    public NSArray getArray(
            final String key, Path path) throws PlistParseException  {
        return mParser.getArray(key, getRootForPath(path));
    }

    private NSDictionary getRootForPath(Path path) {

        // A null path is answered with the root itself and never enters the cache.
        if(path == null) {
            return mRoot;
        }

        // Resolution runs once per distinct key; cache hits depend on Path's equals and hashCode,
        // and a stored mapping is never refreshed.
        if(!mDictionaryCache.containsKey(path)) {
            mDictionaryCache.put(path, path.getRoot(mRoot));
        }

        return mDictionaryCache.get(path);
    }
}
