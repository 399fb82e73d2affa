/*
 * Initializes the ZBSimUtil singleton with the application context when the process starts, before
 * any Activity runs.
 */
package chinatelecom.com.simsdk;

import android.app.Application;

import chinatelecom.com.zbsimsdk.ZBSimUtil;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZBSimUtil.getInstance().init(getApplicationContext());
    }
}
