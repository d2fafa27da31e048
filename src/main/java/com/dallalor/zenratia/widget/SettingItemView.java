/*
 * A settings row built by inflating item_setting into this LinearLayout. Every optional piece
 * (icon, value text, tag image, divider, selection mark, right image, right text) starts hidden,
 * and XML attributes then reveal and style only the pieces they set. onMeasure pins the row to a
 * default height unless the parent demands an exact one. The public setters change single pieces
 * afterwards. The selection mark depends on a flag read once from the attributes and on later
 * setSelected calls.
 */
package com.dallalor.zenratia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.dallalor.zenratia.R;

public class SettingItemView extends LinearLayout {
    /**
     * tvContent is the only text that init leaves visible; tvValue and tvRightText start GONE
     * until an attribute or setter reveals them.
     */
    private TextView tvContent, tvValue, tvRightText;
    private ImageView ivImage, ivSelectImage, ivRightImage, ivTagImage;
    /**
     * Set only from siv_show_selected during init; setSelected needs it true before it will show
     * ivSelectImage.
     */
    private boolean isShowSelected = false;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * With no AttributeSet, init skips the attribute loop, so the row keeps the hidden defaults
     * and the selector background.
     */
    public SettingItemView(Context context) {
        super(context);
        init(null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Must run before any setter, since every child field is assigned here and stays null until
     * then.
     */
    private void init(AttributeSet attrs) {
        // With this as root, the inflater attaches the layout's children to this view and returns
        // the root, so view refers to this row itself.
        View view = View.inflate(getContext(), R.layout.item_setting, this);
        ivImage = findViewById(R.id.iv_image);
        // The content text's id comes from the core module's R class rather than this app's R.
        tvContent = findViewById(com.dallalor.core.R.id.tv_content);
        tvValue = findViewById(R.id.tv_value);
        View vDivider = findViewById(R.id.v_divider);
        ivTagImage = findViewById(R.id.iv_tag_image);
        ivSelectImage = findViewById(R.id.iv_select_image);
        ivRightImage = findViewById(R.id.iv_right_image);
        tvRightText = findViewById(R.id.tv_right_text);
        // The icon and the other optional pieces are hidden first; attribute cases below set
        // VISIBLE only for the pieces they configure.
        ivImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivImage.setVisibility(GONE);
        tvValue.setVisibility(GONE);
        ivTagImage.setVisibility(GONE);
        vDivider.setVisibility(GONE);
        ivSelectImage.setVisibility(GONE);
        ivRightImage.setVisibility(GONE);
        tvRightText.setVisibility(GONE);
        // The default background is applied before attributes are read, so siv_background or
        // siv_no_bg can replace it.
        view.setBackgroundResource(R.drawable.selector_item_bg);

        TypedArray typedArray = null;
        // The returned TypedArray is a pooled object and is handed back by recycle() after the
        // loop.
        if (attrs != null)
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView);

        if (typedArray != null) {
            // Cases are the attribute indices of the SettingItemView styleable
            for (int i = 0, indexCount = typedArray.getIndexCount(); i < indexCount; i++) {
                int index = typedArray.getIndex(i);
                switch (index) {
                    case R.styleable.SettingItemView_siv_background:
                        Drawable subBg = typedArray.getDrawable(index);
                        setBackground(subBg);
                        break;
                    case R.styleable.SettingItemView_siv_content:
                        String content = typedArray.getString(index);
                        // A missing or non-string value leaves the content blank instead of
                        // passing null.
                        tvContent.setText(content == null ? "" : content);
                        break;
                    case R.styleable.SettingItemView_siv_content_color:
                        // getResourceId returns the -1 default unless the attribute references a
                        // resource. A literal colour like #FF0000 therefore fails the > 0 check
                        // and the colour stays unchanged.
                        int textColor = typedArray.getResourceId(index, -1);
                        if (textColor > 0)
                            tvContent.setTextColor(ContextCompat.getColor(getContext(), textColor));
                        break;
                    case R.styleable.SettingItemView_siv_content_size:
                        // getDimension already converts to pixels, so the size is applied in PX to
                        // avoid scaling twice. For example, 16sp with a scale factor of 2 gives
                        // 32.0, which becomes 32 px.
                        float textSize = typedArray.getDimension(index, 0);
                        if (textSize > 0)
                            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(textSize));
                        break;
                    case R.styleable.SettingItemView_siv_divider:
                        boolean showBottomLine = typedArray.getBoolean(index, false);
                        vDivider.setVisibility(showBottomLine ? VISIBLE : GONE);
                        break;
                    case R.styleable.SettingItemView_siv_image:
                        Drawable subImage = typedArray.getDrawable(index);
                        // The icon is made visible even when the drawable resolves to null.
                        ivImage.setVisibility(VISIBLE);
                        ivImage.setImageDrawable(subImage);
                        break;
                    case R.styleable.SettingItemView_siv_image_height:
                        float subImageHeight = typedArray.getDimension(index, 0);
                        if (subImageHeight > 0) {
                            // The inflated params are changed in place and then set again, because
                            // setLayoutParams is what triggers a new layout.
                            ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
                            layoutParams.height = Math.round(subImageHeight);
                            ivImage.setLayoutParams(layoutParams);
                        }
                        break;
                    case R.styleable.SettingItemView_siv_image_width:
                        float subImageWidth = typedArray.getDimension(index, 0);
                        if (subImageWidth > 0) {
                            ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
                            layoutParams.width = Math.round(subImageWidth);
                            ivImage.setLayoutParams(layoutParams);
                        }
                        break;
                    case R.styleable.SettingItemView_siv_no_bg:
                        Boolean whiteBg = typedArray.getBoolean(index, false);
                        // This removes whatever background has been applied by the time this
                        // attribute is reached, including the default selector.
                        if (whiteBg)
                            setBackground(null);
                        break;
                    case R.styleable.SettingItemView_siv_right_image:
                        Drawable rightImage = typedArray.getDrawable(index);
                        ivRightImage.setImageDrawable(rightImage);
                        ivRightImage.setVisibility(VISIBLE);
                        break;
                    case R.styleable.SettingItemView_siv_right_image_height:
                        // The constant equals index in this case branch, so this reads the same
                        // slot.
                        float rightImageHeight = typedArray.getDimension(R.styleable.SettingItemView_siv_right_image_height, 0);
                        if (rightImageHeight > 0) {
                            ViewGroup.LayoutParams layoutParams = ivRightImage.getLayoutParams();
                            layoutParams.height = Math.round(rightImageHeight);
                            ivRightImage.setLayoutParams(layoutParams);
                        }
                        break;
                    case R.styleable.SettingItemView_siv_right_image_width:
                        float rightImageWidth = typedArray.getDimension(R.styleable.SettingItemView_siv_right_image_width, 0);
                        if (rightImageWidth > 0) {
                            ViewGroup.LayoutParams layoutParams = ivRightImage.getLayoutParams();
                            layoutParams.width = Math.round(rightImageWidth);
                            ivRightImage.setLayoutParams(layoutParams);
                        }
                        break;
                    case R.styleable.SettingItemView_siv_right_text:
                        String rightText = typedArray.getString(index);
                        // The right text becomes visible even when the string is null, unlike
                        // setRightText, which hides on empty.
                        tvRightText.setVisibility(VISIBLE);
                        tvRightText.setText(rightText);
                        break;
                    case R.styleable.SettingItemView_siv_select_image:
                        Drawable selectImage = typedArray.getDrawable(index);
                        // The drawable is stored but stays GONE; only setSelected can reveal it.
                        ivSelectImage.setImageDrawable(selectImage);
                        break;
                    case R.styleable.SettingItemView_siv_show_selected:
                        isShowSelected = typedArray.getBoolean(index, false);
                        break;
                    case R.styleable.SettingItemView_siv_tag_image:
                        // The tag image only receives its drawable; it stays GONE until
                        // setTagImageVisibility is called.
                        Drawable tagImage = typedArray.getDrawable(R.styleable.SettingItemView_siv_tag_image);
                        if (tagImage != null)
                            ivTagImage.setImageDrawable(tagImage);
                        break;
                    case R.styleable.SettingItemView_siv_tag_image_height:
                        float imageHeight = typedArray.getDimension(R.styleable.SettingItemView_siv_tag_image_height, 0);
                        if (imageHeight > 0) {
                            ViewGroup.LayoutParams layoutParams = ivTagImage.getLayoutParams();
                            layoutParams.height = Math.round(imageHeight);
                            ivTagImage.setLayoutParams(layoutParams);
                        }
                        break;
                    case R.styleable.SettingItemView_siv_tag_image_width:
                        float imageWidth = typedArray.getDimension(R.styleable.SettingItemView_siv_tag_image_width, 0);
                        if (imageWidth > 0) {
                            ViewGroup.LayoutParams layoutParams = ivTagImage.getLayoutParams();
                            layoutParams.width = Math.round(imageWidth);
                            ivTagImage.setLayoutParams(layoutParams);
                        }
                        break;
                    case R.styleable.SettingItemView_siv_value:
                        String value = typedArray.getString(index);
                        // Declaring siv_value in XML is enough to show the value text.
                        tvValue.setVisibility(VISIBLE);
                        tvValue.setText(value);
                        break;
                    case R.styleable.SettingItemView_siv_value_color:
                        int subValueColor = typedArray.getResourceId(index, -1);
                        if (subValueColor > 0)
                            tvValue.setTextColor(ContextCompat.getColor(getContext(), subValueColor));
                        break;
                    case R.styleable.SettingItemView_siv_value_size:
                        float subValueSize = typedArray.getDimension(index, 0);
                        if (subValueSize > 0)
                            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(subValueSize));
                        break;
                    default:
                        break;
                }
            }
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast truncates the default height to whole pixels. When the parent's height mode is
        // EXACTLY, that size is kept. For AT_MOST or UNSPECIFIED, such as wrap_content, the row is
        // measured at exactly the default height whatever its children need. For example, AT_MOST
        // 800 with a 96 px default gives 96.
        int measuredHeight = (int) getResources().getDimension(R.dimen.setting_item_def_height);
        int expectedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int measureHeight = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY ?
                View.MeasureSpec.makeMeasureSpec(expectedHeight, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, measureHeight);
    }

