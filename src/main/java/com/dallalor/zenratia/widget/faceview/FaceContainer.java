/*
 * Builds a paged face picker: the shared face list from FaceHelper is split into pages of faceLine
 * × faceColumn − 1 faces plus a trailing delete key, one GridView per page inside a ViewPager,
 * with a row of page dots underneath. measureSize derives cell sizes from the screen width,
 * capping the grid at 60% of screen height, and onMeasure turns a MATCH_PARENT or WRAP_CONTENT
 * height into grid plus dots plus margin. Taps on cells reach the OnFaceClickListener as onCheck
 * for a face or onDelete for the delete key, and a long press on delete starts a repeating handler
 * message that a touch up, a cancel or detaching stops. All pages and sizes are built once in init
 * during construction, so the row count only counts when it is set before init, as the
 * two-argument constructor does.
 */
package com.dallalor.zenratia.widget.faceview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dallalor.core.util.LogUtil;
import com.dallalor.core.util.UIUtil;
import com.dallalor.zenratia.HlsApp;
import com.dallalor.zenratia.R;

import java.util.ArrayList;
import java.util.List;

public class FaceContainer extends LinearLayout {

    /**
     * Default and minimum number of rows per page. getMinHeight always uses this value, whatever
     * faceLine is.
     */
    private static int DEFAULT_FACE_LINE = 4;

    /**
     * Rows per page; the (Context, int) constructor only takes values above 3, so that path never
     * gives fewer than DEFAULT_FACE_LINE rows.
     */
    private int faceLine = DEFAULT_FACE_LINE;
    /**
     * Overwritten in init by fitColumn, which returns 7.
     */
    private int faceColumn = 7;
    ViewPager viewPager;
    /**
     * One GridView per page; ViewPagerAdapter adds and removes these same instances rather than
     * building new ones.
     */
    private ArrayList<View> pageViews;

    private ArrayList<FaceInfo> faceInfoList;

    /**
     * Set to 20dp by measureSize, which init runs before it builds the dots row's LayoutParams
     * from this value.
     */
    private int indicatorHeight;
    /**
     * Cache for getMinHeight; 0 means not computed yet.
     */
    private static int sMinHeight;
    /**
     * Computed when the class loads, from HlsApp.instance, so the application instance must exist
     * before this class is first used.
     */
    private static int sItemHSpace = UIUtil.dp2px(HlsApp.instance, 8);
    private static int sItemVSpace = UIUtil.dp2px(HlsApp.instance, 15);

    private int layoutHeight = -1;
    /**
     * Page count, a ceiling division of the face count by pageFaceCount.
     */
    private int facePageSize;

    private int faceItemWidth;
    private int faceItemHeight;
    private int faceTotalHeight;

    /**
     * Faces per page, one cell fewer than the grid holds so every page has room for the delete
     * key.
     */
    private int pageFaceCount;
    /**
     * Per-page cell lists, each ending with the delete key; each list backs one FaceAdapter and is
     * read back by the click listeners through getDataList.
     */
    private ArrayList<ArrayList<FaceInfo>> pageFaceList;

    private LinearLayout linear_face_index;

    /**
     * When true, the last page is padded with nulls so its delete key lands in the last cell like
     * on full pages.
     */
    boolean delInLast = true;

    /**
     * 10dp bottom margin of the dots row, kept so onMeasure can add it to the total height.
     */
    int bottomMargin;

    private int mLayoutHeight = 0;

    private static final int MSG_LONG_PRESS_DELETE = 1;

    Handler mHandler;
    /**
     * Set by the long-click listener on the delete key and cleared on touch up or cancel and on
     * detach.
     */
    boolean isLongPressDelete;

    public FaceContainer(Context context) {
        super(context);
        init(context);
    }

    /**
     * A line count of 3 or less is ignored and the default of 4 rows stays.
     */
    public FaceContainer(Context context, int line) {
        super(context);
        if (line > 3) {
            faceLine = line;
        }
        init(context);
    }

