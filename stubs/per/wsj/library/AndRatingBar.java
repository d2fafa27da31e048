// Stand-in for AndRatingBar (per.wsj.library), served only by JitPack: the platform RatingBar, which keeps
// and draws the rating it is given.
package per.wsj.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

public class AndRatingBar extends AppCompatRatingBar {
    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
