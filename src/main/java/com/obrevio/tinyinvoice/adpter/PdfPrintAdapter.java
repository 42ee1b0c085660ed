/*
 * Feeds a PDF that already exists on disk to the Android print framework, taking all its inputs
 * from shared preferences. onLayout reports the document name from invoiceType_and_Number and the
 * page count from preview_pdf_pages. onWrite then copies the file at preview_pdf_path into the
 * destination. These keys must be written before printing starts, since they are read when the
 * callbacks run.
 */
package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.AppLog;

@SuppressLint("NewApi")
public class PdfPrintAdapter extends PrintDocumentAdapter {
    private SharedPreferences preferences;
    public PdfPrintAdapter(SharedPreferences preferences) {
        this.preferences=preferences;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        AppLog.logDebug("preview_pdf_path1111:"+preferences.getString("invoiceType_and_Number", ""));
        AppLog.logDebug("preview_pdf_path3333:"+preferences.getInt("preview_pdf_pages",1));
        // Layout is reported as changed every time, with the page count taken as stored rather
        // than counted from the file; the count defaults to 1 when the key is absent.
        PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(preferences.getString("invoiceType_and_Number", ""))
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(preferences.getInt("preview_pdf_pages",1)).build();
        callback.onLayoutFinished(pdi, true);
    }

    @Override
    public void onWrite(PageRange[] pages,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;

        try {
            AppLog.logDebug("preview_pdf_path:"+preferences.getString("preview_pdf_path",""));
            // If the file cannot be opened, the catch below ends the write through onWriteFailed
            // with the exception text.
            input = new FileInputStream(new File(preferences.getString("preview_pdf_path","")));
            output = new FileOutputStream(destination.getFileDescriptor());

            // Copies in 1024-byte chunks until read returns no more bytes; the requested page
            // ranges are not consulted and the whole file is written.
            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            // Reports all pages written, matching the full copy above.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException ee){
            callback.onWriteFailed(ee.toString());
        } catch (Exception e) {
            callback.onWriteFailed(e.toString());
        }finally {
            // Both streams are closed whether the copy succeeded or failed; a close failure is
            // only printed, because the callback has already been called by then.
            try {
                if (input != null){
                input.close();}
                if (output != null){
                output.close();}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