    public FaceContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Estimates the rows that fit in fixedHeight by treating each row as screen width / columns
     * tall after taking 20dp for the dots row; unlike measureSize it ignores the gaps between
     * cells. E.g. 1080px wide with 7 columns gives 154px rows, and fixedHeight 700 at density 3
     * gives (700 − 60) / 154 = 4.
     */
    public static int fitLine(int fixedHeight) {
        int faceColumn = fitColumn();
        int fixedItemHeight =
                (UIUtil.getDisplayMetrics(HlsApp.instance).widthPixels / faceColumn);
        return (fixedHeight - UIUtil.dp2px(HlsApp.instance, 20)) / fixedItemHeight;
    }

    /**
     * Always 7 columns, whatever the display metrics are.
     */
    private static int fitColumn() {
        DisplayMetrics displayMetrics = UIUtil.getDisplayMetrics(HlsApp.instance);
        int faceColumn = 7;
        return faceColumn;
    }

    /**
     * Cached in a static after the first call, so it is computed once per process and always for
     * DEFAULT_FACE_LINE rows. The sum is the dots row (20dp), the grid with its row gaps (capped
     * like measureSize) and the 10dp bottom margin, the same sizes that init and measureSize use.
     */
    public static int getMinHeight() {
        if (sMinHeight > 0) {
            return sMinHeight;
        }
        HlsApp hlsApp = HlsApp.instance;
        int minHeight = UIUtil.dp2px(hlsApp, 20);
        int faceColumn = fitColumn();
        // E.g. 1080×1920 at density 3: gaps are 24px and 45px, so width is (1080 − 144) / 7 = 133,
        // grid height 133 × 4 + 3 × 45 = 667 (under the 1152 cap), and the result 60 + 667 + 30 =
        // 757.
        int faceItemWidth = (UIUtil.getDisplayMetrics(HlsApp.instance).widthPixels
                - (faceColumn - 1) * sItemHSpace) / faceColumn;

        int viewPagerHeight = faceItemWidth * DEFAULT_FACE_LINE
                + (DEFAULT_FACE_LINE - 1) * sItemVSpace;

        if (viewPagerHeight > (int) (UIUtil.getDisplayMetrics(hlsApp).heightPixels * 0.6)) {
            viewPagerHeight = (int) (UIUtil.getDisplayMetrics(hlsApp).heightPixels * 0.6);
        }

        minHeight = minHeight + viewPagerHeight
                + UIUtil.dp2px(hlsApp, 10);

        sMinHeight = minHeight;

        return minHeight;
    }

