/*
 * A vertical tab made of an icon and a label, built in onFinishInflate from styled attributes read
 * in the constructor. setChecked switches the icon and text colour between their selected and
 * unselected forms. It prefers the remote icon URLs and colours of a MainTabBean given to
 * setDynamicData over the local drawables and attribute colours. startFrameAnim can play a frame
 * animation first and then falls back to setChecked(true), unless a newer call or an unselect
 * supersedes it through mAnimToken and wantChecked. mImg and mText exist only after
 * onFinishInflate, so the other public calls depend on inflation having finished.
 */
package com.dallalor.zenratia.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.view.TipImageView
import com.dallalor.zenratia.HlsApp
import com.dallalor.zenratia.R
import com.dallalor.zenratia.bean.MainTabBean

class TabButton : LinearLayout {
    /**
     * Created in onFinishInflate, so any earlier access fails.
     */
    lateinit var mImg: TipImageView
    private var mText: TextView? = null
    private var mChecked: Boolean = false
    private var mTextColor: Int = 0
    private var mTextSelectedColor: Int = 0
    private lateinit var mContext: Context
    private val mScale: Float
    private val mSelectedIcon: Int
    private val mUnSelectedIcon: Int
    private val mTip: String?
    private var mIconSize: Int = 0
    private val mTextSize: Int
    private val mFrameAnimImg: Int //逐帧动画的图
    /**
     * Milliseconds before the frame animation is replaced by the static selected state.
     */
    private val mAnimDuration: Long
    private var mSelectedDrawable: Drawable? = null
    private var mUnSelectDrawable: Drawable? = null
    /**
     * Stays null when the attribute is unset or the resource is not an AnimationDrawable.
     */
    private var mAnimDrawable: AnimationDrawable? = null


    /**
     * Dimensions come from the attributes in pixels, and both text colours default to black.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        val resources = context.resources
        mScale = resources.displayMetrics.density
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TabButton)
        mSelectedIcon = ta.getResourceId(R.styleable.TabButton_tab_selected_icon, 0)//选中时的图标
        mUnSelectedIcon = ta.getResourceId(R.styleable.TabButton_tab_unselected_icon, 0)//未选中时的图标
        mTip = ta.getString(R.styleable.TabButton_tab_tip)//底部文字

        mIconSize = ta.getDimension(R.styleable.TabButton_tab_icon_size, 0f).toInt()
        mTextSize = ta.getDimension(R.styleable.TabButton_tab_text_size, 0f).toInt()//新的单位一律用px
        mTextColor = ta.getColor(R.styleable.TabButton_tab_text_color, Color.BLACK)
        mTextSelectedColor = ta.getColor(R.styleable.TabButton_tab_text_selected_color, Color.BLACK)
        mChecked = ta.getBoolean(R.styleable.TabButton_tab_checked, false)//默认是否选中
        mFrameAnimImg = ta.getResourceId(R.styleable.TabButton_tab_frame_anim_img, 0)//默认逐帧动画的图
        mAnimDuration = ta.getInteger(R.styleable.TabButton_tab_anim_duration, 0).toLong()//默认逐帧动画的时长

        // Resolved once here and reused by every setChecked call.
        mSelectedDrawable = resources.getDrawable(mSelectedIcon)
        mUnSelectDrawable = resources.getDrawable(mUnSelectedIcon)

        if (mFrameAnimImg != 0) {
            mAnimDrawable = resources.getDrawable(mFrameAnimImg) as? AnimationDrawable
        }
        ta.recycle()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    override fun onFinishInflate() {
        super.onFinishInflate()
        orientation = VERTICAL
        gravity = Gravity.CENTER

        // The icon and label are created in code and appended after any inflated children.
        mImg = TipImageView(mContext)

        //动态设置图片大小和底部文字大小

        val pad = dp2px(3)
        val paramImg = if (mIconSize > 0) LinearLayout.LayoutParams(mIconSize, mIconSize) else LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        mImg.setPadding(pad, pad, pad, pad)//统一给微小的空间
        paramImg.setMargins(0, dp2px(1), 0, 0)
        mImg.layoutParams = paramImg
        mImg.scaleType = ImageView.ScaleType.CENTER_CROP

        when (mChecked) {
            true -> mImg.setImageDrawable(mSelectedDrawable)
            false -> mImg.setImageDrawable(mUnSelectDrawable)
        }

        mText = TextView(mContext)
        val paramTxt = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        paramTxt.setMargins(0, dp2px(1), 0, 0)
        mText!!.layoutParams = paramTxt
        // The size is given in pixels because mTextSize was already read as pixels.
        mText!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize.toFloat())
        mText!!.text = mTip
        mText!!.setTextColor(mTextColor)

        addView(mImg)
        addView(mText)
    }

    fun setChecked(checked: Boolean) {
        this.mChecked = checked

        when (mChecked) {
            true -> {
                //有网络图标时优先使用网络图标，否则使用本地图标
                val tabBean = tabBean
                val selUrl = tabBean?.iconSelectedUrl

                // A remote icon is used only when the URL is non-empty. The local icon serves as
                // its placeholder.
                if (tabBean != null && selUrl != null && selUrl.length > 0) {
                    ImgLoader.displayWithPlaceholder(context, tabBean.iconSelectedUrl, mImg, mSelectedIcon)
                } else {
                    mImg.setImageDrawable(mSelectedDrawable)
                }

                if (tabBean == null) {
                    mText!!.setTextColor(mTextSelectedColor)
                } else {
                    mText!!.setTextColor(tabBean.textSelectColor)
                }

            }
            false -> {
                // Clearing this stops a pending startFrameAnim callback from selecting the tab
                // again.
                wantChecked = false
                val tabBean = tabBean
                val norUrl = tabBean?.iconNorUrl
                if (tabBean != null && norUrl != null && norUrl.length > 0)
                    ImgLoader.displayWithPlaceholder(context, tabBean.iconNorUrl, mImg, mUnSelectedIcon)
                else
                    mImg.setImageDrawable(mUnSelectDrawable)

                if (tabBean == null)
                    mText!!.setTextColor(mTextColor)
                else
                    mText!!.setTextColor(tabBean.textNorColor)

                // Unselecting stops any frame animation still running.
                if (mAnimationDrawable != null) {
                    mAnimationDrawable!!.stop()
                }
                mAnimationDrawable = null
            }
        }
    }

    /**
     * The drawable currently animating, if any. It is cleared by unselecting, by non-null
     * setDynamicData and by the delayed callback.
     */
    public var mAnimationDrawable: AnimationDrawable? = null

