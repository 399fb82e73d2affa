/*
 * Connects to a SIM applet through the Android Open Mobile API and passes hex APDU commands to it.
 * init stores the application context, connectDev creates the SEService on first use, and the
 * service then calls onConnected. onConnected picks a reader, opens a session and a logical
 * channel to the stored AID, and reports through the ConnectCallBack. sendApdu needs that channel:
 * it upper-cases the command, turns it into bytes, transmits it, and splits the hex reply into a
 * status word and data for the APDUCallBack. closeAll and DisConnectDev close the channel, then
 * the session, then the service.
 */
package app.sim;

import android.app.Activity;
import android.content.Context;
import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.crypto.FileLogger;
import app.sim.messages.ResponseMessages;

import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.util.ParamsEmptyChecker;
import chinatelecom.com.zbsimsdk.util.CardSDKException;

import java.util.concurrent.Executor;

@RequiresApi(api = 28)
public class OmaSimClient implements SimBaseClass, SEService.OnConnectedListener {

    /**
     * Set by init and handed to the SEService constructor in connectDev, so init must run before
     * the first connectDev.
     */
    public Context context;
    /**
     * Created by the first connectDev and never set back to null here, so every later connectDev
     * only reports the current state.
     */
    public SEService seService;


    /**
     * Hex AID stored by connectDev and parsed to bytes in onConnected to open the logical channel.
     */
    public String aid;
    public Session session;
    /**
     * Every APDU goes through this channel; sendApdu checks it for null and for open state before
     * transmitting.
     */
    public Channel channel;
    public SimBaseClass.ConnectCallBack callback;
    /**
     * This is set only after a logical channel opens. closeAll and DisConnectDev clear it.
     */
    public boolean connected = false;

    @Override
    public void setActivity(Activity activity) {
    }

    /**
     * One try block covers all three closes, so an exception from an earlier close skips the later
     * ones and is only logged.
     */
    @Override
    public void closeAll() throws CardSDKException {
        try {
            // Cleared before any close, so even when a close throws, connectDev and onConnected
            // stop treating the client as connected.
            connected = false;
            if (channel != null) {
                channel.close();
                FileLogger.getInstance().info("SimOMAClass close Channel");
            }
            if (session != null) {
                session.close();
                FileLogger.getInstance().info("SimOMAClass close Session");
            }
            if (seService != null && seService.isConnected()) {
                seService.shutdown();
                FileLogger.getInstance().info("SimOMAClass shutdown SeService");
            }
        } catch (Exception e) {
            Log.e("SimOMAClass", e.getMessage(), e);
        }
    }

    /**
     * Three failure paths: no channel gives 9991, a closed channel gives 9999, and an exception
     * while handling the reply gives 9999.
     */
    @Override
    public void sendApdu(String cmd, final APDUCallBack back) {
        if (channel != null) {
            BleSimResponse simResponse;

            if (channel.isOpen()) {
                try {
                    // transmitHex catches transmit errors and returns an empty string, which
                    // parseResponse turns into code 1000 and sends through onSuccess, not onError.
                    String result = sendCommand(cmd);
                    FileLogger.getInstance().info("SimOMAClass 结果:" + result);
                    simResponse = parseResponse(result);
                    back.onSuccess(simResponse);
                } catch (Exception e) {
                    e.printStackTrace();


                    FileLogger.getInstance().info("SimOMAClass 结果:  失败发生异常");
                    simResponse = new BleSimResponse();
                    simResponse.respCode = "9999";
                    simResponse.respDesc = ResponseMessages.getMessage("1000");

                    back.onError(simResponse.respCode, simResponse.respDesc);
                }
            } else {
                FileLogger.getInstance().info("SimOMAClass 结果:  失败 channel关闭了");
                simResponse = new BleSimResponse();
                simResponse.respCode = "9999";
                simResponse.respDesc = ResponseMessages.getMessage("1000");

                back.onError(simResponse.respCode, simResponse.respDesc);
            }
        } else {
            BleSimResponse simResponse = new BleSimResponse();
            simResponse.respCode = "9991";
            simResponse.respDesc = ResponseMessages.getMessage(simResponse.respCode);
            back.onError(simResponse.respCode, simResponse.respDesc);
        }
    }


