/*
 * Sends hex APDU commands to a SIM through the Open Mobile API. One shared instance binds the SE
 * service. buildLink then waits for the service, picks a reader and opens a session. runCmd turns
 * SELECT-by-AID commands into a new logical channel and transmits every other command on the
 * channel last opened, so a SELECT must come first. The service, session and channel are shared
 * state that release clears, and the next openChannel builds the link again. The Bluetooth-named
 * interface methods map onto buildLink and release.
 */
package com.jalnovia.sec.common.apdu;

import android.content.Context;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.log.CLog;

import chinatelecom.com.zbsimsdk.util.CISSException;
import chinatelecom.com.zbsimsdk.util.CardSDKException;

import java.util.NoSuchElementException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

public class OMAAPDUSender implements APDUSender, SEService.CallBack {

    private static final String TAG = "OMAAPDUSender";

    /**
     * Created once by getInstance; volatile so the double-checked locking there sees a fully built
     * object.
     */
    private static volatile OMAAPDUSender mInstance;
    private final Context mContext;
    private SEService mSeService;
    /**
     * Set by the serviceConnected callback and cleared by release; buildLink does not read it and
     * polls mSeService.isConnected() instead.
     */
    private boolean isSeServiceConnected = false;

    private Session mSession;
    private Channel mChannel;

    private SEService.CallBack callBack;

    public boolean isSeServiceConnected() {
        return isSeServiceConnected;
    }

    //初始化连接
    private void buildLink() {
        try {
            // Reuses the service bound in the constructor and only binds a new one after release
            // has set it to null.
            if (mSeService == null)
                mSeService = new SEService(mContext, this);
            // Polls up to 10 times with 2 s sleeps, so it blocks the calling thread for up to
            // about 20 s, then goes on even if still unconnected.
            int i = 0;
            while (i < 10 && !mSeService.isConnected()) {
                Thread.sleep(2000L);
                i++;
            }
            CLog.d(TAG, "mSeService=" + mSeService);
            CLog.d(TAG, "mSeService.isConnected()=" + mSeService.isConnected());
            Reader[] reader = mSeService.getReaders();
            if (reader.length < 1) {
                CLog.d(TAG, "reader.length < 1");
            }
            //find sim reader
            StringBuilder readerNameBuild = new StringBuilder();
            Reader targetReader = null;
            // Stops at the first reader whose name starts, ignoring case, with "sim", "usim" or
            // "uicc", such as "SIM1" or "UICC".
            for (i = 0; i < reader.length; i++) {
                readerNameBuild.setLength(0);
                readerNameBuild.append("reader'name :");
                readerNameBuild.append(reader[i].getName());
                readerNameBuild.append(" at index:");
                readerNameBuild.append(i);
                CLog.d(TAG, readerNameBuild.toString());
                targetReader = reader[i];
                if (targetReader.getName().regionMatches(true, 0, "sim", 0, 3)
                        || targetReader.getName().regionMatches(true, 0, "usim", 0, 4)
                        || targetReader.getName().regionMatches(true, 0, "uicc", 0, 4)) {
                    break;
                }
            }
            // When no name matched, the loop ended with i equal to the reader count and
            // targetReader left at the last reader, which is then used.
            if (i == reader.length) {
                CLog.w(TAG, "sim reader not found");
            }

            // With no readers at all targetReader is null, so this throws and the catch below
            // releases everything.
            mSession = targetReader.openSession();
            byte[] atr = mSession.getATR();
            CLog.d(TAG, "atr:" + HexStringConvert.parseByte2HexStr(atr));
        } catch (Exception e) {
            CLog.e(TAG, e.getMessage(), e);
            // Any failure closes the channel and session and shuts down the service; mSession stays
            // null, which makes openChannel throw, and the next openChannel builds the link again.
            release();
        }
    }

    /**
     * Binding starts here, but the connection arrives later through serviceConnected.
     */
    public OMAAPDUSender(Context context) {
        isSeServiceConnected = false;
        mContext = context;
        mSeService = new SEService(context, this);
    }

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static OMAAPDUSender getInstance(Context context) {
        if (mInstance == null) {
            synchronized (OMAAPDUSender.class) {
                if (mInstance == null) {
                    mInstance = new OMAAPDUSender(context);
                    CLog.d(TAG, "start connect oma service");
                }
            }
        }
        return mInstance;
    }


    /**
     * Returns this for chaining; only serviceConnected events arriving after this is set are
     * forwarded.
     */
    public OMAAPDUSender setCallBack(SEService.CallBack callBack) {
        this.callBack = callBack;
        return this;
    }


    @Override
    public void serviceConnected(SEService seService) {
        CLog.d(TAG, "oma serviceConnected");
        isSeServiceConnected = true;
        if (callBack != null) {
            callBack.serviceConnected(seService);
        }
    }