    var wantChecked = false

    /**
     * Incremented on each startFrameAnim call. Only the callback holding the latest value acts.
     * For example, after two calls within the duration, the first callback sees 1 against 2 and
     * returns.
     */
    private var mAnimToken = 0

    fun startFrameAnim() {
        // Without a frame image, or once remote tab data is set, the tab is selected directly.
        if (mFrameAnimImg != 0 && tabBean == null) {//支持帧动画，且没有获取到网络的tab数据
            wantChecked = true
            val token = ++mAnimToken
            mImg.setImageDrawable(mAnimDrawable)
            val drawable = mImg.drawable
            // A type check is used because mAnimDrawable may be null.
            mAnimationDrawable = if (drawable is AnimationDrawable) drawable else null
            mAnimationDrawable?.start()
            mText!!.setTextColor(mTextSelectedColor)

            //动画结束后恢复选中状态
            HlsApp.instance.mHandler?.postDelayed({
                if (token != mAnimToken) return@postDelayed
                if (mAnimationDrawable != null) {
                    mAnimationDrawable!!.stop()
                }
                mAnimationDrawable = null

                if (wantChecked) {
                    setChecked(true)
                }
            }, mAnimDuration)
        } else {
            setChecked(true)
        }
    }


    /**
     * For example, at density 3, dp2px(3) gives 9.5, which truncates to 9.
     */
    private fun dp2px(dpVal: Int): Int {
        return (mScale * dpVal + 0.5f).toInt()
    }

    private fun updateView() {
        setChecked(mChecked)
    }

    private var tabBean: MainTabBean? = null

    /**
     * A null bean restores the attribute label and icon size. A non-null bean uses its name, a
     * fixed icon size, and stops any frame animation. Both cases then reapply the current checked
     * state.
     */
    fun setDynamicData(bean: MainTabBean?) {

        this.tabBean = bean

        if (bean == null) {
            //没有获取到有效的tab，恢复默认值
            mText?.text = mTip
            //动态设置图片大小和底部文字大小
            val pad = dp2px(3)
            val paramImg = if (mIconSize > 0) LinearLayout.LayoutParams(mIconSize, mIconSize) else LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            paramImg.setMargins(0, dp2px(1), 0, 0)
            mImg.layoutParams = paramImg
            updateView()
            return
        }
        //更新底部文字
        mText?.text = bean.name
        //动态设置图标大小
        val iconSize = context.resources.getDimensionPixelSize(R.dimen.d_28dp)
        val paramImg = LinearLayout.LayoutParams(iconSize, iconSize)
        paramImg.setMargins(0, dp2px(1), 0, 0)

        mImg.layoutParams = paramImg

        if (mAnimationDrawable != null) {
            mAnimationDrawable!!.stop()
        }
        mAnimationDrawable = null

        //更新选择状态
        updateView()
    }

}
