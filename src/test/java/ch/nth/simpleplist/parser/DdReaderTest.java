/*
 * Tests DdReader, which fills fields of annotated classes from a plist. The nested classes cover
 * the annotation cases: typed and string-compatible properties, paths through nested dicts,
 * optional members, nested dictionaries, arrays of dicts and a set. One PLIST string feeds them
 * all. check asserts every Settings field, so the XML text and a binary copy face identical
 * checks. Other tests cover boxed types, the shipped settings file, refused inputs and unset
 * optional members.
 */
package ch.nth.simpleplist.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.nth.saq.config.PlistConfig;
import ch.nth.simpleplist.annotation.Array;
import ch.nth.simpleplist.annotation.Dictionary;
import ch.nth.simpleplist.annotation.Property;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** DdReader fills annotated classes from a plist. */
public class DdReaderTest {

    /**
     * Element type of the entries array: each dict in it becomes one Entry, read by its id key.
     */
    static class Entry {
        @Property(name = "id")
        String id;
    }

    /**
     * With stringCompatibility, size accepts both the string 9 under inner and the integer 4 under
     * level1/box.
     */
    static class Inner {
        @Property(name = "size", stringCompatibility = true)
        int size;
    }

    static class Settings {
        @Property(name = "title")
        String title;
        @Property(name = "count")
        int count;
        @Property(name = "enabled")
        boolean enabled;
        @Property(name = "ratio")
        float ratio;
        @Property(name = "weight")
        double weight;
        /**
         * The keys ending in Text hold strings in PLIST (42, TRUE, 1.5); stringCompatibility lets
         * them fill int, boolean and float fields, and weightWhole takes an integer 7 into a
         * double.
         */
        @Property(name = "countText", stringCompatibility = true)
        int countText;
        @Property(name = "enabledText", stringCompatibility = true)
        boolean enabledText;
        @Property(name = "ratioText", stringCompatibility = true)
        float ratioText;
        @Property(name = "weightWhole", stringCompatibility = true)
        double weightWhole;
        /**
         * path names the dicts walked before the key is looked up: level1, then level2, where deep
         * is down.
         */
        @Property(name = "deep", path = "level1/level2")
        String deep;
        /**
         * Absent from PLIST and not required, so the initializer value kept survives the read.
         */
        @Property(name = "absent", required = false)
        String absent = "kept";
        @Dictionary(name = "inner")
        Inner inner;
        @Array(name = "entries", dictionary = true, clazz = Entry.class)
        List<Entry> entries;
        /**
         * PLIST lists x, y, x; in a Set the duplicate collapses, so check expects exactly x and y.
         */
        @Array(name = "tags")
        Set<String> tags;
    }

    /**
     * The same countText key without stringCompatibility, so the string 42 must be refused.
     */
    static class Strict {
        @Property(name = "countText")
        int countText;
    }

    static class Optional {
        @Dictionary(name = "nothing", required = false)
        Inner nothing;
        @Array(name = "none", required = false)
        List<String> none;
    }

    static class Wrapped {
        @Property(name = "count")
        Integer count;
        @Property(name = "enabled")
        Boolean enabled;
        @Property(name = "ratio")
        Float ratio;
        @Property(name = "weight")
        Double weight;
        @Dictionary(name = "box", path = "level1")
        Inner box;
    }

    /**
     * nowhere isn't in PLIST and the property leaves required unset, so reading must fail.
     */
    static class Missing {
        @Property(name = "nowhere")
        String nowhere;
    }

    /**
     * One dict root for every class; level1 holds box for Wrapped and level2 for Settings, and
     * keys a class doesn't declare are passed over.
     */
    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<plist version=\"1.0\"><dict>"
            + "<key>title</key><string>Quiz</string>"
            + "<key>count</key><integer>3</integer>"
            + "<key>enabled</key><true/>"
            + "<key>ratio</key><real>0.5</real>"
            + "<key>weight</key><real>2.25</real>"
            + "<key>countText</key><string>42</string>"
            + "<key>enabledText</key><string>TRUE</string>"
            + "<key>ratioText</key><string>1.5</string>"
            + "<key>weightWhole</key><integer>7</integer>"
            + "<key>level1</key><dict><key>box</key><dict><key>size</key><integer>4</integer></dict><key>level2</key><dict><key>deep</key><string>down</string></dict></dict>"
            + "<key>inner</key><dict><key>size</key><string>9</string></dict>"
            + "<key>entries</key><array><dict><key>id</key><string>a</string></dict>"
            + "<dict><key>id</key><string>b</string></dict></array>"
            + "<key>tags</key><array><string>x</string><string>y</string><string>x</string></array>"
            + "</dict></plist>";

