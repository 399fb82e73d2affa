/*
 * Runs the utility classes under Robolectric with a plain Application. The tests cover JsonUtil's
 * hex handling of byte arrays, PhoneInfoUtil with and without the phone-state permission, and
 * thread and network checks driven through Robolectric shadows. They also cover TimeUtils date
 * arithmetic and the small string, number and argument helpers, most of which are expected to
 * return a fixed value on bad input rather than throw.
 */
package com.jalnovia.sec.common.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** JsonUtil, PhoneInfoUtil, NetWorkUtils, TimeUtils and the smaller utils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    /**
     * These fields have no getters or setters, so JsonUtil must reach them directly. The expected
     * JSON lists them in declaration order.
     */
    static class Holder {
        byte[] data;
        String name;
    }

    @Test
    public void jsonUtilWritesByteArraysAsHex() {
        Holder h = new Holder();
        // 0xAB is the byte -85, which is expected to come out as uppercase "AB", not as a signed
        // number.
        h.data = new byte[]{1, (byte) 0xAB};
        h.name = "n";
        assertEquals("{\"data\":\"01AB\",\"name\":\"n\"}", JsonUtil.toJson(h));
        // Lowercase hex is accepted on input ("0aff" gives 10 and -1), and a JSON null leaves the
        // array null.
        List<Holder> list = JsonUtil.fromJsonToList("[{\"data\":\"0aff\"},{\"data\":null}]", Holder.class);
        assertArrayEquals(new byte[]{10, -1}, list.get(0).data);
        assertNull(list.get(1).data);
    }

    @Test
    public void phoneAndNetworkInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HashMap<String, String> info = PhoneInfoUtil.getAllPhoneInfo(app);
        assertEquals("35", info.get("OSVersion"));
        // split takes a regex, so the asterisk is escaped. Resolution is expected as width*height,
        // with the first number not smaller than the second.
        String[] wh = info.get("Resolution").split("\\*");
        assertTrue(Integer.parseInt(wh[0]) >= Integer.parseInt(wh[1]));
        assertTrue(info.containsKey("APPVersionCode"));
        // An empty argument is expected to give an empty string.
        assertEquals("", PhoneInfoUtil.getAppMD5(app, ""));
        // without the phone permission the other entries are still there
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // After the permission is withdrawn, only OSVersion is checked; the call itself must still
        // succeed.
        assertEquals("35", PhoneInfoUtil.getAllPhoneInfo(app).get("OSVersion"));

        // The test body runs on Robolectric's main thread, so this is true, and it must be false
        // on the new thread. join makes the written value visible before the assert, and the
        // initial true makes a call that never ran fail.
        assertTrue(PhoneInfoUtil.isUIThread());
        AtomicBoolean other = new AtomicBoolean(true);
        Thread t = new Thread(() -> other.set(PhoneInfoUtil.isUIThread()));
        t.start();
        t.join();
        assertFalse(other.get());

        assertTrue(NetWorkUtils.isNetworkConnected(app));
        // The default shadow reports an active network. Clearing it, or passing a null context,
        // must give false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetWorkUtils.isNetworkConnected(app));
        assertFalse(NetWorkUtils.isNetworkConnected(null));
    }

    @Test
    public void timeUtilsCountDays() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // differentDays counts calendar-day boundaries: two minutes across midnight gives 1, and
        // the leap year 2020 gives 366 below.
        assertEquals(1, TimeUtils.differentDays(f.parse("2019-12-31 23:59"), f.parse("2020-01-01 00:01")));
        assertEquals(366, TimeUtils.differentDays(f.parse("2020-01-01 12:00"), f.parse("2021-01-01 12:00")));
        // differentDaysByMillisecond counts whole 24-hour spans, so 23 hours gives 0.
        assertEquals(0, TimeUtils.differentDaysByMillisecond(f.parse("2020-01-01 00:00"), f.parse("2020-01-01 23:00")));
        // The text is parsed with the first pattern and reformatted with the second, which drops
        // the time, so the result is midnight of that day.
        assertEquals(f.parse("2024-05-06 00:00"), TimeUtils.stringToDate("2024-05-06 13:45", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"));
        assertNull(TimeUtils.stringToDate("x", "yyyy-MM-dd", "yyyy-MM-dd"));
        // A null date is expected to give -1.
        assertEquals(-1, TimeUtils.getIntervalDays(null, f.parse("2020-01-01 00:00")));
        assertEquals("2024/05/06", TimeUtils.Date2String(f.parse("2024-05-06 13:45"), "yyyy/MM/dd"));
    }

    @Test
    public void numbersStringsAndChecks() {
        assertTrue(NumberUtils.randomHexString(32).matches("[0-9A-F]{32}"));
        assertTrue(NumberUtils.getNonce() < 100000000);
        // Taking start 1 and 2 from {1,2,3,4} gives {2,3}, so the last argument is a length, not
        // an end index.
        assertArrayEquals(new byte[]{2, 3}, NumberUtils.subBytes(new byte[]{1, 2, 3, 4}, 1, 2));
        // Null parts are skipped rather than joined as "null".
        assertEquals("a,b", StringAppend.join(",", "a", null, "b"));
        assertEquals("ab", StringAppend.joinDirect("a", null, "b"));
        // A collection or argument list counts as empty as soon as any element is empty or null.
        assertTrue(ParamsEmptyChecker.isEmpty(Arrays.asList("", "x")));
        assertTrue(ParamsEmptyChecker.isEmpty("a", null));
        assertEquals("ab", StringToolsUtils.replaceBlank("a b\t\r\n"));
        assertThrows(NullPointerException.class, () -> Preconditions.checkNotNull(null));
        // Text that cannot be parsed gives 0 instead of an exception.
        assertEquals(0, Ints.toInt("zz", 16));
    }
}
