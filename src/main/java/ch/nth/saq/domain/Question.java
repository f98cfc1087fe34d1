/*
 * Question stored in Realm and mapped by Gson, holding its text, an addition and the names of the
 * categories it belongs to, keyed by the id from JSON "_id".
 */
package ch.nth.saq.domain;

import ch.nth.saq.data.database.RealmString;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Question extends RealmObject {

    @PrimaryKey
    @SerializedName("_id")
    private String id;
    /**
     * Each entry wraps one category name; the query on "categories.name" matches these names, not
     * category ids.
     */
    private RealmList<RealmString> categories;
    private boolean approved;
    private String question;
    private String addition;

    /**
     * Realm needs this no-argument constructor to build managed instances.
     */
    public Question() {

    }

    public Question(String question) {
        this.question = question;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RealmList<RealmString> getCategories() {
        return categories;
    }

    public void setCategories(RealmList<RealmString> categories) {
        this.categories = categories;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAddition() {
        return addition;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }
}
