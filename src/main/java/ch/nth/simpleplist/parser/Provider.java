package ch.nth.simpleplist.parser;

/**
 * Classes implementing this interface can be used to retrieve values from the plist. This might be
 * the plist itself (its dictionary root), or an array of values, ...
 */
interface Provider<T, S> {
	
	/**
	 * Creates a new provider for a given key and path.
	 * @param key
	 * @param path
	 * @return
	 */
	public T getDictionary(String key, Path path) throws PlistParseException;

    /**
     * Like getDictionary but yields the array-side provider type S.
     */
    public S getArray(String key, Path path) throws PlistParseException;
	
	/**
	 * Returns the value of an int key.
	 * @param key
	 * @param required
	 * @param path
	 * @return
	 */
	public int getInt(String key, Path path, boolean stringCompatibility) throws PlistParseException;
	
	/**
	 * When required is false, a missing key does not throw and a default is returned.
	 */
	public boolean getBoolean(String key, Path path, boolean stringCompatibility) throws PlistParseException;
	
	public String getString(String key, Path path) throws PlistParseException;
	
	public float getFloat(String key, Path path, boolean stringCompatibility) throws PlistParseException;
	
	public double getDouble(String key, Path path, boolean stringCompatibility) throws PlistParseException;
}
