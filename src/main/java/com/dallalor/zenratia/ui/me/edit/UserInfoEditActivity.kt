/*
 * Shows the signed-in user's profile as a list of rows, lets each row be changed, and saves the
 * changes to the server. initData fills the rows from the cached user info. Each row click opens a
 * dialog, a wheel picker or another screen, and each choice is written into params and sets
 * isChange. The avatar flow chains request codes 5 (gallery), 6 (crop) and a background compress,
 * then fetches an upload signature and uploads a large head image and then a small one. The "完成"
 * button and the back-press prompt both go through updateUserInfo, which sends params through
 * loginViewModel.
 */
package com.dallalor.zenratia.ui.me.edit

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.easefun.polyvsdk.util.PolyvScreenUtils
import com.zenratia.A6072114656807.R as AppR
import com.dallalor.core.dialog.IDialog
import com.dallalor.core.dialog.WheelItemDialog
import com.dallalor.core.glide.ImgLoader
import com.dallalor.core.util.BitmapUtils
import com.dallalor.core.util.FileMd5Util
import com.dallalor.core.util.FileUriUtils
import com.dallalor.core.util.FileUtil
import com.dallalor.core.util.GlideEngine
import com.dallalor.core.util.LogUtil
import com.dallalor.core.util.NetworkUtil
import com.dallalor.core.util.StringUtil
import com.dallalor.core.util.SystemUtil
import com.dallalor.core.util.ToastUtil
import com.dallalor.core.view.TitleBar
import com.dallalor.zenratia.R
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.UserInfoBean
import com.dallalor.zenratia.data.NetDataManager
import com.dallalor.zenratia.entity.UploadRespEntity
import com.dallalor.zenratia.net.uploader.FileUploadManager
import com.dallalor.zenratia.net.uploader.FileUploaderListener
import com.dallalor.zenratia.ui.common.CropImageActivity
import com.dallalor.zenratia.ui.school.SchoolListActivity
import com.dallalor.zenratia.util.AppFileUtil
import com.dallalor.zenratia.util.AppUtil
import com.dallalor.zenratia.viewmodel.LoginViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.widget.SettingItemView
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import java.io.File
import java.io.IOException
import java.util.Calendar

/**
 * @功能描述 用户信息
 */
class UserInfoEditActivity : SelectImageBaseActivity() {
    /**登录着自己的信息编辑功能 */
    private val loginViewModel: LoginViewModel by lazy { ViewModelProvider(this@UserInfoEditActivity).get(LoginViewModel::class.java) }
    /**
     * Supplies the upload signature for the avatar and reports its errors. The observers set up in
     * bindEvent tie these results back into the avatar upload.
     */
    private val productsViewModel: ProductsViewModel by lazy { ViewModelProvider(this@UserInfoEditActivity).get(ProductsViewModel::class.java) }

    /**是否有改变*/
    var isChange = false

    /**
     * Display names of the areas, in the same order as NetDataManager.getAreas(). chooseArea
     * relies on this order to map a wheel position back to an area ID.
     */
    lateinit var cityList: ArrayList<String>


    /**
     * Labels for the exam-type picker. chooseExamType derives enrollType from the text of the
     * chosen label.
     */
    lateinit var examList: ArrayList<String>


    /**学校所在的城市id*/
    var enrollProvinceID: String? = null

    /**为空时**/
    private val defaultValue = "未设置"

    /**
     * Collects only the fields the user changed, plus the seeded school ID, and is sent as-is by
     * updateUserInfo. Fields left unset stay at whatever UserInfoBean holds by default.
     */
    val params = UserInfoBean()

    override fun initView() {
        super.initView()
        // Hides the exam-type row. initData still fills it and bindEvent still gives it a click
        // listener.
        findViewById<View>(R.id.siv_exam_type).visibility = View.GONE
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_info
    }


