package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import java.io.File;

/**
 * The soft keyboard, the short messages and warnings, the image source choice and the billing
 * error dialog shared by the screens.
 */
public class DialogUtils {
    /** Request code of a photo taken with the camera, written to the file the caller names. */
    public static final int REQUEST_CAMERA = 1;
    /** Request code of an image picked from the gallery or the files. */
    public static final int REQUEST_LIBRARY = 0;

    /** Told when the user confirms a delete. */
    public interface DeleteCallback {
        void onDelete();

        /**
         * The empty default lets callers implement only onDelete.
         */
        default void onCancel() {
        }
    }

    private static DialogUtils instance;
    /**
     * Only the most recent dialog is kept. Showing another replaces the reference, so dismiss()
     * closes only the latest one.
     */
    private static AlertDialog lastDialog;

    public static DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    // ---- keyboard ----

    public static void showKeyboard(EditText edit) {
        // Focusability is set first because requestFocus does nothing on a view that cannot take
        // focus.
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(EditText edit) { showKeyboard(edit); }
    public static void showSoftKey(EditText edit) { showKeyboard(edit); }

    /** Shows the keyboard once the screen has laid out, for fields focused when a screen opens. */
    public static void showKeyboardSoon(final EditText edit) {
        // The 300 ms wait lets the field attach and take focus. A showSoftInput call made before
        // that can be ignored.
        edit.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(edit);
            }
        }, 300);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard of whatever view has the focus in the activity. */
    public static void hideKeyboardOnWindow(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies a window token, so the keyboard
        // can be hidden.
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    // ---- messages ----

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showWarning(Context c, String m) { showToast(c, m); }
    public static void showTip(Context c, String m) { showToast(c, m); }
    public static void showRequiredToast(Context c, String m) { showToast(c, m); }

    /** A dialog with a title, a message and an OK button. */
    public static void showMessageDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        // A null or empty title leaves the dialog without a title bar.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        lastDialog = builder.show();
    }

    public static void showMessage(Context c, String t, String m) { showMessageDialog(c, t, m); }
    public static void showHintDialog(Context c, String t, String m) { showMessageDialog(c, t, m); }
    public static void showHint(Context c, String t, String m) { showMessageDialog(c, t, m); }
    public void showInfoDialog(Context c, String t, String m) { showMessageDialog(c, t, m); }

    public static void showMessageDialog(Context c, String m) { showMessageDialog(c, null, m); }
    public static void showMessage(Context c, String m) { showMessageDialog(c, null, m); }
    public static void showAlert(Context c, String m) { showMessageDialog(c, null, m); }
    public static void showEmptyFieldWarning(Context c, String m) { showMessageDialog(c, null, m); }
    public static void showPleaseAddDialog(Context c, String m) { showMessageDialog(c, null, m); }
    public static void showRequiredFieldDialog(Context c, String m) { showMessageDialog(c, null, m); }
    public static void showMissingFieldDialog(Context c, String m) { showMessageDialog(c, null, m); }
    public void showNoticeDialog(Context c, String m) { showMessageDialog(c, null, m); }
    public void showNotice(Context c, String t, String m) { showMessageDialog(c, t, m); }

    /**
     * Edits the business's tax registration number: its title (default "Tax Reg. No.") and value,
     * kept in the preferences the PDFs read and shown in the two settings fields.
     */
    public void showRegNumberDialog(final TextView titleView, final TextView valueView, Activity activity,
                                    final SharedPreferences prefs, MyApplication app) {
        final EditText title = new EditText(activity);
        // The default title appears only while nothing is saved. Once saved, even an empty title
        // replaces the default.
        title.setText(prefs.getString("setting_regnumber_title", activity.getString(R.string.taxregnumber)));
        final EditText value = new EditText(activity);
        value.setText(prefs.getString("setting_regnumber_value", ""));
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(title);
        fields.addView(value);
        lastDialog = new AlertDialog.Builder(activity).setTitle(R.string.taxregnumber).setView(fields)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // Values are trimmed the same way for the preferences and the two fields, so
                    // the screen matches what the PDFs read. commit() writes before returning, so
                    // the values are stored by the time the fields are updated.
                    prefs.edit().putString("setting_regnumber_title", title.getText().toString().trim())
                            .putString("setting_regnumber_value", value.getText().toString().trim()).commit();
                    titleView.setText(title.getText().toString().trim());
                    valueView.setText(value.getText().toString().trim());
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Asked when a document is saved without any line. */
    public static void showChooseItemWarning(Context context) {
        showMessageDialog(context, null, context.getString(R.string.add_item_first));
    }

    /** Asked when a due-days field is left empty. */
    public static void showNumberNotNullWarning(Context context) {
        showMessageDialog(context, null, context.getString(R.string.textview_days));
    }

    public static void showUnavailableDialog(Context context) {
        showMessageDialog(context, null, context.getString(R.string.notinternet));
    }

    public static void showConnectionDialog(Context context) {
        showMessageDialog(context, context.getString(R.string.error), context.getString(R.string.textview_theinternetconnection));
    }

    /** Closes the dialog these helpers showed last, if it is still open. */
    public static void dismiss(Activity activity) {
        if (lastDialog != null && lastDialog.isShowing()) {
            lastDialog.dismiss();
        }
        // The reference is cleared even if the dialog was already closed, so a later call does
        // nothing.
        lastDialog = null;
    }

    public void showDeleteConfirmDialog(Context context, final DeleteCallback callback) {
        lastDialog = new AlertDialog.Builder(context).setMessage(R.string.delete)
                .setPositiveButton(R.string.delete, (d, w) -> callback.onDelete())
                .setNegativeButton(android.R.string.cancel, (d, w) -> callback.onCancel()).show();
    }

    /** Asks before calling the number; the dialer opens with it filled in. */
    public static void showCallDialog(final Activity activity, String title, final String phone) {
        lastDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(phone)
                .setPositiveButton(android.R.string.ok, (d, w) ->
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Opens the mail app with a feedback message that names the app version and the device. */
    public static void sendFeedbackEmail(Activity activity, Context app) {
        // A bare "mailto:" with ACTION_SENDTO limits the choice to mail apps. The address is left
        // for the user to enter.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + AppUtils.getAppVersion(activity));
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n" + android.os.Build.MODEL + ", Android " + android.os.Build.VERSION.RELEASE);
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            showToast(activity, activity.getString(R.string.notinternet));
        }
    }

    public static void sendFeedback(Activity a, Context app) { sendFeedbackEmail(a, app); }
    public static void showFeedback(Activity a, Context app) { sendFeedbackEmail(a, app); }

    // ---- image source ----

    /**
     * Take photo (the camera writes dir/fileName, REQUEST_CAMERA), gallery or browse
     * (REQUEST_LIBRARY); the caller's onActivityResult takes it from there.
     */
    public static void showImageSourceDialog(final Activity activity, String title, final File dir, final String fileName) {
        String[] items = {activity.getString(R.string.textview_takephoto), activity.getString(R.string.textview_gallery),
                activity.getString(R.string.textview_browse)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> {
            Intent intent;
            // Indexes follow the order of items: 0 is take photo, 1 is gallery, 2 is browse.
            if (which == 0) {
                // The folder must exist before the camera can write the output file into it.
                dir.mkdirs();
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT, the full-size photo is written to that file. The caller reads
                // it from there rather than from the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(activity, new File(dir, fileName)));
                // Lets the camera app write through the URI it is handed.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, REQUEST_CAMERA);
            } else if (which == 1) {
                intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Gallery and browse share REQUEST_LIBRARY, so the caller handles both by the
                // image URI returned in the result.
                activity.startActivityForResult(intent, REQUEST_LIBRARY);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                activity.startActivityForResult(intent, REQUEST_LIBRARY);
            }
        });
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        lastDialog = builder.show();
    }

    public static void showImagePickerDialog(Activity a, String t, File dir, String name, int mode, SharedPreferences p) {
        showImageSourceDialog(a, t, dir, name);
    }

    public static void showAttachmentDialog(Activity a, String t, File dir, String name) { showImageSourceDialog(a, t, dir, name); }

    /** The logo source choice of the style screen; photos go to the app's logo folder. */
    public static void showAddLogoDialog(Activity activity, String fileName, SharedPreferences prefs) {
        // The empty title makes the dialog appear without a title. The folder lies under the app's
        // own external files directory.
        showImageSourceDialog(activity, "", new File(activity.getExternalFilesDir(null), "TinyInvoice/logo"), fileName);
    }

    // ---- billing ----

    /**
     * Shows the Play Billing error of a nonzero response code. With a callback, OK retries
     * (TryAgain) and cancel gives up (Cancel).
     */
    public static void showBillingError(int responseCode, Activity activity, final ErrorActionListener callback, Object extra) {
        // A code of 0 is success in Play Billing and shows nothing. A finishing or missing
        // activity is also skipped, since a dialog cannot be shown on it.
        if (responseCode == 0 || activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.error)
                .setMessage(activity.getString(R.string.notinternet) + " (" + responseCode + ")");
        if (callback != null) {
            // With a callback, the user can only leave the dialog through TryAgain or Cancel.
            builder.setPositiveButton(android.R.string.ok, (d, w) -> callback.TryAgain())
                    .setNegativeButton(android.R.string.cancel, (d, w) -> callback.Cancel());
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        lastDialog = builder.show();
    }

    public void handleBillingResponse(int code, Activity activity, ErrorActionListener callback, Object extra) {
        showBillingError(code, activity, callback, extra);
    }
}
