/*
 * Serializable type with the same six string fields as ApplyCerResponse, including the text flag
 * isNeedToSign.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;

public class RequestSignResponse  implements Serializable {

    public String timestamp;
    public String signature;
    public String appId;
    public String dataToBeSigned;
    public String signAlgorithmType;
    public String isNeedToSign;
}
