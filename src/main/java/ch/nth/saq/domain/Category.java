/*
 * Category record stored in Realm and mapped by Gson. Its id comes from JSON "_id", and its colour
 * arrives as three separate integer components.
 */
package ch.nth.saq.domain;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.Serializable;

public class Category extends RealmObject implements Serializable {

    /**
     * As the primary key, this lets copyToRealmOrUpdate replace a stored category with the same id
     * instead of adding a second one, and getCategoryById looks it up by this value.
     */
    @PrimaryKey
    @SerializedName("_id")
    private String id;
    private String title;
    /**
     * The sorted query names this field by the string "order", so renaming it breaks that sort.
     */
    private int order;
    private boolean approved;

    @SerializedName("color_red")
    private int colorRed;
    @SerializedName("color_green")
    private int colorGreen;
    @SerializedName("color_blue")
    private int colorBlue;

    /**
     * Realm needs a public no-argument constructor to create its managed objects.
     */
    public Category() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public int getColorRed() {
        return colorRed;
    }

    public void setColorRed(int colorRed) {
        this.colorRed = colorRed;
    }

    public int getColorGreen() {
        return colorGreen;
    }

    public void setColorGreen(int colorGreen) {
        this.colorGreen = colorGreen;
    }

    public int getColorBlue() {
        return colorBlue;
    }

    public void setColorBlue(int colorBlue) {
        this.colorBlue = colorBlue;
    }
}
