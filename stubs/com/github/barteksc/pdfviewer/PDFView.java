// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer). The served artifact renders pages
// with the native pdfium library, which can't run under Robolectric (a renderer/device), so this view keeps
// the loaded file and its settings and draws the document's name and size instead of its pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private boolean swipeEnabled = true, swipeHorizontal, doubletap = true, annotations, antialiasing = true;
    private String password;
    private int spacing;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (file == null) return;
        canvas.drawText(file.getName(), getWidth() / 2f, getHeight() / 2f, paint);
        canvas.drawText(file.length() / 1024 + " KB", getWidth() / 2f, getHeight() / 2f + paint.getFontSpacing(), paint);
    }

    public class Configurator {
        private final File source;
        private boolean swipe = true, horizontal, doubleTap = true, annotationRendering, antialias = true;
        private String pass;
        private int space;

        Configurator(File source) {
            this.source = source;
        }

        public Configurator enableSwipe(boolean enable) { swipe = enable; return this; }
        public Configurator swipeHorizontal(boolean horizontal) { this.horizontal = horizontal; return this; }
        public Configurator enableDoubletap(boolean enable) { doubleTap = enable; return this; }
        public Configurator enableAnnotationRendering(boolean enable) { annotationRendering = enable; return this; }
        public Configurator password(String password) { pass = password; return this; }
        /** The page scroll handle; a handle is not drawn by this stand-in. */
        public Configurator scrollHandle(Object handle) { return this; }
        public Configurator enableAntialiasing(boolean enable) { antialias = enable; return this; }
        public Configurator spacing(int spacing) { space = spacing; return this; }

        public void load() {
            file = source;
            swipeEnabled = swipe;
            swipeHorizontal = horizontal;
            doubletap = doubleTap;
            annotations = annotationRendering;
            antialiasing = antialias;
            password = pass;
            spacing = space;
            invalidate();
        }
    }
}
