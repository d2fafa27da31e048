package com.dallalor.zenratia.ui.exercise.main

import android.media.MediaPlayer
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextWatcher
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dallalor.core.view.LoadPageHolder
import com.dallalor.zenratia.base.SelectImageBaseActivity
import com.dallalor.zenratia.bean.ExerciseNoteBean
import com.dallalor.zenratia.entity.ExerciseItemBean
import com.dallalor.zenratia.entity.PaperAnswerBean
import com.dallalor.zenratia.entity.PaperQuestionInfo
import com.dallalor.zenratia.ui.ImageAdapter
import com.dallalor.zenratia.ui.exercise.adapter.ExerciseAnswerOptionAdapter
import com.dallalor.zenratia.ui.exercise.data.ExerciseIntro
import com.dallalor.zenratia.ui.exercise.sheet.ExerciseCardSheetDialog
import com.dallalor.zenratia.ui.paper.ImageBean
import com.dallalor.zenratia.ui.paper.main.ExerciseNoteAdapter
import com.dallalor.zenratia.viewmodel.EBankViewModel
import com.dallalor.zenratia.viewmodel.ExerciseViewModel
import com.dallalor.zenratia.viewmodel.HomeWorkViewModel
import com.dallalor.zenratia.viewmodel.PaperViewModel
import com.dallalor.zenratia.viewmodel.ProductsViewModel
import com.dallalor.zenratia.viewmodel.UserViewModel
import java.text.DecimalFormat

class ExerciseMainActivity : SelectImageBaseActivity(), TextWatcher {

    /**
     * Companion members are shared by every instance of this activity and outlive any one of them,
     * so these lists stay referenced until they are reassigned or the process ends.
     */
    companion object {
        private var sAnswerList: ArrayList<PaperAnswerBean>? = null
        private var sPaperArrList: ArrayList<ExerciseIntro>? = null
        /**
         * Shared by all instances, so a value written by one instance is still seen by the next.
         */
        var lastTime: Long = 0
        const val UPDATE_IMAGE_STATUS = 1
        const val MSG_WAHT_RESET_SUBMIT_PAPER_STATUS = 2
    }

    /**
     * Reading any lateinit property before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mHandler: Handler
    private var audioTimer: CountDownTimer? = null//音频计时器
    lateinit var param: ExerciseMainParamBean

    //试卷实体
    var mPaperInfo: PaperQuestionInfo? = null

    private var lastSubject: String? = null//试题主题材料
    private var lastStem: String? = null//试题题干
    private var lastAudioUrl: String? = null//试题音频
    var mPaperArrList: ArrayList<ExerciseIntro>? = null//试题队列

    lateinit var jsCallbackQuestion: AppJsCallback
    lateinit var jsCallbackSubject: AppJsCallback
    lateinit var imageDatas: ArrayList<ImageBean>
    lateinit var imageAdapter: ImageAdapter
    lateinit var myNoteAdapter: ExerciseNoteAdapter
    lateinit var otherNoteAdapter: ExerciseNoteAdapter
    lateinit var optionAdapter: ExerciseAnswerOptionAdapter
    lateinit var curPaperQuestion: ExerciseItemBean//当前题
    lateinit var curExIntro: ExerciseIntro
    lateinit var sbCount: StringBuilder
    private var ll_teacher_comment_container: ViewGroup? = null
    var uploading = false//是否正在上传图片
    var countSuccess = 0
    var imgCount = 0 //保存的话，图片上传的结果计数
    val pathUrlMap = HashMap<String, String>()//保存的图片对应服务器地址
    var seekbarDrag: Boolean = false    //拖动中

    var audioStatus: Int = 0
    var audioDuration: Int = 0
    private lateinit var timeDF: DecimalFormat
    /**
     * Each view model is created lazily on first access, because ViewModelProvider needs the
     * activity to be attached first. The same instance comes back across configuration changes of
     * this activity.
     */
    private val paperViewModel: PaperViewModel by lazy {
        ViewModelProvider(this).get(PaperViewModel::class.java)
    }

    private val productsViewModel: ProductsViewModel by lazy {
        ViewModelProvider(this).get(ProductsViewModel::class.java)
    }
    private val eBankViewModel: EBankViewModel by lazy {
        ViewModelProvider(this).get(EBankViewModel::class.java)
    }
    private val exerciseViewModel: ExerciseViewModel by lazy {
        ViewModelProvider(this).get(ExerciseViewModel::class.java)
    }

    private val homeWorkViewModel: HomeWorkViewModel by lazy {
        ViewModelProvider(this).get(HomeWorkViewModel::class.java)
    }

    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this).get(UserViewModel::class.java)
    }
    private var loadPageHolder: LoadPageHolder? = null
    var mediaPlayer: MediaPlayer? = null
    var doType: Int = 0  //答题类型
    var answerChange: Boolean = false  //回答内容是否有改变
    private var collectExerciseChange: Boolean = false //是否有收藏或取消收藏
    private var reqFlowID: Boolean = false        //是否成功请求云测评返回的 flow_id
    private var tryReqFlowIDCount: Int = 0        //重试获取云测评返回的 flow_id
    var startRecordTime: Long = 0    //开始录音时间

    var isCloseTipSubmitPaper: Boolean = false     //点击关闭试卷弹出框
    private var rv_grid_teacher_comment: RecyclerView? = null
    private var web_view_teacher_comment: WebView? = null
    private var mCardSheetDialog: ExerciseCardSheetDialog? = null
    var hasSubmitted: Boolean = false//是否已经提交
    var hasShowedReport: Boolean = false//是否显示过试卷报告

    private var doPaperStartTime: Long = 0//答题开始时间

    var submitPaperIng: Boolean = false
    var wantSubmitPaper: Boolean = false//点击了交卷允许播放音频或者停止播放


    var showNote: Boolean = false//显示精析
    /**
     * Starts at -1, which is outside every valid list index.
     */
    var curIndex = -1
    var sb = StringBuilder()
    var attachs: ArrayList<String>? = null
    val myNotesMap =
        HashMap<String, ArrayList<ExerciseNoteBean>>()

    val otherNotesMap =
        HashMap<String, ArrayList<ExerciseNoteBean>>()
    val MAX_NUMBER: Int = 6
    var smPaperArrList: ArrayList<ExerciseIntro>? = null//试题队列
    var smAnswerList: ArrayList<PaperAnswerBean>? = null

    var autoNextEx: Boolean = true
    var fontSize: Int = 15
    var mScrollType: Int = 0//滚动类型 0 单个 1整套
    private var currentPage: Int = 0
    private var showAnswerStatus: Boolean = true
    private var lastQuestionType = -1

    /**
     * Starts at -1, outside every valid list index.
     */
    private var wantPosition: Int = -1
}
