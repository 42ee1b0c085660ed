/*
 * Builds analytics event names from fixed prefixes, suffixes and small integer or string codes,
 * and sends them to Firebase Analytics through one shared instance. Most track methods follow one
 * path: pick or concatenate a name, write a trace through AppLog.logTrace, append testSuffix when
 * testMode is true, and call logEvent, usually without parameters. Two methods attach a Bundle
 * with a "type" entry. The error and session methods send fixed names, gated by errorEnabled or
 * sessionEnabled. No state is kept between calls beyond the three flags. An unmatched code sends
 * nothing in some methods and a bare prefix in others.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;

public class AnalyticsTracker{
    /**
     * Created eagerly when the class loads; the field is public and not final, so any caller can
     * replace it.
     */
    public static AnalyticsTracker instance = new AnalyticsTracker();

    /**
     * Public, so further instances with their own flag values can exist beside the shared one.
     */
    public AnalyticsTracker() {}

    /**
     * Gates the four session-token methods; while it is false they send nothing.
     */
    private boolean sessionEnabled = true;
    /**
     * Gates the invoice dialog and SQL error methods, which send fixed event names.
     */
    private boolean errorEnabled = true;
    /**
     * When true, each method that builds its event name appends testSuffix just before sending, so
     * OPEN01_GETSTARTED becomes OPEN01_GETSTARTED_T. The fixed error and session names never get
     * the suffix.
     */
    private boolean testMode   = false;

    public final String testSuffix = "_T";

    /**
     * Names and suffixes are joined by plain concatenation, so each suffix carries its own leading
     * underscore: restoreEvent + successSuffix gives PAY61_RESTORE_SUCCESS.
     */
    public final String restoreEvent = "PAY61_RESTORE";
    public final String successSuffix = "_SUCCESS";
    public final String secondViewAllSuffix = "_2ND_VIEWALL";
    public final String secondCancelSuffix = "_2ND_CANCEL";
    public final String thirdCancelSuffix = "_3RD_CANCEL";
    public final String cancelReasonPriceEvent = "PAY61_CANCLE_REASON_PRICE";
    public final String cancelReasonLaterEvent = "PAY61_CANCLE_REASON_LATER";
    public final String cancelReasonOtherEvent = "PAY61_CANCLE_REASON_OTHER";
    public final String cancelReasonFeedbackEvent = "PAY61_CANCLE_REASON_FEEDBACK";

    public final String payFailEvent = "PAY61_3RD_FAIL";

    public final String getStartedEvent = "OPEN01_GETSTARTED";
    public final String loginEvent = "OPEN01_LOGIN";
    public final String forgotPasswordSuffix = "_FORGOTPASSWORD";
    /**
     * Shared prefix for trackGsAdd, trackGsAbi, trackGsTemplate and trackGsTemplateStyle; with
     * abiNameSuffix it gives OPEN01_GS_ABI_NAME.
     */
    public final String openGsEvent = "OPEN01_GS";
    public final String templateClassicSuffix = "_TEMPLATE_CLASSIC";
    public final String templateTypewriterSuffix = "_TEMPLATE_TYPEWRITER";
    public final String templateSquaresSuffix = "_TEMPLATE_SQUARES";
    public final String templateLinesSuffix = "_TEMPLATE_LINES";
    public final String templateSimpleEvent = "TEMPLATE_SIMPLE";
    public final String templateBlackSuffix = "_TEMPLATE_BLACK";
    public final String templateGraySuffix = "_TEMPLATE_GRAY";
    public final String templateLightGraySuffix = "_TEMPLATE_LIGHTGARY";
    public final String templateRedSuffix = "_TEMPLATE_RED";
    public final String templateOrangeSuffix = "_TEMPLATE_ORANGE";
    public final String templateBrownSuffix = "_TEMPLATE_BROWN";
    public final String templatePinkSuffix = "_TEMPLATE_PINK";
    public final String templateGreenSuffix = "_TEMPLATE_GREEN";
    public final String templateBlueSuffix = "_TEMPLATE_BLUE";
    public final String templateLightBlueSuffix = "_TEMPLATE_LIGHTBLUE";
    public final String templatePurpleSuffix = "_TEMPLATE_PURPLE";
    public final String templateNextSuffix = "_TEMPLATE_NEXT";

    public final String abiNameSuffix = "_ABI_NAME";
    public final String abiEmailSuffix = "_ABI_EMAIL";
    public final String abiPhoneSuffix = "_ABI_PHONE";
    public final String abiAddress1Suffix = "_ABI_ADDRESS_1";
    public final String abiAddress2Suffix = "_ABI_ADDRESS_2";
    public final String abiAddress3Suffix = "_ABI_ADDRESS_3";

    public final String abiLogoTakePhotoSuffix = "_ABI_LOGO_TAKEPHOTO";
    public final String abiLogoGallerySuffix = "_ABI_LOGO_GALLERY";
    public final String abiLogoBrowseSuffix = "_ABI_LOGO_BROWSE";
    public final String abiLogoDclSuffix = "_ABI_LOGO_DCL";
    public final String abiLogoHideSuffix = "_ABI_LOGO_HIDE";
    public final String abiLogoShowSuffix = "_ABI_LOGO_SHOW";
    public final String abiLogoPreviewSuffix = "_ABI_LOGO_PREVIEW";
    public final String abiLogoNextSuffix = "_ABI_LOGO_NEXT";

    public final String abiMoreSuffix = "_ABI_MORE";
    public final String abiLessSuffix = "_ABI_LESS";
    public final String abiSaveSuffix = "_ABI_SAVE";

    public final String wyaCreateSuffix = "_WYA_CREATE";
    public final String wyaSkipSuffix = "_WYA_SKIP";
    public final String wyaFpSuffix = "_WYA_FP";
    public final String wyaFpGetSuffix = "_WYA_FP_GET";

    public final String ppSuffix = "_PP";
    public final String tosSuffix = "_TOS";

    public final String addSuffix = "_ADD";
    public final String cancleSuffix = "_CANCLE";

    /**
     * Prefixes that trackFunctionEvent picks from a function name; the purchase-order prefix is
     * written inline there instead.
     */
    public final String invoiceCode = "INV02";
    public final String estimateCode = "EST03";
    public final String creditMemoCode = "CM05";

    /**
     * The one instance, made when the class loads (Kotlin callers read the field itself).
     */
    public static AnalyticsTracker getInstance(){
        // Re-creates the instance only if a caller has set the public field to null; otherwise the
        // one made at class load is returned.
        if(AnalyticsTracker.instance == null){
            AnalyticsTracker.instance = new AnalyticsTracker();
        }
        return AnalyticsTracker.instance;
    }

    /**
     * Maps action 1 to 5 onto SET12_BUSINESS_ADD_1 through SET12_BUSINESS_ADD_5, so action 3 sends
     * SET12_BUSINESS_ADD_3. Any other action leaves the name empty and sends no event, though the
     * trace is still written as just "Setting".
     */
    public void trackBusinessAddressSetting(Context context,int action) {
        String actionStr = "";

        switch (action) {
            case 1:
                actionStr = "_BUSINESS_ADD_1";
                break;
            case 2:
                actionStr = "_BUSINESS_ADD_2";
                break;
            case 3:
                actionStr = "_BUSINESS_ADD_3";
                break;
            case 4:
                actionStr = "_BUSINESS_ADD_4";
                break;
            case 5:
                actionStr = "_BUSINESS_ADD_5";
                break;

        }

        String eventType = "";
        if (!"".equals(actionStr)) {
            eventType = "SET12" + actionStr;
        }
        AppLog.logTrace(eventType+"Setting");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // A null Bundle sends the event with no custom parameters.
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * Sends one of eight PAY88 names for event 0 to 7; any other event value sends nothing.
     */
    public void trackPay88Event(Context context,int event,int type){
        String eventType = "";
        switch (event){
            case 0:
                eventType = "PAY88_B2_POPUP";
                break;

            case 1:
                eventType = "PAY88_B2_SUCCESS_M";
                break;

            case 2:
                eventType = "PAY88_C2_STORE_LADDER1";
                break;

            case 3:
                eventType = "PAY88_D2_STORE_LADDER2";
                break;

            case 4:
                eventType = "PAY88_C2_SUCCESS_M";
                break;

            case 5:
                eventType = "PAY88_D2_SUCCESS_M";
                break;

            case 6:
                eventType = "PAY88_A_GUIDE";
                break;

            case 7:
                eventType = "PAY88_A_GUIDE_SUCCESS_M";
                break;
        }

        if(!TextUtils.isEmpty(eventType)){
            if(testMode){
                eventType += this.testSuffix;
            }
            Bundle bundle = null;
            // type -1 means no parameters; any other value is attached under the key "type". E.g.
            // event 2 with type 1 sends PAY88_C2_STORE_LADDER1 with type=1.
            if (type != -1) {
                bundle = new Bundle();
                bundle.putInt("type", type);
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, bundle);
        }
    }

    /**
     * Joins tabName and chartName with no separator. A null argument becomes the text "null", so
     * the emptiness check skips sending only when both are empty strings.
     */
    public void trackReportSuccess(Context context, String tabName, String chartName) {
        String eventType = tabName+chartName;
        AppLog.logTrace(eventType+"RD_SUCCESS");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * Sends the fixed name DailogErrorInvoice with no parameters while errorEnabled is true, going
     * through the application context.
     */
    public void trackInvoiceDialogError(Context context,
                                        String tableName) {
        if (errorEnabled) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            analytics.logEvent("DailogErrorInvoice", null);
        }
    }

    /**
     * Works like trackInvoiceDialogError but sends DailogErrorInvoice1 and passes the context as
     * given rather than its application context.
     */
    public void trackInvoiceDialogErrorRetry(Context context,
                                             String tableName) {
        if (errorEnabled) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
            analytics.logEvent("DailogErrorInvoice1", null);
        }
    }

    /**
     * mode 0 picks from the eight expense-edit names (action 0 to 7); any other mode picks from
     * the seven expense-list names (action 0 to 6). An action outside the chosen range sends
     * nothing.
     */
    public void trackExpenseEvent(Context context, int mode, int action, int value) {
        String eventType = "";
        if (mode == 0) {
            switch (action) {
                case 0:
                    eventType = "enter_expenseedit";
                    break;
                case 1:
                    eventType = "expenseedit_preview";
                    break;
                case 2:
                    eventType = "expenseedit_save";
                    break;
                case 3:
                    eventType = "expenseedit_export";
                    break;
                case 4:
                    eventType = "expenseedit_email";
                    break;
                case 5:
                    eventType = "expenseedit_print";
                    break;
                case 6:
                    eventType = "expenseedit_open_in";
                    break;
                case 7:
                    eventType = "expenseedit_success";
                    break;
            }
        } else {
            switch (action) {
                case 0:
                    eventType = "enter_expenselist";
                    break;
                case 1:
                    eventType = "enter_expenselist_selected";
                    break;
                case 2:
                    eventType = "expenselist_selected";
                    break;
                case 3:
                    eventType = "expenselist_selected_done";
                    break;
                case 4:
                    eventType = "expenselist_selected_email";
                    break;
                case 5:
                    eventType = "expenselist_selected_delete";
                    break;
                case 6:
                    eventType = "expenselist_success";
                    break;
            }
        }

        if (!TextUtils.isEmpty(eventType)) {

            if (testMode) {
                eventType += this.testSuffix;
            }
            Bundle bundle = null;
            // value -1 sends no parameters, and 0 to 4 add a "type" string, such as "multiple" for
            // 1. Any other value still sends a Bundle, but an empty one.
            if (value != -1) {
                bundle = new Bundle();
                String position = "";
                if (value == 0) {
                    position = "single";
                } else if (value == 1) {
                    position = "multiple";
                } else if (value == 2) {
                    position = "email";
                } else if (value == 3) {
                    position = "print";
                } else if (value == 4) {
                    position = "open in";
                }
                if (!TextUtils.isEmpty(position)) {
                    bundle.putString("type", position);
                }
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, bundle);
        }
    }

    /**
     * planName is appended to PAY61_3RD_FAIL with no separator added. Unlike most methods, the
     * trace is written after testSuffix is added, so it shows the name actually sent.
     */
    public void trackPay61Failure(Context context, String planName) {
        String eventType = payFailEvent + planName;
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            AppLog.logTrace(eventType+":FAIL");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * Always sends OPEN01_GS_ADD, plus testSuffix in test mode, with no trace and no gate.
     */
    public void trackGsAdd(Context context) {
        String eventType = openGsEvent + addSuffix;
        if (testMode) {
            eventType = eventType + this.testSuffix;
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(eventType, null);
    }

    /**
     * functionName must not be null, since a switch on a null String throws NullPointerException.
     * Both "CreditMemos" and "Credit Memos" map to CM05, and an unknown name sends nothing. E.g.
     * ("Invoice", "_ADD") sends INV02_ADD, with functionCode supplying the separator.
     */
    public void trackFunctionEvent(Context context, String functionName, String functionCode) {
        String actionStr = "";
        switch (functionName) {
            case "Invoice":
                actionStr = invoiceCode;
                break;
            case "Purchase Orders":
                actionStr = "PO04";
                break;
            case "Estimates":
                actionStr = estimateCode;
                break;
            case "CreditMemos":
            case "Credit Memos":
                actionStr = creditMemoCode;
                break;
        }


        String eventType = "";
        if (!"".equals(actionStr)) {
            eventType = actionStr + functionCode;
        }
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            AppLog.logTrace(eventType+":Function_Event");
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }

    }

    /**
     * eventName is appended to OPEN01_GS unchecked, so abiEmailSuffix gives OPEN01_GS_ABI_EMAIL.
     * Since the prefix is non-empty, an event is always sent.
     */
    public void trackGsAbi(Context context, String eventName) {

        String eventType = openGsEvent + eventName;
        AppLog.logTrace(eventType+"GS_ABI");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * isnext wins over style and sends OPEN01_GS_TEMPLATE_NEXT. Otherwise style 1 to 11 picks a
     * colour suffix, so 4 gives OPEN01_GS_TEMPLATE_RED.
     */
    public void trackGsTemplate(Context context, boolean isnext, int style) {
        // Starting from the bare prefix means a style outside 1 to 11 still sends OPEN01_GS
        // itself.
        String templateStr = openGsEvent;
        if (isnext) {
            templateStr = openGsEvent + templateNextSuffix;
        } else {
            switch (style) {
                case 1:
                    templateStr = openGsEvent + templateBlackSuffix;
                    break;
                case 2:
                    templateStr = openGsEvent + templateGraySuffix;
                    break;
                case 3:
                    templateStr = openGsEvent + templateLightGraySuffix;
                    break;
                case 4:
                    templateStr = openGsEvent + templateRedSuffix;
                    break;
                case 5:
                    templateStr = openGsEvent + templateOrangeSuffix;
                    break;
                case 6:
                    templateStr = openGsEvent + templateBrownSuffix;
                    break;
                case 7:
                    templateStr = openGsEvent + templatePinkSuffix;
                    break;
                case 8:
                    templateStr = openGsEvent + templateGreenSuffix;
                    break;
                case 9:
                    templateStr = openGsEvent + templateBlueSuffix;
                    break;
                case 10:
                    templateStr = openGsEvent + templateLightBlueSuffix;
                    break;
                case 11:
                    templateStr = openGsEvent + templatePurpleSuffix;
                    break;
                default:
                    break;
            }
        }

        AppLog.logTrace(templateStr+"GS_TEMPLATE");
        // templateStr always starts non-empty, so this check passes and some event is always sent.
        if (templateStr != null && !"".equals(templateStr)) {
            if (testMode) {
                templateStr = templateStr + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(templateStr, null);
        }
    }

    /**
     * temStyle must not be null, because a switch on a null String throws NullPointerException,
     * and it matches only the exact upper-case names. "LINES" sends OPEN01_GS_TEMPLATE_LINES, and
     * any other value sends the bare OPEN01_GS.
     */
    public void trackGsTemplateStyle(Context context, String temStyle) {

        String templateStr = openGsEvent;
        switch (temStyle) {
            case "SIMPLE":
                templateStr = openGsEvent + "TEMPLATE_SIMPLE";
                break;
            case "CLASSIC":
                templateStr = openGsEvent + templateClassicSuffix;
                break;
            case "TYPEWRITER":
                templateStr = openGsEvent + templateTypewriterSuffix;
                break;
            case "SQUARES":
                templateStr = openGsEvent + templateSquaresSuffix;
                break;
            case "LINES":
                templateStr = openGsEvent + templateLinesSuffix;
                break;
        }

        AppLog.logTrace(templateStr+"GS_TEMPLATE_Style");
        if (templateStr != null && !"".equals(templateStr)) {
            if (testMode) {
                templateStr = templateStr + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(templateStr, null);
        }
    }

    /**
     * The caller's flag becomes the prefix and _2ND_CANCEL the suffix; a null flag is concatenated
     * as the text "null".
     */
    public void trackSecondCancel(Context context, String flag) {

        String eventType = flag+secondCancelSuffix;
        AppLog.logTrace(eventType+"ND_CANCEL");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * Joins tabName and flag as given; no suffix of this class is added, so the caller's strings
     * form the whole name.
     */
    public void trackSecondContinue(Context context, String tabName, String flag) {

        String eventType = tabName+flag;
        AppLog.logTrace(eventType+"ND_CONT");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * Sends OPEN01_GETSTARTED unconditionally; the trace comes after testSuffix, so it shows the
     * sent name.
     */
    public void trackOpenAppGetStarted(Context context) {
        String event = getStartedEvent;
        if (testMode) {
            event = event + this.testSuffix;
        }
        AppLog.logTrace(event+":OpenApp_GS");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(event, null);
    }

    /**
     * action 1 adds _FORGOTPASSWORD, giving OPEN01_LOGIN_FORGOTPASSWORD; every other action sends
     * plain OPEN01_LOGIN.
     */
    public void trackOpenAppLogin(Context context, int action) {

        String eventType = loginEvent;
        if (action == 1) {
            eventType += forgotPasswordSuffix;
        }

        AppLog.logTrace(eventType+"OpenApp_Login");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * Mirrors trackSecondCancel with _3RD_CANCEL as the suffix.
     */
    public void trackThirdCancel(Context context, String flag) {

        String eventType = flag+thirdCancelSuffix;
        AppLog.logTrace(eventType+"ND_CANCEL");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * Sends the literal OPEN01_GS_CANCLE, the same text that openGsEvent + cancleSuffix would
     * give.
     */
    public void trackRateCancel(Context context) {
        String eventType = "OPEN01_GS_CANCLE";
        if (testMode) {
            eventType = eventType + this.testSuffix;
        }
        AppLog.logTrace(eventType+"RateCancel");
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(eventType, null);
    }

    /**
     * reason 0 to 3 picks the price, later, other or feedback event. Any other reason sends
     * nothing but still writes the trace "Restore".
     */
    public void trackRestoreReason(Context context, int reason) {
        String eventType = "";
        switch (reason) {
            case 0:
                eventType = cancelReasonPriceEvent;
                break;
            case 1:
                eventType = cancelReasonLaterEvent;
                break;
            case 2:
                eventType = cancelReasonOtherEvent;
                break;
            case 3:
                eventType = cancelReasonFeedbackEvent;
                break;
        }

        AppLog.logTrace(eventType+"Restore");
        if (!"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * The name is built in two independent steps: tab 12 or 13 adds PROFIT or TIME, then val 0 to
     * 8 adds an action suffix. E.g. tab 12 with val 2 gives REPORT9_PROFIT_SHARE_PREVIEW.
     */
    public void trackReport9(Context context, int tab, int val) {
        String eventType = "REPORT9_";
        switch (tab) {
            case 12:
                eventType += "PROFIT";
                break;
            case 13:
                eventType += "TIME";
                break;
        }

        switch (val) {
            case 0:
                eventType += "_SORT";
                break;
            case 1:
                eventType += "_SHARE";
                break;
            case 2:
                eventType += "_SHARE_PREVIEW";
                break;
            case 3:
                eventType += "_SHARE_PREVIEW_SHARE";
                break;
            case 4:
                eventType += "_SHARE_PREVIEW_PRINT";
                break;
            case 5:
                eventType += "_SHARE_PREVIEW_OPENIN";
                break;
            case 6:
                eventType += "_SHARE_EXPORT_EMAIL";
                break;
            case 7:
                eventType += "_SHARE_EXPORT_PRINT";
                break;
            case 8:
                eventType += "_SHARE_EXPORT_CSV";
                break;
        }

        // This check never fails, because the name starts as REPORT9_. An unmatched tab and val
        // send REPORT9_ alone, and an unmatched tab with val 0 sends REPORT9__SORT.
        if (!TextUtils.isEmpty(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * action 1 adds _SUCCESS, giving PAY61_RESTORE_SUCCESS; any other action sends PAY61_RESTORE.
     */
    public void trackRestore(Context context, int action) {
        String eventType = restoreEvent;
        if (action == 1) {
            eventType += successSuffix;
        }
        AppLog.logTrace(eventType+"Restore");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * Sends the fixed name SQLErrorInvoice with no parameters while errorEnabled is true.
     */
    public void trackSqlErrorInvoice(Context context, String tableName, Date syncDate) {
        if (errorEnabled) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            analytics.logEvent("SQLErrorInvoice", null);
        }
    }

    /**
     * Names the event the same way as trackReportSuccess and trackStatusAdd, tabName plus
     * chartName; only the trace text differs.
     */
    public void trackStatus(Context context, String tabName, String chartName) {
        String eventType = tabName + chartName;
        AppLog.logTrace(eventType+"ST");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    public void trackStatusAdd(Context context, String tabName, String chartName) {
        String eventType = tabName + chartName;
        AppLog.logTrace(eventType+"ST_ADD");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }

    /**
     * The four session methods share one pattern: a fixed name, no parameters, no test suffix, and
     * nothing sent while sessionEnabled is false.
     */
    public void trackSessionToken(Context context) {
        if (sessionEnabled) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            analytics.logEvent("SessionToken", null);
        }
    }

    public void trackSessionTokenOk(Context context) {
        if (sessionEnabled) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            analytics.logEvent("SessionTokenOk", null);
        }
    }

    public void trackSessionTokenSuccess(Context context) {
        if (sessionEnabled) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            analytics.logEvent("SessionTokenSuccess", null);
        }
    }

    public void trackSessionTokenClose(Context context) {
        if (sessionEnabled) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
            analytics.logEvent("SessionTokenClose", null);
        }
    }

    /**
     * eventName is appended to SET12 with no separator, whereas trackBusinessAddressSetting
     * supplies the _BUSINESS_ADD_n part itself. Passing "_BUSINESS_ADD_2" here gives the same
     * event as action 2 there.
     */
    public void trackSettingSet12(Context context, String eventName) {
        String eventType = "SET12" + eventName;
        AppLog.logTrace(eventType+"Setting");
        if (eventType != null && !"".equals(eventType)) {
            if (testMode) {
                eventType = eventType + this.testSuffix;
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventType, null);
        }
    }
}
