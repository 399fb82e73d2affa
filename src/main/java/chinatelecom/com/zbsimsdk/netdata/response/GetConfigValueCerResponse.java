/*
 * Serializable bean with a public string list plus configValue, timestamp, signature, bleName,
 * containerId and applicationId strings, all null until set.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;
import java.util.List;

public class GetConfigValueCerResponse implements Serializable {
    public List<String > bleKeyFixConfigList;
    public String configValue;
    public String timestamp;
    public String signature;
    public String bleName;
    public String containerId;
    public String applicationId;
}
