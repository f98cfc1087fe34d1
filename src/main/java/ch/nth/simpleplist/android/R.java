package ch.nth.simpleplist.android;

public final class R {

   private R() {}

}
