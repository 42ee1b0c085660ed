/*
 * Groups app-wide helpers behind one shared instance: dialogs and intents for picking a photo or
 * emailing PDFs, subscription and limit checks, report totals, the data used to draw an invoice,
 * and comparators and text spans. The subscription checks share state through shared preferences.
 * isBusinessUnavailable writes "isexpire", which isAccountRestricted reads later, so the order of
 * calls changes the results. getOrCreateTransactions backs both isBusinessUnavailable and
 * isLoyaltyUpgradable and inserts a database record when none exists. fillInvoiceDrawData writes
 * its results into lists and a draw-data object held on MyApplication, replacing whatever the
 * previous invoice left there.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.DesignCustomLogoActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.ReportInvoiceDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.filter.CameraActivity;
import com.parse.ParseUser;

import app.net.SubscriptionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Apart from the openActivities list, no method keeps state between calls. Everything else comes
 * from arguments, preferences, MyApplication or the database.
 */
public class InvoiceHelper {
    /**
     * Created eagerly when the class loads. The field is public and not final, so other code can
     * replace it or set it to null.
     */
    public static InvoiceHelper instance = new InvoiceHelper();

    /**
     * The one instance, made when the class loads (Kotlin callers read the field itself).
     */
    public static InvoiceHelper getInstance() {
        // This branch runs only if the public field was set to null after class loading. In that
        // case a fresh instance is made, and its openActivities list starts empty.
        if (instance == null) {
            instance = new InvoiceHelper();
        }
        return instance;
    }

    /**
     * Orders index titles by the keys h_2.b returns for each string. Equal keys give 0. A key of
     * "#" sorts before everything else and "@" after everything else; all other keys fall back to
     * String.compareTo. For example, keys "A" and "#" return 1 because o2 is "#", so "A" goes
     * after "#". Keys "@" and "#" also return 1.
     */
    public int compareIndexTitles(String o1, String o2) {
        String o1FirstChar = me.yokeyword.indexablerv.h_2.b(o1);
        String o2FirstChar = me.yokeyword.indexablerv.h_2.b(o2);

        if (o1FirstChar.equals(o2FirstChar)) {
            return 0;
        } else if (o1FirstChar.equals("@") || o2FirstChar.equals("#")) {
            return 1;
        } else if (o1FirstChar.equals("#") || o2FirstChar.equals("@")) {
            return -1;
        } else {
            return o1FirstChar.compareTo(o2FirstChar);
        }
    }

    /**
     * The four item labels must stay in this order, because the click handler maps positions 0 to
     * 3 to camera, picker, browse and custom logo. The filepath argument is not read here. The
     * camera path uses temfilepath and picname instead.
     */
    @SuppressLint("InflateParams")
    public void showPhotoSourceDialog(Activity activity,
                                      String filepath,
                                      File temfilepath,
                                      String picname,
                                      int selectbusinessnum,
                                      SharedPreferences appPreferences,
                                      ActivityResultLauncher<Intent> imagepicherLauncher, ActivityResultLauncher<Intent> pickImageLauncher) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setItems(new String[]{activity.getResources().getString(R.string.textview_takephoto), activity.getResources().getString(R.string.textview_gallery), activity.getResources().getString(R.string.textview_browse), activity.getResources().getString(R.string.textview_designcustomlogo)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes before the chosen action runs, so launching another screen
                // never leaves it on top.
                dialog.dismiss();
                switch (which) {
                    case 0:
                        // The activity is cast to BaseActivity, so any activity passed in must
                        // extend it or the camera option throws ClassCastException. If the flag is
                        // false, only a permission request is made and the camera does not open;
                        // the user has to choose the option again.
                        if (!((BaseActivity) activity).isrequestCheck2) {
                            ((BaseActivity) activity).requstPermisstion(2);
                        } else {
                            openCameraForImage(activity, temfilepath, picname, imagepicherLauncher);
                        }
                        break;
                    case 1:
                        try {
                            // ACTION_PICK on the external images collection asks a gallery app for
                            // an image. If launching throws, the user gets a generic error toast
                            // instead of a crash.
                            Intent i = new Intent(
                                    Intent.ACTION_PICK, null);
                            i.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            pickImageLauncher.launch(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        Intent intent0 = new Intent();
                        intent0.setType("image/*");
                        intent0.setAction(Intent.ACTION_GET_CONTENT);
                        pickImageLauncher.launch(intent0);
                        break;
                    case 3:
                        // The selected business index is stored before the design screen starts.
                        // commit() writes synchronously, so the value is already saved when the
                        // new activity launches.
                        SharedPreferences.Editor Ed3 = appPreferences.edit();
                        Ed3.putInt("editCompany_add_designCustomLogo", selectbusinessnum);
                        Ed3.commit();
                        Intent customer_intent = new Intent();
                        customer_intent.setClass(activity, DesignCustomLogoActivity.class);
                        activity.startActivity(customer_intent);
                        break;
                }
            }
        });
        // Showing a dialog on a finishing activity can throw a window token error, so the dialog
        // is only created while the activity is alive.
        if (!activity.isFinishing()) {
            AlertDialog myalert = builder.create();
            myalert.show();
        }
    }

