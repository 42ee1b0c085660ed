/*
 * Static helpers for the app's storage folders, local files and server sync. They build every
 * folder path from getStorageRoot, copy, zip and delete trees, and save or scale bitmaps. They
 * also hash files with MD5 and turn sizes into readable text. The upload methods copy the database
 * and image folders into a staging folder, zip it, and send it with its MD5 in the query string.
 * The download path fetches one zip from the server and extracts it into the download folder.
 * downloadImage and downloadToFile share the static lastTime, so the download timing logs measure
 * from the start of the request.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;

import com.obrevio.tinyinvoice.activity.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class InvoiceFiles {
    /**
     * Timing mark shared across calls: downloadImage resets it before the request, and
     * downloadToFile reads and resets it between steps, so each logged duration covers only the
     * step since the last reset.
     */
    static long lastTime;

    /**
     * Saves a successful response body as path + name, extracts it into path + "download" when it
     * is larger than 1024 bytes, then deletes the archive. A response that is not successful
     * writes nothing; only the folder is created.
     */
    public static void downloadToFile(Response response, String path, String name) throws IOException {
        File dir = new File(path);
        // mkdirs also creates any missing parent folders; its boolean result is ignored, so a
        // failure shows up only when the output stream is opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (response.isSuccessful()) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            long total = 0;
            try {
                inputStream = response.body().byteStream();
                int len;
                byte[] buf = new byte[2048];
                AppLog.logDebug("downloadimagelogintime22222:" + AppUtils.formatDuration(System.currentTimeMillis() - lastTime));
                lastTime = System.currentTimeMillis();
                // The name is joined to path with no separator, so path must end with one;
                // downloadImage passes a folder string ending in "/".
                File file = new File(path + name);
                if (file.exists()) {
                    file.delete();
                }
                AppLog.logDebug("downloadimagelogintime222221111:" + AppUtils.formatDuration(System.currentTimeMillis() - lastTime));
                fileOutputStream = new FileOutputStream(file);
                // Copies in 2048-byte chunks until read returns -1; total counts the bytes read so
                // the log can compare it with the length of the file on disk.
                while ((len = inputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, len);
                    total = total + len;
                }
                fileOutputStream.flush();
                AppLog.logDebug("downloadimagelogintime2222222222:" + AppUtils.formatDuration(System.currentTimeMillis() - lastTime));
                AppLog.logDebug("downloadimageloginIOException:" + file.length());
                AppLog.logDebug("downloadimagelogintime11111:" + AppUtils.formatDuration(System.currentTimeMillis() - lastTime) + ",size:" +
                        InvoiceFiles.formatSize(file.length()) + ",sum:" + total);
                lastTime = System.currentTimeMillis();
                // 下载完成
                if (file.length() > 1024) {
                    // Archives of 1024 bytes or less are not extracted, but they are still deleted
                    // below. The target folder string is again path joined directly to "download".
                    unzip(file, new File(path + "download").getAbsolutePath());
                }
                // Runs only when extraction did not throw; an IOException from unzip skips this
                // step and leaves the archive in place.
                if (file.exists()) {
                    file.delete();
                }
            } finally {
                // Each stream is closed in its own try, so a failure while closing the input
                // stream is logged and the output stream is still closed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        AppLog.logDebug("downloadimageloginIOException11111:" + e.toString());
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        AppLog.logDebug("downloadimageloginIOException22222:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG to file, replacing any existing content; the quality argument 100
     * has no effect on a lossless PNG. Errors are printed and not rethrown, so the caller cannot
     * tell whether the write succeeded.
     */
    public static void saveBitmapAsPng(Bitmap bitmap, File file) {
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            //保存
            bos.flush();
            bos.close();
        } catch (Exception e) {
            AppLog.logDebug("printStackTrace:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Same flow as saveBitmapAsPng but with JPEG at quality 100, the highest the encoder accepts;
     * exceptions are only printed.
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, File file) {
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            //保存
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Extracts every entry of the zip into path. It creates parent folders for names that use "/"
     * or "\" and skips entries whose resolved target falls outside path. The first IOException on
     * any entry stops the whole extraction and is rethrown with a prefixed message; files written
     * before it stay on disk.
     */
    public static void unzip(File file, String path) throws IOException {
        //打开压缩文件
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            //获取文件条目的枚举
            Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
            File pathFile = new File(path);
            // The destination is created before the loop so that getCanonicalPath in the check
            // below resolves an existing folder.
            boolean mkdirs = pathFile.mkdirs();
            //循环遍历文件并一个一个复制
            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                String name = zipEntry.getName();
                // 跳过解压后会落到目标目录之外的条目
                String canonicalPath = new File(path, name).getCanonicalPath();
                // The entry's canonical target must lie inside the destination folder's canonical
                // path plus a separator, so a sibling folder whose name begins with the same text
                // does not pass. A skipped entry is only logged and extraction carries on with the
                // next one.
                if (!canonicalPath.startsWith(pathFile.getCanonicalPath() + File.separator)) {
                    AppLog.logDebug("文件路径错误" + ":" + "解压失败，跳过此文件：");
                    continue;
                }
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    if (zipEntry.isDirectory()) {
                        //获取文件名并循环创建文件夹的格式
                        String fileName = zipEntry.getName();
                        // A folder entry's name ends with its separator; dropping the last
                        // character turns "img/" into "img", which is then created under path.
                        fileName = fileName.substring(0, fileName.length() - 1);
                        File file1 = new File(path + File.separator + fileName);
                        boolean mkdir = file1.mkdirs();
                    } else {
                        //文件分离
                        int lastSep = name.lastIndexOf("\\");
                        //文件名含“\”时，取其之前的部分
                        if (lastSep != -1) {
                            // Entry names written with Windows separators get their parent created
                            // too; for "a\b.png", lastSep is 1 and the folder path + "/a" is
                            // created.
                            File temp = new File(path + File.separator + name.substring(0, lastSep));
                            //先创建文件以上一层路径
                            boolean mkdir = temp.mkdirs();
                        }
                        //文件分离
                        int lastSep1 = name.lastIndexOf("/");
                        //文件名含“/”时，取其之前的部分
                        if (lastSep1 != -1) {
                            // For "logo/x/c.png", lastSep1 is 6, so path + "/logo/x" is created
                            // before the file is opened.
                            File temp = new File(path + File.separator + name.substring(0, lastSep1));
                            //先创建文件以上一层路径
                            boolean mkdir = temp.mkdirs();
                        }
                        //创建文件
                        File file1 = new File(path + File.separator + zipEntry.getName());
                        //复制文件
                        is = zipFile.getInputStream(zipEntry);
                        // FileOutputStream truncates an existing file of the same name, so
                        // extracted files replace what is already in the destination.
                        fos = new FileOutputStream(file1);
                        int len;
                        byte[] buf = new byte[4096];

                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLog.logDebug("  zipFile.size():" + "解压失败：");
                    // Wraps the failure in a new IOException; the outer catch below wraps it again
                    // before it leaves the method.
                    throw new IOException("解压失败：" + e.toString());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The finally block below still closes the ZipFile on this path.
            throw new IOException("解压失败：" + e.toString());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /*
     * 列出所有目录
     * */
    public static List<File> listDirectories(File dir) {
        // Collects every folder below dir, at any depth, in parent-first order. dir itself is not
        // included. A dir that is missing, or that is a plain file, yields an empty list.
        List<File> list = new ArrayList<File>();
        File[] fs = dir.listFiles();
        if (fs != null) {
            for (int i = 0; i < fs.length; i++) {
                if (fs[i].isDirectory()) {
                    list.add(fs[i]);
                }
                // Recursion runs for files as well; for a file listFiles returns null, so that
                // call adds nothing.
                list.addAll(listDirectories(fs[i]));      //递归调用方法本身来实现列出指定路径文件夹中的所有文件夹
            }
        }
        return list;
    }

    /**
     * Writes a zip whose entry names are relative to srcPath, so the source folder's own name is
     * not part of them. For a source holding a.db and img/x.png the entries are "a.db" and
     * "img/x.png". The stream is closed in finally, even when writing fails.
     */
    public static void zipDirectory(String srcPath, String dstPath) throws IOException {
        ZipOutputStream zos = null;
        try {
            File dstFile = new File(dstPath);
            File srcFile = new File(srcPath);
            zos = new ZipOutputStream(new FileOutputStream(dstFile));
            if (srcFile.isFile()) {
                // A single source file becomes one entry named after the file, with no folder
                // prefix.
                addToZip(zos, srcFile, "");

            } else {
                // Each top-level child starts with an empty prefix; addToZip adds folder names as
                // it descends.
                File[] files = srcFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    addToZip(zos, files[i], "");
                }
            }
        } finally {
            if (zos != null) zos.close();
        }
    }

    /**
     * Adds srcPath, a folder or a single file, to the zip at distPath using DEFLATE at normal
     * level. A null password turns encryption off; otherwise files are encrypted with the standard
     * zip scheme and the given password.
     */
    public static void encryptZip(String srcPath, String distPath, String password) throws ZipException {
        File directory = new File(srcPath);
        net.lingala.zip4j.ZipFile zipFile = new net.lingala.zip4j.ZipFile(distPath);
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);
        // uploadCoreData passes null here, so its upload archive is compressed only.
        if (password != null) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD_VARIANT_STRONG);
            zipFile.setPassword(password.toCharArray());
        }
        if (directory.isDirectory()) {
            zipFile.addFolder(directory, zipParameters);
        } else {
            zipFile.addFile(directory, zipParameters);
        }
    }

    /**
     * Recursively writes srcFile into zos. A file becomes one entry named pathName + its name; a
     * folder adds its own name plus "/" to the prefix for its children. An IOException is printed
     * and swallowed, so the walk goes on with the next file.
     */
    private static void addToZip(ZipOutputStream zos, File srcFile, String pathName) {
        FileInputStream in = null;
        try {
            if (!srcFile.isDirectory()) {
                byte[] buf = new byte[4096];
                int len = 0;
                in = new FileInputStream(srcFile);
                // With pathName "img/" and file x.png the entry is "img/x.png"; entry names always
                // use "/" whatever the platform separator.
                zos.putNextEntry(new ZipEntry(pathName + srcFile.getName()));
                while ((len = in.read(buf)) != -1) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();
            } else {
                File[] files = srcFile.listFiles();
                for (int i = 0; i < files.length; i++) {
                    // Empty folders produce no entry, because only regular files call
                    // putNextEntry.
                    addToZip(zos, files[i], pathName + srcFile.getName() + "/");
                }
            }
        } catch (IOException e) {
            // A failure partway through a file leaves that entry as it is and the method returns
            // normally; zipDirectory cannot see it.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Folder getters from here to getPdfDir only build File objects under getStorageRoot and never
     * create them; createAppDirectories makes them. All of them move when the auto-sync setting
     * changes the root.
     */
    public static File getCsvDir(MyApplication app) {
        String dirPath = getStorageRoot(app) + "/TinyInvoice/CSV/";
        File pdfDir = new File(dirPath);
        return pdfDir;
    }

    public static File getDownloadDir(MyApplication app) {
        String dirPath = getStorageRoot(app) + "/TinyInvoice/download/";
        File downloadDir = new File(dirPath);
        return downloadDir;
    }

    public static File getExpensesDir(MyApplication app) {
        String dirPath = getStorageRoot(app) + "/TinyInvoice/Expenses/";
        File pdfDir = new File(dirPath);
        return pdfDir;
    }

    public static File getInvoicesPhotoDir(MyApplication app) {
        String dirPath = getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
        File logoDir = new File(dirPath);
        return logoDir;
    }

    public static File getLogoDir(MyApplication app) {
        String dirPath = getStorageRoot(app) + "/TinyInvoice/logo/";
        File logoDir = new File(dirPath);
        return logoDir;
    }

    public static File getPdfDir(MyApplication app) {
        String dirPath = getStorageRoot(app) + "/TinyInvoice/PDF/";
        File pdfDir = new File(dirPath);
        return pdfDir;
    }

    /**
     * Gathers the database and the photo, logo and expenses folders into one folder, zips it, and
     * uploads the zip with its MD5. It then deletes the staging folder and the zip. Every
     * exception is caught and logged, so the caller gets no result; on failure the staging folder
     * and zip are still removed.
     */
    public static void uploadCoreData(MyApplication app, Activity context, String userName) {
        long hstart = System.currentTimeMillis();
        long hend;
        String expensesDirPath = getStorageRoot(app) + "/TinyInvoice/Expenses/";
        String invoicesPhotoDirPath = getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
        String invoiceOriginalImagePath = getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/";
        String myLogoDirPath = getStorageRoot(app) + "/TinyInvoice/logo/";
        String myFileDirPath = getStorageRoot(app) + "/TinyInvoice/download/";
        File updatingFile = new File(getStorageRoot(app) + "/TinyInvoice/updatingData/");
        // The zip sits beside the data folders and is named after userName, so uploads for
        // different users do not share one file.
        File coreDataZipFile = new File(getStorageRoot(app) + "/TinyInvoice/" + userName + "_CoredataZip.zip");
        // Clears any staging folder and zip left by an earlier run before anything is copied.
        deleteRecursively(context, updatingFile);
        deleteRecursively(context, coreDataZipFile);
        File myFileDir;
        try {
            myFileDir = new File(myFileDirPath);
            // When the download folder exists it is used as the target itself, so the copies below
            // go into it and are not removed by the cleanup steps, which delete only updatingFile
            // and the zip.
            if (myFileDir.exists()) {
                AppLog.logDebug("UploadFile1111112222222");
            } else {
                if (!updatingFile.exists()) {
                    updatingFile.mkdirs();
                }
                // Otherwise the freshly created staging folder under "updatingData" collects the
                // files.
                myFileDir = updatingFile;
                AppLog.logDebug("UploadFile11111133333333");
            }
            File dbFile = app.getApplicationContext().getDatabasePath("tintinvoice.db");
            if (dbFile.exists()) {
                copyFile(dbFile, new File(myFileDir.getAbsolutePath() + File.separator + dbFile.getName()));
            }
            File invoiceOriginalImageFile = new File(invoiceOriginalImagePath);
            if (invoiceOriginalImageFile.exists()) {
                // Deletes the original-image subfolder from the live photos folder, not from a
                // copy, so those images leave the device before the photos are copied.
                deleteRecursively(context, invoiceOriginalImageFile);
            }
            AppLog.logDebug("UploadFile22222");
            if (new File(invoicesPhotoDirPath).exists()) {
                // copyContents merges the children of each source into the same target, so a file
                // name that appears in more than one source keeps the copy made last.
                copyContents(invoicesPhotoDirPath, myFileDir.getAbsolutePath());
            }
            if (new File(myLogoDirPath).exists()) {
                copyContents(myLogoDirPath, myFileDir.getAbsolutePath());
            }
            if (new File(expensesDirPath).exists()) {
                copyContents(expensesDirPath, myFileDir.getAbsolutePath());
            }
            AppLog.logDebug("UploadFile111111");
            double size = Double.valueOf(getFolderSize(myFileDir));
            // With 1024 bytes or less collected the method returns here, before zipping and before
            // the cleanup steps below.
            if (size <= 1024) {
                return;
            }
            // encryptZip with a null password only compresses the collected folder into
            // coreDataZipFile.
            encryptZip(myFileDir.getAbsolutePath(), coreDataZipFile.getAbsolutePath(), null);
            AppLog.logDebug("UploadFile333333");
            hend = System.currentTimeMillis();
            AppLog.logDebug("UploadFileceshitiems1111122222:" + AppUtils.formatDuration(hend - hstart));
            if (coreDataZipFile.exists()) {
                //如果 md5str为null，说明无此文件
                String md5str = md5Hex(coreDataZipFile);
                AppLog.logDebug("UploadFile55555555:" + formatSize(coreDataZipFile.length()) + "md5str:" + md5str);
                AppLog.logDebug("UploadFile55555555666:" + formatSize(Double.valueOf(getFolderSize(updatingFile))) + "md5str:" + md5str);
                // The query carries the user name, the zip's MD5 (null if hashing failed), the app
                // version, a fixed platform value and the device model.
                String urlStr = AppUtils.getServerUrl() + "/?username=" + userName
                        + "&md5=" + md5str
                        + "&version=" + AppUtils.getAppVersion(context) + "&platform=android&device=" + Build.MODEL;
                hend = System.currentTimeMillis();
                AppLog.logDebug("UploadFileceshitiems111112222266666:" + AppUtils.formatDuration(hend - hstart));
                long uploadStart = System.currentTimeMillis();
                // The uploader gets the URL and the zip under the form field name "zip"; this
                // method deletes the files only after upload returns.
                FileUploader fileUploader = new FileUploader(urlStr);
                fileUploader.addFile("zip", coreDataZipFile);
                fileUploader.upload();
                hend = System.currentTimeMillis();
                AppLog.logDebug("UploadFileceshitiems4444444555555:" + AppUtils.formatDuration(hend - uploadStart));
                // Cleanup runs right after upload returns, on both this branch and the branch
                // where no zip exists.
                deleteRecursively(context, updatingFile);
                hend = System.currentTimeMillis();
                AppLog.logDebug("UploadFileceshitiems4444444555555666:" + AppUtils.formatDuration(hend - uploadStart));
                deleteRecursively(context, coreDataZipFile);
            } else {
                hend = System.currentTimeMillis();
                AppLog.logDebug("UploadFileceshitiems4444444jjjj" + AppUtils.formatDuration(hend - hstart));
                deleteRecursively(context, updatingFile);
                hend = System.currentTimeMillis();
                AppLog.logDebug("UploadFileceshitiems4444444zzzzz:" + AppUtils.formatDuration(hend - hstart));
                deleteRecursively(context, coreDataZipFile);
                AppLog.logDebug("UploadFile444444");
            }
        } catch (Exception e) {
            // Any exception in the steps above ends up here: it is logged, and the staging folder
            // and zip are deleted.
            AppLog.logDebug("UploadFileokHttpClientonFailure11111111:" + e.toString());
            e.printStackTrace();
            hend = System.currentTimeMillis();
            AppLog.logDebug("UploadFileceshitiems4444444qqqq:" + AppUtils.formatDuration(hend - hstart));
            deleteRecursively(context, updatingFile);
            hend = System.currentTimeMillis();
            AppLog.logDebug("UploadFileceshitiems4444444wwwww:" + AppUtils.formatDuration(hend - hstart));
            deleteRecursively(context, coreDataZipFile);
        }
        hend = System.currentTimeMillis();
        AppLog.logDebug("UploadFileceshitiems4444444:" + AppUtils.formatDuration(hend - hstart));
    }

    /**
     * Copies the database into the "updatingdb" staging folder, zips it, and posts the zip
     * asynchronously with its MD5 in the query string. Whether the request fails or gets a
     * response, handler (if not null) receives the empty message what, and the staging folder and
     * zip are deleted. Nothing happens when the database file does not exist.
     */
    public static void uploadDatabase(MyApplication app, Activity context, Handler handler, int what, String userName) {
        File dbFile = app.getApplicationContext().getDatabasePath("tintinvoice.db");
        if (dbFile.exists()) {
            File updatingFile = new File(getStorageRoot(app) + "/TinyInvoice/updatingdb/");
            File dbZipFile = new File(getStorageRoot(app) + "/TinyInvoice/" + userName + "_CoredbZip.zip");
            File mytintinvoicedb;
            try {
                AppLog.logDebug("UploadFile222222");
                if (!updatingFile.exists()) {
                    updatingFile.mkdirs();
                }
                mytintinvoicedb = new File(updatingFile.getAbsolutePath() + File.separator + dbFile.getName());
                copyFile(dbFile, mytintinvoicedb);
                // zipDirectory drops the staging folder name, so the archive holds one entry named
                // after the database file.
                zipDirectory(updatingFile.getAbsolutePath(), dbZipFile.getAbsolutePath());
                AppLog.logDebug("UploadFile333333");
                String urlStr = AppUtils.getServerUrl() + "/?username=" + userName + "&md5=" + md5Hex(dbZipFile) + "&version=" + AppUtils.getAppVersion(context) + "&platform=android&device=" + Build.MODEL;
                OkHttpClient okHttpClient = new OkHttpClient();
                // The zip's raw bytes are the request body, labelled with the multipart/form-data
                // media type.
                Request request = new Request.Builder()
                        .url(urlStr)
                        .post(RequestBody.create(dbZipFile, MediaType.parse("multipart/form-data")))
                        .build();
                AppLog.logDebug("UploadFile777777777");
                // enqueue returns at once; the callbacks run later on an OkHttp worker thread,
                // which is why results reach the caller only through handler.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        AppLog.logDebug("UploadFile888onFailure:" + e.toString());
                        // The same message is sent on failure and on a response, so what signals
                        // only that the attempt finished, not whether it succeeded.
                        if (handler != null) {
                            handler.sendEmptyMessage(what);
                        }
                        deleteRecursively(context, updatingFile);
                        deleteRecursively(context, dbZipFile);

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        AppLog.logDebug("UploadFile888onResponse:" + response.body().toString());
                        if (handler != null) {
                            handler.sendEmptyMessage(what);
                        }
                        deleteRecursively(context, updatingFile);
                        deleteRecursively(context, dbZipFile);
                    }
                });
            } catch (IOException e) {
                // Only failures before enqueue land here: copying, zipping or building the
                // request. No handler message is sent on this path.
                e.printStackTrace();
                deleteRecursively(context, updatingFile);
                deleteRecursively(context, dbZipFile);
            }
        }
    }

    /**
     * Recursively copies every file and subfolder of srcPath into dstPath, creating dstPath first;
     * files with the same name are overwritten.
     */
    public static void copyDirectory(String srcPath, String dstPath) throws IOException {
        File dst = new File(dstPath);
        dst.mkdirs();
        File dir = new File(srcPath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    File tempFile = new File(dst.getAbsolutePath() + File.separator + files[i].getName());
                    copyFile(files[i], tempFile);
                }
                if (files[i].isDirectory()) {
                    // Nested folders keep their relative layout: src/a/b.png is copied to
                    // dst/a/b.png.
                    copyDirectory(srcPath + "/" + files[i].getName(), dstPath + "/" + files[i].getName());
                }
            }
        }
    }

    /**
     * Copies the children of srcPath into dstPath, so the source folder's own name is not
     * recreated. Files go straight into dstPath, and subfolders are copied whole through
     * copyDirectory. A missing or unreadable source copies nothing.
     */
    public static void copyContents(String srcPath, String dstPath) throws IOException {
        File dstFile = new File(dstPath);
        if (!dstFile.exists()) {
            dstFile.mkdirs();
        }
        File dir = new File(srcPath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a folder or cannot be read; the method
            // returns instead of looping.
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    File tempFile = new File(dstFile.getAbsolutePath() + File.separator + files[i].getName());
                    copyFile(files[i], tempFile);
                }
                if (files[i].isDirectory()) {
                    // Same path joining as copyDirectory, with "/" between the parent and child
                    // names.
                    copyDirectory(srcPath + "/" + files[i].getName(), dstPath + "/" + files[i].getName());
                }
            }
        }
    }

    /**
     * Copies sourceFile byte for byte into targetFile through 5 KB buffered chunks, truncating an
     * existing target. Streams are closed only when the copy finishes, so an exception partway
     * leaves them open.
     */
    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        // 新建文件输入流并对它进行缓冲
        FileInputStream input = new FileInputStream(sourceFile);
        BufferedInputStream inBuff = new BufferedInputStream(input);

        // 新建文件输出流并对它进行缓冲
        FileOutputStream output = new FileOutputStream(targetFile);
        BufferedOutputStream outBuff = new BufferedOutputStream(output);

        // 缓冲数组
        byte[] b = new byte[1024 * 5];
        int len;
        while ((len = inBuff.read(b)) != -1) {
            outBuff.write(b, 0, len);
        }
        // 刷新此缓冲的输出流
        outBuff.flush();

        // 关闭流
        inBuff.close();
        // The buffered streams flush and close the file streams they wrap; the later close calls
        // on those file streams follow that.
        outBuff.close();
        output.close();
        input.close();
    }

    /**
     * Creates the app root and every data folder the other methods read or write: Expenses, CSV,
     * logo, invoicesPhoto with its original-image subfolder, PDF with its four kind-specific
     * subfolders, and download. Safe to call repeatedly, as existing folders are left untouched.
     */
    public static void createAppDirectories(MyApplication app) {
        String appDir = getStorageRoot(app) + "/TinyInvoice/";
        File dir = new File(appDir);
        dir.mkdirs();
        // ".nomedia" is made with mkdirs, so it is created as a folder, not a file.
        File nomediaDir = new File(appDir + ".nomedia");
        nomediaDir.mkdirs();

        File expensesDir = InvoiceFiles.getExpensesDir(app);
        if (!expensesDir.exists()) {
            expensesDir.mkdirs();
        }
        File csvDir = InvoiceFiles.getCsvDir(app);
        if (!csvDir.exists()) {
            csvDir.mkdirs();
        }
        File myLogoDir = InvoiceFiles.getLogoDir(app);
        if (!myLogoDir.exists()) {
            myLogoDir.mkdirs();
        }
        File invoicesPhotoDir = InvoiceFiles.getInvoicesPhotoDir(app);
        if (!invoicesPhotoDir.exists()) {
            invoicesPhotoDir.mkdirs();
        }
        // The name matches the folder that uploadCoreData deletes before upload and that
        // deleteEmptyDirectories never removes.
        File invoiceOriginalImage = new File(invoicesPhotoDir.getAbsoluteFile() + "/InvoiceOriginalImage/");
        if (!invoiceOriginalImage.exists()) {
            invoiceOriginalImage.mkdirs();
        }

        File pdfDir = InvoiceFiles.getPdfDir(app);
        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }
        File Invoices_PDF = new File(pdfDir.getAbsoluteFile() + "/Invoices_PDF/");
        if (!Invoices_PDF.exists()) {
            Invoices_PDF.mkdirs();
        }
        File Estimate_PDF = new File(pdfDir.getAbsoluteFile() + "/Estimate_PDF/");
        if (!Estimate_PDF.exists()) {
            Estimate_PDF.mkdirs();
        }
        File PurchaseOrders_PDF = new File(pdfDir.getAbsoluteFile() + "/PurchaseOrders_PDF/");
        if (!PurchaseOrders_PDF.exists()) {
            PurchaseOrders_PDF.mkdirs();
        }
        File Reports_PDF = new File(pdfDir.getAbsoluteFile() + "/Reports_PDF/");
        if (!Reports_PDF.exists()) {
            Reports_PDF.mkdirs();
        }
        File downloadDir = InvoiceFiles.getDownloadDir(app);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

    }

    /**
     * Deletes file, or a folder with everything under it, children first, since a folder can only
     * be removed once it is empty. Null and missing paths are ignored. Each deleted file also has
     * any MediaStore image row with its path removed, so the gallery is not left pointing at it.
     */
    public static void deleteRecursively(Activity context, File file) {
        if (file == null) return;
        //首先判断文件夹是否存在
        if (file.exists()) {
            //如果是文件夹调用递归方法
            if (file.isDirectory()) {
                //1.先获得文件夹下的所有文件和文件夹
                File[] listFiles = file.listFiles();
                // listFiles can return null for a folder that cannot be read; its children are
                // then skipped and the final delete fails on the non-empty folder.
                if (listFiles != null) {
                    //2.循环遍历每个文件或者文件夹
                    for (File file1 : listFiles) {
                        deleteRecursively(context, file1);
                    }
                }
            } else {
                // 嘗試從Media資料庫中刪除文件
                try {
                    // Any exception from the media delete, including one from a null context, is
                    // caught and printed, and the file is still deleted.
                    ContentResolver contentResolver = context.getContentResolver();
                    contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Media.DATA + "=?",
                            new String[]{file.getPath()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //如果是文件直接删除
                file.delete();
            }
        }
        //最后当前文件会被删除
        file.delete();
    }

    //語法： deleteZeroLengthFiles(context, 檔案路徑, ".jpg", true)
//    接受四個參數，context，檔案路徑，副檔名和遞迴的On / Off
    public static void deleteZeroLengthFiles(Activity context, String filePath, String ext, boolean b) {
        // Deletes zero-length files ending in ext, together with their MediaStore rows, and
        // descends into subfolders. A path that is not a folder gives a null list and does
        // nothing.
        File[] list = new File(filePath).listFiles();
        if (list != null)
            for (int i = 0; i < list.length; i++) {
                File file = list[i];
                if (file != null)
                    if (file.isFile()) {
                        // Matches by plain suffix, so ext ".jpg" matches "a.jpg" but not "a.JPG".
                        if (file.getPath().substring(file.getPath().length() - ext.length()).equals(ext)) {
                            try {
                                // A length check that throws is printed and the loop goes on to
                                // the next entry.
                                if (AppUtils.getFileLength(file) == 0) {
                                    try {
                                        ContentResolver contentResolver = context.getContentResolver();
                                        contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                MediaStore.Images.Media.DATA + "=?",
                                                new String[]{file.getPath()});
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!b) return;
                    } else if (file.isDirectory()) {
                        deleteZeroLengthFiles(context, file.getPath(), ext, b);
                    }
            }
    }

    /**
     * Prints to standard output how many folders are below path and their paths, then runs one
     * pass of deleteEmptyDirectories over that list.
     */
    public static void printDirectories(String path) {
        List<File> list = listDirectories(new File(path));
        System.out.println(list.size());
        for (int i = 0; i < list.size(); i++) {
            System.out.println(list.get(i).getPath());
        }
        // The list is parent-first, so each folder is checked before its children are deleted. A
        // folder that holds only empty folders is kept in this pass.
        deleteEmptyDirectories(list);
        System.out.println("ok");
    }

    public static void downloadImage(MyApplication app, String userName) throws IOException {
        //步骤1：创建OkHttpClient对象
        lastTime = System.currentTimeMillis();
        // POSTs an empty form to the "/image" endpoint with the user name in the query string and
        // hands the response to downloadToFile. execute blocks, so this must run off the Android
        // main thread, where network calls throw.
        String urlStr = AppUtils.getServerUrl() + "/image?username=" + userName;
        OkHttpClient mOkHttpClient = new OkHttpClient();
        OkHttpClient build = mOkHttpClient.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        FormBody requestBody = new FormBody
                .Builder()
                .build();
        //步骤3：创建一个请求对象
        Request request = new Request.Builder()
                .url(urlStr)
                .post(requestBody)
                .build();
        AppLog.logDebug("downloadimagelogin");
        //步骤4:发送请求
        Response response = mOkHttpClient.newCall(request).execute();
        // The app root is created here because downloadToFile builds its target paths from this
        // folder string.
        File dir = new File(getStorageRoot(app) + "/TinyInvoice/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name and folder are joined with no separator; the trailing "/" on the folder string
        // supplies it.
        InvoiceFiles.downloadToFile(response, getStorageRoot(app) + "/TinyInvoice/", "downimage.zip");
        AppLog.logDebug("downloadimagelogintime:" + AppUtils.formatDuration(System.currentTimeMillis() - lastTime) + ", response.code():" + response.code() + ",response.body():" + response.body().toString());
    }

    //    内部空間
    public static long getFreeSpace() {
        // Returns the bytes free for apps on the internal data partition as available blocks times
        // block size. Both factors are widened to long before multiplying, so 1,000,000 blocks of
        // 4096 bytes give 4,096,000,000 without int overflow.
        File path = Environment.getDataDirectory();

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();

        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    // to get root path
    public static File getStorageRoot(MyApplication app) {
        // With auto sync on, the root is the app's own external Downloads folder; with it off, it
        // is the shared external storage root. Every path built in this class starts from the
        // folder chosen here.
        File f = app.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (!app.isAutoSync()) {
            f = Environment.getExternalStorageDirectory();
        }
        return f;
    }

    /**
     * Sums the lengths of all files at any depth below folder; folders themselves add nothing. A
     * missing path or a plain file returns 0, since listFiles gives null.
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        try {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        size = size + getFolderSize(file);
                    } else {
                        size = size + file.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Picks the largest unit, of GB, MB and KB, that the size reaches at least once and prints two
     * decimals with a "." separator whatever the locale. For example 1536 becomes "1.50KB" and
     * 2621440 becomes "2.50MB".
     */
    public static String formatSize(double size) {
        DecimalFormat df = new DecimalFormat("#.00");
        double GB = 1024 * 1024 * 1024;//定义GB的计算常量
        double MB = 1024 * 1024;//定义MB的计算常量
        double KB = 1024;//定义KB的计算常量
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(otherSymbols);
        if (size / GB >= 1) {
            return df.format(size / GB) + "GB"; //大于1GB
        } else if (size / MB >= 1) {
            return df.format(size / MB) + "MB"; //大于1MB
        } else if (size / KB >= 1) {
            return df.format(size / KB) + "KB"; //大于1KB
        } else {
            // Below 1024 the double is printed directly, so 500 becomes "500.0B".
            return size + "B";
        }
    }

    /**
     * Streams the file through an MD5 digest in 1024-byte reads and returns the 16-byte hash as 32
     * lowercase hex characters. A missing or unreadable file returns null, which callers place in
     * the upload URL as it is.
     */
    public static String md5Hex(File file) {
        try {
//            获得digest对象
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream fstream = new FileInputStream(file);
            DigestInputStream dis = new DigestInputStream(fstream, digest);
            byte[] buffer = new byte[1024];
            //3.循环读入文件
            while (dis.read(buffer) > 0) ;
            digest = dis.getMessageDigest();

            byte[] result = digest.digest();
            StringBuilder sb = new StringBuilder(result.length * 2);
            for (byte b : result) {
                // Masking with 0xff turns a negative byte into 0–255, so -1 gives "ff" instead of
                // a sign-extended value.
                int bt = b & 0xff;
                if (bt < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(bt));
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            AppLog.logDebug("FileNotFoundException:" + e.toString());
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            AppLog.logDebug("NoSuchAlgorithmException:" + e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            AppLog.logDebug("IOException:" + e.toString());
            e.printStackTrace();
        }
        // Reached only after one of the catch blocks above; a successful hash returns inside the
        // try.
        return null;
    }

    /**
     * Always the app-specific root, whatever the auto-sync setting, with no trailing separator.
     */
    public static String getAppDataPath(MyApplication app) {
        return app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/TinyInvoice";
    }

    /**
     * The shared-storage counterpart of getAppDataPath, also with no trailing separator.
     */
    public static String getExternalAppPath() {
        return Environment.getExternalStorageDirectory() + "/TinyInvoice";
    }

    /*
     * 删除空目录
     * 什么是空目录？很简单，一个目录中没有文件也没有子文件夹，那么目录就是空目录
     * */
    public static void deleteEmptyDirectories(List<File> list) {
        // Deletes each listed folder that currently has no children, except those whose name
        // contains "InvoiceOriginalImage". Nulls and non-folders are skipped, because listFiles
        // gives null for them.
        for (int i = 0; i < list.size(); i++) {
            File f = list.get(i);
            if (f != null) {
                if (f.listFiles() != null) {
                    // listFiles is called a second time here, so the emptiness check sees the
                    // folder's state at that moment.
                    if (f.isDirectory() && f.listFiles().length <= 0 && !f.getName().contains("InvoiceOriginalImage")) {
                        f.delete();
                    }
                }

            }
        }
    }

    /**
     * Returns a new bitmap scaled to about newWidth by newHeight; each axis is scaled on its own,
     * so the aspect ratio is not kept.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Casting before dividing keeps the fraction: 200x100 scaled to 100x100 gives factors 0.5
        // and 1.0 instead of integer 0 and 1.
        matrix.postScale((float) newWidth / width, (float) newHeight / height);

        // The last argument turns on filtering, which smooths the result when scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Writes bitmap as a PNG named path + name, replacing an existing file. Errors are printed,
     * not rethrown.
     */
    public static void savePng(final Bitmap bitmap, String path, String name) {
        File dirpath = new File(path);
        if (!dirpath.exists()) {
            // mkdir creates only the last folder level, so the parent of path must already exist;
            // name is joined with no separator, so path must end with one.
            dirpath.mkdir();
        }
        try {
            File file1 = new File(path + name);
            if (file1.exists()) {
                file1.delete();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file1));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            //保存
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