    /**
     * 解析sim卡执行结果的字符串
     *
     * @param result: sim卡的处理结果
     * @return 返回根据具体业务要求产出的结果
     */
    public BleSimResponse parseResponse(String result) {
        BleSimResponse response = new BleSimResponse();
        response.respCode = "9999";
        if (ParamsEmptyChecker.isEmpty(result)) {
            response.respCode = "1000";
            response.respDesc = ResponseMessages.getMessage("1000");
            return response;
        }

        try {
            if (!ParamsEmptyChecker.isEmpty(result)) {
                // The last four hex digits are the status word: "01029000" gives respCode 9000 and
                // respDesc 0102. A reply shorter than four characters makes substring throw, and
                // the catch returns respCode 9999 with no description.
                response.respCode = result.substring(result.length() - 4);
                response.respDesc = result.substring(0, result.length() - 4);

                // A bare status word such as "9000" leaves no data, so the description comes from
                // the message table.
                if (ParamsEmptyChecker.isEmpty(response.respDesc)) {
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


    public String sendCommand(String command) throws Exception {
        // A null or empty command returns an empty string without touching the channel.
        if (command != null && command.length() >= 1) {
            command = command.toUpperCase();
            return transmitHex(command);
        } else {
            return "";
        }
    }

    /**
     * A null channel throws inside the try, so it also ends in an empty string.
     */
    public final String transmitHex(String cmd) {
        // Only the command header goes to the log, so PIN ciphertext and other data bytes stay out
        // of it.
        FileLogger.getInstance().info("SimOMAClass cmd指令运行:" + commandHeader(cmd));

        String resp;
        try {
            byte[] bytes = HexStringConvert.parseHexStr2Byte(cmd);
            byte[] returnBytes = channel.transmit(bytes);
            resp = HexStringConvert.parseByte2HexStr(returnBytes);
        } catch (Exception e) {
            Log.e("SimOMAClass", e.getMessage(), e);
            return "";

        }

        FileLogger.getInstance().info("SimOMAClass 运行结果 resp=" + resp);
        return resp;

    }

    /**
     * Returns at most the first ten hex digits, the five bytes CLA INS P1 P2 Lc; shorter strings
     * are returned whole.
     */
    private static String commandHeader(String cmd) {
        if (cmd == null) {
            return null;
        }
        return cmd.substring(0, Math.min(cmd.length(), 10));
    }


    @Override
    public void init(Context context) {
        // Only the first context is kept; later init calls are ignored.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }


    @Override
    public void connectDev(String phone, String aid, ConnectCallBack callback) {
        this.aid = aid;
        this.callback = callback;

        if (seService == null) {
            // The DirectExecutor runs onConnected on the thread that delivers the connection, with
            // no handoff.
            seService = new SEService(context, new DirectExecutor(), this);
        } else {
            // Reached on every call after the first. Because closeAll and DisConnectDev leave
            // seService set, a connectDev after them reports code 4.
            if (connected) {
                callback.connectSuccess("oma通道连接成功-已经连接过oma", "");
            } else {
                callback.connectFail("4");
            }
        }
    }

    /**
     * Same steps and order as closeAll.
     */
    @Override
    public void DisConnectDev() {
        try {
            connected = false;
            if (channel != null) {
                channel.close();
                FileLogger.getInstance().info("SimOMAClass close Channel");
            }
            if (session != null) {
                session.close();
                FileLogger.getInstance().info("SimOMAClass close Session");
            }
            if (seService != null && seService.isConnected()) {
                seService.shutdown();
                FileLogger.getInstance().info("SimOMAClass shutdown SeService");
            }
        } catch (Exception e) {
            Log.e("SimOMAClass", e.getMessage(), e);
        }
    }

    @Override
    public void onConnected() {

        String version = this.seService.getVersion();
        FileLogger.getInstance().info(("OMA-ConnectDev" + version) + "----google原生");

        boolean isConnected = this.seService.isConnected();
        FileLogger.getInstance().info("OMA-ConnectDev-连接状态" + isConnected);

        // Failure codes start with a digit: 2 for no service, 3 for already connected, 0 for a
        // channel that did not open, 1 for an exception, and 4 from connectDev.
        if (!isConnected) {
            callback.connectFail("2" + "oma服务连接失败");
            return;
        }

        Reader[] readers = this.seService.getReaders();
        for (Reader r : readers) {
            FileLogger.getInstance().info(r.getName());
        }
        Reader selectedReader = null;
        // The first reader that has a secure element and a name containing "sim" or "SIM" wins and
        // ends the loop. With readers SIM1 (no element) and SIM2 (element), SIM1 is kept for a
        // moment, then SIM2 matches and is chosen.
        for (Reader r : readers) {
            boolean isSE = r.isSecureElementPresent();

            boolean is_sim = r.getName().contains("sim") || r.getName().contains("SIM");
            FileLogger.getInstance().info("sim卡列表-遍历" + r.getName() + "secureElementPresent:" + isSE + "  issim?" + is_sim);

            if (isSE && is_sim) {
                selectedReader = r;
                break;
            }

            // A name containing SIM1 is kept as a fallback even without a secure element; a later
            // full match replaces it.
            if (r.getName().contains("SIM1")) {
                selectedReader = r;
            }
        }

        if (selectedReader != null) {
            FileLogger.getInstance().info("sim卡列表-selectedReader" + selectedReader.getName());

            FileLogger.getInstance().info("sim卡列表-selectedReader" + selectedReader.isSecureElementPresent());

            FileLogger.getInstance().info("sim卡列表-selectedReader" + selectedReader.getSEService());

        } else {
            callback.connectFail("oma链接失败,没有可用的reader通道");
            return;
        }
        try {

            session = selectedReader.openSession();

            FileLogger.getInstance().info("sim卡列表-选择的卡应用id为  " + aid);

            byte[] aidResult = HexStringConvert.parseHexStr2Byte(aid);
            // Checked after the session opens: a repeat while connected reports code 3 and does
            // not open another channel.
            if (connected) {
                callback.connectFail("3已连接过");
                return;
            }
            // P2 0x00 is passed with the AID when the new logical channel is opened.
            this.channel = this.session.openLogicalChannel(aidResult, (byte) 0x00);


            boolean isOpen = this.channel.isOpen();

            FileLogger.getInstance().info("OMA-ConnectDev- 链接状态-是否关闭" + isOpen);
            if (!isOpen) {
                callback.connectFail("0" + "通道开启失败");
                return;
            }
            // The only place connected becomes true, and only once the channel reports open.
            connected = true;
            callback.connectSuccess("oma通道连接成功", "");
        } catch (Exception e) {
            e.printStackTrace();
            callback.connectFail("1" + e.getMessage() + e.getLocalizedMessage());
        }
    }

    /**
     * Runs each task at once on the calling thread.
     */
    public class DirectExecutor implements Executor {
        @Override
        public void execute(@NonNull Runnable r) {
            r.run();
        }
    }
}
