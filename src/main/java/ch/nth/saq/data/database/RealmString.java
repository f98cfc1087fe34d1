package ch.nth.saq.data.database;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Realm object wrapping a single String value, so strings can be stored in a RealmList.
 */
public class RealmString extends RealmObject implements Serializable {

  /**
   * Used as a Question category link; queries match on this field as "categories.name".
   */
  private String name;

  public RealmString() {

  }

  public RealmString(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
