/*
 * Response holder that starts as a failure: code "999", zero intervals.
 */
package chinatelecom.com.zbsimsdk.util;

import androidx.annotation.Keep;

@Keep
public class BleSimResponse {
    public String respCode = "999";
    public String respDesc = "执行失败";
    public long intervals = 0;
}
