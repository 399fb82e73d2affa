/*
 * Serializable bean of three public strings: pkiData, timestamp and signature.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;

public class ActiveCardAppResponse implements Serializable{
    public String pkiData;
    public String timestamp;
    public String signature;
}
