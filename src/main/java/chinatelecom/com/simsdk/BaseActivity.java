/*
 * Shared helpers for the demo activities: a short toast, three ways to start a Lottie animation
 * that differ only in the background colour (blue for loading, green for success, red for
 * failure), and a success test for card responses that defers to ZBSimUtil.isSuccess.
 */
package chinatelecom.com.simsdk;

import android.graphics.Color;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

public class BaseActivity extends AppCompatActivity {

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void playLoadingAnimation(LottieAnimationView animationView) {
        // The colour is set before play starts, so the same view can show any of the three states.
        animationView.setBackgroundColor(Color.BLUE);
        animationView.playAnimation();
    }

    public void playSuccessAnimation(LottieAnimationView animationView) {
        animationView.setBackgroundColor(Color.GREEN);
        animationView.playAnimation();
    }

    public void playFailAnimation(LottieAnimationView animationView) {
        animationView.setBackgroundColor(Color.RED);
        animationView.playAnimation();
    }

    /**
     * Subclasses call this rather than ZBSimUtil, so the success rule is applied in one place.
     */
    public boolean isSuccessResponse(BleSimResponse response) {
        return ZBSimUtil.isSuccess(response);
    }
}
