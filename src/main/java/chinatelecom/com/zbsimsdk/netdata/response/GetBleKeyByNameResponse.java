/*
 * Serializable bean holding a single public string, bleKey.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;

public class GetBleKeyByNameResponse implements Serializable {
    public String bleKey;
}