    /**
     * Floats and doubles are compared with delta 0; 0.5, 2.25 and 1.5 are exact in binary, so any
     * conversion loss would fail.
     */
    private static void check(Settings settings) {
        assertEquals("Quiz", settings.title);
        assertEquals(3, settings.count);
        assertTrue(settings.enabled);
        assertEquals(0.5f, settings.ratio, 0);
        assertEquals(2.25, settings.weight, 0);
        assertEquals(42, settings.countText);
        assertTrue(settings.enabledText);
        assertEquals(1.5f, settings.ratioText, 0);
        assertEquals(7.0, settings.weightWhole, 0);
        assertEquals("down", settings.deep);
        assertEquals("kept", settings.absent);
        assertEquals(9, settings.inner.size);
        assertEquals(2, settings.entries.size());
        assertEquals("b", settings.entries.get(1).id);
        assertEquals(Set.of("x", "y"), settings.tags);
    }

    @Test
    public void readsEveryKindOfFieldFromXmlAndBinaryPlists() throws Exception {
        check(new DdReader().read(Settings.class, PLIST));
        // The same dict is rewritten as a binary plist, so the stream overload must give the same
        // fields from the binary form.
        NSDictionary root = (NSDictionary) PropertyListParser.parse(PLIST.getBytes("UTF-8"));
        check(new DdReader().read(Settings.class, new ByteArrayInputStream(BinaryPropertyListWriter.writeToArray(root))));
    }

    @Test
    public void wrapperFieldsAndADictionaryUnderAPathAreFilled() throws Exception {
        Wrapped wrapped = new DdReader().read(Wrapped.class, PLIST);
        assertEquals(Integer.valueOf(3), wrapped.count);
        assertEquals(Boolean.TRUE, wrapped.enabled);
        assertEquals(Float.valueOf(0.5f), wrapped.ratio);
        assertEquals(Double.valueOf(2.25), wrapped.weight);
        assertEquals(4, wrapped.box.size);
    }

    @Test
    public void readsTheAppsOwnConfig() throws Exception {
        // The path is relative, so the test must run with the module root as working directory.
        PlistConfig config = new DdReader().read(PlistConfig.class,
                new FileInputStream("src/main/assets/plist/application-settings.plist"));
        assertEquals("ApiKey saq-android:4f1c2a7e9b", config.getApiKey());
        assertEquals("http://localhost:8089/push/", config.getAndroidPushBaseUrl());
        assertEquals("104857600042", config.getAndroidPushProjectId());
        for (String value : new String[] {config.getApplicationId(), config.getBaseUrl(), config.getQuestions(),
                config.getCategories(), config.getFlurryKey(), config.getShareAppWeb(), config.getRtmkUrl(),
                config.getTsdUrl(), config.getBookUrl(), config.getPushApiKeyAndroid()}) {
            assertTrue(value != null && !value.isEmpty());
        }
    }

    @Test
    public void missingRequiredKeysWrongTypesAndBrokenPlistsFail() {
        // Each name picks one failure: a required key absent, a string into a plain int, XML cut
        // off inside a dict, and an array as root.
        String[] cases = {"missing", "strict", "broken", "array root"};
        for (String name : cases) {
            try {
                switch (name) {
                    case "missing":
                        new DdReader().read(Missing.class, PLIST);
                        break;
                    case "strict":
                        new DdReader().read(Strict.class, PLIST);
                        break;
                    case "broken":
                        new DdReader().read(Settings.class, "<plist><dict><key>title</key>");
                        break;
                    default:
                        new DdReader().read(Settings.class, "<plist version=\"1.0\"><array/></plist>");
                        break;
                }
                // Reached only if read returned; the AssertionError from fail isn't a
                // PlistParseException, so it escapes the catch, as does any other exception type.
                fail(name + " read without an error");
            } catch (PlistParseException expected) {
                // each case is refused
            }
        }
    }

    @Test
    public void anOptionalDictionaryOrArrayThatIsMissingStaysUnset() throws Exception {
        // Both are optional and absent from PLIST, and without initializers they stay null.
        Optional optional = new DdReader().read(Optional.class, PLIST);
        assertNull(optional.nothing);
        assertNull(optional.none);
    }
}
