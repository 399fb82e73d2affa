// Stand-in for androidx.appcompat's AppCompatActivity (served by no registry here): a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
