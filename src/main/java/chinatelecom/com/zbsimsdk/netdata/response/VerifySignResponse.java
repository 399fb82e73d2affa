/*
 * Serializable bean of four public strings: signature, userName, appId and timestamp.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;

public class VerifySignResponse  implements  Serializable{
    public String signature;
    public String userName;
    public String appId;
    public String timestamp;
}
