/*
 * Generic envelope that pairs a payload of any type with an int status code and message text. A
 * fresh instance starts with status 0 and a default server-error message.
 */
package chinatelecom.com.zbsimsdk.netdata;

import java.io.Serializable;

/**
 * 基类，使用泛型封装
 */
public class OkBaseResponse<T> implements Serializable {
    public T data;
    public int statusCode = 0;
    public String returnObj = "服务器异常";

    @Override
    public String toString() {
        // The printed labels differ from the field names: data prints as dataObject and returnObj
        // as errorDescription, and the int statusCode is shown wrapped in quotes.
        return "OkBaseResponse{" +
                "dataObject=" + data +
                ", statusCode='" + statusCode + '\'' +
                ", errorDescription='" + returnObj + '\'' +
                '}';
    }
}
