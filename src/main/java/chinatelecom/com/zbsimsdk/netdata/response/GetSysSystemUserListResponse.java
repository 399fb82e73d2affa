/*
 * Holds an untyped list that is null by default, so readers must null-check it and cast its
 * elements.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;
import java.util.List;

public class GetSysSystemUserListResponse implements Serializable {
    public List<?> sysSystemUserList=null;
}
