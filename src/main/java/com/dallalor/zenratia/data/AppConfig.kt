/*
 * Holds app-wide settings as top-level declarations: compile-time flags, paging defaults,
 * environment ids, time spans in milliseconds and string key names. The const vals are inlined
 * into callers, so a change takes effect only on rebuild. The plain vars are single mutable values
 * shared by the whole process and reset on each launch.
 */
package com.dallalor.zenratia.data

const val dataEncrypt = true

/**
 * 60 * 1000L gives 60000 milliseconds, a Long because of the L suffix.
 */
const val VERIFY_CODE_TIME = 60 * 1000L

/** 默认分页 起始页*/
const val PAGE_START = 1

/** 默认分页 分页条数*/
const val PAGE_SIZE = 20

/**
 * These are three distinct Int ids, 0 to 2; nothing here selects which one is active.
 */
const val ENV_DEV = 0
const val ENV_TEST = 1
const val ENV_PRO = 2

// 0 开发环境  1 测试环境 2 正式环境
const val realChangeBitrate = true
const val rejectProtocolUseAble = true
const val newExam = true

/**
 * Held only in memory, starting false on every process start.
 */
var loginState = false


/**
 * Key strings are matched exactly, so changing a literal makes lookups miss anything saved under
 * the old text. Their casing varies and must be kept as is.
 */
const val SP_KEY_THEME_INFO = "theme_info"
const val SP_KEY_PROJID = "PROJID"
const val SP_KEY_PROD_TAB = "PROD_TAB"
const val SP_KEY_TOKEN = "new_token"
const val SP_KEY_USERID = "userID"
const val SP_KEY_CUSTOMERID = "customerID"
const val SP_KEY_PHONE = "phone"
const val SP_KEY_USERCODE = "userCode"
const val SP_KEY_SIMPLE_MODE = "simple_mode"
const val SP_KEY_PAPER_AUTO_SWITCH = "paper_auto_switch"
const val SP_KEY_PAPER_GESTURE_SWITCH = "paper_gesture_switch"
const val SP_KEY_PAPER_MODE = "paper_mode"
const val SP_KEY_PAPER_FONT_SIZE = "paper_font_size"
const val SP_KEY_EXERCISE_WORK_TIP_CLOSE = "exercise_work_tip_close"

const val SP_LOCATION_AREA = "location_area" // 地区选择数据
const val SP_KEY_LOCATION = "location" // 地区选择数据
/**
 * The name says AREA but the string is province; code refers to the name, while saved data is
 * found by the string.
 */
const val SP_KEY_AREA = "province" // 地区选择数据
const val SP_KEY_AREAID = "AREAID" // 地区选择数据
const val SP_KEY_LOCATION_TIME = "location_time" // 地区选择数据

// 默认收货地址
const val SP_KEY_DEFAULT_RCV_ADDR = "default_rcv_addr"

/**
 * 60 * 60 * 1000 is 3,600,000 milliseconds, one hour, and fits easily in an Int.
 */
const val CACHE_TIME = 60 * 60 * 1000
const val SP_KEY_PROD_CENTER_DATA = "prod_center_cache_data"
const val SP_KEY_PROD_CENTER_TIME_DATA = "prod_center_time_cache_data"
const val SP_KEY_TEACHER_LIST_DATA = "study_teacher_list_cache_data" // 名师列表数据
const val SP_KEY_TEACHER_LIST_TIME_DATA = "study_teacher_list_time_cache_data" // 名师列表缓存数据时间
const val SP_KEY_TEACHER_COURSE_DATA = "prod_teacher_course_data" // 名师课程列表数据和时间
const val SP_KEY_PROD_DETAIL_DATA = "prod_detail_cache_data"
const val SP_KEY_PROD_DETAIL_TIME_DATA = "prod_detail_cache_time_data"

// 积分商城商品详情
const val SP_KEY_SCORE_PROD_DETAIL_DATA = "prod_detail_cache_data"

// 选择课程信息（考试/考试课程/班级信息）
const val SP_KEY_SELECT_CLASS = "select_class"
const val SP_KEY_EXAM = "exam"
const val SP_KEY_EXAM_COURSE = "exam_course"
const val SP_KEY_CLASS_ID = "class_id"
const val SP_KEY_PROJECT = "project"
const val SP_MOBILE_NET_PLAY_VIDEO = "mobile_net_play_video"
const val SP_KEY_PUSH_ID = "push_id"
const val SP_KEY_PROJ_HAS_AREA = "proj_has_area"
const val SP_KEY_UNION_ID = "union_id"

// 移动网络使用服务器1播放视频
const val SP_KEY_DIRECT_LINK_SERVER = "direct_link_server"

const val SP_KEY_HOME_NEWS_TITLE = "home_news_title"

// 上次学习的商品信息
const val SP_KEY_LAST_STUDY_PROD = "last_study_prod"

// 上次学习的考试信息和项目id
const val SP_KEY_EXAM_ID = "exam_id"
const val SP_KEY_EXAM_COURSE_ID = "exam_course_id"
const val SP_KEY_PROJNAME = "PROJNAME"

// 用户是否操作领取教材
const val SP_KEY_isAcquire = "isAcquire"
// 可下载APP数
const val SP_KEY_DOWNLOADAPPNUMBER = "downloadAppNumber"

const val SP_KEY_PAD_MODE = "pad_mode"
// 是否管理员
const val SP_KEY_IS_ADMIN = "is_admin"
//是否显示音量，水印
const val showVolume = false
// 水印显示
var disablePaperWaterMark: Boolean? = null
/**
 * Mutable at runtime, unlike the const flags; this one starts false while mobileOneKeyLogin starts
 * true.
 */
var chatAI:Boolean = false
var mobileOneKeyLogin = true

const val SP_KEY_IGNORE_UPGRADE_VERSION = "ignore_upgrade_version"
const val SP_KEY_POP_ADVERT_IDS = "pop_advert_ids"

const val hasPlvPPTFloat = true