    public void setRightImageVisibility(int visibility) {
        ivRightImage.setVisibility(visibility);
    }

    /**
     * The tag drawable comes from siv_tag_image or setTagImage; this call is the only way to show
     * it.
     */
    public void setTagImageVisibility(int visibility) {
        ivTagImage.setVisibility(visibility);
    }

    /**
     * The image is changed without changing visibility, so it stays hidden unless
     * setTagImageVisibility(VISIBLE) is called.
     */
    public void setTagImage(@DrawableRes int image) {
        ivTagImage.setImageResource(image);
    }

    public void setValueVisibility(int visibility) {
        tvValue.setVisibility(visibility);
    }

    /**
     * Both setValue overloads reveal the value text, undoing the GONE set in init.
     */
    public void setValue(@StringRes int value) {
        tvValue.setText(value);
        tvValue.setVisibility(VISIBLE);
    }

    public void setValue(String value) {
        tvValue.setText(value);
        tvValue.setVisibility(VISIBLE);
    }

    /**
     * Callers receive the live view, so changes they make bypass these setters.
     */
    public TextView getValueView() {
        return tvValue;
    }

    public String getValue() {
        // Always returns a String; an empty one when no text is set.
        return tvValue.getText() == null ? "" : tvValue.getText().toString();
    }

