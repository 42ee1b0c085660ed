/*
 * Creates and migrates the app's local SQLite schema through Android's SQLiteOpenHelper. onCreate
 * builds every table from full CREATE strings. onUpgrade calls one entry step, and that step runs
 * its ALTER or CREATE statements and then calls the next step, until the chain ends at
 * createGroupsTable. Integer flags passed down the chain decide whether guarded ALTERs run: 0 runs
 * them, and a 1 passed in by a step that has just created a table skips later ALTERs on that
 * table. Partway through the chain, two merge methods copy companyDetail and myAddressDetail rows
 * into new company columns.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;

import java.util.HashMap;
import java.util.Map;

import app.util.AppLog;

/**
 * SQLiteOpenHelper calls onCreate when the file has no stored version and onUpgrade when the
 * stored version is below CURRENT_VERSION. It runs either one inside a single transaction and
 * stores the new version only on success, so an SQLException thrown by any statement rolls back
 * that whole create or upgrade.
 */
public class InvoiceDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Also change the version here.
     */
    private static final int CURRENT_VERSION = 33;

    /**
     * 'if not exists' lets both onCreate and the upgrade chain run this string without error. The
     * long columns get NUMERIC affinity under SQLite's type-name rules, because no keyword for
     * another affinity appears in the declared type.
     */
    private static final String CREATE_TABLE_INVOICE_GROUP = "create table if not exists Groups(" +
            "groupID varchar not null primary key," +
            "whichBusinessID varchar," +
            "accessDate long," +
            "createDate long," +
            "name varchar," +
            "whichFolderID varchar," +
            "IsOpen integer DEFAULT 0," +
            "whichModel varchar," +
            "username varchar," +
            "foreign key (whichBusinessID) references company(companyDBID)," +
            "foreign key (whichFolderID) references InvoiceFolder(folderID)" +
            ")";
    //增加 Groups 表数据
    private void createGroupsTable(SQLiteDatabase db) {
        // This is the last step of the chain and calls no further step, so it is the whole
        // migration for a database at version 32. onCreate calls it as well, because Groups is not
        // among the CREATE strings executed there directly.
        db.execSQL(CREATE_TABLE_INVOICE_GROUP);
    }

    /**
     * Step for version 31 and the tail of every longer chain. None of these ALTERs is guarded, and
     * SQLite rejects an ADD COLUMN for a column that already exists, so a duplicate here aborts
     * and rolls back the whole upgrade.
     */
    private void addAttachmentColumns(SQLiteDatabase db) {
        // Debug markers are logged between the statements, so the log shows which ALTER was
        // reached last if one of them throws.
        AppLog.logDebug("updata_321111:");
        db.execSQL("ALTER TABLE company ADD COLUMN isActiveBusiness VARCHAR");
        AppLog.logDebug("updata_322222:");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invAttachmentName VARCHAR");
        AppLog.logDebug("updata_323333:");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invAttachmentDescription VARCHAR");
        AppLog.logDebug("updata_324444:");
        // Groups declares foreign keys to company and InvoiceFolder. SQLite accepts such clauses
        // at CREATE time and checks them only when rows are written with enforcement on.
        createGroupsTable(db);
    }

    /**
     * Step for version 30. Only the three Setting ALTERs are guarded. The flag is 1 when this
     * chain ran CREATE_TABLE_SETTING, which already declares these columns with DEFAULT 1, and 0
     * from onUpgrade case 30. The invoice ALTERs always run.
     */
    private void addPaymentShowColumns(SQLiteDatabase db, int setIsShowPayPalOnPresenting) {
        if (setIsShowPayPalOnPresenting == 0) {
            // Because of DEFAULT 1, existing Setting rows read 1 in each new column, the same
            // default CREATE_TABLE_SETTING gives a new install.
            db.execSQL("ALTER TABLE Setting ADD COLUMN setIsShowPayPalOn integer DEFAULT 1");
            db.execSQL("ALTER TABLE Setting ADD COLUMN setIsShowBankTransferOn integer DEFAULT 1");
            db.execSQL("ALTER TABLE Setting ADD COLUMN setIsShowChequesOn integer DEFAULT 1");
        }

        // Existing invoice rows read the declared defaults. The three show flags read 1, while
        // isPartialInv, isCreateInv, latestPaymentDate and paidAmount read 0.
        db.execSQL("ALTER TABLE invoice ADD COLUMN invIsShowPayPalOn integer DEFAULT 1");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invIsShowBankTransferOn integer DEFAULT 1");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invIsShowChequesOn integer DEFAULT 1");
        db.execSQL("ALTER TABLE invoice ADD COLUMN isPartialInv integer DEFAULT 0");
        db.execSQL("ALTER TABLE invoice ADD COLUMN isCreateInv integer DEFAULT 0");
        db.execSQL("ALTER TABLE invoice ADD COLUMN latestPaymentDate long DEFAULT 0");
        db.execSQL("ALTER TABLE invoice ADD COLUMN paidAmount double DEFAULT 0");

        // This is the hand-over to the version 31 step. The chain has no loop back, so leaving out
        // any hand-over would leave every later step unrun.
        addAttachmentColumns(db);
    }

    /**
     * Step for version 29. The five flags guard, in order, Setting, MyExpense, TimeMoney,
     * InvoiceFolder and myAddressDetail. From onUpgrade case 29 all five are 0. A chain started at
     * version 1 arrives here with all five at 1, because every one of these tables was created
     * earlier in that same chain.
     */
    private void addDatetimeColumns(SQLiteDatabase db, int setWithholdingNamePresenting, int setExpenseTipPresenting, int setTimeWhichInvoiceIDPresenting, int setExpensePresenting, int setFolderPresenting) {
        if (setWithholdingNamePresenting == 0) {
            // CREATE_TABLE_SETTING already declares defaultWithHoldingName, so only a Setting
            // table that the chain did not create gets this column.
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultWithHoldingName VARCHAR DEFAULT 'Withholding Tax'");
        }
        db.execSQL("ALTER TABLE invoice ADD COLUMN withHoldingName VARCHAR DEFAULT 'Withholding Tax'");
        
        // These columns default to 0, so rows written before the upgrade read 0 in each of them.
        db.execSQL("ALTER TABLE client ADD COLUMN accessDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE client ADD COLUMN updatedAttime long DEFAULT 0");
        db.execSQL("ALTER TABLE company ADD COLUMN accessDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE company ADD COLUMN updatedAttime long DEFAULT 0");
        db.execSQL("ALTER TABLE companyDetail ADD COLUMN accessDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE companyDetail ADD COLUMN updatedAttime long DEFAULT 0");
        db.execSQL("ALTER TABLE companyDetail ADD COLUMN createDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE invoice ADD COLUMN accessDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE invoice ADD COLUMN updatedAttime long DEFAULT 0");
        db.execSQL("ALTER TABLE invoice ADD COLUMN createDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE invoice ADD COLUMN dueDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE invoice ADD COLUMN shipDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE invoice ADD COLUMN sortDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE items ADD COLUMN accessDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE items ADD COLUMN updatedAttime long DEFAULT 0");
        db.execSQL("ALTER TABLE logs ADD COLUMN accessDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE logs ADD COLUMN updatedAttime long DEFAULT 0");
        db.execSQL("ALTER TABLE logs ADD COLUMN createDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE logs ADD COLUMN timeCreateTimel long DEFAULT 0");
        db.execSQL("ALTER TABLE payHistory ADD COLUMN accessDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE payHistory ADD COLUMN updatedAttime long DEFAULT 0");
        db.execSQL("ALTER TABLE lastSyncTime ADD COLUMN syncDatetime long DEFAULT 0");
        db.execSQL("ALTER TABLE lastSyncTime ADD COLUMN updatedAttime long DEFAULT 0");
        // MyExpense, TimeMoney, InvoiceFolder and myAddressDetail are guarded because their CREATE
        // strings in this class already contain createDatetime, accessDatetime and updatedAttime.
        if (setExpenseTipPresenting == 0) {
            db.execSQL("ALTER TABLE MyExpense ADD COLUMN accessDatetime long DEFAULT 0");
            db.execSQL("ALTER TABLE MyExpense ADD COLUMN updatedAttime long DEFAULT 0");
            db.execSQL("ALTER TABLE MyExpense ADD COLUMN createDatetime long DEFAULT 0");
        }

        if (setTimeWhichInvoiceIDPresenting == 0) {
            db.execSQL("ALTER TABLE TimeMoney ADD COLUMN accessDatetime long DEFAULT 0");
            db.execSQL("ALTER TABLE TimeMoney ADD COLUMN updatedAttime long DEFAULT 0");
            db.execSQL("ALTER TABLE TimeMoney ADD COLUMN createDatetime long DEFAULT 0");
        }
        if (setExpensePresenting == 0) {
            db.execSQL("ALTER TABLE InvoiceFolder ADD COLUMN accessDatetime long DEFAULT 0");
            db.execSQL("ALTER TABLE InvoiceFolder ADD COLUMN updatedAttime long DEFAULT 0");
            db.execSQL("ALTER TABLE InvoiceFolder ADD COLUMN createDatetime long DEFAULT 0");
        }
        if (setFolderPresenting == 0) {
            db.execSQL("ALTER TABLE myAddressDetail ADD COLUMN accessDatetime long DEFAULT 0");
            db.execSQL("ALTER TABLE myAddressDetail ADD COLUMN updatedAttime long DEFAULT 0");
            db.execSQL("ALTER TABLE myAddressDetail ADD COLUMN createDatetime long DEFAULT 0");
        }
        // The withholding flag is reused as the Setting guard of the next step, because both steps
        // guard columns that CREATE_TABLE_SETTING already holds.
        addPaymentShowColumns(db, setWithholdingNamePresenting);
    }

    /**
     * Step for version 28. Two unguarded invoice ALTERs run, then the five flags pass on in the
     * same order. Here setPresenting is the Setting guard that addDatetimeColumns names
     * setWithholdingNamePresenting, and setExpenseTipPresenting carries the MyExpense guard.
     */
    private void addInvoiceDefaultTermsColumns(SQLiteDatabase db, int setPresenting, int setExpenseTipPresenting, int setTimeWhichInvoiceIDPresenting, int setExpensePresenting, int setFolderPresenting) {
        db.execSQL("ALTER TABLE invoice ADD COLUMN  invoiceClientDefaultTerms VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN  balanceDueOriginal VARCHAR DEFAULT 0");
        addDatetimeColumns(db, setPresenting, setExpenseTipPresenting, setTimeWhichInvoiceIDPresenting, setExpensePresenting, setFolderPresenting);
    }

    /**
     * Step for version 27. expenseTip is guarded by the second flag,
     * setTimeWhichInvoiceIDPresenting, which at this point carries the MyExpense guard. The first
     * flag is not tested here and travels on as the Setting guard of the next steps.
     */
    private void addExpenseTipColumn(SQLiteDatabase db, int ExpenseTipPresenting, int setTimeWhichInvoiceIDPresenting, int setExpensePresenting, int setFolderPresenting, int setMyAddressPresenting) {
        if (setTimeWhichInvoiceIDPresenting == 0) {
            //增加 expenseTip
            db.execSQL("ALTER TABLE MyExpense ADD COLUMN  expenseTip VARCHAR DEFAULT 0");
        }

        // The flags are forwarded in order, so addInvoiceDefaultTermsColumns receives the
        // MyExpense guard as its second parameter, setExpenseTipPresenting.
        addInvoiceDefaultTermsColumns(db, ExpenseTipPresenting, setTimeWhichInvoiceIDPresenting, setExpensePresenting, setFolderPresenting, setMyAddressPresenting);

    }

    /**
     * Step for version 26. ExpenseTipPresenting is the Setting guard here, and the payHistory,
     * invoice and logs ALTERs always run. Example from onUpgrade case 15: the flags arrive as (1,
     * 0, 0, 0, 0), so the Setting block is skipped for the freshly created Setting table.
     */
    private void addPaymentMethodColumns(SQLiteDatabase db, int ExpenseTipPresenting, int setTimeWhichInvoiceIDPresenting, int setExpensePresenting, int setFolderPresenting, int setMyAddressPresenting) {
        if (ExpenseTipPresenting == 0) {
            //修改Setting 表的isUseCurrencySymbol字段
            db.execSQL("ALTER TABLE Setting ADD COLUMN isUseCurrencySymbol integer  DEFAULT 1");
            db.execSQL("ALTER TABLE Setting ADD COLUMN isPlacedBeforehand integer DEFAULT 1");
        }

        //修改payHistory 表的paymentMethod、payDatetime字段
        db.execSQL("ALTER TABLE payHistory ADD COLUMN paymentMethod VARCHAR");
        // Existing payments read 0 for payDatetime because of its DEFAULT.
        db.execSQL("ALTER TABLE payHistory ADD COLUMN payDatetime long DEFAULT 0");

        db.execSQL("ALTER TABLE invoice ADD COLUMN isUseDiscountPercent integer DEFAULT 0");
        db.execSQL("ALTER TABLE logs ADD COLUMN isUseDiscountPercent integer DEFAULT 0");
        // itemDiscountPercent has no DEFAULT, so existing log rows read NULL in it, while they
        // read 0 in isUseDiscountPercent.
        db.execSQL("ALTER TABLE logs ADD COLUMN itemDiscountPercent double");

        // The flags go on unchanged; addExpenseTipColumn tests the second one before adding
        // expenseTip to MyExpense.
        addExpenseTipColumn(db, ExpenseTipPresenting, setTimeWhichInvoiceIDPresenting, setExpensePresenting, setFolderPresenting, setMyAddressPresenting);
    }


    /**
     * Step for version 25. setLabelSwitchPresenting guards Labels and is dropped at the hand-over
     * below. Its second flag carries the Setting guard and becomes the first parameter of
     * addPaymentMethodColumns, named ExpenseTipPresenting there.
     */
    private void addLabelSwitchColumns(SQLiteDatabase db, int setLabelSwitchPresenting, int setTimeWhichInvoiceIDPresenting, int setExpensePresenting, int setFolderPresenting, int setMyAddressPresenting, int setComTaxPresenting) {

        if (setLabelSwitchPresenting == 0) {
            //修改labels 表的invoice_switch、estimate_switch、purchaseprder_switch、creditmomes_switch字段
            db.execSQL("ALTER TABLE Labels ADD COLUMN invoice_switch integer  DEFAULT 1");
            db.execSQL("ALTER TABLE Labels ADD COLUMN estimate_switch integer DEFAULT 1");
            db.execSQL("ALTER TABLE Labels ADD COLUMN purchaseprder_switch integer DEFAULT 1");
            db.execSQL("ALTER TABLE Labels ADD COLUMN creditmomes_switch integer DEFAULT 1");
            db.execSQL("ALTER TABLE Labels ADD COLUMN business_switch integer DEFAULT 1");
        }

        // setComTaxPresenting moves into the last parameter slot, setMyAddressPresenting. Each
        // remaining flag takes the name one place to the left.
        addPaymentMethodColumns(db, setTimeWhichInvoiceIDPresenting, setExpensePresenting, setFolderPresenting, setMyAddressPresenting, setComTaxPresenting);
    }


    /**
     * Step for version 24. Nine unguarded invoice ALTERs run, then the six flags pass on
     * unchanged; the first one is the Labels guard tested in addLabelSwitchColumns.
     */
    private void addPaymentInfoColumns(SQLiteDatabase db, int setLabelSwitchPresenting, int setTimeWhichInvoiceIDPresenting, int setExpensePresenting, int setFolderPresenting, int setMyAddressPresenting, int setComTaxPresenting) {
        db.execSQL("ALTER TABLE invoice ADD COLUMN poNumber VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invPayPalAddress VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invBankName VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invBeneficiaryName VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invBeneficiaryAccountNumber VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invPaymentInfoNote VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invMakeChequesName VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invMakeChequesAddress VARCHAR");
        // thisPaymentIsUpdated has no DEFAULT, so existing invoices read NULL in it until a value
        // is written.
        db.execSQL("ALTER TABLE invoice ADD COLUMN thisPaymentIsUpdated INTEGER");

        // From onUpgrade case 15 the flags here are (1, 1, 0, 0, 0, 0). Both 1s come from the
        // literals that createSettingAndLabelTables passed in after creating Setting and Labels.
        addLabelSwitchColumns(db, setLabelSwitchPresenting, setTimeWhichInvoiceIDPresenting, setExpensePresenting, setFolderPresenting, setMyAddressPresenting, setComTaxPresenting);
    }

    /**
     * Run by createTemplateTable during an upgrade and directly by onCreate. The declared type
     * flaot matches none of SQLite's affinity keywords, so those four columns get NUMERIC
     * affinity. Because whichSettingID is already listed here, the 1 that createTemplateTable
     * passes on later skips the whichSettingID ALTER in addTemplateSettingColumn.
     */
    private static final String CREATE_TABLE_TRANSACTIONS_TEMPLATES = "create table if not exists Template(" +
            "TemplateUUID varchar not null primary key," +
            "CompanyLogoleft integer," +
            "CompanyLogotop integer," +
            "CompanyLogoright integer," +
            "CompanyLogobottom integer," +
            "CompanyLogopdfheight_PORTRAIT flaot," +
            "CompanyLogopdfwidth_PORTRAIT flaot," +
            "CompanyLogopdf_x_PORTRAIT flaot," +
            "CompanyLogopdf_y_PORTRAIT flaot," +
            "whichBusinessID varchar," +
            "isshowLogo integer," +
            "whichSettingID varchar," +
            "username varchar," +
            "foreign key (whichBusinessID) references company(companyDBID)" +
            ")";

    //添加了一个新表ExpenseCategory
    private static final String CREATE_TABLE_EXPENSE_CATEGORY = "create table if not exists ExpenseCategory(" +
            "expCategoryID varchar not null primary key," +
            "objectId varchar," +
            "accessDate long," +
            "createDate long," +
            "expCategoryName varchar," +
            "isDefault integer," +
            "syncStatus integer," +
            "updataTag integer," +
            "updatedAt long," +
            "dataCreationVersion varchar," +
            "dataUpdateVersion varchar," +
            "username varchar" +
            ")";


    /**
     * This string declares every column that the chain's Setting ALTERs add. That is why a step
     * that has just run it passes 1 into the Setting guards; otherwise SQLite would reject the
     * duplicate ADD COLUMN and abort the upgrade. isUseCurrencySymbol, isPlacedBeforehand and the
     * three show flags default to 1.
     */
    private static final String CREATE_TABLE_SETTING = "create table if not exists Setting(" +
            "settingID varchar not null primary key," +
            "whichBusinessID varchar," +
            "accessDate long," +
            "createDate long," +
            "styletype varchar," +
            "pdfcolor integer," +
            "yearstarts varchar," +
            "country varchar," +
            "currency varchar," +
            "dateformat integer," +
            "discount varchar," +
            "shippingfields integer," +
            "shippingfield_onpdf integer," +
            "paypal_address varchar," +
            "bank_name varchar," +
            "beneficiary_name varchar," +
            "beneficiary_account_number varchar," +
            "paymentinfo_other varchar," +
            "make_cheques varchar," +
            "address varchar," +
            "reminder_switch integer," +
            "reminderdue integer," +
            "reminderhour integer," +
            "reminderminute integer," +
            "reminderishours integer," +
            "taxtype varchar," +
            "vat_title varchar," +
            "vat_value varchar," +
            "isFirstInclusive integer," +
            "tax_title varchar," +
            "tax_value varchar," +
            "isSecondInclusive integer," +
            "withholding integer," +
            "regnumber_title varchar," +
            "regnumber_value varchar," +
            "defaultterms varchar," +
            "comments varchar," +
            "comment_invocie varchar," +
            "comment_estimate varchar," +
            "comment_purchaseorder varchar," +
            "comment_creditmemo varchar," +
            "greeting varchar," +
            "email_comments varchar," +
            "EmailCc varchar," +
            "EmailBcc varchar," +
            "isemail_photos integer," +
            "syncStatus integer," +
            "objectId varchar," +
            "updataTag integer," +
            "updatedAt long," +
            "defaultTaxType integer," +
            "defaultTaxOnePercent  double," +
            "defaultTaxOneAbbr  varchar," +
            "defaultTaxOneInclusive  integer," +
            "defaultUseTaxTwo  integer," +
            "defaultTaxTwoPercent  double," +
            "defaultTaxTwoAbbr  varchar," +
            "defaultTaxTwoInclusive  integer," +
            "defaultWithHoldingTax  double," +
            "defaultDeductedTax  double," +
            "defaultDeductedAbbr  varchar," +
            "defaultPerItemInclusive  integer," +
            "changeTaxApplyToAllInv integer," +
            "dataCreationVersion varchar," +
            "dataUpdateVersion varchar," +
            "isUseCurrencySymbol integer DEFAULT 1," +
            "isPlacedBeforehand integer DEFAULT 1," +
            "defaultWithHoldingName varchar," +
            "setIsShowPayPalOn integer DEFAULT 1," +
            "setIsShowBankTransferOn integer DEFAULT 1," +
            "setIsShowChequesOn integer DEFAULT 1," +
            "username varchar," +
            "foreign key (whichBusinessID) references company(companyDBID)" +
            ")";

    /**
     * whichSettingID refers to Setting(settingID). The five switches declared with DEFAULT 1 are
     * the ones addLabelSwitchColumns adds to a Labels table the chain did not create.
     * duedate_switch, terms_switch, quantity_switch, rate_switch and amount_switch have no default
     * and start as NULL.
     */
    private static final String CREATE_TABLE_LABELS = "create table if not exists Labels(" +
            "labelID varchar not null primary key," +
            "whichSettingID varchar," +
            "accessDate long," +
            "createDate long," +
            "headers_invoice varchar," +
            //Switch
            "invoice_switch integer DEFAULT 1," +
            "headers_estimate varchar," +
            //Switch
            "estimate_switch integer DEFAULT 1," +

            "headers_purchaseprder varchar," +
            //Switch
            "purchaseprder_switch integer DEFAULT 1," +

            "headers_CreditMomes varchar," +
            //Switch
            "creditmomes_switch integer DEFAULT 1," +

            "headers_billto varchar," +
            "headers_for varchar," +
            "headers_date varchar," +
            "headers_invoicenum varchar," +
            "headers_estimatenum varchar," +
            "headers_purchaseordernum varchar," +
            "headers_creditmomesnum varchar," +
            "headers_duedate varchar," +
            //Switch
            "duedate_switch integer," +

            "headers_terms varchar," +
            //Switch
            "terms_switch integer," +
            "business_switch integer DEFAULT 1," +
            "items_description varchar," +
            "items_discount varchar," +
            "items_quantity varchar," +
            //Switch
            "quantity_switch integer," +
            "items_rate varchar," +
            //Switch
            "rate_switch integer," +
            "items_amount varchar," +
            //Switch
            "amount_switch integer," +

            "summary_subtotal varchar," +
            "summary_discount varchar," +
            "summary_shipping varchar," +
            "summary_total varchar," +
            "summary_withholding varchar," +
            "summary_credit varchar," +
            "summary_paid varchar," +
            "summary_balancedue varchar," +

            "shipping_shipto varchar," +
            "shipping_shipvia varchar," +
            "shipping_shipdate varchar," +
            "shipping_trackingno varchar," +
            "shipping_fob varchar," +

            "paymentinfo_paymentinfo varchar," +
            "paymentinfo_viapaypal varchar," +
            "paymentinfo_banktransfer varchar," +
            "paymentinfo_bycheck varchar," +
            "paymentinfo_beneficiaryname varchar," +
            "paymentinfo_accountnumber varchar," +
            "paymentinfo_bankname varchar," +
            "syncStatus integer," +
            "objectId varchar," +
            "updataTag integer," +
            "updatedAt long," +
            "username varchar," +

            "foreign key (whichSettingID) references Setting(settingID)" +
            ")";

    /**
     * Step for version 15. Setting and Labels are created before the hand-over. The two literal 1s
     * below land in the third and fourth parameters of addSettingPdfColumns, and later steps move
     * them into the Setting and Labels guards. Example from case 15: all seven flags are 0, so
     * addSettingPdfColumns receives (0, 0, 1, 1, 0, 0, 0, 0, 0) and skips its Setting ALTERs.
     */
    private void createSettingAndLabelTables(SQLiteDatabase db, int setSmsSentStatusPresenting, int setdateformatPresenting, int setPDfPresenting, int setShippingPDfPresenting, int setdataVersionPresenting, int acntPresenting, int setTaxPresenting) {
        // Unguarded, because invoice is created only by onCreate and never inside the chain.
        db.execSQL("ALTER TABLE invoice ADD COLUMN smsSentStatus VARCHAR");

        db.execSQL(CREATE_TABLE_SETTING);
        db.execSQL(CREATE_TABLE_LABELS);

        // setTaxPresenting lands in the last position, v20190701, which later guards the
        // ExpenseCategory ALTERs in addDataVersionColumns.
        addSettingPdfColumns(db, setSmsSentStatusPresenting, setdateformatPresenting, 1, 1, setPDfPresenting, setShippingPDfPresenting, setdataVersionPresenting, acntPresenting, setTaxPresenting);
    }

    /**
     * Step for version 16. The nine flags keep their positions through
     * addConstantCreateDateColumn, addSettingCommentColumns, addTransactionPausedColumn and
     * addDataVersionColumns. In this group v20180406 guards Setting, setDoubleTime guards
     * Transactions, and v20180409 through v20190701 guard MyExpense, TimeMoney, InvoiceFolder,
     * myAddressDetail and ExpenseCategory. delectRepeat and v20180404 are not tested in this group
     * and travel on.
     */
    private void addSettingPdfColumns(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404, int v20180406, int v20180409, int v20180420, int v20181124, int v20190509, int v20190701) {
        if (v20180406 == 0) {
            db.execSQL("ALTER TABLE Setting ADD COLUMN pdfcolor INTEGER");
            db.execSQL("ALTER TABLE Setting ADD COLUMN isFirstInclusive INTEGER");
            db.execSQL("ALTER TABLE Setting ADD COLUMN isSecondInclusive INTEGER");
        }
        addConstantCreateDateColumn(db, delectRepeat, setDoubleTime, v20180404, v20180406, v20180409, v20180420, v20181124, v20190509, v20190701);
    }

    /**
     * Step for version 17: a single unguarded invoice ALTER, after which all nine flags pass
     * through in place.
     */
    private void addConstantCreateDateColumn(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404, int v20180406, int v20180409, int v20180420, int v20181124, int v20190509, int v20190701) {
        db.execSQL("ALTER TABLE invoice ADD COLUMN constantCreateDate LONG");
        addSettingCommentColumns(db, delectRepeat, setDoubleTime, v20180404, v20180406, v20180409, v20180420, v20181124, v20190509, v20190701);
    }

    /**
     * Step for version 18. Like addSettingPdfColumns it tests v20180406, so a chain entered at
     * version 15 or earlier skips these comment columns, which CREATE_TABLE_SETTING already
     * declares.
     */
    private void addSettingCommentColumns(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404, int v20180406, int v20180409, int v20180420, int v20181124, int v20190509, int v20190701) {
        if (v20180406 == 0) {
            db.execSQL("ALTER TABLE Setting ADD COLUMN shippingfield_onpdf INTEGER");
            db.execSQL("ALTER TABLE Setting ADD COLUMN comment_invocie VARCHAR");
            db.execSQL("ALTER TABLE Setting ADD COLUMN comment_estimate VARCHAR");
            db.execSQL("ALTER TABLE Setting ADD COLUMN comment_purchaseorder VARCHAR");
            db.execSQL("ALTER TABLE Setting ADD COLUMN comment_creditmemo VARCHAR");
        }
        addTransactionPausedColumn(db, delectRepeat, setDoubleTime, v20180404, v20180406, v20180409, v20180420, v20181124, v20190509, v20190701);
    }

    /**
     * This string holds every column that the chain's MyExpense ALTERs add, including expenseTip,
     * expenseTax, whichInvoiceID, the image URL, the data version columns and the datetime
     * columns. That is why the step that runs it passes 1 as delectRepeat into
     * createInvoiceFolderTable.
     */
    private static final String CREATE_TABLE_EXPENSE = "create table if not exists MyExpense(" +
            "expenseID varchar not null primary key," +
            "objectId varchar," +
            "expenseVondernName varchar," +
            "expenseCategroy varchar," +
            "expenseTotalAmount varchar," +
            "expenseImage varchar," +
            "inCompanys varchar," +
            "createDate varchar," +
            "expenseDescription varchar," +
            "accessDate varchar," +
            "status varchar," +
            "whichClient varchar," +
            "invNum varchar," +
            "username varchar," +
            "updatedAt varchar," +
            "updataTag integer," +
            "expenseTax varchar," +
            "whichInvoiceID varchar," +
            "expenseTip varchar DEFAULT 0," +
            "expenseImageurl varchar," +
            "syncStatus integer," +
            "dataCreationVersion varchar," +
            "dataUpdateVersion varchar," +
            "createDatetime long DEFAULT 0," +
            "accessDatetime long DEFAULT 0," +
            "updatedAttime long DEFAULT 0," +
            "expClientCompanyName varchar," +
            "foreign key (inCompanys) references company(companyDBID)" +
            ")";

    /**
     * Holds whichInvoiceID, timeClientCompanyName, the data version columns and the three datetime
     * columns that the TimeMoney ALTERs add. So the step that runs it passes 1 as setDoubleTime,
     * and that 1 later reaches each TimeMoney guard.
     */
    private static final String CREATE_TABLE_TIMEMONEY = "create table if not exists TimeMoney(" +
            "timeID varchar not null primary key," +
            "objectId varchar," +
            "timeHourRate varchar," +
            "inCompanys varchar," +
            "status varchar," +
            "timeDescription varchar," +
            "accessDate varchar," +
            "timeMinutes varchar," +
            "timeHours varchar," +
            "whichClient varchar," +
            "invoiceNum varchar," +
            "createDate varchar," +
            "username varchar," +
            "updatedAt varchar," +
            "updataTag integer," +
            "whichInvoiceID varchar," +
            "syncStatus integer," +
            "dataCreationVersion varchar," +
            "dataUpdateVersion varchar," +
            "createDatetime long DEFAULT 0," +
            "accessDatetime long DEFAULT 0," +
            "updatedAttime long DEFAULT 0," +
            "timeClientCompanyName varchar," +
            "foreign key (inCompanys) references company(companyDBID)" +
            ")";

    /**
     * Step for version 1 and the start of the longest chain. Traced from here, every flag down the
     * chain starts as a literal 1, so each guarded ALTER is skipped for tables the chain created
     * itself. Only the unguarded ALTERs change tables that existed before.
     */
    private void addShippingColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE client ADD COLUMN shippingTo VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN shipDate VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN shipVia VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN shipTracking VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN shipFOB VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN firstInvoiceTaxInclusive VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN secondInvoiceTaxInclusive VARCHAR");
        addLogColumns(db);
    }

    /**
     * Step for version 2: six unguarded logs ALTERs, then the hand-over that creates MyExpense and
     * TimeMoney.
     */
    private void addLogColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE logs ADD COLUMN logDescription VARCHAR");
        db.execSQL("ALTER TABLE logs ADD COLUMN timeCreateTime VARCHAR");
        db.execSQL("ALTER TABLE logs ADD COLUMN logStatus VARCHAR");
        db.execSQL("ALTER TABLE logs ADD COLUMN expenseGroup VARCHAR");
        db.execSQL("ALTER TABLE logs ADD COLUMN logMinutes INTEGER");
        db.execSQL("ALTER TABLE logs ADD COLUMN logHours INTEGER");
        createExpenseAndTimeTables(db);
    }

    //创建消费(expense)和时间(timemoney)表
    private void createExpenseAndTimeTables(SQLiteDatabase db) {
        // Step for version 3. Both CREATE strings are shared with onCreate, so either path builds
        // the same MyExpense and TimeMoney layout.
        db.execSQL(CREATE_TABLE_EXPENSE);
        db.execSQL(CREATE_TABLE_TIMEMONEY);
        // The two 1s mark MyExpense, as delectRepeat, and TimeMoney, as setDoubleTime, as just
        // created, so their guarded ALTERs further down are skipped. onUpgrade case 4 passes 0 for
        // both, and those ALTERs then run.
        createInvoiceFolderTable(db, 1, 1);
    }

    //设置文件夹InvoiceFolder表
    private static final String CREATE_TABLE_INVOICE_FOLDER = "create table if not exists InvoiceFolder(" +
            "folderID varchar not null primary key," +
            "objectId varchar," +
            "whichCompany varchar," +
            "folderName varchar," +
            "folderType integer," +
            "accessDate varchar," +
            "createDate varchar," +
            "username varchar," +
            "updatedAt varchar," +
            "updataTag integer," +
            "dataCreationVersion varchar," +
            "dataUpdateVersion varchar," +
            "createDatetime long DEFAULT 0," +
            "accessDatetime long DEFAULT 0," +
            "updatedAttime long DEFAULT 0," +
            "syncStatus integer," +
            "foreign key (whichCompany) references company(companyDBID)" +
            ")";

    //增加invoice的信息
    private void createInvoiceFolderTable(SQLiteDatabase db, int delectRepeat, int setDoubleTime) {
        //首先创建InvoiceFolder表
        db.execSQL(CREATE_TABLE_INVOICE_FOLDER);

        // All invoice ALTERs in this step are unguarded, since no step inside the chain creates
        // invoice.
        db.execSQL("ALTER TABLE invoice ADD COLUMN sortDate VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN creditMoney VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN withHoldingMoney VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN withHoldingTax VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN sentStatus VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN isReadNotification VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceSign VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN belongFolderID VARCHAR");

        // CREATE_TABLE_TIMEMONEY already declares whichInvoiceID, so setDoubleTime is 1 exactly
        // when the chain has just run that string.
        if (setDoubleTime == 0) {
            db.execSQL("ALTER TABLE TimeMoney ADD COLUMN whichInvoiceID VARCHAR");
        }
        // Both columns are in CREATE_TABLE_EXPENSE, and delectRepeat is 1 when
        // createExpenseAndTimeTables has just created MyExpense.
        if (delectRepeat == 0) {
            db.execSQL("ALTER TABLE MyExpense ADD COLUMN expenseTax VARCHAR");
            db.execSQL("ALTER TABLE MyExpense ADD COLUMN whichInvoiceID VARCHAR");
        }


        // The literal 1 is the InvoiceFolder guard. It reaches addDataVersionColumns as v20181124
        // and addDatetimeColumns as setExpensePresenting, and both of those guard InvoiceFolder
        // ALTERs.
        addInvoiceClientColumns(db, delectRepeat, setDoubleTime, 1);
    }

    /**
     * Step for version 5: unguarded varchar columns on invoice, with the three flags passed on
     * untouched.
     */
    private void addInvoiceClientColumns(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404) {
        db.execSQL("ALTER TABLE invoice ADD COLUMN belongClientID VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientCompanyName VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientContactName VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientPhoneStr VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientMobileStr VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientFaxStr VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientWebsiteStr VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientEmailStr VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientBillingAreaAddress VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientBillingCityAddress VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientBillingCountryAddress VARCHAR");

        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientShippingName VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientShippingCounrtyAddress VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientShippingCityAddress VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientShippingAreaAddress VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceClientNoteStr VARCHAR");


        createAddressDetailTable(db, delectRepeat, setDoubleTime, v20180404);
    }

    /**
     * Contains username, updatedAt, the data version columns and the datetime columns that later
     * myAddressDetail ALTERs add. So the step that creates it passes a 1 that reaches each of
     * those guards.
     */
    private static final String CREATE_TABLE_MY_ADDRESS_DETAIL = "create table if not exists myAddressDetail(" +
            "addressDetailID varchar not null primary key," +
            "objectId varchar," +
            "accessDate varchar," +
            "createDate varchar," +
            "addressDetail varchar," +
            "whichCompanyID varchar," +
            "updataTag integer," +
            "syncStatus integer," +
            "username varchar," +
            "updatedAt varchar," +
            "dataCreationVersion varchar," +
            "dataUpdateVersion varchar," +
            "createDatetime long DEFAULT 0," +
            "accessDatetime long DEFAULT 0," +
            "updatedAttime long DEFAULT 0," +
            "foreign key (whichCompanyID) references company(companyDBID)" +
            ")";

    /**
     * Step for version 6. The 1 passed below becomes v20180406 of addLogInvoiceColumn, which
     * addImageUrlColumns tests before adding username and updatedAt to myAddressDetail.
     */
    private void createAddressDetailTable(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404) {
        //首先创建myAddressDetail表
        db.execSQL(CREATE_TABLE_MY_ADDRESS_DETAIL);

        addLogInvoiceColumn(db, delectRepeat, setDoubleTime, v20180404, 1);
    }

    //log绑定invoice
    private void addLogInvoiceColumn(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404, int v20180406) {
        // Step for version 7: one unguarded logs ALTER, with the four flags forwarded in place.
        db.execSQL("ALTER TABLE logs ADD COLUMN belongInvoiceID VARCHAR");

        addItemCostColumn(db, delectRepeat, setDoubleTime, v20180404, v20180406);
    }

    private void addItemCostColumn(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404, int v20180406) {
        // Step for version 8: one unguarded items ALTER, with the four flags forwarded in place.
        db.execSQL("ALTER TABLE items ADD COLUMN itemCost VARCHAR");
        addImageUrlColumns(db, delectRepeat, setDoubleTime, v20180404, v20180406);
    }

    /**
     * 修改company表增加字段 公司详情{公司详情名字，公司详情默认内容} ，CompanyAddressDetail{公司地址details}
     * @param db
     */
    @SuppressLint("Range")
    private void mergeCompanyDetails(SQLiteDatabase db) {
        // maps2 groups companyDetail rows by belongComID. The first row's DAO is kept, and each
        // later row for the same company appends its detailName and fieldContent to it after a '|'
        // separator.
        Cursor cursor2 = null;
        Map<String, CompanyDetailDao> maps2 = new HashMap<>();
        try {
            // Rows with sortCode below 7 are left out. The bound '7' is compared as a number
            // because sortCode has INTEGER affinity, and ordering by sortCode fixes the order of
            // the joined parts. Example: company C with rows (7, Tax, 12) and (8, Reg, 34) ends
            // with detailName 'Tax|Reg' and fieldContent '12|34'.
            cursor2 = db.rawQuery(
                    "select belongComID,detailName,fieldContent from companyDetail where sortCode>=? " +
                            "ORDER by (sortCode)asc ", new String[]{
                    "7",});
            if (cursor2 != null || cursor2.moveToFirst()) {
                // The loop stops when moveToNext returns false after the last row, or earlier if
                // the database or the cursor has been closed.
                while (db.isOpen() && !cursor2.isClosed() && cursor2.moveToNext()) {
                    CompanyDetailDao companyDetailDao2 = new CompanyDetailDao();
                    companyDetailDao2.setDetailName(cursor2.getString(cursor2.getColumnIndex("detailName")));
                    companyDetailDao2.setBelongComID(cursor2.getString(cursor2.getColumnIndex("belongComID")));
                    companyDetailDao2.setFieldContent(cursor2.getString(cursor2.getColumnIndex("fieldContent")));
                    // A company seen before keeps its single DAO and only its two strings grow, so
                    // maps2 ends with one entry per belongComID.
                    if (maps2.containsKey(companyDetailDao2.getBelongComID())) {
                        String detailName = maps2.get(companyDetailDao2.getBelongComID()).getDetailName()+"|"+companyDetailDao2.getDetailName();
                        String fieldContent = maps2.get(companyDetailDao2.getBelongComID()).getFieldContent()+"|"+companyDetailDao2.getFieldContent();
                        maps2.get(companyDetailDao2.getBelongComID()).setDetailName(detailName);
                        maps2.get(companyDetailDao2.getBelongComID()).setFieldContent(fieldContent);
                    }else {
                        maps2.put(companyDetailDao2.getBelongComID(),companyDetailDao2);
                    }
                }
            }
        } catch (Exception e) {
            // A failing query or read is only printed. Whatever maps2 holds by then is still
            // written below, so part of the companies may be updated.
            e.printStackTrace();
        } finally {
            // Closing the cursor in finally releases it on both the normal and the exception path.
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        // One argument array is reused for every update. Each update call binds the array's
        // current contents, so overwriting index 0 on each pass is enough.
        String[] whichCompanyIDs2 = new String[1];
        for(Map.Entry<String,CompanyDetailDao> entry2 : maps2.entrySet()){
            CompanyDetailDao companyDetailDao2s = entry2.getValue();
            whichCompanyIDs2[0] = entry2.getKey();
            ContentValues cv = new ContentValues();
            cv.put("companyFieldName",companyDetailDao2s.getDetailName());
            cv.put("companyFieldContent",companyDetailDao2s.getFieldContent());
            // updataTag is set to 1 on every company row that the merge updates.
            cv.put("updataTag",1);
            // This runs after addDataVersionColumns has added companyFieldName and
            // companyFieldContent. A company with no companyDetail row at sortCode 7 or above is
            // not updated and keeps NULL in both.
            db.update("company",cv,"companyDBID=?",whichCompanyIDs2);
        }
    }

    @SuppressLint("Range")
    private void mergeCompanyAddressDetails(SQLiteDatabase db) {
        // Same pattern as mergeCompanyDetails, applied to myAddressDetail: one DAO per
        // whichCompanyID, its addressDetail values joined with '|', then one company update per
        // key.
        Cursor cursor2 = null;
        Map<String, CompanyAddressDetailDao> maps = new HashMap<>();
        try {
            // There is no filter and no ORDER BY, so every address row is read and the parts are
            // joined in whatever order SQLite returns the rows.
            cursor2 = db.rawQuery("select whichCompanyID,addressDetail from myAddressDetail " , null);
            if (cursor2 != null || cursor2.moveToFirst()) {
                while (db.isOpen() && !cursor2.isClosed() && cursor2.moveToNext()) {
                    CompanyAddressDetailDao companyAddressDetailDao = new CompanyAddressDetailDao();
                    companyAddressDetailDao.setWhichCompanyID(cursor2.getString(cursor2.getColumnIndex("whichCompanyID")));
                    companyAddressDetailDao.setAddressDetail(cursor2.getString(cursor2.getColumnIndex("addressDetail")));
                    if (maps.containsKey(companyAddressDetailDao.getWhichCompanyID())) {
                        String addressDetail = maps.get(companyAddressDetailDao.getWhichCompanyID()).getAddressDetail()+"|"+companyAddressDetailDao.getAddressDetail();
                        maps.get(companyAddressDetailDao.getWhichCompanyID()).setAddressDetail(addressDetail);
                    }else {
                        maps.put(companyAddressDetailDao.getWhichCompanyID(),companyAddressDetailDao);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed, and whatever was collected before the failure is still applied
            // below.
            e.printStackTrace();
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        String[] whichCompanyIDs = new String[1];
        for(Map.Entry<String,CompanyAddressDetailDao> entry : maps.entrySet()){
            CompanyAddressDetailDao companyDetailDao2s = entry.getValue();
            whichCompanyIDs[0] = entry.getKey();
            ContentValues cv = new ContentValues();
            cv.put("companyAddressDetail",companyDetailDao2s.getAddressDetail());
            cv.put("updataTag",1);
            // Companies without any myAddressDetail row are not updated, so their
            // companyAddressDetail stays NULL.
            db.update("company",cv,"companyDBID=?",whichCompanyIDs);
        }
    }


    /**
     * Step for version 9. setDoubleTime guards TimeMoney, delectRepeat guards MyExpense and
     * v20180406 guards myAddressDetail; each is 1 only when the chain created that table.
     * v20180404 is not tested here.
     */
    private void addImageUrlColumns(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404, int v20180406) {
        if (setDoubleTime == 0) {
            db.execSQL("ALTER TABLE TimeMoney ADD COLUMN timeClientCompanyName VARCHAR");
        }
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceSignurl VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceImage0url VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceImage1url VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceImage2url VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invoiceImage3url VARCHAR");

        if (delectRepeat == 0) {
            db.execSQL("ALTER TABLE MyExpense ADD COLUMN expClientCompanyName VARCHAR");
            db.execSQL("ALTER TABLE MyExpense ADD COLUMN expenseImageurl VARCHAR");
        }
        if (v20180406 == 0) {
            db.execSQL("ALTER TABLE myAddressDetail ADD COLUMN username VARCHAR");
            db.execSQL("ALTER TABLE myAddressDetail ADD COLUMN updatedAt VARCHAR");
        }

        // v20180404 travels on unchanged and later becomes v20181124, the InvoiceFolder guard in
        // addDataVersionColumns.
        createTransactionTables(db, delectRepeat, setDoubleTime, v20180404, v20180406);
    }

    /**
     * This string already has platform, purchaseToken and isPaused, the three columns that guarded
     * Transactions ALTERs add. So createTransactionTables passes in a 1 that reaches each of those
     * three guards.
     */
    private static final String CREATE_TABLE_TRANSACTIONS = "create table if not exists Transactions(" +
            "transactionsUUID varchar not null primary key," +
            "objectId varchar," +
            "accessDate long," +
            "createDate long," +
            "startDate long," +
            "expireDate long," +
            "currentTransactionID varchar," +
            "purchaseToken varchar," +
            "updataTag integer," +
            "daysRemain REAL," +//剩余天数
            "balanceRemain REAL," +
            "username varchar," +
            "platform varchar," +
            "isPaused REAL," +
            "loyaltyLevel REAL," +
            "loyaltyDays REAL" +
            ")";

    /**
     * No step alters this table, so no flag in the chain guards it.
     */
    private static final String CREATE_TABLE_TRANSACTIONS_HISTORY = "create table if not exists TransactionsHistory(" +
            "transactionsHistoryUUID varchar not null primary key," +
            "objectId varchar," +//云端的唯一标识
            "accessDate long," +
            "dateOfTransaction long," +
            "historyTransactionID varchar," +
            "updataTag integer," +
            "purchasedDuration varchar," +
            "username varchar" +
            ")";

    /**
     * Step for version 10. The literal 1 goes in the first position of
     * addTransactionPlatformColumn, named v20180406, while this method's own v20180406 moves to
     * that method's fifth position, named v20180409.
     */
    private void createTransactionTables(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404, int v20180406) {
        db.execSQL(CREATE_TABLE_TRANSACTIONS);
        db.execSQL(CREATE_TABLE_TRANSACTIONS_HISTORY);
        addTransactionPlatformColumn(db, 1, delectRepeat, setDoubleTime, v20180404, v20180406);
    }

    /**
     * Step for version 11. Case 11 passes 0, so platform is added to the Transactions table
     * already in the database. A chain entered at version 10 or earlier passes 1, because
     * CREATE_TABLE_TRANSACTIONS already has the column.
     */
    private void addTransactionPlatformColumn(SQLiteDatabase db, int v20180406, int delectRepeat, int setDoubleTime, int v20180404, int v20180409) {
        if (v20180406 == 0) {
            db.execSQL("ALTER TABLE Transactions ADD COLUMN platform VARCHAR");
        }
        addPrimaryCompanyColumn(db, v20180406, delectRepeat, setDoubleTime, v20180404, v20180409);
    }

    private void addPrimaryCompanyColumn(SQLiteDatabase db, int v20180406, int delectRepeat, int setDoubleTime, int v20180404, int v20180409) {
        // Step for version 12: an unguarded company ALTER, with all flags passed on unchanged.
        db.execSQL("ALTER TABLE company ADD COLUMN primaryCompany integer");

        createTemplateTable(db, v20180406, delectRepeat, setDoubleTime, v20180404, v20180409);
    }

    private void createTemplateTable(SQLiteDatabase db, int v20180406, int delectRepeat, int setDoubleTime, int v20180404, int v20180409) {
        // Step for version 13. CREATE_TABLE_TRANSACTIONS_TEMPLATES already holds whichSettingID.
        db.execSQL(CREATE_TABLE_TRANSACTIONS_TEMPLATES);

        // This 1 is db1 of createExpenseCategoryTable. It travels on until it becomes v20180412 of
        // addTemplateSettingColumn, the guard on Template's whichSettingID. From case 14 that flag
        // is 0.
        createExpenseCategoryTable(db, 1, v20180406, delectRepeat, setDoubleTime, v20180404,v20180409);
    }

    private void createExpenseCategoryTable(SQLiteDatabase db, int db1, int v20180406, int delectRepeat, int setDoubleTime, int v20180404, int v20180409) {
        // Step for version 14. CREATE_TABLE_EXPENSE_CATEGORY already declares the two data version
        // columns.
        db.execSQL(CREATE_TABLE_EXPENSE_CATEGORY);

        // The trailing 1 becomes v20190701 in addDataVersionColumns and skips the ExpenseCategory
        // ALTERs there. db1 is passed on as the first flag.
        createSettingAndLabelTables(db, db1, v20180406, delectRepeat, setDoubleTime, v20180404, v20180409, 1);
    }

    /**
     * Step for version 22. v20180412 is tested here and then dropped, and the other flags keep
     * their names at the call to addPurchaseTokenColumn.
     */
    private void addTemplateSettingColumn(SQLiteDatabase db, int v20180412, int delectRepeat, int setDoubleTime, int v20180404, int v20180406, int v20180409, int v20180420, int v20181124) {
        if (v20180412 == 0) {
            db.execSQL("ALTER TABLE Template ADD COLUMN whichSettingID  VARCHAR");
        }

        addPurchaseTokenColumn(db, delectRepeat, setDoubleTime, v20180404, v20180406, v20180409, v20180420, v20181124);
    }

    /**
     * Step for version 23. delectRepeat here carries the Transactions guard and v20180404 carries
     * the Setting guard.
     */
    private void addPurchaseTokenColumn(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404, int v20180406, int v20180409, int v20180420, int v20181124) {
        if (delectRepeat == 0) {
            db.execSQL("ALTER TABLE Transactions ADD COLUMN purchaseToken  VARCHAR");
        }

        if (v20180404 == 0) {
            db.execSQL("ALTER TABLE Setting ADD COLUMN dataCreationVersion VARCHAR");
            db.execSQL("ALTER TABLE Setting ADD COLUMN dataUpdateVersion VARCHAR");
        }

        // delectRepeat is dropped at this call. So setDoubleTime becomes the Labels guard of
        // addPaymentInfoColumns, and v20180404, the Setting guard, becomes its second flag.
        addPaymentInfoColumns(db, setDoubleTime, v20180404, v20180406, v20180409, v20180420, v20181124);
    }

    /**
     * Step for version 19. setDoubleTime carries the Transactions guard and is 1 only when the
     * chain has run CREATE_TABLE_TRANSACTIONS.
     */
    private void addTransactionPausedColumn(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404, int v20180406, int v20180409, int v20180420, int v20181124, int v20190509, int v20190701) {
        if (setDoubleTime == 0) {
            db.execSQL("ALTER TABLE Transactions ADD COLUMN isPaused REAL");
        }
        addDataVersionColumns(db, delectRepeat, setDoubleTime, v20180404, v20180406, v20180409, v20180420, v20181124, v20190509, v20190701);
    }

    /**
     * Step for version 20. The unguarded ALTERs run first, then the two merges fill the new
     * company columns, then five guarded pairs follow: v20180409 for MyExpense, v20180420 for
     * TimeMoney, v20181124 for InvoiceFolder, v20190509 for myAddressDetail and v20190701 for
     * ExpenseCategory. Each flag is 1 only when the chain created that table itself.
     */
    private void addDataVersionColumns(SQLiteDatabase db, int delectRepeat, int setDoubleTime, int v20180404, int v20180406, int v20180409, int v20180420, int v20181124 ,int v20190509 ,int v20190701) {
        db.execSQL("ALTER TABLE client ADD COLUMN dataCreationVersion VARCHAR");
        db.execSQL("ALTER TABLE client ADD COLUMN dataUpdateVersion VARCHAR");
        db.execSQL("ALTER TABLE companyDetail ADD COLUMN dataCreationVersion VARCHAR");
        db.execSQL("ALTER TABLE companyDetail ADD COLUMN dataUpdateVersion VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN dataCreationVersion VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN dataUpdateVersion VARCHAR");
        db.execSQL("ALTER TABLE items ADD COLUMN dataCreationVersion VARCHAR");
        db.execSQL("ALTER TABLE items ADD COLUMN dataUpdateVersion VARCHAR");
        db.execSQL("ALTER TABLE logs ADD COLUMN dataCreationVersion VARCHAR");
        db.execSQL("ALTER TABLE logs ADD COLUMN dataUpdateVersion VARCHAR");
        db.execSQL("ALTER TABLE payHistory ADD COLUMN dataCreationVersion VARCHAR");
        db.execSQL("ALTER TABLE payHistory ADD COLUMN dataUpdateVersion VARCHAR");
        db.execSQL("ALTER TABLE company ADD COLUMN dataCreationVersion VARCHAR");
        db.execSQL("ALTER TABLE company ADD COLUMN dataUpdateVersion VARCHAR");
        db.execSQL("ALTER TABLE company ADD COLUMN companyAddressDetail VARCHAR");
        db.execSQL("ALTER TABLE company ADD COLUMN companyFieldName VARCHAR");
        db.execSQL("ALTER TABLE company ADD COLUMN companyFieldContent VARCHAR");

        // The merges must come after the three company ALTERs above, because their updates write
        // companyFieldName, companyFieldContent and companyAddressDetail. The update calls sit
        // outside the merges' try blocks, so a missing column would make them throw.
        mergeCompanyDetails(db);
        mergeCompanyAddressDetails(db);

        if (v20180409 == 0) {
            db.execSQL("ALTER TABLE MyExpense ADD COLUMN dataCreationVersion VARCHAR");
            db.execSQL("ALTER TABLE MyExpense ADD COLUMN dataUpdateVersion VARCHAR");
        }
        if (v20180420 == 0) {
            db.execSQL("ALTER TABLE TimeMoney ADD COLUMN dataCreationVersion VARCHAR");
            db.execSQL("ALTER TABLE TimeMoney ADD COLUMN dataUpdateVersion VARCHAR");
        }
        if (v20181124 == 0) {
            db.execSQL("ALTER TABLE InvoiceFolder ADD COLUMN dataCreationVersion VARCHAR");
            db.execSQL("ALTER TABLE InvoiceFolder ADD COLUMN dataUpdateVersion VARCHAR");
        }
        if (v20190509 == 0) {
            db.execSQL("ALTER TABLE myAddressDetail ADD COLUMN dataCreationVersion VARCHAR");
            db.execSQL("ALTER TABLE myAddressDetail ADD COLUMN dataUpdateVersion VARCHAR");
        }
        if (v20190701 == 0) {
            db.execSQL("ALTER TABLE ExpenseCategory ADD COLUMN dataCreationVersion VARCHAR");
            db.execSQL("ALTER TABLE ExpenseCategory ADD COLUMN dataUpdateVersion VARCHAR");
        }

        // The flags shift one place left here. This method's delectRepeat becomes v20180412 of
        // addTaxColumns, its v20180406 becomes v20180404 there (the Setting guard), and v20190701
        // is dropped.
        addTaxColumns(db, delectRepeat, setDoubleTime, v20180404, v20180406, v20180409, v20180420, v20181124, v20190509);
    }

    /**
     * Step for version 21. invoice, payHistory, logs and items get unguarded columns, and only the
     * Setting block is guarded.
     */
    private void addTaxColumns(SQLiteDatabase db, int v20180412, int delectRepeat, int setDoubleTime, int v20180404, int v20180406, int v20180409, int v20180420, int v20181124) {
        //针对INV，PayHistory，Logs
        db.execSQL("ALTER TABLE invoice ADD COLUMN invTaxType INTEGER");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invUseSubTaxTwo INTEGER");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invTaxOneTotal double");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invTaxTwoTotal double");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invUseWithHolding INTEGER");//注意，这里用INT来表示BOOL类型
        db.execSQL("ALTER TABLE invoice ADD COLUMN invDeductedAbbr VARCHAR");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invDeductedTax double");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invDeductedTaxTotal double");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invPerItemInclusive INTEGER");
        db.execSQL("ALTER TABLE invoice ADD COLUMN invPerItemTaxTotal double");
        db.execSQL("ALTER TABLE invoice ADD COLUMN thisINVNeedShow INTEGER");
        db.execSQL("ALTER TABLE invoice ADD COLUMN thisINVIsUpdated INTEGER");

        //针对SETTING
        if (v20180404 == 0) {
            // All thirteen Setting columns in this block are in CREATE_TABLE_SETTING. So a 1 here,
            // traced back to the literals in createSettingAndLabelTables, skips the block.
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultTaxType INTEGER");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultTaxOneAbbr VARCHAR");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultTaxOneInclusive INTEGER");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultUseTaxTwo INTEGER");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultTaxTwoPercent double");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultTaxTwoAbbr VARCHAR");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultTaxTwoInclusive INTEGER");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultWithHoldingTax double");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultDeductedTax double");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultDeductedAbbr VARCHAR");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultPerItemInclusive INTEGER");
            db.execSQL("ALTER TABLE Setting ADD COLUMN defaultTaxOnePercent double");
            db.execSQL("ALTER TABLE Setting ADD COLUMN changeTaxApplyToAllInv INTEGER");
        }

        // Unguarded, because payHistory is created only by onCreate and never inside the chain.
        db.execSQL("ALTER TABLE payHistory ADD COLUMN  thisPayNeedShow INTEGER");

        //针对Log
        db.execSQL("ALTER TABLE logs ADD COLUMN logTaxPercent double");
        db.execSQL("ALTER TABLE logs ADD COLUMN logTaxTotal double");
        db.execSQL("ALTER TABLE logs ADD COLUMN  thisLogNeedShow INTEGER");
        db.execSQL("ALTER TABLE logs ADD COLUMN logUnit  VARCHAR");
        db.execSQL("ALTER TABLE items ADD COLUMN itemUnit  VARCHAR");

        // v20180412 is passed on as the Template guard, and the remaining flags keep their names
        // from here on.
        addTemplateSettingColumn(db, v20180412, delectRepeat, setDoubleTime, v20180404, v20180406, v20180409, v20180420, v20181124);
    }


    /**
     * SQLiteOpenHelper calls this only for a database with no stored version. It builds every
     * table at its newest shape and stores CURRENT_VERSION, so a new install never runs onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite keeps this setting per connection. It also accepts foreign key clauses that name
        // tables not created yet, which lets company and companyDetail refer to each other in
        // either creation order.
        db.execSQL("PRAGMA foreign_keys=ON"); // 开启外键支持
//        创建Client表
        String CREATE_TABLE_CLIENT = "create table if not exists client(" +
                "clientDBID varchar not null primary key," +
                "objectId varchar," +
                "terms varchar," +
                "contactName varchar," +
                "billingAreaAddress varchar," +
                "syncStatus integer," +
                "updatedAt varchar," +
                "billingCityAddress varchar," +
                "shippingCounrtyAddress varchar," +
                "accessDate varchar," +
                "note varchar," +
                "isDelete integer," +
                "nowPhone varchar," +
                "nowMobile varchar," +
                "shippingAreaAddress varchar," +
                "billingCountryAddress varchar," +
                "website varchar," +
                "shippingCityAddress varchar," +
                "email varchar," +
                "username varchar," +
                "updataTag integer," +
                "company varchar," +
                "shippingTo varchar," +
                "dataCreationVersion varchar," +
                "dataUpdateVersion varchar," +
                "accessDatetime long DEFAULT 0," +
                "updatedAttime long DEFAULT 0," +
                "fax varchar" +
                ")";

        //创建company表
        String CREATE_TABLE_COMPANY = "create table if not exists company(" +
                "companyDBID varchar not null primary key," +
                "objectId varchar," +
                "companyFax varchar," +
                "addressArea varchar," +
                "addressCountry varchar," +
                "addressWebsite varchar," +
                "companyMobileNum varchar," +
                "companyName varchar," +
                "syncStatus integer," +
                "companyContactName varchar," +
                "updatedAt varchar," +
                "imageInLocalpath varchar," +
                "accessDate varchar," +
                "companyPhoneNum varchar," +
                "myDetail varchar," +
                "companyEmail varchar," +
                "addressCity varchar," +
                "username varchar," +
                "updataTag integer," +
                "dataCreationVersion varchar," +
                "dataUpdateVersion varchar," +
                "companyAddressDetail varchar," +
                "companyFieldName varchar," +
                "companyFieldContent varchar," +
                "primaryCompany integer," +
                "accessDatetime long DEFAULT 0," +
                "updatedAttime long DEFAULT 0," +
                "isActiveBusiness varchar," +
                "foreign key (myDetail) references companyDetail(companyDetailDBID)" +
                ")";

        //创建companyDetail表
        String CREATE_TABLE_COMPANY_DETAIL = "create table if not exists companyDetail(" +
                "companyDetailDBID varchar not null primary key," +
                "objectId varchar," +
                "createDate varchar," +
                "isSystem integer," +
                "sortCode integer," +
                "syncStatus integer," +
                "updatedAt varchar," +
                "accessDate varchar," +
                "detailName varchar," +
                "belongComID varchar," +
                "fieldContent varchar," +
                "username varchar," +
                "updataTag integer," +
                "dataCreationVersion varchar," +
                "dataUpdateVersion varchar," +
                "createDatetime long DEFAULT 0," +
                "accessDatetime long DEFAULT 0," +
                "updatedAttime long DEFAULT 0," +
                "foreign key (belongComID) references company(companyDBID)" +
                ")";

        //创建invoice表
        String CREATE_TABLE_INVOICE = "create table if not exists invoice(" +
                "invoiceID varchar not null primary key," +
                "objectId varchar," +
                "discount varchar," +
                "subTotalNum varchar," +
                "dueDate varchar," +
                "invoiceImage0 varchar," +
                "isSent integer," +
                "invoiceImage1 varchar," +
                "discountPercent varchar," +
                "invoiceImage2 varchar," +
                "username varchar," +
                "updataTag integer," +
                "myCompoundTaxAbbr varchar," +
                "invoiceImage3 varchar," +
                "invoiceType varchar," +
                "mySingleTaxAbbr varchar," +
                "hasLogs varchar," +
                "createDate varchar," +
                "imageTwoDescription varchar," +
                "hasPayHistorys varchar," +
                "syncStatus integer," +
                "imageThreeName varchar," +
                "updatedAt varchar," +
                "imageZeroName varchar," +
                "mySingleTaxNum varchar," +
                "imageOneDescription varchar," +
                "mycompoundTaxNum varchar," +
                "accessDate varchar," +
                "shippingMoney varchar," +
                "note varchar," +
                "status varchar," +
                " imageOneName varchar," +
                "balanceDue varchar," +
                "invoiceNum varchar," +
                "imageZeroDescription varchar," +
                "imageThreeDescription varchar," +
                "paidNum varchar," +
                "invoiceTerms varchar," +
                "inCompanys varchar," +
                "sortTag varchar," +
                "imageTwoName varchar," +
                "whoHas varchar," +
                "totalMoney varchar," +
                "shipDate varchar," +
                "shipVia varchar," +
                "shipTracking varchar," +
                "shipFOB varchar," +
                "firstInvoiceTaxInclusive varchar," +
                "secondInvoiceTaxInclusive varchar," +
                "sortDate varchar," +
                "creditMoney varchar," +
                "withHoldingMoney varchar," +
                "withHoldingTax varchar," +
                "sentStatus varchar," +
                "isReadNotification varchar," +
                "invoiceSign varchar," +
                "belongFolderID varchar," +
                "belongClientID varchar," +
                "invoiceClientCompanyName varchar," +
                "invoiceClientContactName varchar," +
                "invoiceClientPhoneStr varchar," +
                "invoiceClientMobileStr varchar," +
                "invoiceClientFaxStr varchar," +
                "invoiceClientWebsiteStr varchar," +
                "invoiceClientEmailStr varchar," +
                "invoiceClientBillingAreaAddress varchar," +
                "invoiceClientBillingCityAddress varchar," +
                "invoiceClientBillingCountryAddress varchar," +
                "invoiceClientShippingName varchar," +
                "invoiceClientShippingCounrtyAddress varchar," +
                "invoiceClientShippingCityAddress varchar," +
                "invoiceClientShippingAreaAddress varchar," +
                "invoiceClientNoteStr varchar," +
                "invoiceClientDefaultTerms varchar," +
                "invoiceSignurl varchar," +
                "invoiceImage0url varchar," +
                "invoiceImage1url varchar," +
                "invoiceImage2url varchar," +
                "invoiceImage3url varchar," +
                "smsSentStatus varchar," +
                "constantCreateDate long," +
                "dataCreationVersion varchar," +
                "dataUpdateVersion varchar," +
                "invTaxType integer," +
                "invUseSubTaxTwo integer," +
                "invTaxOneTotal double," +
                "invTaxTwoTotal double," +
                "invUseWithHolding integer," +
                "invPerItemInclusive integer," +
                "invPerItemTaxTotal double," +
                "invDeductedTax double," +
                "invDeductedAbbr varchar," +
                "invDeductedTaxTotal double," +
                "thisINVNeedShow integer," +
                "thisINVIsUpdated integer," +
                "thisPaymentIsUpdated integer," +
                "poNumber varchar," +
                "invPayPalAddress varchar," +
                "invBankName varchar," +
                "invBeneficiaryName varchar," +
                "invBeneficiaryAccountNumber varchar," +
                "invPaymentInfoNote varchar," +
                "invMakeChequesName varchar," +
                "invMakeChequesAddress varchar," +
                "isUseDiscountPercent integer DEFAULT 0," +
                "balanceDueOriginal varchar DEFAULT 0," +
                "withHoldingName varchar," +
                "invIsShowPayPalOn integer DEFAULT 1," +
                "invIsShowBankTransferOn integer DEFAULT 1," +
                "invIsShowChequesOn integer DEFAULT 1," +
                "isPartialInv integer DEFAULT 0," +
                "isCreateInv integer DEFAULT 0," +
                "latestPaymentDate long DEFAULT 0," +
                "paidAmount double DEFAULT 0," +
                "createDatetime long DEFAULT 0," +
                "accessDatetime long DEFAULT 0," +
                "updatedAttime long DEFAULT 0," +
                "dueDatetime long DEFAULT 0," +
                "shipDatetime long DEFAULT 0," +
                "sortDatetime long DEFAULT 0," +
                "invAttachmentName varchar," +
                "invAttachmentDescription varchar," +
                "foreign key (inCompanys) references company(companyDBID)," +
                "foreign key (whoHas) references client(clientDBID)" +
                ")";

        //创建items表
        String CREATE_TABLE_ITEMS = "create table if not exists items(" +
                "itemsDBID varchar not null primary key," +
                "objectId varchar," +
                "taxAble integer," +
                "hasLogs varchar," +
                "syncStatus integer," +
                "updatedAt varchar," +
                "accessDate varchar," +
                "itemRate varchar," +
                "itemCost varchar," +
                "username varchar," +
                "updataTag integer," +
                "isDelete integer," +
                "nowItemCode varchar," +
                "inCompanys varchar," +
                "sortTag varchar," +
                "itemName varchar," +
                "dataCreationVersion varchar," +
                "dataUpdateVersion varchar," +
                "itemUnit varchar," +
                "accessDatetime long DEFAULT 0," +
                "updatedAttime long DEFAULT 0," +
                "foreign key (inCompanys) references company(companyDBID)" +
                ")";

        //创建logs表
        String CREATE_TABLE_LOGS = "create table if not exists logs(" +
                "logsID varchar not null primary key," +
                "objectId varchar," +
                "nowQuantity varchar," +
                "taxable integer," +
                "createTime varchar," +
                "syncStatus integer," +
                "updatedAt varchar," +
                "accessDate varchar," +
                "itemDiscount varchar," +
                "currentRate varchar," +
                "username varchar," +
                "belongItemsID varchar," +
                "logDescription varchar," +
                "timeCreateTime varchar," +
                "logStatus varchar," +
                "expenseGroup varchar," +
                "logMinutes integer," +
                "logHours integer," +
                "belongInvoiceID varchar," +
                "updataTag integer," +
                "dataCreationVersion varchar," +
                "dataUpdateVersion varchar," +
                "logTaxPercent double," +
                "logTaxTotal double," +
                "thisLogNeedShow integer," +
                "logUnit varchar," +
                "itemDiscountPercent double," +
                "isUseDiscountPercent integer DEFAULT 0," +
                "createDatetime long DEFAULT 0," +
                "accessDatetime long DEFAULT 0," +
                "updatedAttime long DEFAULT 0," +
                "timeCreateTimel long DEFAULT 0," +
                "sortTag varchar," +
                "foreign key (belongInvoiceID) references  invoice(invoiceID)" +
                ")";

        //创建payHistory表
        String CREATE_TABLE_PAYHISTORY = "create table if not exists payHistory(" +
                "payHistoryID varchar not null primary key," +
                "objectId varchar," +
                "belongInvoiceID varchar," +
                "syncStatus integer," +
                "updatedAt varchar," +
                "username varchar," +
                "updataTag integer," +
                "currentAmount varchar," +
                "accessDate varchar," +
                "note varchar," +
                "payDate varchar," +
                "dataCreationVersion varchar," +
                "dataUpdateVersion varchar," +
                "thisPayNeedShow integer," +
                "payDatetime long DEFAULT 0," +
                "paymentMethod varchar," +
                "accessDatetime long DEFAULT 0," +
                "updatedAttime long DEFAULT 0," +
                "foreign key (belongInvoiceID) references invoice(invoiceID)" +
                ")";

        //创建lastSyncTime表
        String CREATE_TABLE_LASTSYNCTIME = "create table if not exists lastSyncTime(" +
                "lastSyncTime_Id integer primary key autoincrement," +
                "objectId varchar," +
                "synctime varchar," +
                "updatedAt varchar," +
                "updataTag integer," +
                "syncDatetime long DEFAULT 0," +
                "updatedAttime long DEFAULT 0," +
                "username varchar" +
                ")";

        // Each string uses 'if not exists', so running them again on a database that already has
        // these tables leaves those tables unchanged.
        db.execSQL(CREATE_TABLE_CLIENT);
        db.execSQL(CREATE_TABLE_COMPANY);
        db.execSQL(CREATE_TABLE_COMPANY_DETAIL);
        // CREATE_TABLE_INVOICE lists every column that the chain's invoice ALTERs add, so a new
        // install and a fully upgraded database have the same invoice column names. A column added
        // to invoice needs both an entry here and an ALTER in the chain.
        db.execSQL(CREATE_TABLE_INVOICE);
        db.execSQL(CREATE_TABLE_ITEMS);
        db.execSQL(CREATE_TABLE_LOGS);
        db.execSQL(CREATE_TABLE_PAYHISTORY);
        db.execSQL(CREATE_TABLE_LASTSYNCTIME);

        // These and the following constants are the same strings the chain runs, so a new install
        // and an upgraded database get one shared definition of each table.
        db.execSQL(CREATE_TABLE_EXPENSE);
        db.execSQL(CREATE_TABLE_TIMEMONEY);

        //设置文件夹InvoiceFolder表
        db.execSQL(CREATE_TABLE_INVOICE_FOLDER);
        db.execSQL(CREATE_TABLE_MY_ADDRESS_DETAIL);

        // The transaction, template and expense category tables need no ALTERs on a new install,
        // because their strings already hold every column the guarded chain steps would add.
        db.execSQL(CREATE_TABLE_TRANSACTIONS);
        db.execSQL(CREATE_TABLE_TRANSACTIONS_HISTORY);
        db.execSQL(CREATE_TABLE_TRANSACTIONS_TEMPLATES);
        db.execSQL(CREATE_TABLE_EXPENSE_CATEGORY);
        db.execSQL(CREATE_TABLE_SETTING);
        // Labels is created after Setting, the table its whichSettingID foreign key refers to.
        db.execSQL(CREATE_TABLE_LABELS);

        //增加 Groups 表数据
        createGroupsTable(db);
    }

    // Each step chains into all later steps, so only the entry point for the old version is called.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLog.logDebug("onUpgrade:" + oldVersion + ",newVersion:" + newVersion);
        // oldVersion alone chooses the entry step; newVersion is only logged. Example: version 1
        // enters at addShippingColumns and runs every step down to createGroupsTable, while
        // version 32 only creates Groups.
        switch (oldVersion) {
            case 1:
                addShippingColumns(db);
                break;
            case 2:
                addLogColumns(db);
                break;
            case 3:
                createExpenseAndTimeTables(db);
                break;
            case 4:
                // Every case passes 0 for each flag, so a guarded ALTER runs unless a step inside
                // the chain has passed in a 1 after creating that table.
                createInvoiceFolderTable(db, 0, 0);
                break;
            case 5:
                addInvoiceClientColumns(db, 0, 0, 0);
                break;
            case 6:
                createAddressDetailTable(db, 0, 0, 0);
                break;
            case 7:
                addLogInvoiceColumn(db, 0, 0, 0, 0);
                break;
            case 8:
                addItemCostColumn(db, 0, 0, 0, 0);
                break;
            case 9:
                addImageUrlColumns(db, 0, 0, 0, 0);
                break;
            case 10:
                createTransactionTables(db, 0, 0, 0 ,0);
                break;
            case 11:
                addTransactionPlatformColumn(db, 0, 0, 0, 0, 0);
                break;
            case 12:
                addPrimaryCompanyColumn(db, 0, 0, 0, 0, 0);
                break;
            case 13:
                createTemplateTable(db, 0, 0, 0, 0, 0);
                break;
            case 14:
                createExpenseCategoryTable(db, 0, 0, 0, 0, 0, 0);
                break;
            case 15:
                // Example: from case 15 the Setting guards later receive the 1s passed in by this
                // step, while the MyExpense, TimeMoney, InvoiceFolder, myAddressDetail and
                // ExpenseCategory guards stay 0, so their ALTERs run.
                createSettingAndLabelTables(db, 0, 0, 0, 0, 0, 0,0);
                break;
            case 16:
                addSettingPdfColumns(db, 0, 0, 0, 0, 0, 0, 0, 0,0);
                break;
            case 17:
                addConstantCreateDateColumn(db, 0, 0, 0, 0, 0, 0, 0, 0,0);
                break;
            case 18:
                addSettingCommentColumns(db, 0, 0, 0, 0, 0, 0, 0, 0,0);
                break;
            case 19:
                addTransactionPausedColumn(db, 0, 0, 0, 0, 0, 0, 0, 0,0);
                break;
            case 20:
                addDataVersionColumns(db, 0, 0, 0, 0, 0, 0, 0, 0,0);
                break;
            case 21:
                addTaxColumns(db, 0, 0, 0, 0, 0, 0, 0, 0);
                break;
            case 22:
                addTemplateSettingColumn(db, 0, 0, 0, 0, 0, 0, 0, 0);
                break;
            case 23:
                addPurchaseTokenColumn(db, 0, 0, 0, 0, 0, 0, 0);
                break;
            case 24:
                addPaymentInfoColumns(db, 0, 0, 0, 0, 0, 0);
                break;
            case 25:
                addLabelSwitchColumns(db, 0, 0, 0, 0, 0, 0);
                break;
            case 26:
                addPaymentMethodColumns(db, 0, 0, 0, 0, 0);
                break;
            case 27:
                addExpenseTipColumn(db, 0, 0, 0, 0, 0);
                break;
            case 28:
                addInvoiceDefaultTermsColumns(db, 0, 0, 0, 0, 0);
                break;
            case 29:
                addDatetimeColumns(db, 0, 0, 0, 0, 0);
                break;
            case 30:
                addPaymentShowColumns(db, 0);
                break;
            case 31:
                addAttachmentColumns(db);
                break;
            case 32:
                createGroupsTable(db);
                break;
            // An oldVersion with no case, such as 33 or higher, changes nothing.
            default:
                break;
        }
    }

    public InvoiceDatabaseHelper(Context context) {

        // Uses the default cursor factory and CURRENT_VERSION. The file is opened, and onCreate or
        // onUpgrade run, only on the first getWritableDatabase or getReadableDatabase call.
        super(context, "tintinvoice.db", null, CURRENT_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // This only defers to SQLiteOpenHelper. It runs on every open, after any create or upgrade
        // has finished.
        super.onOpen(db);
    }
}
