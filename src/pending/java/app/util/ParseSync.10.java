package app.util;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

    /**
     * Pushes locally changed items, clients, companies and company details to Parse classes of the
     * same name. Every network call here is blocking (find, save, delete), so these methods must
     * not run on the main thread.
     */
    public class ParseSync {

        private static long lastSyncTime = 0;

        private static int imageSize = 800;

        private static int count;

        static DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);


        public static ParseSync instance;

        private ArrayList<InvoiceFolderDao> invoiceFolderList = new ArrayList<>();
        private ArrayList<ClientDao> clientList = new ArrayList<>();
        private ArrayList<CompanyDao> companyList = new ArrayList<>();
        private ArrayList<CompanyDetailDao> companyDetailList = new ArrayList<>();
        private ArrayList<PayHistoryDao> payHistoryList = new ArrayList<>();
        int position = 0;


        private void saveItemToParse(ItemsDao itemsDao, DatabaseAccess db, MyApplication application){
            try {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Items");
                ParseObject object = null;
                try {
                    // Restricts the lookup to rows whose write permission field equals the current
                    // user's objectId. The query is built from the user's id, so it throws if
                    // there is no logged-in user, and that lands in the outer catch.
                    query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                    query.whereEqualTo("itemsDBID", itemsDao.getItemsDBID());
                    query.orderByDescending("updatedAt");
                    List<ParseObject> objects = query.find();
                    if (objects != null && objects.size() > 0){
                        // Keep the first matching record and delete the duplicates
                        for (int size = 0; size < objects.size(); size++) {
                            // Results are sorted newest first, so the record kept is the most
                            // recently updated one whose itemsDBID matches. Every other row is
                            // deleted, including rows whose itemsDBID does not equal the local
                            // one. If getItemsDBID() is null, nothing is kept, every row is
                            // deleted and a new object is uploaded.
                            if(object == null && itemsDao.getItemsDBID() != null && itemsDao.getItemsDBID().equals(objects.get(size).getString("itemsDBID"))){
                                object = objects.get(size);
                            }else {
                                objects.get(size).delete();
                            }
                        }
                    }


                } catch (ParseException e) {
                    AppLogger.logInfo("ParseExceptionItem==" +e.toString()+ ": e.getCode():" + e.getCode());
                    e.printStackTrace();
                    ErrorReporter.setListener(null);
                    ErrorReporter.handleParseError(e, application);
                    // A failed lookup or delete is treated like "no existing row". The item then
                    // goes to uploadItem, which may create a second record even though one already
                    // exists on the server.
                    object = null;
                }

                if (object != null){
                    if (itemsDao.getAccessDate() != null) {
                        object.put("accessdate", AppUtils.formatDate(itemsDao.getAccessDate()));
                    }
                    if (itemsDao.getSyncStatus() != null) {
                        object.put("syncStatus", itemsDao.getSyncStatus());
                    }
                    if (itemsDao.getItemRate() != null) {
                        // decimalFormat is fixed to Locale.US, so the stored rate must use '.' as
                        // the decimal separator. For example, "12.50" parses to 12.5. A value like
                        // "12,50" parses only up to the comma, giving 12, and a string with no
                        // leading number throws ParseException, which the outer catch absorbs.
                        object.put("itemRate", decimalFormat.parse(itemsDao.getItemRate()));
                    }
                    if (itemsDao.getItemCost() != null) {
                        object.put("itemCost", decimalFormat.parse(itemsDao.getItemCost()));
                    }
                    if (itemsDao.getIsDelete() != null) {
                        object.put("isDelete", itemsDao.getIsDelete());
                    }
                    if (itemsDao.getNowItemCode() != null) {
                        object.put("nowItemCode", itemsDao.getNowItemCode());
                    }

                    if (itemsDao.getItemsDBID() != null) {
                        object.put("itemsDBID", itemsDao.getItemsDBID());
                    }


                    ArrayList<String> arrayList = new ArrayList<>();
                    // inCompanys is always written as a one-element list holding the item's single
                    // company id. The element may be null.
                    arrayList.add(itemsDao.getInCompanys());
                    object.put("inCompanys", arrayList);

                    if (itemsDao.getItemName() != null){
                        object.put("itemName", itemsDao.getItemName());
                    }

                    if (itemsDao.getDataCreationVersion() != null) {
                        object.put("dataCreationVersion", itemsDao.getDataCreationVersion());
                    }

                    // Always written, even when the local value is null. The AppUtils formatter
                    // decides what a null turns into.
                    object.put("dataUpdateVersion", AppUtils.formatUpdateVersion(application.getApplicationContext(), itemsDao.getDataUpdateVersion()));


                    if (itemsDao.getItemUnit() != null) {
                        object.put("itemUnit", itemsDao.getItemUnit());
                    } else {
                        // An empty string replaces a null unit, so the server field is always
                        // present.
                        object.put("itemUnit", "");
                    }
                    try {
                        object.save();
                        ItemsDao itemsDao1 = new ItemsDao();
                        itemsDao1.setItemsDBID(itemsDao.getItemsDBID());
                        // An UpdataTag of 0 clears the local dirty flag. This happens only after
                        // save() succeeds, so a failed save leaves the row marked for a later
                        // retry.
                        itemsDao1.setUpdataTag(0);
                        db.markItemUpdated(itemsDao1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        ErrorReporter.setListener(null);
                        ErrorReporter.handleParseError(e, application);
                    }

                }else {
                    // No usable server row was found, so a new record is created instead.
                    uploadItem(itemsDao, db, application);
                }


            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                AppLogger.logDebug("invoicedata:" + e.toString());
            }


        }


        /**
         * Always creates a new Client row; no lookup for an existing one is done. Null fields are
         * left unset rather than cleared, except shippingTo, which becomes "". The ACL gives read
         * and write access only to the current user.
         */
        public static void uploadClientData(ClientDao clientDao, DatabaseAccess db, MyApplication application){
            AppLogger.logInfo("uploadClientDataToParse==");
            ParseObject object = ParseObject.create("Client");
            try {

                if (clientDao.getClientDBID() != null) {
                    object.put("clientDBID", clientDao.getClientDBID());
                }

                if (clientDao.getSyncStatus() != null) {
                    object.put("syncStatus", clientDao.getSyncStatus());
                }

                if (clientDao.getIsDelete() != null) {
                    object.put("isDelete", clientDao.getIsDelete());
                }

                if (clientDao.getTerms() != null) {
                    object.put("terms", clientDao.getTerms());
                }

                if (clientDao.getAccessDate() != null) {
                    object.put("accessDate", AppUtils.formatDate(clientDao.getAccessDate()));
                }

                if (clientDao.getContactName() != null) {
                    object.put("contactName", clientDao.getContactName());
                }

                if (clientDao.getBillingAreaAddress() != null) {
                    object.put("billingAreaAddress", clientDao.getBillingAreaAddress());
                }

                if (clientDao.getBillingCityAddress() != null) {
                    object.put("billingCityAddress", clientDao.getBillingCityAddress());
                }


                if (clientDao.getShippingCounrtyAddress() != null) {
                    object.put("shippingCounrtyAddress", clientDao.getShippingCounrtyAddress());
                }

                if (clientDao.getShippingAreaAddress() != null) {
                    object.put("shippingAreaAddress", clientDao.getShippingAreaAddress());
                }


                if (clientDao.getBillingCountryAddress() != null) {
                    object.put("billingCountryAddress", clientDao.getBillingCountryAddress());
                }


                if (clientDao.getShippingCityAddress() != null) {
                    object.put("shippingCityAddress", clientDao.getShippingCityAddress());
                }

                if (clientDao.getCompany() != null) {
                    object.put("company", clientDao.getCompany());
                }

                if (clientDao.getFax() != null) {
                    object.put("fax", clientDao.getFax());
                }

                if (clientDao.getEmail() != null) {
                    object.put("email", clientDao.getEmail());
                }

                if (clientDao.getWebsite() != null) {
                    object.put("website", clientDao.getWebsite());
                }

                if (clientDao.getNowMobile() != null) {
                    object.put("nowMobile", clientDao.getNowMobile());
                }

                if (clientDao.getNowPhone() != null) {
                    object.put("nowPhone", clientDao.getNowPhone());
                }

                if (clientDao.getNote() != null) {
                    object.put("note", clientDao.getNote());
                }


                if (clientDao.getShippingTo() == null){
                    object.put("shippingTo", "");
                }else {
                    object.put("shippingTo", clientDao.getShippingTo());
                }

                if (clientDao.getDataCreationVersion() != null) {
                    object.put("dataCreationVersion", clientDao.getDataCreationVersion());
                }

                object.put("dataUpdateVersion", AppUtils.formatUpdateVersion(application.getApplicationContext(), clientDao.getDataUpdateVersion()));


                // new ParseACL(user) grants read and write to that user alone. With no logged-in
                // user this is reached with null.
                ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
                object.setACL(acl);
                object.save();
                ClientDao clientDao1 = new ClientDao();
                clientDao1.setClientDBID(clientDao.getClientDBID());
                clientDao1.setUpdataTag(0);
                // The local dirty flag is reset only when the save has succeeded.
                db.updateClientTag(clientDao1);

            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                ErrorReporter.setListener(null);
                ErrorReporter.handleParseError(e, application);
            }
        }



        /**
         * Always creates a new Company row. A non-zero millisecond accessDatetime takes priority
         * over the accessDate value.
         */
        public static void uploadCompanyData(CompanyDao companyDao, DatabaseAccess db, MyApplication application){
            AppLogger.logInfo("uploadCompanyDataToParse==");
            ParseObject object = ParseObject.create("Company");



            if (companyDao.getSyncStatus() != null) {
                object.put("syncStatus", companyDao.getSyncStatus());
            }



            if (companyDao.getAccessDatetime() != 0) {
                // The value 0 means "unset" here, so an access time of exactly the epoch can never
                // be stored as a Date.
                object.put("accessDate", new Date(companyDao.getAccessDatetime()));
            }else if (companyDao.getAccessDate() != null){
                object.put("accessDate", AppUtils.formatDate(companyDao.getAccessDate()));
            }


            if (companyDao.getCompanyDBID() != null) {
                object.put("companyDBID", companyDao.getCompanyDBID());
            }

            if (companyDao.getCompanyFax() != null) {
                object.put("companyFax", companyDao.getCompanyFax());
            }

            if (companyDao.getAddressArea() != null) {
                object.put("addressArea", companyDao.getAddressArea());
            }

            if (companyDao.getAddressCountry() != null) {
                object.put("addressCountry", companyDao.getAddressCountry());
            }

            if (companyDao.getAddressWebsite() != null) {
                object.put("addressWebsite", companyDao.getAddressWebsite());
            }

            if (companyDao.getCompanyMobileNum() != null) {
                object.put("companyMobileNum", companyDao.getCompanyMobileNum());
            }

            if (companyDao.getCompanyName() != null) {
                object.put("companyName", companyDao.getCompanyName());
            }

            if (companyDao.getCompanyContactName() != null) {
                object.put("companyContactName", companyDao.getCompanyContactName());
            }

            if (companyDao.getCompanyPhoneNum() != null) {
                object.put("companyPhoneNum", companyDao.getCompanyPhoneNum());
            }

            if (companyDao.getCompanyEmail() != null) {
                object.put("companyEmail", companyDao.getCompanyEmail());
            }

            if (companyDao.getAddressCity() != null) {
                object.put("addressCity", companyDao.getAddressCity());
            }

            if (companyDao.getPrimaryCompany() != null) {
                object.put("primaryCompany", companyDao.getPrimaryCompany());
            }

            if (companyDao.getDataCreationVersion() != null) {
                object.put("dataCreationVersion", companyDao.getDataCreationVersion());
            }


            if (companyDao.getCompanyAddressDetail() != null) {
                object.put("companyAddressDetail", companyDao.getCompanyAddressDetail());
            }else {
                // "|" is written in place of null for the three list-like text fields, so they are
                // never missing on the server.
                object.put("companyAddressDetail", "|");
            }

            if (companyDao.getCompanyFieldName() != null) {
                object.put("companyFieldName", companyDao.getCompanyFieldName());
            }else {
                object.put("companyFieldName", "|");
            }

            if (companyDao.getCompanyFieldContent() != null) {
                object.put("companyFieldContent", companyDao.getCompanyFieldContent());
            }else {
                object.put("companyFieldContent", "|");
            }

            if (companyDao.getIsActiveBusiness() != null) {
                object.put("isActiveBusiness", companyDao.getIsActiveBusiness());
            }


            object.put("dataUpdateVersion", AppUtils.formatUpdateVersion(application.getApplicationContext(), companyDao.getDataUpdateVersion()));

            // The empty-string check runs before the null check, but "".equals(null) is false, so
            // the order is harmless.
            if (!"".equals(companyDao.getImageInLocalpath()) && companyDao.getImageInLocalpath() != null) {

                String imgPath = companyDao.getImageInLocalpath();
                SharedPreferences preferences = application.getAppPreferences();
                boolean isCopyLogo = preferences.getBoolean("iscopylogo", false);

                if (isCopyLogo){
                    // When the logo has been copied into app-private storage, the external-storage
                    // prefix is swapped for the internal path. The file is then looked for at its
                    // new location.
                    imgPath = imgPath.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(application));
                }


                File parseFile = new File(imgPath);
                // Only an existing, non-empty file is uploaded. Otherwise neither imageInLocalpath
                // nor companyImage is set.
                if (parseFile.exists() && parseFile.length()>0) {
                    object.put("imageInLocalpath", imgPath);

                    // The last '/'-separated segment becomes the ParseFile name. For example,
                    // "/x/y/logo.png" gives "logo.png".
                    String[] imgname = imgPath.split("/");
                    // The image is decoded downsampled toward 800x800 (imageSize) to limit memory
                    // and upload size.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imgPath, imageSize, imageSize);
                    ParseFile pf = new ParseFile(imgname[imgname.length - 1], compressBitmapToBytes(bitmap));
                    try {
                        pf.save();
                        object.put("companyImage", pf);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            // The bitmap is recycled only after the upload succeeds. If pf.save()
                            // fails, it is left for the garbage collector.
                            System.gc();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        // A failed logo upload shows a connection dialog but does not stop the
                        // company record from being saved without an image.
                        application.getBaseActivity().connectDialog();
                        ErrorReporter.setListener(null);
                        ErrorReporter.handleParseError(e, application);
                    }


                }
            }

            ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
            object.setACL(acl);

            try {
                object.save();
                CompanyDao companyDao1 = new CompanyDao();
                companyDao1.setCompanyDBID(companyDao.getCompanyDBID());
                companyDao1.setUpdataTag(0);
                db.markCompanyUpdated(companyDao1);

            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                ErrorReporter.setListener(null);
                ErrorReporter.handleParseError(e, application);
            }


        }

    /**
     * Updates the newest matching Company row and deletes the other matches. It falls back to
     * uploadCompanyData when no row is usable. Any unexpected exception is logged, and the local
     * flag stays set.
     */
    private void saveCompanyToParse(CompanyDao companyDao, DatabaseAccess db, MyApplication application){
        try {
            AppLogger.logDebug("upCompany:" + companyDao.toString());

            ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Company");

            ParseObject object1 = null;
            try {
                query1.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query1.whereEqualTo("companyDBID", companyDao.getCompanyDBID());
                query1.orderByDescending("updatedAt");
                List<ParseObject> objects = query1.find();
                if (objects != null && objects.size() > 0){
                    // Keep the first matching record and delete the duplicates
                    for (int size = 0; size < objects.size(); size++) {

                        // The same keep-newest, delete-the-rest rule as for items. A null
                        // companyDBID deletes every row returned.
                        if (object1 == null && companyDao.getCompanyDBID() != null && companyDao.getCompanyDBID().equals(objects.get(size).getString("companyDBID"))){
                            object1 = objects.get(size);
                        }else {
                            objects.get(size).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLogger.logInfo("ParseExceptionCompanyData==" +e.toString()+  ": e.getCode():" + e.getCode());
                e.printStackTrace();
                ErrorReporter.setListener(null);
                ErrorReporter.handleParseError(e, application);
                object1 = null;
            }

            if (object1 != null){
                if (companyDao.getSyncStatus() != null) {
                    object1.put("syncStatus", companyDao.getSyncStatus());
                }

                if (companyDao.getAccessDatetime() != 0) {
                    object1.put("accessDate", new Date(companyDao.getAccessDatetime()));
                }else if (companyDao.getAccessDate() != null){
                    object1.put("accessDate", AppUtils.formatDate(companyDao.getAccessDate()));
                }

                if (companyDao.getCompanyDBID() != null) {
                    object1.put("companyDBID", companyDao.getCompanyDBID());
                }
                if (companyDao.getCompanyFax() != null) {
                    object1.put("companyFax", companyDao.getCompanyFax());
                }

                if (companyDao.getAddressArea() != null) {
                    object1.put("addressArea", companyDao.getAddressArea());
                }

                if (companyDao.getAddressCountry() != null) {
                    object1.put("addressCountry", companyDao.getAddressCountry());
                }

                if (companyDao.getAddressWebsite() != null) {
                    object1.put("addressWebsite", companyDao.getAddressWebsite());
                }

                if (companyDao.getCompanyMobileNum() != null) {
                    object1.put("companyMobileNum", companyDao.getCompanyMobileNum());
                }

                if (companyDao.getCompanyName() != null) {
                    object1.put("companyName", companyDao.getCompanyName());
                }

                if (companyDao.getCompanyContactName() != null) {
                    object1.put("companyContactName", companyDao.getCompanyContactName());
                }

                if (companyDao.getCompanyPhoneNum() != null) {
                    object1.put("companyPhoneNum", companyDao.getCompanyPhoneNum());
                }

                if (companyDao.getCompanyEmail() != null) {
                    object1.put("companyEmail", companyDao.getCompanyEmail());
                }

                if (companyDao.getAddressCity() != null) {
                    object1.put("addressCity", companyDao.getAddressCity());
                }

                if (companyDao.getPrimaryCompany() != null) {
                    object1.put("primaryCompany", companyDao.getPrimaryCompany());
                }

                if (companyDao.getDataCreationVersion() != null) {
                    object1.put("dataCreationVersion", companyDao.getDataCreationVersion());
                }

                if (companyDao.getCompanyAddressDetail() != null) {
                    object1.put("companyAddressDetail", companyDao.getCompanyAddressDetail());
                }else {
                    object1.put("companyAddressDetail", "|");
                }

                if (companyDao.getCompanyFieldName() != null) {
                    object1.put("companyFieldName", companyDao.getCompanyFieldName());
                }else {
                    object1.put("companyFieldName", "|");
                }

                if (companyDao.getCompanyFieldContent() != null) {
                    object1.put("companyFieldContent", companyDao.getCompanyFieldContent());
                }else {
                    object1.put("companyFieldContent", "|");
                }

                if (companyDao.getIsActiveBusiness() != null) {
                    object1.put("isActiveBusiness", companyDao.getIsActiveBusiness());
                }


                object1.put("dataUpdateVersion", AppUtils.formatUpdateVersion(application.getApplicationContext(), companyDao.getDataUpdateVersion()));

                // Paths containing "Empty" are treated as "no logo" and take the placeholder
                // branch.
                if (!"".equals(companyDao.getImageInLocalpath()) && companyDao.getImageInLocalpath() != null && !companyDao.getImageInLocalpath().contains("Empty")  ) {


                    String imgPath = companyDao.getImageInLocalpath();
                    SharedPreferences preferences = application.getAppPreferences();
                    boolean isCopyLogo = preferences.getBoolean("iscopylogo", false);

                    if (isCopyLogo){
                        imgPath = imgPath.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(application));
                    }


                    File parseFile = new File(imgPath);
                    if (parseFile.exists() && parseFile.length()>0) {
                        object1.put("imageInLocalpath", imgPath);
                        String[] imgname = imgPath.split("/");
                        Bitmap bitmap = null;
                        try {
                            // A decode failure leaves bitmap null, and it is still passed to
                            // compressBitmapToBytes.
                            bitmap = BitmapUtils.decodeSampledBitmap(imgPath, imageSize, imageSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ParseFile pf = new ParseFile(imgname[imgname.length - 1], compressBitmapToBytes(bitmap));
                        try {
                            pf.save();

                            object1.put("companyImage", pf);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                                System.gc();
                            }
                        } catch (ParseException e) {
                            application.getBaseActivity().connectDialog();
                            e.printStackTrace();
                            ErrorReporter.setListener(null);
                            ErrorReporter.handleParseError(e, application);
                        }

                    }
                }else {
                    // No logo: upload a placeholder file instead
                    AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(application)+"/TinyInvoice/", ".CompanyImageEmpty.bin");
                    File parseFile = new File(InvoiceFiles.getStorageRoot(application) + "/TinyInvoice/.CompanyImageEmpty.bin");
                    // If writing the placeholder failed, no image field is set and the record is
                    // saved without it.
                    if (parseFile.exists()){
                        ParseFile pf = new ParseFile("CompanyImageEmpty.bin", AppUtils.readFileBytes(parseFile));
                        try {
                            pf.save();
                            object1.put("companyImage", pf);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            ErrorReporter.setListener(null);
                            ErrorReporter.handleParseError(e, application);
                        }

                    }

                }


                try {
                    object1.save();
                    CompanyDao companyDao1 = new CompanyDao();
                    companyDao1.setCompanyDBID(companyDao.getCompanyDBID());
                    companyDao1.setUpdataTag(0);
                    db.markCompanyUpdated(companyDao1);

                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ErrorReporter.setListener(null);
                    ErrorReporter.handleParseError(e, application);
                }
            }else {
                // No existing row was usable, so a fresh Company record is created.
                uploadCompanyData(companyDao, db, application);
            }



        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLogger.logDebug("invoicedata:" + e.toString());
        }

    }

// Upload company detail data to Parse
        public static void uploadCompanyDetailData(CompanyDetailDao companyDetailDao, DatabaseAccess db, MyApplication application){

            ParseObject object2 = ParseObject.create("CompanyDetail");

        try{

            if (companyDetailDao.getCompanyDetailDBID() != null) {
                object2.put("detailID", companyDetailDao.getCompanyDetailDBID());
            }

            if (companyDetailDao.getBelongComID() != null) {
                object2.put("belongComID", companyDetailDao.getBelongComID());
            }

            if (companyDetailDao.getFieldContent() != null) {
                object2.put("fieldContent", companyDetailDao.getFieldContent());
            }

            if (companyDetailDao.getDetailName() != null) {
                object2.put("detailName",companyDetailDao.getDetailName());
            }

            if (companyDetailDao.getSyncStatus() != null) {
                object2.put("syncStatus", companyDetailDao.getSyncStatus());
            }

            if (companyDetailDao.getIsSystem() != null) {
                object2.put("isSystem", companyDetailDao.getIsSystem());
            }

            if (companyDetailDao.getSortCode() != null) {
                // sortCode is sent as an int. intValue() truncates any wider numeric type.
                object2.put("sortCode", companyDetailDao.getSortCode().intValue());
            }

            if (companyDetailDao.getAccessDate() != null){

                object2.put("accessDate",AppUtils.formatDate(companyDetailDao.getAccessDate()));
            }

            if (companyDetailDao.getCreateDate() != null){
                object2.put("createDate", AppUtils.formatDate(companyDetailDao.getCreateDate()));
            }


            ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
            object2.setACL(acl);
            object2.save();


            CompanyDetailDao companyDetailDao1 = new CompanyDetailDao();
            companyDetailDao1.setCompanyDetailDBID(companyDetailDao.getCompanyDetailDBID());
            companyDetailDao1.setUpdataTag(0);
            // Clears the local dirty flag only after a successful save. On a ParseException, the
            // row stays pending.
            db.markCompanyDetailUpdated(companyDetailDao1);
        }catch (ParseException e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            ErrorReporter.setListener(null);
            ErrorReporter.handleParseError(e, application);
        }
    }



}
