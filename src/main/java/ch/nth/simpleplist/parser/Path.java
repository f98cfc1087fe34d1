/*
 * Holds an ordered list of dictionary keys and uses it to walk an NSDictionary down to a nested
 * sub-dictionary. Paths are built by splitting a delimited string. New paths are made by appending
 * segments taken from annotation path values, and for Dictionary also its name. Each new path gets
 * its own list. getRoot follows the keys in order and stops at the first one it cannot find.
 */
package ch.nth.simpleplist.parser;

import ch.nth.simpleplist.annotation.Array;
import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;
import ch.nth.simpleplist.util.TextUtils;

import com.dd.plist.NSDictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Path {

	/**
	 * Passed to String.split, so it acts as a regular expression; it is also the separator used
	 * when the elements are joined for printing.
	 */
	private static final String sDelimiter = "/";
	
	/**
	 * Filled by copying in the constructor, so a fixed-size list from Arrays.asList or a caller's
	 * list is never shared or changed here.
	 */
	private List<String> mPathElements = new ArrayList<String>();

	/**
	 * Initialize with a list of path elements. An element should have no leading or trailing slashes. That is, given a dictionary path
	 * of 'root/parentKey', the first element is 'root' and the second 'parentKey'.
	 * @param pathElements
	 */
	public Path(List<String> pathElements) {
		mPathElements.addAll(pathElements);
	}
	
	public Path(String path) {
		this(path, sDelimiter);
	}
	
	public Path(String path, String delimiter) {
		this(getPathElements(path, delimiter));
	}
	
	public NSDictionary getRoot(NSDictionary dict) {
		return getRoot(dict, mPathElements);
	}
	
	/**
	 * Find the root dictionary
	 * @param dict
	 * @return The (sub)dictionary of the plist using this parser's path
	 */
	private NSDictionary getRoot(NSDictionary dict, List<String> pathElements) {
        // For elements root, parentKey, dict becomes dict["root"], then that dictionary's
        // "parentKey" entry. If "parentKey" is missing, the loop logs and breaks, and the
        // dictionary for "root" is returned instead of null. A non-dictionary value fails at the
        // cast.
        for (String pathElement : pathElements) {
            if (dict != null && dict.containsKey(pathElement)) {
                dict = (NSDictionary) dict.objectForKey(pathElement);
            } else {
                System.out.println("Couldn't find path element: " + pathElement + " in path: " + TextUtils.concatStringsWithSeparator(mPathElements, sDelimiter));
                break;
            }
        }

        return dict;
    }
	
	public Path withNewPathSegment(String path) {
		// An empty segment still yields a new Path with the same elements, so callers always get a
		// separate instance.
		if (TextUtils.isEmpty(path)) {
			return new Path(mPathElements);
		}

		List<String> newPathElements = new ArrayList<>(mPathElements);
		newPathElements.addAll(getPathElements(path));
		return new Path(newPathElements);
	}
	
	public static List<String> getPathElements(String path) {
		return getPathElements(path, sDelimiter);
	}
	
	public static List<String> getPathElements(String path, String delimiter) {
		if (TextUtils.isEmpty(path)) {
			return new ArrayList<String>();
		}
		
		// For "a/b" this gives [a, b]; a leading delimiter, as in "/a", gives an empty first key,
		// while trailing empty pieces are dropped by split.
		return Arrays.asList(path.split(delimiter));
	}
	
	public static Path rootForProperty(Property property, Path parentPath) {
		return !TextUtils.isEmpty(property.path()) ? parentPath.withNewPathSegment(property.path()) : parentPath;
	}

    public static Path rootForProperty(Array array, Path parentPath) {
        return !TextUtils.isEmpty(array.path()) ? parentPath.withNewPathSegment(array.path()) : parentPath;
    }
	
	public static Path rootForDictionary(Dictionary dictionary, Path parentPath) {
		Path dictionaryRoot = !TextUtils.isEmpty(dictionary.path()) ? parentPath.withNewPathSegment(dictionary.path()) : parentPath;
		// The name is always appended last: for parent root, path "x" and name "d" the result is
		// root/x/d.
		dictionaryRoot = dictionaryRoot.withNewPathSegment(dictionary.name());
		
		return dictionaryRoot;
	}
	
	@Override
	public String toString() {
		return "Path { " + TextUtils.concatStringsWithSeparator(mPathElements, sDelimiter) + " }";
	}
}
