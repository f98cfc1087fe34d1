/*
 * Stand-in for Realm's io.realm.RealmConfiguration: names the in-memory store to open.
 */
package io.realm;

public class RealmConfiguration {
    private final String mName;

    private RealmConfiguration(String name) {
        mName = name;
    }

    String getName() {
        return mName;
    }

    /**
     * Needs no Realm.init first, unlike Realm's Builder, which throws.
     */
    public static class Builder {
        private String mName = "default.realm";

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(mName);
        }
    }
}