    override fun initData() {
        super.initData()
        cityList = ArrayList()
        examList = ArrayList()

        // If getAreas() returns null, cityList stays empty and the area wheel has nothing to show.
        NetDataManager.getAreas()?.forEach {
            cityList.add(it.districtName)
        }


        examList.add("专升本/专转本/专接本")
        examList.add("等级职称/考研")


        // With no cached user the method stops here, so the rows keep their layout values and
        // enrollProvinceID stays null.
        val userInfoBean = NetDataManager.getUserInfoBean() ?: return
        enrollProvinceID = userInfoBean.enrollProvinceID
        // Seeds the current school ID so that saving other fields without touching the school
        // still passes the school check in updateUserInfo.
        params.enrollSchoolID = userInfoBean.enrollSchoolID

        findViewById<SettingItemView>(R.id.siv_nick).setValue(if (TextUtils.isEmpty(userInfoBean.nickname)) defaultValue else userInfoBean.nickname)
        findViewById<SettingItemView>(R.id.siv_sex).setValue(if (TextUtils.isEmpty(userInfoBean.sexName)) defaultValue else userInfoBean.sexName)
        findViewById<SettingItemView>(R.id.siv_university).setValue(if (TextUtils.isEmpty(userInfoBean.schoolName)) defaultValue else userInfoBean.schoolName)
        // An exam year of "0" is shown as unset, the same as an empty one.
        findViewById<SettingItemView>(R.id.siv_graduate_year).setValue(if (TextUtils.isEmpty(userInfoBean.examYear) || "0" == userInfoBean.examYear) defaultValue else userInfoBean.examYear)
        findViewById<SettingItemView>(R.id.siv_area).setValue(if (TextUtils.isEmpty(userInfoBean.enrollProvinceIDName)) defaultValue else userInfoBean.enrollProvinceIDName)
        findViewById<SettingItemView>(R.id.siv_real_name).setValue(if (TextUtils.isEmpty(userInfoBean.fullname)) defaultValue else userInfoBean.fullname)
        findViewById<SettingItemView>(R.id.siv_email).setValue(if (TextUtils.isEmpty(userInfoBean.email)) defaultValue else userInfoBean.email)
        // An empty QQ shows a hint instead of defaultValue. startEdit then filters that hint out
        // with StringUtil.isQQ.
        findViewById<SettingItemView>(R.id.siv_qq).setValue(if (TextUtils.isEmpty(userInfoBean.QQ)) "完善QQ方便加入群进行学习交流" else userInfoBean.QQ)
        findViewById<SettingItemView>(R.id.siv_desc).setValue(if (TextUtils.isEmpty(userInfoBean.snapshot)) defaultValue else userInfoBean.snapshot)
        findViewById<SettingItemView>(R.id.siv_exam_type).setValue(if (TextUtils.isEmpty(userInfoBean.enrollTypeName)) defaultValue else userInfoBean.enrollTypeName)
        ImgLoader.displayWithPlaceholder(this@UserInfoEditActivity, userInfoBean.avatar, findViewById(R.id.iv_head), R.drawable.head_default)
    }

