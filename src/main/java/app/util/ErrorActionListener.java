/*
 * Two-action callback for errors: one action to try again, one to cancel.
 */
package app.util;

public interface ErrorActionListener {
    void TryAgain();
    void Cancel();
}
