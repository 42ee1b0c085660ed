package app.util;

/**
 * Handed to the paid-feature checks: when the check sends the user to upgrade first, onAction
 * is where the caller goes on once the feature is open to them.
 */
public interface AccessCallback {
    /**
     * This is empty by default, so a caller with nothing to resume does not need to override it.
     */
    default void onAction() {
    }
}
