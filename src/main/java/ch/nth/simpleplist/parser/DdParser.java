/*
 * Reads typed values out of a dd-plist NSDictionary by key, turning every missing key or
 * mismatched value into a PlistParseException. Each scalar type has three readers: a strict one
 * that accepts only a natively typed NSNumber, a text one that parses the value's toString form,
 * and a generic one that tries the strict reader first and falls back to the text reader,
 * rethrowing a single key-only message if both fail. Dictionaries and arrays are returned only
 * when the stored object is of that class. The class holds no state, so one instance serves any
 * number of roots.
 */
package ch.nth.simpleplist.parser;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;

class DdParser implements Parser<NSDictionary, NSArray> {


    public NSDictionary getDictionary(String key, NSDictionary root)
            throws PlistParseException {

        NSDictionary dictionary;

        // objectForKey yields null for an absent key; since null is never an instance of
        // NSDictionary, a missing key and a value of the wrong type both end in the same exception
        // below.
        NSObject object = root.objectForKey(key);

        if(object instanceof NSDictionary) {
            dictionary = (NSDictionary)object;
        } else {
            throw new PlistParseException("Error parsing dictionary with key: " + key);
        }


        return dictionary;
    }

    public String getStringProperty(String key, NSDictionary root)
            throws PlistParseException {

        String stringProperty;

        NSObject object = root.objectForKey(key);
        if (object != null) {
            // Any present value is accepted: non-string objects such as numbers or nested
            // dictionaries are returned in their toString form rather than rejected.
            stringProperty = object.toString();
        } else {
            throw new PlistParseException("Error parsing property with key: " + key);
        }

        return stringProperty;
    }

    public int getGenericIntegerProperty(String key, NSDictionary root)
            throws PlistParseException {
        int integerProperty;

        // Tries the native integer first; only if that throws is the value's text parsed, so a
        // string "42" yields 42 while the string "abc" fails both and ends in the rethrow below.
        try {
            integerProperty = this.getIntegerProperty(key, root);
        } catch (PlistParseException e) {
            try {
                integerProperty = this.getStringAsIntegerProperty(key, root);
            } catch (PlistParseException e2) {
                // The cause from either attempt is discarded; the message names only the key.
                throw new PlistParseException("Error parsing property with key: " + key);
            }
        }

        return integerProperty;
    }


    public int getIntegerProperty(String key, NSDictionary root)
            throws PlistParseException {
        int integerProperty;

        NSObject object = root.objectForKey(key);
        if (object != null) {

            if (object instanceof NSNumber) {
                NSNumber number = (NSNumber) object;
                // Only integer-typed numbers pass; a real such as 2.0 or a boolean is rejected
                // here.
                if (number.type() == NSNumber.INTEGER) {
                    integerProperty = number.intValue();
                } else {
                    throw new PlistParseException("Property with key: " + key + " is not a integer");
                }
            }
            else {
                throw new PlistParseException("Property with key: " + key + " is not a integer");
            }

        } else {
            throw new PlistParseException("Error parsing property with key: " + key);
        }

        return integerProperty;
    }

    public int getStringAsIntegerProperty(String key, NSDictionary root)
            throws PlistParseException {
        int integerProperty;

        NSObject object = root.objectForKey(key);
        if (object != null) {
            try {
                // Integer.parseInt does not trim, so " 42" or "4.0" throws and becomes a
                // PlistParseException, while "-7" parses.
                integerProperty = Integer.parseInt(object.toString());
            } catch (NumberFormatException e) {
                throw new PlistParseException("Property with key: " + key + " is not a integer");
            }
        } else {
            throw new PlistParseException("Error parsing property with key: " + key);
        }

        return integerProperty;
    }

    public boolean getGenericBooleanProperty(String key, NSDictionary root)
            throws PlistParseException {
        boolean property;

        // Unlike the numeric generics, the fallback here never fails for a present key, because
        // any text that is not "true" reads as false; only an absent key reaches the rethrow.
        try {
            property = this.getBooleanProperty(key, root);
        } catch (PlistParseException e) {
            try {
                property = this.getStringAsBooleanProperty(key, root);
            } catch (PlistParseException e2) {
                throw new PlistParseException("Error parsing property with key: " + key);
            }
        }

        return property;
    }

    public boolean getBooleanProperty(String key, NSDictionary root)
            throws PlistParseException {
        boolean booleanProperty;

        NSObject object = root.objectForKey(key);

        if (object != null) {

            if (object instanceof NSNumber) {
                NSNumber number = (NSNumber) object;
                // A number is accepted only when it was stored as a boolean; an integer 1 is
                // rejected here.
                if (number.type() == NSNumber.BOOLEAN) {
                    booleanProperty = number.boolValue();
                } else {
                    throw new PlistParseException("Property with key: " + key + " is not a boolean");
                }
            }
            else {
                throw new PlistParseException("Property with key: " + key + " is not a boolean");
            }
        } else {
            throw new PlistParseException("Error parsing property with key: " + key);
        }

        return booleanProperty;
    }

