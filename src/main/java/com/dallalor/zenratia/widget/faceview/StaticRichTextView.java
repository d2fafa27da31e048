/*
 * A TextView for display only: every non-null setText copies the text into a
 * SpannableStringBuilder and hands it to RichTextHelper's processStaticRichText with the current
 * faceSize before the view stores it. The size comes from the face_size XML attribute, or from
 * FaceHelper's default when that is absent or not positive, and setFaceSize can replace it later.
 * The view also keeps a long-press flag that is cleared at the start of every touch gesture and is
 * set from outside through setLongPress.
 */
package com.dallalor.zenratia.widget.faceview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dallalor.zenratia.R;
import com.dallalor.zenratia.widget.LongPressCheckAble;

/**
 * 仅用于显示的表情文本框。
 * 设置文本时会把其中的表情处理为图片，图片大小可通过{@link #setFaceSize(int)}设置。
 */
public class StaticRichTextView extends TextView implements LongPressCheckAble {
    /**
     * Pixel size passed to processStaticRichText; it is read only inside setText.
     */
    private int faceSize;
    private boolean longPress;

    public StaticRichTextView(Context context) {
        super(context);
        init(context, null);
    }

    public StaticRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StaticRichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaceView);
            if (typedArray.getIndexCount() > 0) {
                // Only face_size of the FaceView styleable is read; a missing or zero value leaves
                // faceSize at 0.
                faceSize = typedArray.getDimensionPixelSize(R.styleable.FaceView_face_size, 0);
            }
            typedArray.recycle();
        }
        // Falls back when no positive size came from XML, for example face_size="0dp" gives 0 here
        // and is replaced by FaceHelper.getFaceSize().
        if (faceSize <= 0) {
            faceSize = FaceHelper.getFaceSize();
        }
    }

    /**
     * 设置图片的大小。
     */
    public void setFaceSize(int faceSize) {
        // There is no fallback here, so 0 is stored as is, and text already shown is not
        // reprocessed until setText runs again.
        this.faceSize = faceSize;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text != null) {
            // Processing works on this copy, so the caller's CharSequence is left unchanged.
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            RichTextHelper.getRichTextHelper().processStaticRichText(getContext(), builder, faceSize);
            super.setText(builder, type);
        } else {
            // Null skips processing and clears the text.
            super.setText((CharSequence) null, type);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts as not long-pressed, so isLongPress reflects only the
            // current touch.
            longPress = false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean isLongPress() {
        return longPress;
    }

    @Override
    public void setLongPress(boolean longPress) {
        this.longPress = longPress;
    }
}