    override fun bindEvent() {
        super.bindEvent()
        findViewById<View>(R.id.rl_head).setOnClickListener(this@UserInfoEditActivity)
        findViewById<View>(R.id.siv_nick).setOnClickListener(this@UserInfoEditActivity)
        findViewById<View>(R.id.siv_sex).setOnClickListener(this@UserInfoEditActivity)
        findViewById<View>(R.id.siv_university).setOnClickListener(this@UserInfoEditActivity)
        findViewById<View>(R.id.siv_graduate_year).setOnClickListener(this@UserInfoEditActivity)
        findViewById<View>(R.id.siv_area).setOnClickListener(this@UserInfoEditActivity)
        findViewById<View>(R.id.siv_exam_type).setOnClickListener(this@UserInfoEditActivity)
        findViewById<View>(R.id.siv_real_name).setOnClickListener(this@UserInfoEditActivity)
        findViewById<View>(R.id.siv_email).setOnClickListener(this@UserInfoEditActivity)
        findViewById<View>(R.id.siv_qq).setOnClickListener(this@UserInfoEditActivity)
        findViewById<View>(R.id.siv_desc).setOnClickListener(this@UserInfoEditActivity)

        // The title bar's right-hand text becomes the save button. It runs the same updateUserInfo
        // path as the back-press dialog.
        val tvRight = findViewById<TitleBar>(R.id.titlebar).tv_right
        tvRight.visibility = View.VISIBLE
        tvRight.text = "完成"
        tvRight.setOnClickListener { updateUserInfo() }

        // A failed save only closes the progress dialog, so the screen stays open with the edits
        // intact.
        loginViewModel.errorLiveData.observe(this) { dismissProgressDialog() }
        // A successful save closes the progress dialog, finishes the screen and shows a toast.
        loginViewModel.updateUserInfoLiveData.observe(this) {
            dismissProgressDialog()
            finish()
            ToastUtil.showToastShort("信息保存成功")
        }
        // Only a failed signature request is handled here. It ends the upload state so saving is
        // allowed again, and puts the previously cached avatar back in place of the cropped
        // preview.
        productsViewModel.errorLiveData.observe(this) {
            if ("getAliossSignature" == it.type) {
                isHeadUploading = false
                val userInfoBean = NetDataManager.getUserInfoBean()
                ImgLoader.displayWithPlaceholder(this@UserInfoEditActivity, userInfoBean?.avatar, findViewById(R.id.iv_head), R.drawable.head_default)
            }
        }
        // Fires when a signature arrives, including one requested by compressHead. Upload starts
        // only if compressHead has already set compressHeadPath, which it does before it requests
        // the signature.
        productsViewModel.aliossSignLiveData.observe(this) {
            if (compressHeadPath != null) uploadPic()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            AppR.id.rl_head -> {
                // Asks for storage and camera permission. The base class presumably goes on to
                // selectPic, which is overridden below.
                showDialogRequestImagePermissions("需要获取你的存储和相机权限，用以拍摄或选择相册图片作为头像")
            }

            AppR.id.siv_nick -> {
                startEdit("nick", findViewById<SettingItemView>(R.id.siv_nick).getValue())
            }

            AppR.id.siv_sex -> {
                chooseSex()
            }

            AppR.id.siv_university -> {
                chooseUniversity()
            }

            AppR.id.siv_graduate_year -> {
                val userInfoBean = NetDataManager.getUserInfoBean()
                // When examYearStatus equals 1 the year picker is blocked and only a toast is
                // shown.
                if (userInfoBean != null && 1 == userInfoBean.examYearStatus) {
                    ToastUtil.showToastShort("考试年份不可修改")
                    return
                }
                chooseYear()
            }

            AppR.id.siv_area -> {
                chooseArea()
            }

            AppR.id.siv_exam_type -> {
                chooseExamType()
            }

            AppR.id.siv_real_name -> {
                startEdit("real_name", findViewById<SettingItemView>(R.id.siv_real_name).getValue())
            }

            AppR.id.siv_email -> {
                startEdit("email", findViewById<SettingItemView>(R.id.siv_email).getValue())
            }

            AppR.id.siv_qq -> {
                startEdit("qq", findViewById<SettingItemView>(R.id.siv_qq).getValue())
            }

            AppR.id.siv_desc -> {
                startEdit("desc", findViewById<SettingItemView>(R.id.siv_desc).getValue())
            }
        }
    }