    /**
     * Decides whether the current business must be blocked, from the subscription level, the
     * stored expiry and business counts. It has two separate rules, and either one can set the
     * result to true. It also stores the fresh expiry status in preferences as a side effect. The
     * result is boxed as Boolean but is never null.
     */
    public Boolean isBusinessUnavailable(MyApplication myApplication, int businessSize, int activeCount) {
        boolean isexpire;
        boolean isBusinessUnavailable = false;
        // The subscription level defaults to 3 when the preference is missing. isAccountRestricted
        // uses a default of 2 for the same key, so the two methods can treat a missing key
        // differently.
        int subscriptionLevel = myApplication.getAppPreferences().getInt("transactionsType", 3);
        int RemainType = myApplication.getAppPreferences().getInt("BalanceRemainType", 0);
        isexpire = myApplication.getAppPreferences().getBoolean("isexpire", false);
        long expiredate = myApplication.getAppPreferences().getLong("expiredate", 0);
        // expiredate1 comes from the TransactionsDao cached on MyApplication. expiredate is the
        // copy held in preferences.
        long expiredate1 = DateFormatter.getInstance().parseDateTimeMillis(myApplication.getTransactionsDao().getExpireDate());
        int businessCount = SubscriptionManager.getInstance().getPlanCategory(RemainType);

        // If the cached record disagrees with the preferences, the record is reloaded from the
        // database (or created) and cached again. The expiry is then re-parsed, so the rules below
        // use database data.
        if (expiredate != expiredate1){
            myApplication.setTransactionsDao(getInstance().getOrCreateTransactions(myApplication));
            expiredate1 = DateFormatter.getInstance().parseDateTimeMillis(myApplication.getTransactionsDao().getExpireDate());
            AppLog.logDebug("Business_IsUnavailable3333:transactionsType:" + subscriptionLevel + ",expiredate:" + expiredate1 + ",BusinessSize:" + businessSize + ",ActiveCount:" + activeCount + ",isExpire:" + isexpire + ",businessCount:" + businessCount + ",RemainType:" + RemainType);
        }
        AppLog.logDebug("Business_IsUnavailable22222:transactionsType:" + subscriptionLevel + ",expiredate:" + expiredate1 + ",BusinessSize:" + businessSize + ",ActiveCount:" + activeCount + ",isExpire:" + isexpire + ",businessCount:" + businessCount + ",RemainType:" + RemainType);
        // Compares against the current wall clock, so changing the device time moves the result.
        boolean expiredate1Status = ((System.currentTimeMillis() < expiredate1)); // true while the subscription has not expired
        // Rule one needs all five conditions at once. The level must not be 2, there must be a
        // non-zero expiry that has passed, at least one business must exist, and the active count
        // must not be exactly 1. For example, level 3, an expiry in the past, 2 businesses and 0
        // active gives true.
        if (subscriptionLevel != 2 && expiredate1 != 0 && !expiredate1Status && businessSize >= 1 && activeCount != 1) {
            isBusinessUnavailable = true;
        }
        // This stores expiredate1Status, which is true while the expiry is still ahead. commit()
        // writes synchronously before the method returns.
        myApplication.getAppPreferences().edit().putBoolean("isexpire", expiredate1Status).commit();
        AppLog.logDebug("Business_IsUnavailable:transactionsType:" + subscriptionLevel + ",RemainType:" + RemainType + ",BusinessSize:" + businessSize + ",ActiveCount:" + activeCount + ",isExpire:" + expiredate1Status + ",businessCount:" + businessCount);
        // Rule two applies only while the expiry is still ahead and the plan category from
        // SubscriptionManager is not 5. No active business always blocks.
        if (expiredate1Status && businessCount != 5) {
            if (activeCount == 0) {
                isBusinessUnavailable = true;
            } else if (businessSize >= businessCount && activeCount != businessCount) {
                isBusinessUnavailable = true;
            }
        }
        return isBusinessUnavailable;
    }

    /**
     * Called with the current text s of an amount field. It rewrites the field to undo the last
     * keystroke or clamp the value. s must not be empty, because the first step reads its last
     * character. maxNum, maxDecimal and maxLength are not read.
     */
    public void limitAmountInput(EditText editText, CharSequence s, int maxNum, int maxDecimal, int maxLength, int maxdecimalno, double maxmoney) {
        // Digits and the decimal point are accepted, any other last character is removed
        String cs = s.subSequence(s.length() - 1, s.length()).toString();
        if ("1".equals(cs)) {
        } else if ("2".equals(cs)) {
        } else if ("3".equals(cs)) {
        } else if ("4".equals(cs)) {
        } else if ("5".equals(cs)) {
        } else if ("6".equals(cs)) {
        } else if ("7".equals(cs)) {
        } else if ("8".equals(cs)) {
        } else if ("9".equals(cs)) {
        } else if ("0".equals(cs)) {
        } else if (".".equals(cs)) {
        } else {
            // A single invalid character empties the field. Otherwise only that last character is
            // dropped. The return skips the remaining checks on text that was just replaced.
            if (s.length() == 1) {
                editText.setText("");
            } else {
                editText.setText(s.subSequence(0, s.length() - 1));
            }
            return;
        }

        // Text that starts with "." is replaced by "0." and nothing after the dot is kept. Typing
        // "." alone gives "0.".
        CharSequence first = s.subSequence(0, 1);
        if (".".equals(first.toString())) {
            editText.setText("0.");
            return;
        }

        // Decimal-place validation is left to AppUtils.isValidDecimalInput with maxdecimalno. A
        // rejected entry loses only its newest character.
        if (!AppUtils.isValidDecimalInput(s, maxdecimalno)) {
            editText.setText(s.subSequence(0, s.length() - 1));
            return;
        }

        try {
            // Values above maxmoney are replaced by Double's string form. With maxmoney 999999,
            // typing 1000000 shows "999999.0".
            if (Double.parseDouble(s.toString()) > maxmoney) {
                editText.setText(String.valueOf(maxmoney));
            }
        } catch (Exception e) {
            // If the text still cannot be parsed as a double, the last character is dropped again.
            editText.setText(s.subSequence(0, s.length() - 1));
        }
    }

