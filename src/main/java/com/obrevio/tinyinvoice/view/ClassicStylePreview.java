package com.obrevio.tinyinvoice.view;

import android.content.Context;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;

/**
 * Writes the PDF of a document, or of the sample preview, for the default CLASSIC style: the
 * document is laid out on A4 with its accent-coloured table headings by the generator it shares
 * with the SIMPLE style, and written to "preview_pdf_path" through generatePdf.
 */
public class ClassicStylePreview extends InvoicePdfGenerator2 {

    /**
     * Renders a stored document read from dao.
     */
    public ClassicStylePreview(Context context, DrawViewDataDao dao, MyApplication application) {
        super(context, dao, application);
    }

    /**
     * With previewMode set, draws the sample preview instead of a stored document.
     */
    public ClassicStylePreview(Context context, MyApplication application, boolean previewMode) {
        super(context, application, previewMode);
    }
}
