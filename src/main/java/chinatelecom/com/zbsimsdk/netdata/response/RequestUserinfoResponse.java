/*
 * Serializable bean of six strings: signature, caName, appId, caId, algorithmTypeName and
 * subjectDn.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;

public class RequestUserinfoResponse implements Serializable {
    public String signature;
    public String caName;
    public String appId;
    public String caId;
    public String algorithmTypeName;
    public String subjectDn;
}
