/*
 * Builds the text of log entries for one method call. Creating an instance records the start time.
 * Fluent setters then record the method name, parameters and result, and startHint() and end()
 * render the text before and after the call. A string set with setParam takes priority over the
 * map built by addParam, and byte arrays among parameters or results are shown in hex. result() or
 * errorResult() stamps the end time; otherwise the first rendering with time logging on stamps it.
 */
package com.jalnovia.sec.common.log;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.util.JsonUtil;
import com.jalnovia.sec.common.util.LocalConfig;
import com.jalnovia.sec.common.util.ParamsEmptyChecker;
import com.jalnovia.sec.common.util.StringAppend;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class MethodLog {
    private String methodName;
    private String stringParam;
    /**
     * Rendered by type in toString: a Collection as JSON, a byte[] as hex, and anything else
     * through its own toString(). Null prints a placeholder instead.
     */
    private Object result;

    /**
     * Created on the first addParam. Insertion order is kept, so parameters print in the order
     * they were added; adding a name again replaces its value in its original position.
     */
    private Map<String, Object> params;
    private String moduledName;

    private long startTime;
    /**
     * Zero means no end stamp yet; toString fills it in when time logging is on.
     */
    private long endTime;

    private boolean logTime = true;
    private boolean logDetial = true;

    private MethodLog() {
    }

    private MethodLog(String moduledName) {
        // A module name the checker reports as empty becomes the empty string, so the rendered
        // prefix is blank.
        startTime = System.currentTimeMillis();
        this.moduledName = moduledName;
        if (ParamsEmptyChecker.isEmpty(this.moduledName))
            this.moduledName = "";
    }

    private void appendParam(StringBuilder info) {
        String paramInfo = stringParam;

        // The raw string wins. Only when it is empty is the map used, rendered by its toString,
        // for example {id=5, data=0A1B}.
        if (ParamsEmptyChecker.isEmpty(stringParam)) {
            paramInfo = params == null ? "" : params.toString();
        }

        // The placeholder already carries its own label, so the label is appended only before real
        // parameter text.
        if (ParamsEmptyChecker.isEmpty(paramInfo)) {
            paramInfo = "请求参数是:无入参类型";
        } else {
            info.append("请求参数是:");
        }

        info.append(paramInfo);
        info.append(",");
        info.append(LocalConfig.CR);
    }

    public static MethodLog newMethodLog(String moduledName) {
        return new MethodLog(moduledName);
    }

    public MethodLog addParam(String name, Object param) {
        if (params == null) {
            params = new LinkedHashMap<String, Object>();
        }
        if (param instanceof byte[]) {
            // The hex string is taken when the parameter is added, not when it is rendered.
            params.put(name, HexStringConvert.parseByte2HexStr((byte[]) param));
        } else {
            params.put(name, param);
        }
        return this;
    }

    public String end() {
        return toString();
    }

    public MethodLog errorResult(Throwable e) {
        // Only the exception message is kept, not its stack trace.
        result = StringAppend.joinDirect("发生异常:" + e.getMessage());
        endTime = System.currentTimeMillis();
        return this;
    }

    public MethodLog logDetial(boolean logDetial) {
        this.logDetial = logDetial;
        return this;
    }

    public MethodLog logTime(boolean logTime) {
        this.logTime = logTime;
        return this;
    }

    public MethodLog methodName(String methodName) {
        this.methodName = methodName;
        return this;
    }

    public MethodLog result(Object result) {
        this.result = result;
        endTime = System.currentTimeMillis();
        return this;
    }

    public MethodLog setParam(String stringParam) {
        this.stringParam = stringParam;
        return this;
    }

    public String startHint() {
        // Reads methodName and the parameters as set so far, so set them before calling this.
        StringBuilder hint = new StringBuilder();
        hint.append(moduledName);
        hint.append("接口:");
        hint.append(methodName);
        hint.append("开始调用==>");
        hint.append(LocalConfig.CR);
        appendParam(hint);
        return hint.toString();
    }

    @Override
    public String toString() {

        StringBuilder info = new StringBuilder();
        if (logDetial) {
            info.append(moduledName);
            info.append("接口:");
            info.append(methodName);
            info.append("结束调用<==");
            info.append(LocalConfig.CR);
            String resultInfo = null;
            if (result == null) {
                resultInfo = "响应结果是:无结果返回类型";
            } else {
                if (result instanceof Collection) {
                    info.append("响应结果是:");
                    resultInfo = JsonUtil.toJson(result);
                } else if (result instanceof byte[]) {
                    info.append("响应结果是byte[]十六进制显示:");
                    resultInfo = HexStringConvert.parseByte2HexStr((byte[]) result);
                } else {
                    info.append("响应结果是:");
                    resultInfo = result.toString();
                }
            }
            info.append(resultInfo);
            info.append(LocalConfig.CR);
        }
        if (logTime) {
            // The stamp is stored, so later calls report the same duration. Example: created at
            // 1000 ms and result() at 1250 ms gives 250. With no result() and end() at 1400 ms it
            // gives 400, and repeated calls keep giving 400.
            if (endTime == 0) {
                endTime = System.currentTimeMillis();
            }
            info.append("运行耗时(ms):");
            info.append(endTime - startTime);
            info.append(LocalConfig.CR);
        }
        return info.toString();
    }

}
