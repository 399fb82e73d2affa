/*
 * Turns a throwable's stack trace into a String by printing it into a StringWriter. If that fails,
 * it prints the secondary error and returns the throwable's message instead.
 */
package com.jalnovia.sec.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionToString {

    public static String converToStr(Throwable e) {
        PrintWriter pw = null;

        try {
            StringWriter sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            return sw.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return e.getMessage();
        } finally {
            // Always closes the PrintWriter, including on the fallback path.
            if(pw != null) {
                pw.close();
            }
        }
    }
}
