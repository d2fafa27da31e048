/*
 * An EditText that shows faces as images: after every text change it has RichTextHelper redo the
 * StaticFaceSpans over all face characters at faceSize pixels. inputFaceText puts a face's
 * faceText at the cursor, replacing any selection, and backSpace sends a delete key press so the
 * editor removes text the same way a keyboard key would.
 */
package com.dallalor.zenratia.widget.faceview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dallalor.zenratia.R;

public class StaticRichEditText extends EditText {

    private int faceSize;

    public StaticRichEditText(Context context) {
        super(context);
        init(context, null);
    }

    public StaticRichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StaticRichEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            int count = attributeSet.getAttributeCount();
            if (count > 0) {
                TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                        R.styleable.FaceView);
                if (typedArray.getIndexCount() > 0) {
                    // Reads the FaceView styleable's face_size. A value of 0 or less
                    // falls back to the text size.
                    faceSize = typedArray.getDimensionPixelSize(R.styleable.FaceView_face_size, 0);
                }
                typedArray.recycle();
            }
        }
        // Without a positive face_size the size is 1.2 × text size, rounded: 42px text gives (int)
        // (50.4 + 0.5) = 50.
        if (faceSize <= 0) {
            faceSize = (int) (getTextSize() * 1.2 + 0.5);
        }
    }

    /**
     * Only spans built on the next text change use the new size.
     */
    public void setFaceSize(int faceSize) {
        this.faceSize = faceSize;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The whole text is rescanned on each change, so inserted, pasted or deleted faces all get
        // matching spans.
        RichTextHelper.getRichTextHelper().processStaticEditText(getContext(), getText(), faceSize);
    }

    /**
     * 插入表情
     *
     * @param faceText 表情的文字表示
     */
    public void inputFaceText(String faceText) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // A negative start means there is no selection, so the face goes at the end.
        if (start < 0) {
            append(faceText);
        } else {
            // min and max handle a selection made backwards, where start lies after end.
            getText().replace(Math.min(start, end), Math.max(start, end), faceText);
        }
    }

    /**
     * 删除表情
     */
    public void backSpace() {
        // Only a key-down is sent, flagged as coming from a soft keyboard, which is enough for the
        // editor to delete one step.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        dispatchKeyEvent(event);
    }
}
