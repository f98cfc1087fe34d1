/*
 * Stores and reads categories and questions in Realm databases named per suffix, through one
 * lazily created singleton that keeps a single current Realm in mRealm. Each save method opens the
 * database for its suffix, writes in one transaction and closes it again. Queries therefore need a
 * fresh openRealmInstance call with the wanted suffix first; if no Realm is open, the query
 * methods fail.
 */
package ch.nth.saq.data;

import ch.nth.saq.data.database.RealmString;
import ch.nth.saq.domain.Category;
import ch.nth.saq.domain.Question;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class SAQDataManager {

    private static SAQDataManager sInstance;
    private Realm mRealm;

    public static SAQDataManager getInstance() {
        if (sInstance == null) {
            synchronized (SAQDataManager.class) {
                if (sInstance == null) {
                    sInstance = new SAQDataManager();
                }
            }
        }
        return sInstance;
    }

    private SAQDataManager() {

    }

    /**
     * The Realm file name is "saq" plus the suffix, so each suffix, for example "saq" + "DE" =
     * "saqDE", gets its own database. Calling this again closes the previous one first.
     */
    public void openRealmInstance(String realmSuffix) {
        closeRealm();
        mRealm = Realm.getInstance(new RealmConfiguration.Builder()
                .name("saq".concat(realmSuffix))
                .build());
    }

    /**
     * copyToRealmOrUpdate merges by primary key, so stored rows with matching ids are updated and
     * rows absent from the lists are kept.
     */
    public void saveInitialData(String realmSuffix, final ArrayList<Category> categories,
                                final ArrayList<Question> questions) {
        openRealmInstance(realmSuffix);
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(categories);
                realm.copyToRealmOrUpdate(questions);
            }
        });
        closeRealm();
    }

    public void saveData(String realmSuffix, final ArrayList<Category> categories,
                         final ArrayList<Question> questions) {
        openRealmInstance(realmSuffix);
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Clearing all three tables first makes the stored data equal the given lists.
                // RealmString rows are removed too, since they have no primary key and would
                // otherwise pile up with each save.
                realm.delete(Category.class);
                realm.delete(Question.class);
                realm.delete(RealmString.class);

                realm.copyToRealmOrUpdate(categories);
                realm.copyToRealmOrUpdate(questions);
            }
        });
        closeRealm();
    }

    public RealmResults<Category> getAllCategories() {
        return mRealm.where(Category.class).findAll();
    }

    public RealmResults<Category> getAllCategoriesSorted() {
        return mRealm.where(Category.class).sort("order", Sort.ASCENDING).findAll();
    }

    public Category getCategoryById(String id) {
        return mRealm.where(Category.class).equalTo("id", id).findFirst();
    }

    /**
     * Matches questions whose categories list has any entry with this name. The ArrayList holds
     * the same managed objects, so they stay usable only while this Realm is open.
     */
    public ArrayList<Question> getQuestionsForCategory(String categoryName) {
        RealmResults<Question> results = mRealm.where(Question.class).equalTo("categories.name", categoryName).findAll();
        return new ArrayList<>(results);
    }

    public void closeRealm() {
        if (mRealm != null) {
            mRealm.close();
        }
    }
}
