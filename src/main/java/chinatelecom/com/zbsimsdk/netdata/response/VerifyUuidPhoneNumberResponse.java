/*
 * Serializable bean of seven strings; it carries both applicationId and appId, plus bleKey,
 * timestamp, containerId, signature and userName.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;

public class VerifyUuidPhoneNumberResponse  implements  Serializable{
    public String bleKey;
    public String timestamp;
    public String containerId;
    public String signature;
    public String userName;
    public String applicationId;
    public String appId;

}
