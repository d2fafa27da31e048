// Stand-in for the audio cover of the video SDK's demo app (com.easefun.polyvsdk.player), which no registry
// serves: a cover shown in audio mode that turns while the audio plays.
package com.easefun.polyvsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatTextView;

import com.easefun.polyvsdk.video.PolyvVideoView;

public class PolyvPlayerAudioCoverView extends AppCompatTextView {
    private final RotateAnimation turn = new RotateAnimation(0, 360,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    public PolyvPlayerAudioCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("♫");
        setTextSize(48);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        turn.setDuration(8000);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        setVisibility(GONE);
    }

    /** Shows the cover for an audio-only source. */
    public void onlyShowCover(PolyvVideoView videoView) {
        setVisibility(VISIBLE);
    }

    /** Shows the cover in audio mode and hides it in video mode. */
    public void changeModeFitCover(PolyvVideoView videoView, String mode) {
        setVisibility("audio".equals(mode) ? VISIBLE : GONE);
    }

    public void startAnimation() {
        if (getAnimation() != turn) startAnimation(turn);
    }

    public void stopAnimation() {
        clearAnimation();
    }

    public void hide() {
        stopAnimation();
        setVisibility(GONE);
    }
}
