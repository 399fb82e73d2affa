/*
 * Implements SimBaseClass over the Open Mobile API so that APDUs reach the SIM through a logical
 * channel. init stores the application context, then connectDev creates the SEService, and its
 * callback picks a reader, opens a session and a logical channel to the given AID, and reports the
 * result through ConnectCallBack. sendApdu then passes each hex APDU to sendCommand, which turns a
 * SELECT by AID into a new logical channel through openChannel and sends everything else through
 * transmitCommand. toSimResponse splits the hex reply into data and status word. The seService,
 * session and channel fields are shared by all of these, and closeAll releases them.
 */
package app.sim;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.crypto.FileLogger;
import app.sim.messages.ResponseMessages;

import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
import chinatelecom.com.zbsimsdk.baseclass.SimBaseUtil;
import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.util.ParamsEmptyChecker;
import chinatelecom.com.zbsimsdk.util.CardSDKException;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
 * 工具类 用于处理OMA操作卡片
 */
public class OmaSimClass implements SimBaseClass {

    /**
     * Created by connectDev; selectReaderSession polls its connection state and closeAll shuts it
     * down only while it reports connected.
     */
    public SEService seService;
    /**
     * Opened either in the connectDev callback or lazily by selectReaderSession; openChannel opens
     * logical channels on it.
     */
    public Session session;
    /**
     * The current logical channel; sendApdu rejects work when it is null or closed, and a SELECT
     * by AID replaces it.
     */
    public Channel channel;
    public Activity activity;
    public Context context;

    @Override
    public void init(Context context) {
        // connectDev passes this field to SEService, so init must run before connectDev or the
        // service is built with a null context.
        this.context = context.getApplicationContext();
    }

    /**
     * 关闭资源
     */
    @Override
    public void closeAll() throws CardSDKException {
        // Release runs channel, session, service; the first exception skips the remaining steps
        // and is only logged, so nothing here throws CardSDKException. The fields keep their
        // references afterwards.
        try {
            if (channel != null) {
                channel.close();
                FileLogger.getInstance().debug("SimOMAClass close Channel");
            }
            if (session != null) {
                session.close();
                FileLogger.getInstance().debug("SimOMAClass close Session");
            }
            if (seService != null && seService.isConnected()) {
                seService.shutdown();
                FileLogger.getInstance().debug("SimOMAClass shutdown SeService");
            }
        } catch (Exception e) {
            Log.e("SimOMAClass", e.getMessage(), e);
        }
    }


