/*
 * Formats a date with a caller-given SimpleDateFormat pattern through a lazily created shared
 * instance. A null date means the current time.
 */
package app.crypto;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    public static DateFormatter instance;

    public static DateFormatter getInstance() {
        if (instance == null) {
            instance = new DateFormatter();
        }
        return instance;
    }

    public String format(Date date, String formatStyle) {
        if (date == null) {
            date = new Date();
        }

        // A new formatter is built on each call, so no formatter state is shared between calls.
        SimpleDateFormat simpleFormat = new SimpleDateFormat(formatStyle);
        StringBuffer formatDate = simpleFormat.format(date,new StringBuffer(), new FieldPosition(0));
        return formatDate.toString();
    }
}