    public boolean getStringAsBooleanProperty(String key, NSDictionary root)
            throws PlistParseException {
        boolean booleanProperty;

        NSObject object = root.objectForKey(key);
        if (object != null) {
            String booleanString = object.toString();
            // Case-insensitive match on the text: "TRUE" and "true" give true, while "yes", "1" or
            // any other text gives false without an error.
            booleanProperty = "true".equalsIgnoreCase(booleanString);
        } else {
            throw new PlistParseException("Error parsing property with key: " + key);
        }

        return booleanProperty;
    }

    public NSArray getArray(String key, NSDictionary root)
            throws PlistParseException {
        // Every branch below either assigns or throws, so the null start value is never returned.
        NSArray array = null;

        NSObject object = root.objectForKey(key);
        if (object != null) {

            if(object instanceof NSArray) {
                array = (NSArray)object;
            } else {
                throw new PlistParseException("Array with key: " + key + " is not a collection!");
            }
        } else {
            throw new PlistParseException("Error parsing array with key: " + key);
        }

        return array;
    }


    public float getGenericFloatProperty(String key, NSDictionary root)
            throws PlistParseException {
        float floatProperty;

        // A real-typed number is read directly; anything else, including an integer-typed number,
        // goes to the text parse.
        try {
            floatProperty = this.getFloatProperty(key, root);
        } catch (PlistParseException e) {
            try {
                floatProperty = this.getStringAsFloatProperty(key, root);
            } catch (PlistParseException e2) {
                throw new PlistParseException("Error parsing property with key: " + key);
            }
        }

        return floatProperty;
    }

    public float getFloatProperty(String key, NSDictionary root)
            throws PlistParseException {
        float floatProperty;

        NSObject object = root.objectForKey(key);
        if (object != null) {

            if (object instanceof NSNumber) {
                NSNumber number = (NSNumber) object;
                // isReal admits only real-typed numbers, so a 5 stored as an integer is rejected
                // here even though it fits a float.
                if (number.isReal()) {
                    // floatValue narrows to single precision, so a stored 0.1 comes back as the
                    // nearest float.
                    floatProperty = number.floatValue();
                } else {
                    throw new PlistParseException("Property with key: " + key + " is not a float");
                }
            }
            else {
                throw new PlistParseException("Property with key: " + key + " is not a float");
            }
        } else {
            throw new PlistParseException("Error parsing property with key: " + key);
        }

        return floatProperty;
    }

    public float getStringAsFloatProperty(String key, NSDictionary root)
            throws PlistParseException {
        float floatProperty;

        NSObject object = root.objectForKey(key);
        if (object != null) {
            try {
                // Float.parseFloat trims surrounding whitespace, so " 2.5 " parses to 2.5; text
                // such as "2,5" throws and becomes a PlistParseException.
                floatProperty = Float.parseFloat(object.toString());
            } catch (NumberFormatException e) {
                throw new PlistParseException("Property with key: " + key + " is not a float");
            }
        } else {
            throw new PlistParseException("Error parsing property with key: " + key);
        }

        return floatProperty;
    }


    public double getGenericDoubleProperty(String key, NSDictionary root)
            throws PlistParseException {
        double doubleProperty;

        // Same two-step order as the float reader, but the result keeps double precision.
        try {
            doubleProperty = this.getDoubleProperty(key, root);
        } catch (PlistParseException e) {
            try {
                doubleProperty = this.getStringAsDoubleProperty(key, root);
            } catch (PlistParseException e2) {
                throw new PlistParseException("Error parsing property with key: " + key);
            }
        }

        return doubleProperty;
    }

    public double getDoubleProperty(String key, NSDictionary root)
            throws PlistParseException {
        double doubleProperty;

        NSObject object = root.objectForKey(key);
        if (object != null) {

            if (object instanceof NSNumber) {
                NSNumber number = (NSNumber) object;
                if (number.isReal()) {
                    // Unlike the float reader, the value keeps full double precision.
                    doubleProperty = number.doubleValue();
                } else {
                    throw new PlistParseException("Property with key: " + key + " is not a double");
                }
            }
            else {
                throw new PlistParseException("Property with key: " + key + " is not a double");
            }
        } else {
            throw new PlistParseException("Error parsing property with key: " + key);
        }

        return doubleProperty;
    }

    public double getStringAsDoubleProperty(String key, NSDictionary root)
            throws PlistParseException {
        double doubleProperty;

        NSObject object = root.objectForKey(key);
        if (object != null) {
            try {
                // Double.parseDouble also trims whitespace and accepts exponent forms, so "1e3"
                // gives 1000.0.
                doubleProperty = Double.parseDouble(object.toString());
            } catch (NumberFormatException e) {
                throw new PlistParseException("Property with key: " + key + " is not a double");
            }
        } else {
            throw new PlistParseException("Error parsing property with key: " + key);
        }

        return doubleProperty;
    }


}
