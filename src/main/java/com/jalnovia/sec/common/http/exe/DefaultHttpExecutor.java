/*
 * Adds no behaviour to OKHttpExecutor; both constructors pass their arguments straight through,
 * and the one taking a Context keeps it only as a weak reference.
 */
package com.jalnovia.sec.common.http.exe;

import android.content.Context;

import java.util.Map;

public class DefaultHttpExecutor extends OKHttpExecutor {

    public DefaultHttpExecutor(Context context, String urlPrefix, int requestMethod, Map<String, String> header, Map<String, String> body) {
        super(context, urlPrefix, requestMethod, header, body);
    }

    public DefaultHttpExecutor(String urlPrefix, int requestMethod, Map<String, String> header, Map<String, String> body) {
        super(urlPrefix, requestMethod, header, body);
    }
}
