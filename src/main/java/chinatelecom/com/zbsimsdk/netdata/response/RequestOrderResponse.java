/*
 * Holds a list of algorithm options, each with an algorithm type, a length type and an order id.
 */
package chinatelecom.com.zbsimsdk.netdata.response;

import java.io.Serializable;
import java.util.List;

public class RequestOrderResponse implements Serializable {

    public List<AvailableAlgListEntity> availableAlgList;

    /**
     * Inner rather than static, so constructing an entry directly needs an enclosing
     * RequestOrderResponse instance.
     */
    public class AvailableAlgListEntity implements Serializable {
        public String algorithmType;
        public String algorithmLengthType;
        public String orderId;

    }
}
