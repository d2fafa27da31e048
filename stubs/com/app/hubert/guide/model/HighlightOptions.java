// Stand-in for NewbieGuide's highlight options (com.app.hubert.guide.model): a click listener on the
// highlighted area and a listener told where the highlight was drawn.
package com.app.hubert.guide.model;

import android.view.View;

import com.app.hubert.guide.listener.OnHighlightDrewListener;

public class HighlightOptions {
    public View.OnClickListener onClickListener;
    public OnHighlightDrewListener drewListener;

    public static class Builder {
        private final HighlightOptions options = new HighlightOptions();

        public Builder setOnClickListener(View.OnClickListener listener) {
            options.onClickListener = listener;
            return this;
        }

        public Builder setOnHighlightDrewListener(OnHighlightDrewListener listener) {
            options.drewListener = listener;
            return this;
        }

        public HighlightOptions build() {
            return options;
        }
    }
}