    /**
     * Closes in order channel, session, service and clears them, so the next openChannel builds
     * the link again on a new service.
     */
    public void release() {
        try {
            if (mChannel != null) {
                mChannel.close();
                CLog.d(TAG, "close Channel");
                mChannel = null;
            }
            if (mSession != null) {
                mSession.close();
                CLog.d(TAG, "close Session");
                mSession = null;
            }
            // A service that is not connected is kept and reused by the next buildLink.
            if (mSeService != null && mSeService.isConnected()) {
                mSeService.shutdown();
                CLog.d(TAG, "shutdown SeService");
                mSeService = null;
                isSeServiceConnected = false;
            }
        } catch (Exception e) {
            CLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 打开aid对应的逻辑通道
     *
     * @param aid 应用aid
     * @return 选择应答
     */
    private String openChannel(String aid) throws Exception {
        // The link is built lazily on the first SELECT or after a release.
        if (mSession == null) {
            buildLink();
        }
        CLog.d(TAG, "mSession=" + mSession);
        if (mSession == null) {
            throw new CardSDKException(999999, "Session is null");
        }
        // The AID hex is converted to bytes, and the card's select response is returned as hex,
        // normally ending in the status word.
        mChannel = mSession.openLogicalChannel(HexStringConvert.parseHexStr2Byte(aid));
        CLog.d(TAG, "mChannel=" + mChannel);
        if (mChannel == null) {
            throw new CardSDKException(999999, "Session is null");
        }
        return HexStringConvert.parseByte2HexStr(mChannel.getSelectResponse());
    }

    /**
     * Any failure, including a transmit before any channel was opened, tears the whole link down
     * and returns "" instead of throwing.
     */
    private String transmitCmd(String cmd) {
        CLog.d(TAG, "startCmd=" + cmd);
        String resp = "";
        try {
            resp = HexStringConvert.parseByte2HexStr(mChannel.transmit(HexStringConvert.parseHexStr2Byte(cmd)));
        } catch (Exception e) {
            CLog.e(TAG, e.getMessage(), e);
            release();
            return "";
        }
        CLog.d(TAG, "cmd=" + cmd + ",resp=" + resp);
        return resp;
    }

    /**
     * 执行指令
     */
    public String runCmd(String cmd) throws Exception {
        // A null or empty command returns "" without touching the card.
        if (cmd == null || cmd.length() < 1) {
            return "";
        }
        CLog.d(TAG, "发送指令:" + cmd);
        String resp;
        // Upper-casing lets a lower-case "00a404" prefix still count as a SELECT by AID.
        cmd = cmd.toUpperCase();
        // SELECT by AID commands open a new logical channel on the AID in the command instead of
        // being sent; SELECT FILE is sent. For "00A4040008A000000151000000", the length byte "08"
        // at characters 8-10 gives 16 hex characters from index 10: "A000000151000000".
        if (cmd.startsWith("00A404")) {//选aid
            // The previous channel is closed so that each SELECT leaves only the newly opened
            // channel in use.
            if (mChannel != null)
                mChannel.close();
            int p1 = 10, aidLen, aidStart, aidEnd;
            String aidLenStr, aid;
            aidLenStr = cmd.substring(8, 10);
            // The length byte counts bytes, so it is doubled to get hex characters: "08" gives 16.
            aidLen = 2 * HexStringConvert.parseHexStr2Byte(aidLenStr)[0];
            aidStart = p1;
            aidEnd = aidStart + aidLen;
            aid = cmd.substring(aidStart, aidEnd);
            // The hex-to-bytes-to-hex round trip puts the AID into the form that HexStringConvert
            // produces.
            aid = HexStringConvert.parseByte2HexStr(HexStringConvert.parseHexStr2Byte(aid));
            CLog.d(TAG, "AID=" + aid);

            resp = openChannel(aid);
            CLog.d(TAG, "resp1=" + resp);
        } else {
            resp = transmitCmd(cmd);
            CLog.d(TAG, "resp2=" + resp);
        }

        return resp;
    }


    /**
     * The arguments are ignored; this only builds the SIM link and always reports success with "".
     */
    public String connectBluetooth(String deviceName, String pairType, int waitTimeSec) {
        buildLink();
        return "";
    }

    public String connect() {
        buildLink();
        return "";
    }

    public void closeBluetooth() {
        release();

    }


    public String getMACAddrConnected() {
        return "";
    }


    /**
     * NoSuchElementException becomes code 300002, and any other exception, including the
     * CardSDKException from openChannel, becomes 999999 carrying the cause's message. A failed
     * transmit returns "" rather than throwing.
     */
    public String sendAPDU(String apdu) throws Exception {
        try {
            return runCmd(apdu);
        } catch (NoSuchElementException e) {
            throw new CISSException(300002, e);
        } catch (Exception e) {
            throw new CISSException(999999, e);
        }

    }
}
