/*
 * Holds one Matrix that maps bitmap pixels to layout pixels and serves display, gestures and
 * cropping alike: drags and pinches post onto it, applyMatrix optionally pulls the image back over
 * the crop frame and passes it to the ImageView, and crop() inverts it to turn the frame into
 * bitmap pixels. Setting the image or the layer flags needsInit, and the matrix is rebuilt at once
 * if the layout has a size, otherwise at the next onLayout.
 */
package com.dallalor.core.view.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallalor.core.view.imagecrop.core.BaseLayerView;

/**
 * Crops a picture: the image below can be moved with one finger and zoomed with two, the layer
 * view above marks the crop frame, and crop() cuts out the part of the image under the frame.
 * With restrict on, the image always covers the whole frame.
 */
public class EnjoyCropLayout extends FrameLayout {

    private final ImageView imageView;
    private BaseLayerView layerView;
    private Bitmap bitmap;
    private boolean restrict;
    /**
     * Maps bitmap pixels to this layout's pixels; gestures post onto it and initMatrix resets it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Cleared only when initMatrix runs with a bitmap and a non-zero width.
     */
    private boolean needsInit;
    /**
     * Last pointer position, so a move translates by the distance since the previous event.
     */
    private float lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public EnjoyCropLayout(Context context) {
        this(context, null);
    }

    public EnjoyCropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // MATRIX scale type makes the ImageView draw only by the matrix set in applyMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Added first, so it lies under any layer view added later.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' midpoint, so that point stays still; e.g. factor 1.1
                // at focus (500,800) keeps (500,800) in place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        needsInit = true;
        // Width 0 means not laid out yet; onLayout runs initMatrix later.
        if (getWidth() > 0) {
            initMatrix();
        }
    }

    public void setLayerView(BaseLayerView layerView) {
        // Only one layer at a time; the old one is taken out before the new one is added above the
        // image.
        if (this.layerView != null) {
            removeView(this.layerView);
        }
        this.layerView = layerView;
        addView(layerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        needsInit = true;
        if (getWidth() > 0) {
            initMatrix();
        }
    }

    public void setRestrict(boolean restrict) {
        this.restrict = restrict;
        // Re-applied so turning restrict on snaps the image over the frame at once; turning it off
        // leaves the image where it is.
        if (getWidth() > 0 && bitmap != null) {
            applyMatrix();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A changed layout also resets any zoom and drag the user made.
        if ((changed || needsInit) && bitmap != null) {
            initMatrix();
        }
    }

    private RectF frame() {
        // Until the layer is laid out its frame would be empty, so the whole layout stands in as
        // the frame.
        if (layerView != null && layerView.getWidth() > 0) {
            return layerView.getFrame();
        }
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /** Centres the image, fitted into the layout but at least covering the frame. */
    private void initMatrix() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        needsInit = false;
        RectF frame = frame();
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Fit: the smaller ratio puts the whole bitmap inside the layout; the next line raises it
        // to cover the frame. E.g. layout 1080x1920, bitmap 540x540, frame 800x800: fit min(2,
        // 3.56)=2, cover 1.48, so scale stays 2.
        float scale = Math.min(getWidth() / bw, getHeight() / bh);
        scale = Math.max(scale, Math.max(frame.width() / bw, frame.height() / bh));
        matrix.reset();
        matrix.postScale(scale, scale);
        // Centres the scaled bitmap; with the numbers above, x offset (1080-1080)/2=0 and y offset
        // (1920-1080)/2=420.
        matrix.postTranslate((getWidth() - bw * scale) / 2f, (getHeight() - bh * scale) / 2f);
        applyMatrix();
    }

    /** Keeps the image over the whole frame when restricted, then shows it. */
    private void applyMatrix() {
        if (restrict && bitmap != null) {
            RectF frame = frame();
            RectF img = imageRect();
            // Factor that makes the image at least frame-sized both ways; e.g. frame 800 wide over
            // an image 600 wide gives 1.33, applied about the frame centre.
            float scale = Math.max(frame.width() / img.width(), frame.height() / img.height());
            if (scale > 1f) {
                matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
                img = imageRect();
            }
            // After the scale-up the image is at least frame-sized, so at most one side of each
            // pair lies inside the frame, and shifting by that gap closes it; e.g. image left at
            // 50 with frame left at 0 gives dx -50.
            float dx = 0, dy = 0;
            if (img.left > frame.left) dx = frame.left - img.left;
            if (img.right < frame.right) dx = frame.right - img.right;
            if (img.top > frame.top) dy = frame.top - img.top;
            if (img.bottom < frame.bottom) dy = frame.bottom - img.bottom;
            matrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(new Matrix(matrix));
    }

    private RectF imageRect() {
        // Bitmap bounds mapped through the matrix, i.e. where the image lies in layout pixels.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every touch from the children, the layer view too, once an image is set, so
        // gestures reach onTouchEvent.
        return bitmap != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Fed every event first so isInProgress below is current.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch running, so a pinch does not also pan.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyMatrix();
                }
                // Updated even when not dragging, so the first one-finger move after a pinch does
                // not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting pointer is dropped; the drag resumes from a pointer still down
                // (index 1 if pointer 0 lifts, else 0).
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The part of the image under the crop frame, at the image's own resolution; null when no
     * image was set.
     */
    public Bitmap crop() {
        if (bitmap == null) {
            return null;
        }
        // A crop before the first layout pass uses the intended initial matrix.
        if (needsInit) {
            initMatrix();
        }
        RectF frame = frame();
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return null;
        }
        RectF src = new RectF(frame);
        // Frame from layout pixels to bitmap pixels; e.g. scale 2 and offset (100,50) turn frame
        // (300,250,700,650) into (100,100,300,300), a 200x200 crop.
        inverse.mapRect(src);
        // Clamped to the bitmap, so a frame partly off the image crops only the part that exists.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int right = Math.min(bitmap.getWidth(), Math.round(src.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(src.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