    /**
     * The last four hex characters are taken as the status word and the rest as data. For example,
     * "6F1A9000" gives respCode "9000" and respDesc "6F1A", while "9000" alone has empty data, so
     * respDesc becomes the table text for 9000.
     */
    public BleSimResponse toSimResponse(String respStr) {
        BleSimResponse response = new BleSimResponse();
        // This stays the result if parsing throws; a reply shorter than four characters makes
        // substring fail, so respCode is "9999" and respDesc is left unset.
        response.respCode = "9999";
        if (ParamsEmptyChecker.isEmpty(respStr)) {
            response.respCode = "1000";
            response.respDesc = ResponseMessages.getMessage(response.respCode);
            return response;
        }
        try {
            if (!ParamsEmptyChecker.isEmpty(respStr)) {
                response.respCode = respStr.substring(respStr.length() - 4);
                String respDesc = respStr.substring(0, respStr.length() - 4);
                response.respDesc = respDesc;
                if (ParamsEmptyChecker.isEmpty(respDesc)) { // 把respCode转换成中文文本
                    response.respDesc = ResponseMessages.getMessage(response.respCode);
                }
            } else {
                response.respCode = "9997";
                response.respDesc = ResponseMessages.getMessage(response.respCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Waits for the service, picks a reader and opens a session on it; errors are logged and
     * closeAll runs, so the caller must check session afterwards rather than rely on an exception.
     */
    public final void selectReaderSession() throws CardSDKException {
        try {
            int i = 0;
            // Up to ten polls with two seconds between them, about twenty seconds in all; if the
            // service is still not connected the method carries on anyway.
            while (i < 10) {
                if (seService.isConnected()) {
                    break;
                } else {
                    Thread.sleep(2000);
                }
                i++;
            }
            FileLogger.getInstance().debug("SimOMAClass mSEService=" + seService);
            FileLogger.getInstance().debug("SimOMAClass mSEService.isConnected()=" + seService.isConnected());
            Reader localReader = null;
            int j = 0;

            Reader[] readers = seService.getReaders();
            if (readers.length < 1) {
                FileLogger.getInstance().debug("SimOMAClass reader.length < 1");
            }

            StringBuilder logStr = new StringBuilder();
            int l = readers.length;
            for (j = 0; j < l; j++) {
                logStr.setLength(0);
                logStr.append("reader'name :");
                logStr.append(readers[j].getName());
                logStr.append(" at index:");
                logStr.append(j);
                FileLogger.getInstance().debug("SimOMAClass " + logStr.toString());

                localReader = readers[j];
                // The ignore-case prefix match accepts names such as "SIM1", "usim" or "UICC0",
                // but not "eSE1".
                if (((localReader.getName().regionMatches(true, 0, "sim", 0, 3))
                        || (localReader.getName().regionMatches(true, 0, "usim", 0, 4))
                        || (localReader.getName().regionMatches(true, 0, "uicc", 0, 4)))) {
                    break;
                }
            }
            // j reaches the length only when no name matched, and in that case the last reader
            // listed is still used.
            if (j == readers.length) {
                FileLogger.getInstance().debug("SimOMAClass " + logStr.toString());
            }

            session = localReader.openSession();
            byte[] atrResult = session.getATR();
            FileLogger.getInstance().debug("SimOMAClass atr:" + HexStringConvert.parseByte2HexStr(atrResult));
        } catch (Exception e) {
            FileLogger.getInstance().debug("SimOMAClass" + e.getMessage());
            closeAll();
        }
    }


    /**
     * Converts hex to bytes, transmits on the current channel and converts the reply back; any
     * failure, including a null channel, yields "", which toSimResponse maps to code "1000".
     */
    public final String transmitCommand(String cmd) throws CardSDKException {
        String res = "";
        FileLogger.getInstance().debug("SimOMAClass startCmd="+cmd);
        try {
            byte[] startCmd = HexStringConvert.parseHexStr2Byte(cmd);
            byte[] startResp = channel.transmit(startCmd);
            res = HexStringConvert.parseByte2HexStr(startResp);
        } catch (Exception e) {
            Log.e("SimOMAClass", e.getMessage(), e);
            return "";
        }
        FileLogger.getInstance().debug("SimOMAClass cmd="+cmd+",resp=" + res);
        return res;
    }

    /**
     * Opens a session first if there is none and returns the channel's select response as hex.
     */
    public final String openChannel(String aid) throws Exception {
        byte[] selectCmd;
        if (null == session) {
            selectReaderSession();
        }
        FileLogger.getInstance().debug("SimOMAClass session=" + session);
        // Checked again because selectReaderSession reports failure only by leaving session null.
        if (null == session) {
            throw new CardSDKException(999999, "Session is null");
        }
        selectCmd = HexStringConvert.parseHexStr2Byte(aid);
        channel = session.openLogicalChannel(selectCmd);
        FileLogger.getInstance().debug("SimOMAClass channel=" + channel);
        if (null == channel)
            throw new CardSDKException(999999, "Session is null");
        return HexStringConvert.parseByte2HexStr(channel.getSelectResponse());
    }

    /**
     * APDU处理
     *
     * @param apdu 传入APDU指令
     * @return String 返回响应结果
     * @throws Exception
     */
    public String sendCommand(String apdu) throws Exception {
        // An empty result here becomes code "1000" once sendApdu passes it to toSimResponse.
        if (apdu == null || apdu.length() < 1) {
            return "";
        }
        FileLogger.getInstance().debug("SimOMAClass 发送指令:" + apdu);
        String res = "";
        // Upper-cased so that a lowercase SELECT header still matches "00A404".
        apdu = apdu.toUpperCase();
        // A SELECT by AID is carried out by opening a new logical channel rather than through
        // transmit, so the AID is taken out of the APDU. SELECT FILE (00A400..) is transmitted.
        if (apdu.startsWith("00A404")) { // 选择应用指令
            // The old channel is closed before the new one is opened, so if openChannel then
            // fails, channel still points at a closed channel and later sendApdu calls report
            // "9999".
            if (null != channel) {
                channel.close();
            }
            // 提取AID长度
            int pos = 4;
            // CLA, INS, P1 and P2 take eight hex characters, so Lc sits at characters 8–9. For
            // example, in "00A4040008A000000003000000" Lc is "08", and the AID is the next 16
            // characters, "A000000003000000".
            String aidLen = apdu.substring(pos + 4, pos + 4 + 2);
            byte[] aidLenBytes = HexStringConvert.parseHexStr2Byte(aidLen);
            String aid = apdu.substring(pos + 4 + 2, pos + 4 + 2 + aidLenBytes[0] * 2);
            aid = HexStringConvert.parseByte2HexStr(HexStringConvert.parseHexStr2Byte(aid));
            FileLogger.getInstance().debug("SimOMAClass AID=" + aid);
            res = openChannel(aid);  // 调用OMA-SDK打开逻辑通道
            FileLogger.getInstance().debug("SimOMAClass resp1=" + res);
        } else {
            res = transmitCommand(apdu);
            FileLogger.getInstance().debug("SimOMAClass resp2=" + res);
        }
        return res;
    }


    /**
     * The phone argument is not read; only aID is used, as the AID of the logical channel.
     */
    @Override
    public void connectDev(String phone, String aID, final ConnectCallBack connectCallBack) {
        // The service binds asynchronously, so the channel is opened in serviceConnected, not
        // here. Failure codes: "0" means the channel was closed right after opening, "1" an
        // exception, "2" the service not connected, "3" a channel already open. With no reader
        // holding a secure element the failure carries a message instead of a code.
        seService = new SEService(this.context, new SEService.CallBack() {
            @Override
            public void serviceConnected(SEService seService) {

                FileLogger.getInstance().info("OMA-ConnectDev" + seService.getVersion() + "----oma版本");
                boolean status = seService.isConnected();
                FileLogger.getInstance().info("OMA-ConnectDev-连接状态" + status);


                if (status) {
                    Reader[] readers = OmaSimClass.this.seService.getReaders();
                    //遍历可用的reader
                    for (Reader reader : readers) {
                        FileLogger.getInstance().info(reader.getName());
                    }
                    // 从遍历的reader选择合适的reader
                    Reader re = null;
                    // The first present reader whose name contains "sim" or "SIM" wins, otherwise
                    // the first present reader. With "eSE1" and "SIM1" both present, SIM1 is
                    // chosen, while a name like "Sim1" counts only as the fallback.
                    for (Reader reader : readers) {
                        //判断该SE是否存在
                        boolean se_status = reader.isSecureElementPresent();
                        boolean check_sim = reader.getName().contains("sim") || reader.getName().contains("SIM");

                        if (se_status && check_sim) {
                            re = reader;
                            break;
                        } else if (se_status && re == null) {
                            re = reader;
                        }

                    }
                    if (re == null) {
                        FileLogger.getInstance().info("sim卡列表-没有可用的reader");
                        connectCallBack.connectFail("oma链接失败,没有可用的reader通道");
                        return;
                    }
                    FileLogger.getInstance().info("sim卡列表-selectedReader" + re.getName());

                    FileLogger.getInstance().info("sim卡列表-selectedReader" + re.isSecureElementPresent());
                    FileLogger.getInstance().info("sim卡列表-selectedReader" + re.getSEService());
                    try {

                        //打开一个会话
                        session = re.openSession();
                        //建立逻辑链接 返回Channel实例
                        byte[] sd = HexStringConvert.parseHexStr2Byte(aID);
                        // An already open channel gives "3", although session has already been
                        // replaced by the new one above.
                        if (channel == null || channel.isClosed()) {
                            // The second argument is the P2 byte used for the SELECT command, here
                            // 00.
                            channel = session.openLogicalChannel(sd, (byte) 0);
                            boolean isClose = channel.isClosed();
                            FileLogger.getInstance().info("OMA-ConnectDev- 链接状态-是否关闭" + isClose);
                            if (isClose) {
                                connectCallBack.connectFail("0");
                                return;
                            }
                            connectCallBack.connectSuccess("oma通道连接成功", "");
                        } else {
                            connectCallBack.connectFail("3");
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        connectCallBack.connectFail("1");
                    }
                } else {
                    connectCallBack.connectFail("2");
                }

            }
        });

    }

    @Override
    public void DisConnectDev() {

    }

    /**
     * Needs a channel from connectDev or an earlier SELECT. A null channel gives "9991", and a
     * closed channel or an exception from sendCommand gives "9999" with the text for "1000".
     */
    @Override
    public void sendApdu(String apdu, final APDUCallBack apduCallBack) {
        BleSimResponse bleSimResponse;
        if (channel == null) {
            bleSimResponse = new BleSimResponse();
            bleSimResponse.respCode = "9991";
            bleSimResponse.respDesc = ResponseMessages.getMessage(bleSimResponse.respCode);
            apduCallBack.onError(bleSimResponse.respCode, bleSimResponse.respDesc);
            return;
        }
        if (!channel.isClosed()) {
            try {
                String resultResp = sendCommand(apdu);
                FileLogger.getInstance().debug("SimOMAClass 结果:" + resultResp);
                // onSuccess is called for any card status word, such as "6A82", and the caller
                // must inspect respCode.
                apduCallBack.onSuccess(toSimResponse(resultResp));
            } catch (Exception e) {
                e.printStackTrace();
                bleSimResponse = new BleSimResponse();
                bleSimResponse.respCode = "9999";
                bleSimResponse.respDesc = ResponseMessages.getMessage("1000");
                apduCallBack.onError(bleSimResponse.respCode, bleSimResponse.respDesc);
            }
        } else {
            bleSimResponse = new BleSimResponse();
            bleSimResponse.respCode = "9999";
            bleSimResponse.respDesc = ResponseMessages.getMessage("1000");
            apduCallBack.onError(bleSimResponse.respCode, bleSimResponse.respDesc);
        }


    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
