package app.util;

/**
 * The answer to an error dialog: confirm (retry) or cancel.
 */
public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