    public void setContent(@StringRes int content) {
        tvContent.setText(content);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    public void setImageVisibility(int visibility) {
        ivImage.setVisibility(visibility);
    }

    /**
     * Unlike setValue, this does not reveal the icon; without siv_image in XML,
     * setImageVisibility(VISIBLE) must also be called.
     */
    public void setImage(@DrawableRes int image) {
        ivImage.setImageResource(image);
    }

    /**
     * The superclass call runs first so the row's selected drawable state updates. The mark then
     * shows only when selected is true and isShowSelected was enabled from XML; in every other
     * case it is hidden.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected && isShowSelected)
            ivSelectImage.setVisibility(VISIBLE);
        else
            ivSelectImage.setVisibility(GONE);
    }

    public void setRightText(String text) {
        // Null or empty text hides the right text instead of showing a blank view.
        if (TextUtils.isEmpty(text)) {
            tvRightText.setVisibility(GONE);
        } else {
            tvRightText.setVisibility(VISIBLE);
            tvRightText.setText(text);
        }
    }

    /**
     * Takes a resolved colour int, not a resource id; pass the result of ContextCompat.getColor
     * for a resource.
     */
    public void setRightTextColor(int color) {
        tvRightText.setTextColor(color);
    }

    public void setRightImage(Drawable drawable) {
        ivRightImage.setImageDrawable(drawable);
        ivRightImage.setVisibility(VISIBLE);
    }

    /**
     * Reading the view also makes it visible, so calling this getter is enough to show the right
     * image.
     */
    public ImageView getRightImageView() {
        ivRightImage.setVisibility(VISIBLE);
        return ivRightImage;
    }
}
