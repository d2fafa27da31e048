/*
 * Keeps user preferences in memory as a lazily created singleton backed by SharePreferencesUtil.
 * The constructor reads each key once with a default. Getters return the cached fields. Each
 * setter updates its field and then writes the same key back, so reads after the first load never
 * touch storage. setUserRecommend also posts an EventEntity on the default EventBus so other
 * components can react to the change.
 */
package com.dallalor.zenratia.data;

import com.dallalor.core.data.EventEntity;
import com.dallalor.zenratia.util.SharePreferencesUtil;

import org.greenrobot.eventbus.EventBus;

public class UserSettingData {

    /**
     * volatile so that a thread seeing a non-null instance in the unlocked check also sees the
     * fields written by the constructor.
     */
    private static volatile UserSettingData instance;

    private boolean videoPlayBackground;
    private int videoPlayLoopMode; // 视频播放控制
    private String userRecommend; // 推荐设置
    private String collectExerciseSort; // 我的-收藏题排序
    private boolean closeExamSwitchPaperTip; // 关闭切卷提示

    /**
     * Defaults apply only when a key was never saved: videoPlayBackground false, videoPlayLoopMode
     * 2, userRecommend "1", collectExerciseSort "desc", closeExamSwitchPaperTip false.
     */
    private UserSettingData() {
        this.videoPlayBackground = SharePreferencesUtil.getBoolean("videoPlayBackground",false);
        this.videoPlayLoopMode = SharePreferencesUtil.getInteger("videoPlayLoopMode",2);
        this.userRecommend = SharePreferencesUtil.getString("userRecommend", "1");
        this.collectExerciseSort = SharePreferencesUtil.getString("collectExerciseSort", "desc");
        this.closeExamSwitchPaperTip = SharePreferencesUtil.getBoolean("closeExamSwitchPaperTip",false);
    }

    public static UserSettingData getInstance() {
        if (instance == null) {
            synchronized (UserSettingData.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each building an instance.
                if (instance == null) {
                    instance = new UserSettingData();
                }
            }
        }
        return instance;
    }

    public boolean isVideoPlayBackground() {
        return videoPlayBackground;
    }

    public void setVideoPlayBackground(boolean videoPlayBackground) {
        this.videoPlayBackground = videoPlayBackground;
        SharePreferencesUtil.saveBoolean("videoPlayBackground", videoPlayBackground);
    }

    public int getVideoPlayLoopMode() {
        return videoPlayLoopMode;
    }

    public void setVideoPlayLoopMode(int videoPlayLoopMode) {
        this.videoPlayLoopMode = videoPlayLoopMode;
        SharePreferencesUtil.saveInteger("videoPlayLoopMode", videoPlayLoopMode);
    }

    public String getUserRecommend() {
        return userRecommend;
    }

    public void setUserRecommend(String userRecommend) {
        this.userRecommend = userRecommend;
        SharePreferencesUtil.saveString("userRecommend", userRecommend);
        // Posted after the save with key "setting_user_recommend" and no payload, so subscribers
        // must read the new value through getUserRecommend.
        EventBus.getDefault().post(new EventEntity("setting_user_recommend",null));
    }

    public String getCollectExerciseSort() {
        return collectExerciseSort;
    }

    public void setCollectExerciseSort(String collectExerciseSort) {
        this.collectExerciseSort = collectExerciseSort;
        SharePreferencesUtil.saveString("collectExerciseSort", collectExerciseSort);
    }

    public boolean isCloseExamSwitchPaperTip() {
        return closeExamSwitchPaperTip;
    }

    public void setCloseExamSwitchPaperTip(boolean closeExamSwitchPaperTip) {
        this.closeExamSwitchPaperTip = closeExamSwitchPaperTip;
        SharePreferencesUtil.saveBoolean("closeExamSwitchPaperTip", closeExamSwitchPaperTip);
    }
}
