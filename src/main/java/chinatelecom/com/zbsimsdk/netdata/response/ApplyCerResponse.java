/*
 * Serializable bean of six public string fields; isNeedToSign is a string, not a boolean, so any
 * check on it is a text comparison.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;

public class ApplyCerResponse implements  Serializable {
    public String timestamp;
    public String signature;
    public String appId;
    public String dataToBeSigned;
    public String signAlgorithmType;
    public String isNeedToSign;
}
