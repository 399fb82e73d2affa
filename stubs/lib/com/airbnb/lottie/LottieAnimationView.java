// Stand-in for Lottie's LottieAnimationView (served by no registry here): an ImageView that shows a
// solid colour per animation (no Lottie file ships with the app).
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private boolean animating;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void playAnimation(int color) {
        setBackgroundColor(color);
        animating = true;
    }

    public boolean isAnimating() {
        return animating;
    }
}