    /**
     * Counts companies whose active flag string is exactly numeric 1. Null or empty flags are
     * skipped. Any other non-numeric flag makes Integer.parseInt throw NumberFormatException.
     */
    public int countActiveBusinesses(ArrayList<CompanyDao> array) {
        int count = 0;
        for (CompanyDao companyDao : array) {
            if (companyDao.getIsActiveBusiness() != null && companyDao.getIsActiveBusiness().length() > 0 && Integer.parseInt(companyDao.getIsActiveBusiness()) == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only the first occurrence of each segment is made bold. Every segment must occur in text: a
     * missing one gives indexOf -1, and setSpan rejects the resulting range. For example, text
     * "Total: 12" with segment "12" makes characters 7 to 9 bold.
     */
    public SpannableStringBuilder applyBoldSpans(String text, String[] highlightSegments) {

        // Create SpannableStringBuilder and set the full text
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(text);

        // The start and end arrays only hold loop values. The spans themselves are stored on the
        // builder.
        int[] start = new int[highlightSegments.length];
        int[] end = new int[highlightSegments.length];

        // Iterate over the segments to apply bold style
        for (int i = 0; i < highlightSegments.length; i++) {
            start[i] = text.indexOf(highlightSegments[i]);
            end[i] = text.indexOf(highlightSegments[i]) + highlightSegments[i].length();
            // SPAN_EXCLUSIVE_INCLUSIVE widens the span over text later inserted at its end, but
            // not at its start.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start[i], end[i], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return spannableString;

    }

    /**
     * Works like applyBoldSpans, with the same rule that every segment must occur in text. The
     * difference is that only index 0 also gets the given color. For segments ["Pro", "now"], both
     * are bold and only "Pro" is colored.
     */
    public SpannableStringBuilder applyBoldColorSpans(String text, String[] highlightSegments, int color) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(text);
        int[] start = new int[highlightSegments.length];
        int[] end = new int[highlightSegments.length];

        // Iterate over the segments to apply bold style and color
        for (int i = 0; i < highlightSegments.length; i++) {
            start[i] = text.indexOf(highlightSegments[i]);
            end[i] = text.indexOf(highlightSegments[i]) + highlightSegments[i].length();
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start[i], end[i], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // Apply color to the first segment
            if (i == 0) {
                spannableString.setSpan(new ForegroundColorSpan(color), start[i], end[i], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannableString;
    }


    //Return：""->No, Unbilled,Billed
    public String getBilledLabel(Context context, String weatherBilled) {
        AppLog.logDebug("IsBilled:" + weatherBilled);
        if ("".equals(weatherBilled)) {
            return "";
        } else if ("Billed".equals(weatherBilled)) {
            return context.getString(R.string.billed);
        } else {
            return context.getString(R.string.unbilled);
        }
    }

    /**
     * Early adopters always qualify, and for them no database access happens. For everyone else,
     * the transactions record is loaded or created. Loyalty level 2 is the only value that returns
     * false, and a newly created record for a non-early user gets level 2, so such a user gets
     * false.
     */
    public boolean isLoyaltyUpgradable(MyApplication myApplication) {

        // If the user be the early adopter, return true
        if (isEarlyAdopter()) {
            return true;
        }

        TransactionsDao transactions = getOrCreateTransactions(myApplication);
        int loyaltyLevel = transactions.getLoyaltyLevel();
        if (loyaltyLevel == 2) {
            return false;
        }

        return true;
    }

    /**
     * Pads only strings of length one: "7" gives "07". "12" and "" come back unchanged. A null
     * argument throws.
     */
    public String padWithZero(String s) {
        String result = s;
        if (s.length() == 1) {
            result = "0" + s;

        }
        return result;
    }

    /**
     * Deletes a file or a whole directory tree. Directories are emptied first, because File.delete
     * fails on a directory that still has entries.
     */
    public boolean deleteFileAndMedia(Activity activity, File file) {
        boolean flag = false;
        // Null input returns false without touching anything.
        if (file != null) {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] childFiles = file.listFiles();
                    if (childFiles != null) {
                        for (File childFile : childFiles) {
                            // The return values for child entries are ignored. Only the top-level
                            // delete decides the result.
                            deleteFileAndMedia(activity, childFile);
                        }
                    }
                } else {
                    try {
                        ContentResolver contentResolver = activity.getContentResolver();
                        // This also removes any MediaStore image rows whose DATA column equals
                        // this path, so gallery apps stop listing the file. Failures here are only
                        // logged, and the file deletion below still runs.
                        contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{file.getPath()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // This runs even when the file does not exist, in which case delete returns false.
            flag = file.delete();
        }
        return flag;
    }

    /**
     * Reads only preferences. It depends on "isexpire" as last written by isBusinessUnavailable,
     * which stores true while the expiry is still ahead.
     */
    public boolean isAccountRestricted(MyApplication myApplication) {
        boolean isexpire = myApplication.getAppPreferences().getBoolean("isexpire", false);

        long expiredate = myApplication.getAppPreferences().getLong("expiredate", 0);
        // Defaults to 2 when the key is missing, so a missing key never triggers the first check
        // below.
        long subscriptionLevel = myApplication.getAppPreferences().getInt("transactionsType", 2);
        int RemainType = myApplication.getAppPreferences().getInt("BalanceRemainType", 0);

        // A level other than 2 with no stored expiry restricts at once. For example, level 3 with
        // expiredate 0 gives true.
        if (subscriptionLevel != 2 && expiredate == 0) {
            return true;
        }
        // Otherwise, restriction needs the stored flag to be true and the remain type to be 21 or
        // 22. Any other remain type, or a false flag, gives false.
        if (isexpire == true) {
            if (RemainType == 21 || RemainType == 22) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Only subscription level 2 can reach a limit. With the default of 3, a missing key always
     * gives false. The remain type is read but not used in the decision.
     */
    public boolean isInvoiceLimitReached(MyApplication myApplication) {
        int size = myApplication.getAppPreferences().getInt("InvoiceSize", 0);
        long expiredate = myApplication.getAppPreferences().getLong("expiredate", 0);
        long subscriptionLevel = myApplication.getAppPreferences().getInt("transactionsType", 3);
        int RemainType = myApplication.getAppPreferences().getInt("BalanceRemainType", 0);

        AppLog.logDebug("size:" + size + ",expiredate:" + expiredate + ",subscriptionLevel:" + subscriptionLevel);
        if (subscriptionLevel == 2) {
            // With an expiry stored, the limit is reached once that moment has passed. Without
            // one, it is reached at two invoices: InvoiceSize 2 gives true and 1 gives false.
            if (expiredate != 0) {
                if (expiredate < System.currentTimeMillis()) {
                    return true;
                }
            } else {
                if (size >= 2) {
                    return true;
                }
            }

        }

        return false;
    }

    /**
     * Returns the stored transactions record. If the database has none, it builds a new one,
     * inserts it and returns the in-memory object. Each call that finds no record inserts one.
     */
    public TransactionsDao getOrCreateTransactions(MyApplication myApplication) {

        TransactionsDao transactions = myApplication.getDatabaseAccess().getTransaction();
        if (transactions == null) {
            // Create a new transactions record
            transactions = new TransactionsDao();
            transactions.setTransactionsUUID(myApplication.generateUuid());

            // Check if the user is the early adopter and set the loyalty level
            if (isEarlyAdopter()) {
                // The loyalty level written here is what isLoyaltyUpgradable later reads: 1 for
                // early adopters, 2 for everyone else.
                transactions.setLoyaltyLevel(1);
            } else {
                transactions.setLoyaltyLevel(2);
            }

            // Set transactions other properties
            transactions.setUpdataTag(1);
            transactions.setUsername(myApplication.getAppPreferences().getString("currentUserName", ""));
            transactions.setCreateDate(DateFormatter.getInstance().formatDateTime(new Date()));
            transactions.setAccessDate(DateFormatter.getInstance().formatDateTime(new Date()));
            // Empty expire and start dates mark a record with no subscription period yet. The
            // balance starts at 0.
            transactions.setExpireDate("");
            transactions.setStartDate("");
            transactions.setBalanceRemain(0);
            transactions.setPlatform("android");

            // Save the transactions record
            myApplication.getDatabaseAccess().insertTransaction(transactions);
        }
        return transactions;
    }

    /**
     * Returns false when no ParseUser is signed in. Otherwise it compares the user's creation time
     * against a fixed cutoff, and a creation time exactly at the cutoff still counts.
     */
    public boolean isEarlyAdopter() {
        if (ParseUser.getCurrentUser() != null) {
            // The cutoff uses the device's default time zone. Calendar.set with these six fields
            // leaves the millisecond field from the current time, so the cutoff can shift by up to
            // one second between calls.
            Calendar calendarBench = Calendar.getInstance();
            calendarBench.set(2019, 7, 9, 23, 59, 59);
            long mark = calendarBench.getTimeInMillis();

            if (ParseUser.getCurrentUser().getCreatedAt().getTime() <= mark) {
                return true;
            }
        }
        return false;
    }
    /**
     * Builds one SEND_MULTIPLE intent per mail-like app that can take PDFs and opens a chooser
     * listing only those. The chooser result comes back through sendinvoiceLauncher. po_no and
     * templateType must not be null, because isEmpty and the string switch would throw.
     * attachmentfiles must not be empty when a chooser is shown.
     */
    @SuppressLint("DefaultLocale")
    public  void shareInvoiceByEmail(Activity activity,
                                    MyApplication myApplication,
                                     SharedPreferences appPreferences,
                                    ArrayList<File> imagefiles,
                                    ArrayList<Uri> attachmentfiles,
                                    String businessName,
                                    String tag_no,
                                    String po_no,

                                    String templateType,
                                    ActivityResultLauncher<Intent> sendinvoiceLauncher) {
        Intent targetedShareIntent = null;
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        // This intent is used only to ask the package manager which activities accept multiple
        // PDFs. Its subject never reaches the user.
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
        shareIntent.setType("application/pdf");
        List<ResolveInfo> resInfos = myApplication.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // If no app accepts the query, the method does nothing at all, without even the toast
        // below.
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                targetedShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                targetedShareIntent.setType("application/pdf");
                // The subject and body are only added when imagefiles is non-empty. Otherwise a
                // fixed subject is used with no body.
                if (imagefiles.size() != 0) {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, businessName + " from " + appPreferences.getString("currentCompany_Name", ""));
                    String greeting;
                    String greeting_char = appPreferences.getString("setting_defaultemail_greeting", "Hi");
                    // A greeting preference of "None" means no greeting line at all.
                    if ("None".equals(greeting_char)) {
                        greeting = "";
                    } else {
                        greeting = appPreferences.getString("setting_defaultemail_greeting", "Hi");
                    }
                    String tg_no = "";
                    String p_no = "";
                    if (tag_no != null) {
                        tg_no = tag_no;
                    }
                    if (!po_no.isEmpty()) {
                        p_no = po_no;
                    }
                    String greeting_content;
                    String tg_po = activity.getResources().getString(R.string.email_stye1_invoice);
                    // Unknown template types keep the invoice phrase set above. "CreditMemos" and
                    // "Credit Memos" are both accepted.
                    switch (templateType) {
                        case "Invoice":
                            tg_po = activity.getResources().getString(R.string.email_stye1_invoice);
                            break;
                        case "Estimates":
                            tg_po = activity.getResources().getString(R.string.email_stye1_estimate);
                            break;
                        case "Purchase Orders":
                            tg_po = activity.getResources().getString(R.string.email_stye1_po);
                            break;
                        case "CreditMemos":
                        case "Credit Memos":
                            tg_po = activity.getResources().getString(R.string.email_stye1_cm);
                            break;
                    }
                    // The body line is the type phrase, then the tag number, then optionally the
                    // second phrase and the PO number, then a period. For example, tag "INV-7"
                    // with PO "PO-3" gives the type phrase, "INV-7", the second phrase, "PO-3" and
                    // ".".
                    greeting_content = tg_po + tg_no;

                    if (!"".equals(p_no)) {
                        greeting_content = greeting_content + activity.getResources().getString(R.string.email_stye2) + p_no;
                    }
                    greeting_content = greeting_content + ".";
                    String comment = appPreferences.getString("setting_defaultemail_comments", activity.getResources().getString(R.string.thankyou));
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.buildEmailBody(greeting, greeting_content, comment, appPreferences.getString("currentCompany_Name", "")));
                } else {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }

                // An app is kept only if its package or activity name contains one of these
                // substrings. The first two checks are lower-cased, but the last one is
                // case-sensitive on the activity name.
                if ((resInfo.activityInfo.packageName.toLowerCase().contains("mail")) ||
                        (resInfo.activityInfo.name.toLowerCase().contains("mail")) ||
                        (resInfo.activityInfo.packageName.toLowerCase().contains("inbox")) ||
                        (resInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")) ||
                        (resInfo.activityInfo.packageName.toLowerCase().contains("outlook")) ||
                        resInfo.activityInfo.name.contains("facebook")
                ) {
                    // Recipients are added only when the first stored address is non-empty. CC and
                    // BCC each take one address from preferences, and only when it is set.
                    if (myApplication.getEmailRecipients()[0] != null && !myApplication.getEmailRecipients()[0].equals("")) {
                        targetedShareIntent.putExtra(Intent.EXTRA_EMAIL, myApplication.getEmailRecipients());// 强制添加邮件地址
                    }
                    if (!appPreferences.getString("defualtEmailCc", "").equals("")) {
                        targetedShareIntent.putExtra(Intent.EXTRA_CC, new String[]{appPreferences.getString("defualtEmailCc", "")});
                    }
                    if (!appPreferences.getString("defualtEmailBcc", "").equals("")) {
                        targetedShareIntent.putExtra(Intent.EXTRA_BCC, new String[]{appPreferences.getString("defualtEmailBcc", "")});
                    }
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, attachmentfiles);
                    targetedShareIntent.setPackage(packageName);
                    // setFlags replaces any other flags on the intent, leaving only the read grant
                    // for the attached URIs.
                    targetedShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }

            if (targetedShareIntents.size() > 0) {
                // The first kept intent becomes the chooser's main target. The others are passed
                // as extra initial intents, so every matching app appears.
                Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), "Export");// 选择分享目标应用
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));// 将多个需要分享的应用置入
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {// 获取应用资源目录权限
                    String packageName = resolveInfo.activityInfo.packageName;
                    // Read and write access is granted on the first attachment URI only, to every
                    // activity that resolves the chooser.
                    activity.grantUriPermission(packageName, attachmentfiles.get(0), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                sendinvoiceLauncher.launch(chooser);
            } else {
                // Shown when some apps accept PDFs but none passed the name filter.
                Toast.makeText(activity, activity.getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Share files by email
     */
    @SuppressLint("DefaultLocale")
    public void shareFilesByEmail(Activity activity,
                                          ArrayList<File> imagefiles,
                                          ArrayList<Uri> attachmentfiles,
                                          ActivityResultLauncher<Intent> sendinvoiceLauncher) {
        // Share Tinyinvoice pdf files by emails
        Intent targetedShareIntent = null;
        // Works like shareInvoiceByEmail, with four differences. It queries with flags 0, uses the
        // first file's name as the subject and an empty body, and adds no recipients. It also
        // keeps no activity on the name check that other method makes case-sensitively, and sets
        // no URI grant flag on each intent.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        // Create share function
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "TinyInvoice");
        shareIntent.setType("application/pdf");
        List<ResolveInfo> resInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                String packageName = resInfo.activityInfo.packageName;
                targetedShareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                targetedShareIntent.setType("application/pdf");

                if (imagefiles.size() != 0) {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, imagefiles.get(0).getName());
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, "");
                } else {
                    targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, "Tinyinvoice_");
                }

                // Apps whose names match none of the substrings are skipped with continue, so only
                // matching ones reach the list.
                if (!((resInfo.activityInfo.packageName.toLowerCase().contains("mail")) ||
                        (resInfo.activityInfo.name.toLowerCase().contains("mail")) ||
                        (resInfo.activityInfo.packageName.toLowerCase().contains("inbox")) ||
                        (resInfo.activityInfo.packageName.toLowerCase().contains("com.fsck.k9")) ||
                        (resInfo.activityInfo.packageName.toLowerCase().contains("outlook")))) {
                    continue;
                } else {
                    targetedShareIntent.putExtra(Intent.EXTRA_STREAM, attachmentfiles);
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);

                }
            } // 选择第一个分享作为打开目标
            if (targetedShareIntents.size() > 0) {
                Intent chooser = Intent.createChooser(targetedShareIntents.remove(0), "Export");// 选择分享目标应用
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));// 将多个需要分享的应用置入
                List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {// 获取应用资源目录权限
                    String packageName = resolveInfo.activityInfo.packageName;
                    // As in the other share method, attachmentfiles must hold at least one URI
                    // once any app matched, because get(0) is called here.
                    activity.grantUriPermission(packageName, attachmentfiles.get(0), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                sendinvoiceLauncher.launch(chooser);
            } else {
                Toast.makeText(activity, activity.getString(R.string.cannofindmail), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns a new list, so the caller's list is never modified. The delete label is appended
     * only when the list has entries and itemcount is 0. For example, ["A","B"] with 0 gives
     * ["A","B",delete], and an empty list stays empty.
     */
    public ArrayList<String> withDeleteOption(ArrayList<String> sectionList, int itemcount, Activity activity) {
        ArrayList<String> modifiedSectionList = new ArrayList<>();

        modifiedSectionList.clear(); // Clear the new list before adding elements
        modifiedSectionList.addAll(sectionList); // Copy elements from the original list

        if (modifiedSectionList.size() != 0) {
            if (itemcount == 0) {
                modifiedSectionList.add(activity.getResources().getString(R.string.delete));
            }
        }

        return modifiedSectionList;
    }


    /**
     * Computes the report figures for one invoice and writes them into the given reportInvoiceDao,
     * which is also returned. Tax starts the total, and the subtotal, discount, shipping,
     * withholding and credit are then applied.
     */
    public ReportInvoiceDao fillReportInvoice(InvoiceDao invoiceDao, ReportInvoiceDao reportInvoiceDao, SharedPreferences appPreferences) {
        if (invoiceDao.getSubTotalNum() == null) {
            AppLog.logDebug("setReportInvoice:" + invoiceDao.toString());
        }
        double total = 0.0;
        double tax = 0;
        double shippingmoney = 0;
        double paid = 0;
        double discountmoney = 0;
        double owed = 0;
        double withHold = 0;
        double creditMoneyDouble = 0;
        if (invoiceDao.getPaidNum() != null && !"".equals(invoiceDao.getPaidNum())) {
            paid = AppUtils.parseAmount(invoiceDao.getPaidNum());
        }
        // Tax types other than 1, 2 and 3 add no tax and leave tax at 0.
        switch (invoiceDao.getInvTaxType()) {
            case 1:
                double tax1 = invoiceDao.getInvTaxOneTotal();
                // "YES" marks a tax as already included in prices. Such a tax is still reported as
                // tax but not added to the total. The same applies to the second tax.
                if (!"YES".equals(invoiceDao.getFirstInvoiceTaxInclusive())) {
                    total = total + invoiceDao.getInvTaxOneTotal();
                }
                if (invoiceDao.getInvUseSubTaxTwo() == 1) {
                    tax1 = tax1 + invoiceDao.getInvTaxTwoTotal();
                    if (!"YES".equals(invoiceDao.getSecondInvoiceTaxInclusive())) {
                        total = total + invoiceDao.getInvTaxTwoTotal();
                    }
                }
                tax = tax1;
                // Withholding is only read under tax type 1. With types 2 and 3 it stays 0, even
                // if the invoice stores an amount.
                if (invoiceDao.getInvUseWithHolding() == 1) {
                    if (invoiceDao.getWithHoldingMoney() != null && !"".equals(invoiceDao.getWithHoldingMoney())) {
                        withHold = AppUtils.parseAmount(invoiceDao.getWithHoldingMoney());
                    }
                }
                break;
            case 2:
                // A deducted tax lowers the total and is reported as a negative tax. A deducted
                // total of 6 gives tax -6.
                double deducted = invoiceDao.getInvDeductedTaxTotal();
                total = total - deducted;
                tax = -deducted;
                break;
            case 3:
                double peritem = invoiceDao.getInvPerItemTaxTotal();
                if (invoiceDao.getInvPerItemInclusive() == 0) {
                    // Tax is not included in the line item prices, add it here
                    total = total + peritem;
                }
                tax = peritem;
                break;
        }
        if (invoiceDao.getCreditMoney() != null && !"".equals(invoiceDao.getCreditMoney())) {
            creditMoneyDouble = AppUtils.parseAmount(invoiceDao.getCreditMoney());
        }
        // Shipping counts only when the shipping-fields setting is on. Otherwise it is forced to
        // 0, whatever the invoice stores.
        if (appPreferences.getBoolean("setting_shippingfields", false)) {
            if (invoiceDao.getShippingMoney() != null) {
                shippingmoney = AppUtils.parseAmount(invoiceDao.getShippingMoney());
            }
        } else {
            shippingmoney = 0;
        }

        double subp = AppUtils.parseAmount(invoiceDao.getSubTotalNum());
        if (invoiceDao.getIsUseDiscountPercent() == 0) {
            discountmoney = AppUtils.parseAmount(invoiceDao.getDiscount());
        } else {
            // A percent discount is a share of the subtotal: 10 percent of 100 gives 10. Both
            // kinds of discount are rounded by AppUtils.roundAmount before use.
            discountmoney = AppUtils.parseAmount(invoiceDao.getDiscountPercent()) * subp / 100;
        }
        discountmoney = AppUtils.roundAmount(discountmoney);
        // For example, with type 1, tax one 5 not inclusive, subtotal 100, 10 percent discount,
        // shipping 8 enabled and paid 50, the total is 5 + (100 - 10 + 8) = 103 and the amount
        // owed is 53.
        total = total + (subp - discountmoney + shippingmoney - withHold - creditMoneyDouble);
        owed = total - paid;
        reportInvoiceDao.setTotal(total);
        reportInvoiceDao.setPaid(paid);
        reportInvoiceDao.setTax(tax);
        reportInvoiceDao.setShippingMoney(shippingmoney);
        reportInvoiceDao.setOwed(owed);
        return reportInvoiceDao;
    }


    /**
     * Prepares everything needed to render one invoice as formatted strings. The results go into
     * MyApplication's pdfLogDaos, pdfAttachmentDaos and draw data, and currencyStr is applied to
     * every amount.
     */
    public void fillInvoiceDrawData(InvoiceDao invoice, MyApplication myApplication, String currencyStr) {
        boolean noitemdiscount = true;
        ArrayList<LogsDao> failedLogDaos = new ArrayList<>();
        failedLogDaos.addAll(myApplication.getDatabaseAccess().getLogsForInvoice(invoice.getInvoiceID()));
        // The scan stops at the first line with a non-zero discount. Percent lines are checked by
        // their percent, and the other lines by their parsed amount.
        for (int i = 0; i < failedLogDaos.size(); i++) {
            double itemTemp;
            if (failedLogDaos.get(i).getIsUseDiscountPercent() == 1) {
                itemTemp = failedLogDaos.get(i).getItemDiscountPercent();
            } else {
                itemTemp = AppUtils.parseNumber(failedLogDaos.get(i).getItemDiscount());
            }
            if (itemTemp != 0) {
                noitemdiscount = false;
                break;
            }
        }
        DrawViewDataDao drawViewDataDao = new DrawViewDataDao();
        drawViewDataDao.setInvoiceType(invoice.getInvoiceType());
        drawViewDataDao.setInvoiceID(invoice.getInvoiceID());
        drawViewDataDao.setCompanyName(myApplication.getAppPreferences().getString("currentCompany_Name", ""));
        drawViewDataDao.setBillToName(myApplication.getResources().getString(R.string.billto));
        drawViewDataDao.setClientName(invoice.getInvoiceClientCompanyName());
        drawViewDataDao.setClientAddress1(invoice.getInvoiceClientBillingAreaAddress());
        drawViewDataDao.setClientAddress2(invoice.getInvoiceClientBillingCityAddress());
        drawViewDataDao.setClientAddress3(invoice.getInvoiceClientBillingCountryAddress());
        drawViewDataDao.setStatus(invoice.getStatus());
        drawViewDataDao.setInvoiceNumber(invoice.getInvoiceNum());
        if (invoice.getCreateDate() != null) {
            // The date format defaults to index 5 when no preference is stored. The same default
            // is used for the due date and the ship date.
            drawViewDataDao.setInvoiceDate(AppUtils.formatDate(new Date(invoice.getCreateDatetime()), myApplication.getAppPreferences().getInt("Date_formatIndex", 5)));
        } else {
            drawViewDataDao.setInvoiceDate("");
        }

        if (invoice.getInvoiceTerms() != null) {
            drawViewDataDao.setInvoiceTerms(invoice.getInvoiceTerms());
        } else {
            drawViewDataDao.setInvoiceTerms("");
        }

        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTimeInMillis(invoice.getDueDatetime());
        Calendar stargcrinvoice = Calendar.getInstance();
        stargcrinvoice.setTimeInMillis(invoice.getCreateDatetime());

        // Each timestamp is first cut to whole days since the epoch in UTC, then the two are
        // subtracted. For example, creation at 23:00 UTC on one day and due at 01:00 UTC two days
        // later gives 2.
        drawViewDataDao.setInvoiceTermsDays(aCalendar.getTimeInMillis() / 3600 / 24 / 1000 - stargcrinvoice.getTimeInMillis() / 3600 / 24 / 1000);
        if (invoice.getDueDate() != null) {
            drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(new Date(invoice.getDueDatetime()), myApplication.getAppPreferences().getInt("Date_formatIndex", 5)));
        } else {
            // A missing due date shows today's date instead of being left blank.
            drawViewDataDao.setInvoiceDuedate(AppUtils.formatDate(new Date(), myApplication.getAppPreferences().getInt("Date_formatIndex", 5)));
        }
        if (invoice.getNote() != null) {
            drawViewDataDao.setInvocieNote(invoice.getNote());
        } else {
            drawViewDataDao.setInvocieNote("");
        }
        if (invoice.getSubTotalNum() != null) {
            drawViewDataDao.setSubTotal(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(AppUtils.parseNumber(invoice.getSubTotalNum()))));
        } else {
            drawViewDataDao.setSubTotal(AppUtils.formatWithCurrency(currencyStr, "0.00"));
        }
        drawViewDataDao.setDiscountPercent(invoice.getDiscountPercent());
        // A percent discount is shown as subtotal times percent over 100, using the invoice's
        // subtotal and percent strings. Otherwise the stored discount amount is shown.
        drawViewDataDao.setDiscount(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(invoice.getIsUseDiscountPercent() == 1 ?
                AppUtils.parseNumber(invoice.getSubTotalNum()) * AppUtils.parseNumber(invoice.getDiscountPercent()) / 100 : AppUtils.parseNumber(invoice.getDiscount()))));
        // Tax labels join the abbreviation and rate, for example "VAT(20%)".
        drawViewDataDao.setVatStr(invoice.getMySingleTaxAbbr() + "(" + invoice.getMySingleTaxNum() + "%)");
        drawViewDataDao.setVatstrSales(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(invoice.getInvTaxOneTotal())));
        drawViewDataDao.setTax2(invoice.getMyCompoundTaxAbbr() + "(" + invoice.getMycompoundTaxNum() + "%)");
        drawViewDataDao.setTax2Sales(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(invoice.getInvTaxTwoTotal())));
        drawViewDataDao.setTotal(AppUtils.formatWithCurrency(currencyStr, (AppUtils.formatAmount(AppUtils.parseNumber(invoice.getTotalMoney())))));
        drawViewDataDao.setPaid(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(AppUtils.parseNumber(invoice.getPaidNum()))));
        drawViewDataDao.setBalanceDue(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(AppUtils.parseNumber(invoice.getBalanceDue()))));
        drawViewDataDao.setOriginal_balanceDue(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(AppUtils.parseNumber(invoice.getBalanceDueOriginal()))));

        drawViewDataDao.setWithholdingtaxName(invoice.getWithHoldingName() + "(" + invoice.getWithHoldingTax() + "%)");
        drawViewDataDao.setWithholdingMoney(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(AppUtils.parseNumber(invoice.getWithHoldingMoney()))));
        drawViewDataDao.setTaxtype(invoice.getInvTaxType());
        drawViewDataDao.setFirstInvoiceTaxInclusive(invoice.getFirstInvoiceTaxInclusive());
        drawViewDataDao.setSecondInvoiceTaxInclusive(invoice.getSecondInvoiceTaxInclusive());
        drawViewDataDao.setInvUseSubTaxTwo(invoice.getInvUseSubTaxTwo() == 1);
        drawViewDataDao.setInvTaxOneTotal(AppUtils.formatAmount(invoice.getInvTaxOneTotal()));
        drawViewDataDao.setInvTaxTwoTotal(AppUtils.formatAmount(invoice.getInvTaxTwoTotal()));
        drawViewDataDao.setInvUseWithHolding(invoice.getInvUseWithHolding() == 1);
        AppLog.logDebug("invUseWithHolding111:" + (invoice.getInvUseWithHolding() == 1));
        drawViewDataDao.setInvDeductedAbbr(invoice.getInvDeductedAbbr() + "(" + invoice.getInvDeductedTax() + "%)");
        drawViewDataDao.setInvDeductedTaxTotal(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(invoice.getInvDeductedTaxTotal())));
        drawViewDataDao.setInvPerItemInclusive(invoice.getInvPerItemInclusive() == 1);
        drawViewDataDao.setInvPerItemTaxTotal(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(invoice.getInvPerItemTaxTotal())));
        // This is true only when the scan above found every line discount equal to zero.
        drawViewDataDao.setShowItemDiscount(noitemdiscount);
        drawViewDataDao.setShowItemTax(true);
        // A missing or zero credit gives an empty string rather than a formatted zero.
        if (invoice.getCreditMoney() != null && AppUtils.parseNumber(invoice.getCreditMoney()) != 0) {
            drawViewDataDao.setCreditMoney(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(AppUtils.parseNumber(invoice.getCreditMoney()))));
        } else {
            drawViewDataDao.setCreditMoney("");
        }
        if (invoice.getShippingMoney() != null) {
            drawViewDataDao.setShippingMoney(AppUtils.formatWithCurrency(currencyStr, AppUtils.formatAmount(AppUtils.parseNumber(invoice.getShippingMoney()))));
        } else {
            drawViewDataDao.setShippingMoney("");
        }
        drawViewDataDao.setShipTo_name(invoice.getInvoiceClientShippingName());
        drawViewDataDao.setShipTo_Address1(invoice.getInvoiceClientShippingAreaAddress());
        drawViewDataDao.setShipTo_Address2(invoice.getInvoiceClientShippingCityAddress());
        drawViewDataDao.setShipTo_Address3(invoice.getInvoiceClientShippingCounrtyAddress());
        drawViewDataDao.setShipTrackingNumber(invoice.getShipTracking());
        if (invoice.getShipDate() != null) {
            long tempshipdatetimeL = invoice.getShipDatetime();
            // A ship timestamp of 0 means only the date string was stored, so that string is
            // parsed to get the time.
            if (tempshipdatetimeL == 0) {
                Date tempsDate = AppUtils.parseDate(invoice.getShipDate());
                tempshipdatetimeL = tempsDate.getTime();
            }
            drawViewDataDao.setShipDate(AppUtils.formatDate(new Date(tempshipdatetimeL), myApplication.getAppPreferences().getInt("Date_formatIndex", 5)));
        } else {
            drawViewDataDao.setShipDate(invoice.getShipDate());
        }

        drawViewDataDao.setShipFob(invoice.getShipFOB());
        drawViewDataDao.setShipVia(invoice.getShipVia());
        drawViewDataDao.setInvoiceSign(invoice.getInvoiceSign());
        if (invoice.getPONumber() != null) {
            drawViewDataDao.setPoNumber(invoice.getPONumber());
        } else {
            drawViewDataDao.setPoNumber("");
        }
        drawViewDataDao.setPaypal_address(invoice.getInvPayPalAddress());
        drawViewDataDao.setMake_cheques(invoice.getInvMakeChequesName());
        drawViewDataDao.setBank_name(invoice.getInvBankName());
        drawViewDataDao.setBeneficiary_name(invoice.getInvBeneficiaryName());
        drawViewDataDao.setBeneficiary_account_number(invoice.getInvBeneficiaryAccountNumber());

        drawViewDataDao.setAddress(invoice.getInvMakeChequesAddress());
        drawViewDataDao.setPaymentinfo_other(invoice.getInvPaymentInfoNote());

        drawViewDataDao.setIsUseDiscountPercent(invoice.getIsUseDiscountPercent());
        drawViewDataDao.setInvIsShowPayPalOn(invoice.getInvIsShowPayPalOn());
        drawViewDataDao.setInvIsShowBankTransferOn(invoice.getInvIsShowBankTransferOn());
        drawViewDataDao.setInvIsShowChequesOn(invoice.getInvIsShowChequesOn());
        drawViewDataDao.setLatestPaymentDate(invoice.getLatestPaymentDate());
        // A latest payment date of 0 means no payment yet, so the pay date is left empty.
        drawViewDataDao.setPayDate(invoice.getLatestPaymentDate() != 0 ? AppUtils.formatPaymentDate(new Date(invoice.getLatestPaymentDate())) : "");

        // attachments
        ArrayList<AttachmentDao> failedAttachDaos = new ArrayList<>();
        if (invoice.getInvAttachmentName() != null && invoice.getInvAttachmentName().length() > 0) {
            String[] imageNames;
            String[] imageDescriptions = new String[]{};
            // The split pattern "[|]" matches a literal pipe, because a bare "|" in a regex means
            // alternation. Descriptions are split the same way.
            imageNames = invoice.getInvAttachmentName().split("[|]");
            if (invoice.getInvAttachmentDescription() != null && invoice.getInvAttachmentDescription().length() > 0) {
                imageDescriptions = invoice.getInvAttachmentDescription().split("[|]");
            }
            int imagenum = imageNames.length;
            if (imagenum > 0) {
                // Attachment images are expected in the same directory as the first invoice image,
                // so getInvoiceImage0 must be non-null whenever attachment names exist.
                String[] splitpath = invoice.getInvoiceImage0().split("/");
                String rootpath = invoice.getInvoiceImage0().replace(splitpath[splitpath.length - 1], "");
                int indexImage = imagenum - 1;
                if (imageNames[indexImage].isEmpty()) {
                    imagenum = indexImage;
                }
                for (int i = 0; i < imagenum; i++) {
                    // Each file path is built from the invoice ID and the index, in the form
                    // <id>_<index>_.jpg. The names list decides how many entries are made.
                    String path = rootpath + "/" + invoice.getInvoiceID() + "_" + i + "_.jpg";
                    AttachmentDao tmpAttachmentDao = new AttachmentDao();
                    tmpAttachmentDao.setImagePath(path);
                    tmpAttachmentDao.setImageName(imageNames[i]);
                    // A description is paired with the name at the same index. Missing
                    // descriptions become empty strings.
                    if (imageDescriptions.length > i) {
                        tmpAttachmentDao.setImageDescription(imageDescriptions[i]);
                    } else {
                        tmpAttachmentDao.setImageDescription("");
                    }
                    AppLog.logDebug("imageNames:" + imageNames[i] + ",path:" + path);

                    failedAttachDaos.add(tmpAttachmentDao);
                }
            }
        }
        // The lists are cleared before they are refilled, so nothing from a previously drawn
        // invoice remains.
        myApplication.pdfAttachmentDaos.clear();
        myApplication.pdfAttachmentDaos.addAll(failedAttachDaos);
        myApplication.pdfLogDaos.clear();
        myApplication.pdfLogDaos.addAll(failedLogDaos);
        myApplication.setDrawViewDataDao(drawViewDataDao);
    }

    /**
     * Starts the app's camera screen with the full target path built from the directory and file
     * name. The result returns through imagepicherLauncher.
     */
    public void openCameraForImage(Activity activity, File filepath, String picname, ActivityResultLauncher<Intent> imagepicherLauncher) {
        Intent intent = new Intent(activity,
                CameraActivity.class);
        intent.putExtra("Image_PATH", new File(filepath, picname).getAbsolutePath());
        intent.putExtra("camera_source_type", 1);
        imagepicherLauncher.launch(intent);
    }


    /**
     * Orders longs from largest to smallest: (5, 3) gives -1 and (3, 5) gives 1. The sign comes
     * from s1 - s2.
     */
    public int compareLongs(long s1, long s2) {
        if (s1 - s2 > 0) {
            return -1;
        } else if (s1 == s2) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns a comparator that puts the most recently accessed company first, by comparing arg1's
     * time against arg0's.
     */
    public Comparator<CompanyDao> getAccessDateComparator() {
        return new Comparator<CompanyDao>() {
            @SuppressLint("UseValueOf")
            @Override
            public int compare(CompanyDao arg0, CompanyDao arg1) {
                long arg01 = arg0.getAccessDatetime();
                long arg11 = arg1.getAccessDatetime();
                return new Long(arg11).compareTo(new Long(arg01));

            }

        };
    }

    /**
     * Sorts the list in place, newest access first, using the same ordering as
     * getAccessDateComparator. Collections.sort is stable, so companies with equal access times
     * keep their order.
     */
    public void sortByAccessDate(ArrayList<CompanyDao> companyDaoArrayList) {
        Collections.sort(companyDaoArrayList, new Comparator<CompanyDao>() {
            @SuppressLint("UseValueOf")
            @Override
            public int compare(CompanyDao arg0, CompanyDao arg1) {
                long arg01 = arg0.getAccessDatetime();
                long arg11 = arg1.getAccessDatetime();
                return new Long(arg11).compareTo(new Long(arg01));

            }

        });

    }

    /**
     * Returns true only for the value 1. The activity argument is not read.
     */
    public boolean isResultOk(Activity activity, int result) {
        return result == 1;
    }

    /**
     * The list holds strong references, so every added activity stays reachable until
     * removeActivity is called. Adding the same activity twice keeps two entries.
     */
    private final ArrayList<Activity> openActivities = new ArrayList<>();

    /** Keeps a screen that is open, so the open screens can be closed together. */
    public void addActivity(Activity activity) {
        openActivities.add(activity);
    }

    /**
     * Removes only the first matching entry. Activities that are never removed stay in the list.
     */
    public void removeActivity(Activity activity) {
        openActivities.remove(activity);
    }

    /**
     * overridePendingTransition takes effect only when called right after startActivity or finish.
     * Here the incoming screen uses the platform fade-in, and the outgoing screen uses
     * base_slide_top_out.
     */
    public void applyEnterTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, R.anim.base_slide_top_out);
    }

    /**
     * Mirrors applyEnterTransition: the incoming screen uses base_slide_top_in and the outgoing
     * screen uses the platform fade-out, under the same timing rule.
     */
    public void applyExitTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.base_slide_top_in, android.R.anim.fade_out);
    }

    // Compares two doubles in descending order
    public int compareDoubles(double d1, double d2) {
        // For example, (2.5, 1.0) gives -1 and (1.0, 2.5) gives 1. If either value is NaN, both
        // checks are false and the result is 1.
        if (d1 - d2 > 0.0) {
            return -1;
        } else if (d1 == d2) {
            return 0;
        } else {
            return 1;
        }
    }
}
