// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer), a renderer: it holds the file and settings it is given, reads the page count (iText) when loaded, tells the load and page listeners, and hands its canvas to the draw listener; pages themselves are not drawn here.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private File file;
    private int page;
    private int pageCount;
    private float zoom = 1f;
    private boolean topCanvas;
    private u0.a_2 scrollHandle;
    private OnDrawListener onDraw;
    private v0.j_2 onTap;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public float getZoom() {
        return zoom;
    }

    public void setIsTopCanves(boolean topCanvas) {
        this.topCanvas = topCanvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The draw listener gets the whole view's width and height and only the current page,
        // where the library passes the size of each shown page.
        if (onDraw != null && pageCount > 0) onDraw.onLayerDrawn(canvas, getWidth(), getHeight(), page);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTap != null && event.getActionMasked() == MotionEvent.ACTION_UP && onTap.a(event)) return true;
        return super.onTouchEvent(event);
    }

    /** The settings of one load. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnDrawListener draw;
        private OnLoadCompleteListener loaded;
        private OnPageChangeListener pageChanged;
        private v0.g_2 pageError;
        private v0.j_2 tap;
        private u0.a_2 handle;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator a(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Swipe, double-tap and annotation switches: the pages are not drawn here, so they change nothing. */
        public Configurator b(boolean enabled) {
            return this;
        }

        public Configurator c(boolean enabled) {
            return this;
        }

        public Configurator j(boolean enabled) {
            return this;
        }

        public Configurator k(boolean enabled) {
            return this;
        }

        public Configurator d(u0.a_2 handle) {
            this.handle = handle;
            return this;
        }

        public Configurator f(OnDrawListener listener) {
            draw = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loaded = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChanged = listener;
            return this;
        }

        public Configurator i(v0.g_2 listener) {
            pageError = listener;
            return this;
        }

        public Configurator j(v0.j_2 listener) {
            tap = listener;
            return this;
        }

        /**
         * Everything runs at once on the calling thread, with iText counting the pages, so the
         * listeners fire before this returns; the library opens the file in the background and
         * reports later.
         */
        public void load() {
            PDFView.this.file = file;
            onDraw = draw;
            onTap = tap;
            scrollHandle = handle;
            try {
                PdfReader reader = new PdfReader(file.getAbsolutePath());
                pageCount = reader.getNumberOfPages();
                reader.close();
            } catch (IOException e) {
                // An unreadable file leaves a page count of zero, so onDraw never calls the draw
                // listener.
                pageCount = 0;
                if (pageError != null) pageError.a(defaultPage, e);
                return;
            }
            page = Math.max(0, Math.min(defaultPage, pageCount - 1));
            if (loaded != null) loaded.loadComplete(pageCount);
            if (pageChanged != null) pageChanged.onPageChanged(page, pageCount);
            invalidate();
        }
    }
}
