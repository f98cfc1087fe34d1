package ch.nth.saq.events;

/**
 * Posted when sharing becomes possible (a question shows) or not.
 */
public class ShareVisibilityEvent {
    private final boolean mVisible;

    public ShareVisibilityEvent(boolean visible) {
        // True while a question is shown and can be shared.
        mVisible = visible;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
