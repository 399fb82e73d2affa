/*
 * pinCodeState stays the string "-1" unless it is set, for example when the JSON omits it.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;

public class GetPinCodeStateResponse implements  Serializable {

    public String pinCodeState="-1";
    public String appId;
    public String timestamp;
    public String signature;



}