    override fun selectPic() {
        // Keeps landscape only on pad-style UI that is already in landscape. Every other case
        // forces portrait for the picker.
        val oriTation = if (AppUtil.isFitPadUI() && PolyvScreenUtils.isLandscape(mThis)) {
            //平板横屏时保持横屏
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Opens a single-image gallery that returns as soon as one image is tapped. Request code 5
        // is handled in onActivityResult, which takes the first entry of the result.
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setRequestedOrientation(oriTation)
            .setLanguage(0)
            .setPermissionsInterceptListener(getOnPermissionsInterceptListener())
            .setSelectionMode(1)
            .isDirectReturnSingle(true)
            .setImageEngine(
                GlideEngine.createGlideEngine()
            )
            .forResult(5)

    }

    /**
     * Passes the current value on to the edit screen. Placeholder text is turned into null so the
     * editor does not start with "未设置" or the QQ hint as its content.
     */
    private fun startEdit(key: String, tmpValue: String?) {
        InputInfoActivity.start(
            mThis,
            key,
            if (key == "qq") {
                if (StringUtil.isQQ(tmpValue)) tmpValue else null
            } else {
                if (defaultValue == tmpValue) null else tmpValue
            }
        )
    }

    private fun chooseSex() {
        val sex = ArrayList<String>()
        sex.add("男")
        sex.add("女")
        // A row showing "未设置" gives index -1, which is passed to the dialog as the preselected
        // position.
        val index = sex.indexOf(findViewById<SettingItemView>(R.id.siv_sex).getValue())
        IDialog.getInstance().showBottomSelectDialog(mThis, sex, { id ->
            findViewById<SettingItemView>(R.id.siv_sex).setValue(sex[id])
            // The stored sex code is the list position plus one: choosing "男" (position 0) stores
            // "1" and choosing "女" (position 1) stores "2".
            params.sex = (id + 1).toString()
            isChange = true
        }, index)
    }

    private fun chooseUniversity() {
        val cityName = findViewById<SettingItemView>(R.id.siv_area).getValue()
        // A school can only be picked after an area is chosen, because SchoolListActivity is given
        // enrollProvinceID to limit the list.
        if (defaultValue == cityName || cityName.isNullOrEmpty()) {
            ToastUtil.showToastShort("请先选择城市")
            return
        }
        val universityName = findViewById<SettingItemView>(R.id.siv_university).getValue()
        // The 7 matches the request-code-7 branch of onActivityResult, which reads the chosen
        // school name and ID. A placeholder school name is passed as null.
        SchoolListActivity.start(
            mThis, 7, if (defaultValue == universityName) null else universityName, enrollProvinceID
        )
    }

    private fun chooseYear() {
        val years = ArrayList<String>()
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        // Offers the current year plus the next three. For a current year Y the wheel shows Y,
        // Y+1, Y+2 and Y+3, four entries.
        for (i in currentYear..currentYear + 3) {
            years.add(i.toString())
        }

        // A saved year outside that four-year window, or "未设置", gives index -1.
        val index = years.indexOf(findViewById<SettingItemView>(R.id.siv_graduate_year).getValue())
        WheelItemDialog(mThis, years, index) { position ->
            params.examYear = years[position]
            findViewById<SettingItemView>(R.id.siv_graduate_year).setValue(params.examYear)
            isChange = true
        }.show()
    }

    private fun chooseArea() {
        if (cityList == null) {
            return
        }

        // If cityList is empty, for example because getAreas() returned null, the wheel has
        // nothing to choose from.
        val index = cityList.indexOf(findViewById<SettingItemView>(R.id.siv_area).getValue())
        WheelItemDialog(mThis, cityList, index) { position ->
            val oldName = findViewById<SettingItemView>(R.id.siv_area).getValue()
            val name = cityList[position]
            // Picking the area already shown changes nothing and does not set isChange.
            if (name != oldName) { //城市有变化，要更换学校所在城市id,同时把已经选择的学校要清空
                params.enrollProvinceIDName = name
                findViewById<SettingItemView>(R.id.siv_area).setValue(name)
                // Reads getAreas() again and uses the wheel position, so the ID only matches the
                // chosen name while that list keeps the order it had when initData built cityList.
                enrollProvinceID = NetDataManager.getAreas()?.get(position)?.ID
                params.enrollProvinceID = enrollProvinceID
                isChange = true
                // A user who had a school gets "" here, so updateUserInfo refuses to save until a
                // new school is picked. A user with no school gets null, so the area can be saved
                // on its own.
                params.enrollSchoolID =
                    if (NetDataManager.getUserInfoBean()?.enrollSchoolID.isNullOrEmpty()) null else ""
                findViewById<SettingItemView>(R.id.siv_university).setValue(defaultValue)
            }
        }.show()
    }

    private fun chooseExamType() {
        if (examList == null) {
            return
        }

        // The row's displayed label is matched against examList. Anything else, such as "未设置",
        // gives -1.
        val index = examList.indexOf(findViewById<SettingItemView>(R.id.siv_exam_type).getValue())
        IDialog.getInstance().showBottomSelectDialog(mThis, examList, { position ->
            val type = examList[position]
            findViewById<SettingItemView>(R.id.siv_exam_type).setValue(type)
            // Any label containing "专升本" maps to "1" and all other labels map to "2". With the two
            // labels in examList, the first gives "1" and the second gives "2".
            if (type.contains("专升本")) {
                params.enrollType = "1"
            } else {
                params.enrollType = "2"
            }
            isChange = true
        }, index)
    }

    /**更新用户信息到服务器*/
    private fun updateUserInfo() {
        // With nothing edited, the screen simply closes without a request.
        if (!isChange) {
            finish()
            return
        }
        // Blocked while the avatar is still being compressed or uploaded, so params.avatar is not
        // sent before the upload callback sets it.
        if (isHeadUploading) {
            ToastUtil.showToastShort("头像上传中，请稍候")
            return
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastUtil.showNetUnAvailableToast()
            return
        }
        val userInfoBean = NetDataManager.getUserInfoBean()
        // The save is refused only when the cached user already had a school and params now holds
        // none. This is the state chooseArea leaves behind after an area change.
        if (userInfoBean != null && userInfoBean.enrollSchoolID != null && userInfoBean.enrollSchoolID!!.isNotEmpty() && params.enrollSchoolID.isNullOrEmpty()) {
            ToastUtil.showToastShort("请选择学校")
            return
        }
        // Both an empty ID and "0" mean no school. The ID and schoolName are then cleared together
        // so neither is sent.
        if (params.enrollSchoolID.isNullOrEmpty() || params.enrollSchoolID == "0") { // 学校为空时，不传schoolName
            params.enrollSchoolID = null
            params.schoolName = null
        }
        showProgressDialog()
        loginViewModel.updateUserInfo(params)
    }

    /**上传大的图片到阿里云*/
    private fun uploadPic() {
        // Uses the most recent signature held by the LiveData, whether it was fetched just now or
        // earlier.
        val ossBean = productsViewModel.aliossSignLiveData.value
        if (ossBean != null && compressHeadPath != null) {

            // The path is copied into a local before the asynchronous upload starts, so the upload
            // keeps the file chosen now even if compressHeadPath is changed later.
            val headPath = compressHeadPath!!
            val fileName = File(headPath).name
            // 先上传大图，再上传小图
            FileUploadManager.uploadFile(
                ossBean, headPath, fileName, object : FileUploaderListener {
                    override fun onSuccess(resp: UploadRespEntity?) {
                        // The large image's URL becomes the avatar that is saved. isHeadUploading
                        // is cleared here, before the small image upload, so saving is allowed
                        // while the small image is still uploading.
                        params.avatar = resp?.fullUrl
                        isHeadUploading = false
                        LogUtil.writeDebug("头像url:${resp?.fullUrl}")
                        uploadSmallHead()
                    }

                    override fun onFailed(obj: Any?) {
                        // On failure the upload state is cleared and the cached avatar is shown
                        // again. params.avatar keeps whatever value it had.
                        isHeadUploading = false
                        ToastUtil.showToastShort("上传失败:$obj")
                        val userInfoBean = NetDataManager.getUserInfoBean()
                        ImgLoader.displayWithPlaceholder(
                            mThis, userInfoBean?.avatar,
                            findViewById(R.id.iv_head), R.drawable.head_default
                        )
                    }
                })

        } else {
            finish()
        }
    }

    private fun uploadSmallHead() {
        // Runs only after the large upload succeeds and reuses the same signature. Its result is
        // only logged or shown as a toast; nothing from it goes into params.
        val ossBean = productsViewModel.aliossSignLiveData.value
        if (ossBean != null && compressSmallHeadPath != null) {
            val smallHeadPath = compressSmallHeadPath!!
            val fileName = File(smallHeadPath).name
            FileUploadManager.uploadFile(
                ossBean,
                smallHeadPath,
                fileName,
                object : FileUploaderListener {
                    override fun onSuccess(resp: UploadRespEntity?) {
                        LogUtil.writeDebug("小头像url:${resp?.fullUrl}")
                    }

                    override fun onFailed(obj: Any?) {
                        ToastUtil.showToastShort("上传失败:$obj")
                    }
                })
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        // Leaving with edits asks whether to save. The negative button throws the edits away by
        // finishing, and the positive button saves through updateUserInfo when a network is
        // available.
        if (isChange) {
            IDialog.getInstance().showChooseDialog(mThis, null, "是否保存当前编辑的内容?", true, "取消",
                "保存") { which ->
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    finish()
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        updateUserInfo()
                    } else {
                        ToastUtil.showNetUnAvailableToast()
                    }
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Set on the main thread when a crop returns and cleared from the upload callbacks or the
     * error observer. It is volatile so a change made on one thread is seen by updateUserInfo on
     * another.
     */
    @Volatile
    private var isHeadUploading = false
    /**
     * Output file of the cropper, set just before request 6 is started, and the input to
     * compressHead.
     */
    var cropPath: String? = null
    /**
     * Set by compressHead before it requests a signature. The signature observer checks it for
     * null to decide whether to start the upload.
     */
    var compressHeadPath: String? = null
    var compressSmallHeadPath: String? = null
    /**
     * Width and height passed to BitmapUtils.compressImgWH for the large and the small head image.
     */
    val headSize = 100
    val smallHeadSize = 60

    /**
     * Runs on the worker thread started in the request-6 branch. Both output names come from the
     * MD5 of the cropped file, so the same crop always maps to the same files. For an MD5 "abc"
     * and suffix "jpg", the outputs are "abc.jpg" and "abc_60.jpg" in the image directory.
     */
    fun compressHead() {
        val suffix = FileUtil.getFileExtension(cropPath)
        val smallSuffix = "_$smallHeadSize"
        // 压缩path
        val md5 = try {
            FileMd5Util.getFileMD5String(File(cropPath))
        } catch (e: IOException) {
            e.printStackTrace()
            // If the MD5 cannot be read, the server time is used as the base name instead.
            AppUtil.getServerTime().toString() + ""
        }
        val smallName = "$md5$smallSuffix"
        compressHeadPath = AppFileUtil.getImageDir()
            .toString() + File.separator + md5 + "." + suffix
        compressSmallHeadPath =
            AppFileUtil.getImageDir()
                .toString() + File.separator + smallName + "." + suffix

        val compressFile = File(compressHeadPath)
        BitmapUtils.compressImgWH(
            File(cropPath),
            compressFile,
            headSize,
            headSize,
            2097152
        )

        val compressSmallFile = File(compressSmallHeadPath)
        BitmapUtils.compressImgWH(
            File(cropPath),
            compressSmallFile,
            smallHeadSize,
            smallHeadSize,
            2097152
        )
        // Without a cached signature, the upload starts later from the aliossSignLiveData
        // observer. With one already held, it starts here on the worker thread.
        if (productsViewModel.aliossSignLiveData.value == null) { // 先请求阿里云信息
            productsViewModel.getAliossSignature("avatar")
        } else {
            uploadPic()
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                4 -> {
                    isChange = true
                    // Key and value come back as "arg" and "arg1". The keys are the same strings
                    // startEdit sends, and any other key changes only isChange.
                    val key = data?.getStringExtra("arg")
                    val value = data?.getStringExtra("arg1")
                    when (key) {
                        "nick" -> {
                            findViewById<SettingItemView>(R.id.siv_nick).setValue(value)
                            params.nickname = value
                        }

                        "real_name" -> {
                            // An empty real name shows the placeholder on screen, but
                            // params.fullname still gets the empty or null value that was
                            // returned.
                            if (value != null && value.isNotEmpty()) {
                                findViewById<SettingItemView>(R.id.siv_real_name).setValue(value)
                            } else {
                                findViewById<SettingItemView>(R.id.siv_real_name).setValue(
                                    defaultValue
                                )
                            }
                            params.fullname = value
                        }

                        "email" -> {
                            findViewById<SettingItemView>(R.id.siv_email).setValue(value)
                            params.email = value
                        }

                        "qq" -> {
                            findViewById<SettingItemView>(R.id.siv_qq).setValue(value)
                            params.QQ = value
                        }

                        "desc" -> {
                            findViewById<SettingItemView>(R.id.siv_desc).setValue(value)
                            params.snapshot = value
                        }

                        else -> {}
                    }
                }

                5 -> {
                    // Only the first item is read, which matches the single-select mode set in
                    // selectPic.
                    val localMedia = PictureSelector.obtainSelectorList(data)[0]
                    var oriPath = if (localMedia.realPath != null && localMedia.realPath.isNotEmpty()) {
                        localMedia.realPath
                    } else {
                        localMedia.path
                    }
                    // A path that does not start with "/" is treated as a URI string and resolved
                    // to a file path through FileUriUtils.
                    if (!oriPath.startsWith("/")){
                        oriPath = FileUriUtils(mThis).getFilePathByUri(Uri.parse(oriPath))
                    }
                    val head = File(oriPath)
                    if (head.exists()) { //存在
                        val suffix = head.extension
                        if (!AppUtil.isWhiteListImgFormat(suffix)) {
                            AppUtil.showImgsNotWhiteList(head.name)
                            return
                        }
                        val size = BitmapUtils.getImageSize(oriPath)
                        // Both sides must be larger than 100 pixels: 101×101 passes, while 100×300
                        // is rejected. An unreadable size is also rejected.
                        if (size == null || size.width <= 100 || size.height <= 100) {
                            ToastUtil.showToastShort("头像尺寸不合适,请重新选择")
                            return
                        }
                        val intent = Intent(mThis, CropImageActivity::class.java)
                        intent.putExtra(CropImageActivity.EXTRA_INPATH, oriPath)
                        // The crop output is named after the server time with a .jpg extension.
                        // compressHead later reuses that extension for both compressed files.
                        cropPath = AppFileUtil.getImageDir()
                            .toString() + File.separator + AppUtil.getServerTime() + ".jpg"
                        intent.putExtra(CropImageActivity.EXTRA_OUTPATH, cropPath)
                        startActivityForResult(intent, 6)
                    } else { // 不存在
                        // A selected file that cannot be found is treated as a storage-permission
                        // problem, and the app's system settings page is opened.
                        ToastUtil.showToastShort("照片读取失败，请重新开启一下存储权限")
                        SystemUtil.goIntentSetting(this)
                    }
                }

                6 -> {
                    // 裁剪
                    ImgLoader.displayHead(mThis, cropPath, findViewById(R.id.iv_head))
                    isChange = true
                    // Set before the thread starts, so a save pressed during compression is
                    // already blocked.
                    isHeadUploading = true
                    // Decoding and compressing the bitmaps happens off the main thread. The upload
                    // call that follows also starts from this thread.
                    object : Thread() {
                        override fun run() {
                            super.run()
                            compressHead()
                        }
                    }.start()
                }

                7 -> {
                    // 切换学校
                    isChange = true
                    // The school screen returns the name in "arg" and the ID in "arg1". A null or
                    // empty ID is later cleared by updateUserInfo, or blocks the save if the user
                    // had a school before.
                    val name = data?.getStringExtra("arg")
                    val id = data?.getStringExtra("arg1")
                    findViewById<SettingItemView>(R.id.siv_university).setValue(name)
                    params.enrollSchoolID = id
                }
            }
        }
    }
}