    public void init(Context context) {
        setBackgroundColor(Color.WHITE);
        faceColumn = fitColumn();
        faceInfoList = FaceHelper.getFaceInfoList();
        int faceListSize = faceInfoList.size();

        // E.g. 4 rows × 7 columns gives 27 faces per page plus the delete key.
        pageFaceCount = faceLine * faceColumn - 1;
        // Ceiling division: 60 faces at 27 per page gives (60 + 26) / 27 = 3 pages. An empty face
        // list gives 0 pages and no grids.
        facePageSize = (faceListSize + pageFaceCount - 1) / pageFaceCount;
        pageViews = new ArrayList<View>();

        FaceItemClickListener faceItemClickListener = new FaceItemClickListener();
        FaceItemLongClickListener faceItemLongClickListener = new FaceItemLongClickListener();
        for (int i = 0; i < facePageSize; i++) {
            GridView gv = new GridView(context);
            gv.setNumColumns(faceColumn);
            gv.setVerticalSpacing(sItemVSpace);
            gv.setHorizontalSpacing(sItemHSpace);
            gv.setCacheColorHint(Color.WHITE);
            gv.setBackgroundColor(Color.WHITE);
            // A plain white selector replaces the default pressed highlight; FaceAdapter gives
            // each cell its own item_bg_selector background instead.
            gv.setSelector(new ColorDrawable(Color.WHITE));
            gv.setOnItemClickListener(faceItemClickListener);
            gv.setOnItemLongClickListener(faceItemLongClickListener);
            gv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            pageViews.add(gv); //给这个存储viewpager对象的ArrayList设置值
        }

        viewPager = new ViewPager(context);

        // Must come before the dots row's LayoutParams and initIndexView, which read
        // indicatorHeight, faceItemWidth and faceItemHeight set here.
        measureSize();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // Height 0 with weight 1 lets the pager take whatever height the dots row and its margin
        // leave.
        params.weight = 1f;
        viewPager.setLayoutParams(params);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        linear_face_index = new LinearLayout(context);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, indicatorHeight);
        // Stored in the field too, for the height sums in onMeasure.
        params.bottomMargin = bottomMargin = UIUtil.dp2px(context, 10);
        linear_face_index.setLayoutParams(params);
        linear_face_index.setBackgroundColor(Color.WHITE);
        linear_face_index.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        initIndexView();
        addView(viewPager);
        addView(linear_face_index);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int page) {
                //页面指示器的背景互相切换
                for (int i = 0; i < facePageSize && i < linear_face_index.getChildCount(); i++) {
                    if (page == i) {
                        linear_face_index.getChildAt(i).setBackgroundResource(
                                R.drawable.face_index_checked_bg);
                    } else {
                        linear_face_index.getChildAt(i).setBackgroundResource(
                                R.drawable.face_index_normal_bg);
                    }
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Calls super because this class overrides setOrientation to do nothing, so only this call
        // can set the vertical stacking of pager over dots.
        super.setOrientation(LinearLayout.VERTICAL);

        // While a long press on the delete key lasts, onDelete repeats every 100ms.
        // dispatchTouchEvent stops it on ACTION_UP or ACTION_CANCEL, and detaching stops it too.
        // The chain also ends if the listener is null.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LONG_PRESS_DELETE) {
                    if (onFaceClickListener != null) {
                        onFaceClickListener.onDelete();
                        mHandler.sendEmptyMessageDelayed(
                                MSG_LONG_PRESS_DELETE, 100);
                    }
                }
            }
        };
    }

    /**
     * Page i takes faces from i × pageFaceCount up to (i + 1) × pageFaceCount, stopping at the
     * list end. E.g. 60 faces at 27 per page: page 2 gets faces 54 to 59, then 21 null pads, then
     * the delete key, making 28 cells like every full page.
     */
    private void initIndexView() {
        pageFaceList = new ArrayList<ArrayList<FaceInfo>>();
        for (int i = 0; i < facePageSize; i++) {
            ArrayList<FaceInfo> faceList = new ArrayList<>();
            for (int j = i * pageFaceCount; j < (i + 1) * pageFaceCount && j
                    < faceInfoList.size(); j++) {
                faceList.add(faceInfoList.get(j));
            }
            if (delInLast && i == facePageSize - 1) {
                int faceListSize = faceList.size();
                for (int j = 0; j < pageFaceCount - faceListSize; j++) {
                    faceList.add(null);
                }
            }
            // The delete key keeps the default empty faceText, which the click listeners use to
            // tell it from faces; FaceAdapter instead checks its drawableId.
            FaceInfo faceInfo = new FaceInfo();
            faceInfo.drawableId = R.drawable.face_delete;
            faceList.add(faceInfo);
            pageFaceList.add(faceList);
        }

        int indexItemWidth = UIUtil.dp2px(HlsApp.instance, 8);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indexItemWidth,
                indexItemWidth);
        // 8dp dots with 4dp on each side, so neighbouring dots are 8dp apart.
        params.leftMargin = params.rightMargin = indexItemWidth / 2;

        for (int i = 0; i < facePageSize; i++) {
            // Every page adapter gets the same cell size from measureSize.
            FaceAdapter gridAdapter = new FaceAdapter(pageFaceList.get(i), faceItemWidth, faceItemHeight);
            ((GridView) pageViews.get(i)).setAdapter(gridAdapter);
            View indexItemView = new View(getContext());
            indexItemView.setLayoutParams(params);
            // Only the first dot starts checked, matching the pager's initial page 0.
            if (i == 0) {
                indexItemView.setBackgroundResource(R.drawable.face_index_checked_bg);
            } else {
                indexItemView.setBackgroundResource(R.drawable.face_index_normal_bg);
            }
            linear_face_index.addView(indexItemView);
        }
    }

    private void measureSize() {
        HlsApp hlsApp = HlsApp.instance;
        indicatorHeight = UIUtil.dp2px(hlsApp, 20);
        int viewWidth = UIUtil.getDisplayMetrics(hlsApp).widthPixels;

        // Screen width shared by faceColumn cells and the gaps between them; at 1080px, density 3,
        // that is (1080 − 6 × 24) / 7 = 133px.
        faceItemWidth = (viewWidth - (faceColumn - 1) * sItemHSpace) / faceColumn;
        faceTotalHeight = faceItemWidth * faceLine + (faceLine - 1) * sItemVSpace;

        // If the grid would exceed 60% of screen height, the height is capped and cells stop being
        // square. E.g. 1920×1080 at density 3: width (1920 − 144) / 7 = 253, grid 253 × 4 + 135 =
        // 1147 is over 648, so cell height becomes (648 − 135) / 4 = 128.
        if (faceTotalHeight > (int)(UIUtil.getDisplayMetrics(hlsApp).heightPixels * 0.6)) {
            faceTotalHeight = (int)(UIUtil.getDisplayMetrics(hlsApp).heightPixels * 0.6);
            faceItemHeight = (faceTotalHeight - (faceLine - 1) * sItemVSpace) / faceLine;
        } else {
            faceItemHeight = faceItemWidth;
        }

        LogUtil.writeDebug("faceItemWidth:" + faceItemWidth + ",faceTotalHeight:" + faceTotalHeight);
    }

    /**
     * Empty on purpose in effect: any orientation set from outside is ignored and the layout stays
     * vertical.
     */
    @Override
    public final void setOrientation(int orientation) {

    }

    /**
     * Only stores the value; pages, cell sizes and the grid were already built by init during
     * construction.
     */
    public void setFaceLine(int line) {
        this.faceLine = line;
    }

    /**
     * onCheck gets the tapped face; onDelete fires once per tap on the delete key and every 100ms
     * while it is long-pressed.
     */
    public interface OnFaceClickListener {
        void onCheck(FaceInfo faceInfo);

        void onDelete();
    }

    OnFaceClickListener onFaceClickListener;

    public void setOnFaceClickListener(OnFaceClickListener onFaceClickListener) {
        this.onFaceClickListener = onFaceClickListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (isLongPressDelete) {
                mHandler.removeMessages(MSG_LONG_PRESS_DELETE);
                isLongPressDelete = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeMessages(MSG_LONG_PRESS_DELETE);
        isLongPressDelete = false;
    }

    //表情的点击事件
    private class FaceItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Cell positions map straight onto the page list, since the adapter's count is that
            // list's size, null pads included.
            FaceInfo faceInfo = ((FaceAdapter) parent.getAdapter()).getDataList().get(position);
            if (faceInfo != null) {
                // Empty faceText marks the delete key; null entries are the last page's padding
                // and do nothing but log.
                if (TextUtils.isEmpty(faceInfo.faceText)) {
                    if (onFaceClickListener != null) {
                        onFaceClickListener.onDelete();
                    }
                } else {
                    if (onFaceClickListener != null) {
                        onFaceClickListener.onCheck(faceInfo);
                    }
                }
                LogUtil.writeDebug("item getWidth:" + view.getWidth()
                        + ",getHeight:" + view.getHeight());
            } else {
                LogUtil.writeDebug("点了空白地方");
            }
        }
    }

    private class FaceItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Same lookup as a tap; only the delete key starts the repeat, and the first onDelete
            // fires immediately with the next 100ms later.
            FaceInfo faceInfo = ((FaceAdapter) parent.getAdapter()).getDataList().get(position);
            if (faceInfo != null) {
                if (TextUtils.isEmpty(faceInfo.faceText)) {
                    if (onFaceClickListener != null) {
                        onFaceClickListener.onDelete();
                        mHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS_DELETE, 100);
                    }
                    // Set even with no listener, so a later touch up still goes through the
                    // clean-up in dispatchTouchEvent.
                    isLongPressDelete = true;
                } else {
                    isLongPressDelete = false;
                }
            }
            return false;
        }
    }

    //pagerview的适配器
    class ViewPagerAdapter extends PagerAdapter {
        /**
         * The same list as pageViews; the page count is fixed after init.
         */
        List<View> vlist;

        public ViewPagerAdapter(List<View> vlist) {
            this.vlist = vlist;
        }

        //这个方法用来显示创建页卡
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(vlist.get(position));
            // The page view itself is returned as the key, so isViewFromObject can compare by
            // identity.
            return vlist.get(position);
        }

        public int getCount() {
            return vlist != null ? vlist.size() : 0;
        }

        /**
         * Only takes the view out of the pager; it stays in vlist and is added again when the page
         * comes back.
         */
        public void destroyItem(View v, int position, Object obj) {
            ((ViewPager) v).removeView(vlist.get(position));
        }

        public void finishUpdate(View v) {
        }

        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved or restored.
            return null;
        }

        @Override
        public void startUpdate(View v) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader cl) {
        }

    }

    //表情的适配器
    class FaceAdapter extends BaseAdapter {

        /**
         * One page's cells, possibly with null padding and always ending in the delete key when
         * built by initIndexView.
         */
        ArrayList<FaceInfo> mDataList;
        LayoutInflater inflater;
        int width;
        int height;
        /**
         * One LayoutParams instance shared by every cell of this adapter, sized from measureSize.
         */
        AbsListView.LayoutParams faceParams;

        public FaceAdapter(ArrayList<FaceInfo> dataList, int width, int height) {
            this.mDataList = dataList;
            inflater = LayoutInflater.from(getContext());
            this.width = width;
            this.height = height;
            faceParams = new AbsListView.LayoutParams(width,
                    height);
        }

        public ArrayList<FaceInfo> getDataList() {
            return mDataList;
        }

        public void setDataList(ArrayList<FaceInfo> dataList) {
            this.mDataList = dataList;
        }

        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new cell is built on each call; a null entry gives an empty cell with no image and no
         * pressed background.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setLayoutParams(faceParams);

            FaceInfo faceInfo = mDataList.get(position);
            if (faceInfo != null) {
                linearLayout.setGravity(Gravity.CENTER);
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The delete key is shown at its own drawable size, while faces get a minimum of
                // getFaceLargeSize and are centred and cropped.
                if (faceInfo.drawableId == R.drawable.face_delete) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    iv.setLayoutParams(params);
                } else {
                    iv.setMinimumWidth(FaceHelper.getFaceLargeSize());
                    iv.setMinimumHeight(FaceHelper.getFaceLargeSize());
                }
                iv.setImageResource(faceInfo.drawableId);
                linearLayout.addView(iv);
                linearLayout.setBackgroundResource(R.drawable.item_bg_selector);
            }

            return linearLayout;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getLayoutParams() != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // mLayoutHeight stays 0 in this class, so this return only skips a layout height of 0.
            if (mLayoutHeight == params.height) {
                return;
            }
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; both become an exact height, e.g. 667 +
            // 60 + 30 = 757 with the sizes from the getMinHeight example.
            if (params.height == -1 || params.height == -2) {
                params.height = faceTotalHeight + indicatorHeight + bottomMargin;
                LogUtil.writeDebug("params.height:" + params.height);
                setLayoutParams(params);
            }
            // For a taller fixed height the spare space, less the bottom margin, is split as top
            // and bottom padding on the pager: a height of 900 with 667 + 60 + 30 gives (900 −
            // 757) / 2 = 71px each.
            if (params.height > faceTotalHeight + indicatorHeight) {
                int halfPadding = (params.height
                        - faceTotalHeight - indicatorHeight - bottomMargin) / 2;
                viewPager.setPadding(0, halfPadding, 0, halfPadding);
            }
        }
    }

}
