/*
 * Wraps hex command strings in frames for a BLE peripheral, writes them in pieces of at most 20
 * bytes, and joins the notification chunks back into responses. init binds a write channel and a
 * notify channel. When both binds have succeeded, a one-time handshake fetches a device random
 * value, picks SM4 or 3DES, and stores the derived session key in mStrProcessKey. Each frame is
 * frame number, mode byte, payload and CRC16, escaped and wrapped between 0x23 and 0x32 markers;
 * parseApdu reverses this, answers resend requests and decrypts in the encrypted modes. Only one
 * mOnResultCallback exists, so each step installs its own right after sending its command, and all
 * state lives in one shared instance.
 */
package com.fm.ble.Sim;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.fm.ble.callback.IBleCallback;
import com.fm.ble.callback.OnResultCallback;
import com.fm.ble.common.BleConfig;
import com.fm.ble.common.PropertyType;
import com.fm.ble.core.BluetoothGattChannel;
import com.fm.ble.core.DeviceMirror;
import com.fm.ble.exception.BleException;
import com.fm.ble.model.BluetoothLeDevice;
import com.fm.ble.utils.CRC16;
import com.fm.ble.utils.EncryUtils;
import com.fm.ble.utils.LogUtil;
import com.fm.ble.utils.SM4Utils;
import com.fm.ble.utils.Util;

import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class SimDataChannel {

    private final String TAG = SimDataChannel.class.getSimpleName();

    /**
     * Notify channel built in bindReceiveChannel; clearDataFlag unbinds it along with the write
     * channel.
     */
    private BluetoothGattChannel mReceiveGattChannel;
    private BluetoothGattChannel mWriteGattChannel;
    /**
     * Set only by init; every bind, write and notify registration goes through it, so init must
     * run before any other public call.
     */
    private DeviceMirror mDeviceMirror;
    private static SimDataChannel simDataChannel;


    /**
     * Replaces the single receiver; the notify listener hands each completed response to whatever
     * callback is set when the closing chunk arrives.
     */
    public void setOnResultCallback(OnResultCallback onResultCallback) {
        this.mOnResultCallback = onResultCallback;
    }

    private OnResultCallback mOnResultCallback;

    /**
     * Two hex characters that begin every frame; reset to "00" when authentication starts, then
     * taken from each parsed reply or from a resend request.
     */
    private String mStrFrameNum;

    /**
     * Chosen from the type byte of the random-number reply; selects the cipher in getMData and
     * parseApdu.
     */
    private int mAlgorithm = Const.ALGORITHM_SM4;

    /**
     * Mode used by the public send and parse methods; starts as encrypted and drops to plain only
     * when the device reports type 00 or FF.
     */
    private int mModeType = Const.BLE_LINKE_MODE_ENCRYPT;

    /**
     * Session key: the whole decrypted authentication reply, later used as the CBC key for
     * encrypted frames.
     */
    private String mStrProcessKey;

    /**
     * Last frame body (frame number, mode byte, payload) before CRC and escaping, kept so
     * parseApdu can send it again on request.
     */
    private String mCurrentAPDUInstruct;

    /**
     * Hex text of notification chunks collected until a chunk ends in the closing marker.
     */
    private String mReponse = "";

    /**
     * Both bind flags must be true before authentication starts; isBleAuthentication makes it run
     * only once until clearDataFlag resets all three.
     */
    private boolean isBindWriteChannel = false;
    private boolean isBindReceiveChannel = false;
    private boolean isBleAuthentication = false;



    /**
     * Private so that the only instance comes from getSimDataChannel.
     */
    private SimDataChannel() {

    }

    // Length prefix, data, inverted XOR checksum, then 0x80 and zero padding up to a 16-byte boundary
    private int BTFill(byte aryData[], int nLen, byte aryResult[]) {
        int i;
        byte bTemp;
        int nPadding;
        nPadding = 0;
        bTemp = 0;
        aryResult[nPadding++] = (byte) (nLen >> 8);
        aryResult[nPadding++] = (byte) (nLen);

        System.arraycopy(aryData,0,aryResult,nPadding,nLen);
        nPadding += nLen;

        // The checksum XORs both length bytes and the data, then inverts the result.
        for (i = 0; i < nPadding; ++i) {
            bTemp ^= aryResult[i];
        }
        bTemp ^= 0xff;
        aryResult[nPadding++] = bTemp;

        int alignNumber = 16;
        // Example with nLen = 5: bytes 0-1 hold the length, 2-6 the data, 7 the checksum, so
        // nPadding is 8; nAligned = (8 + 15) / 16 * 16 = 16, byte 8 becomes 0x80, bytes 9-15
        // become zero, and 16 is returned.
        int nAligned = (nPadding + (alignNumber - 1)) / alignNumber * alignNumber;
        aryResult[nPadding++] = (byte) 0x80;
        while (nPadding < nAligned) {
            aryResult[nPadding++] = 0x00;
        }
        return nAligned;
    }

    /**
     * Builds the CRC16 of the first len bytes as exactly four uppercase hex digits, for example
     * 0x1A becomes "1A" and is padded to "001A".
     */
    private String CRC16Table(byte cmdbuf[], int len) {
        String CRC16Text = "";
        short CRC16Value = 0;
        CRC16 crc = new CRC16();
        CRC16Value = crc.get_crc16(cmdbuf, len);
        // For a Short argument, %X prints a negative value as its 16-bit unsigned form, so the
        // text never has more than four digits.
        CRC16Text = String.format("%02X", CRC16Value);

        int nStrLen = CRC16Text.length();

        for (int i = 0; i < 4 - nStrLen; i++) {
            CRC16Text = "0" + CRC16Text;
        }

        return CRC16Text;
    }

    // Escapes the escape byte 0xC0 and the frame markers '#', '2', CR and LF as 0xC0 followed by a code
    private String ConvertInputData(String source) {
        byte[] source_byte = Util.hexStringToBytes(source);
        // An escaped byte takes two output bytes, so the output grows by one byte for each escaped
        // input byte; for example, hex "C023" becomes "C000C001".
        byte temp_buf[] = new byte[1024];
        int nInLen = 0;
        for (byte byteData : source_byte) {
            if (byteData == (byte) 0xC0) {
                temp_buf[nInLen++] = (byte) 0xC0;
                temp_buf[nInLen] = (byte) 0x00;
            } else if (byteData == '#') {
                temp_buf[nInLen++] = (byte) 0xC0;
                temp_buf[nInLen] = (byte) 0x01;
            } else if (byteData == '2') {
                temp_buf[nInLen++] = (byte) 0xC0;
                temp_buf[nInLen] = (byte) 0x02;
            } else if (byteData == '\r') {
                temp_buf[nInLen++] = (byte) 0xC0;
                temp_buf[nInLen] = (byte) 0x03;
            } else if (byteData == '\n') {
                temp_buf[nInLen++] = (byte) 0xC0;
                temp_buf[nInLen] = (byte) 0x04;
            } else
                temp_buf[nInLen] = byteData;
            // This shared increment advances past either the second byte of an escape pair or the
            // single copied byte.
            nInLen++;
        }
        byte target_byte[] = Util.copyOfRange(temp_buf, 0, nInLen);
        return Util.byteToHex(target_byte).toString();
    }

    /**
     * Reverses ConvertInputData: each 0xC0 followed by a code 00-04 becomes one original byte, so
     * "C001" turns back into "23", and every other byte is copied unchanged.
     */
    private String ConvertOutputData(String source) {
        byte[] source_byte = Util.hexStringToBytes(source);
        byte temp_buf[] = new byte[1024];
        int nOutLen = 0;
        for (int i = 0; i < source_byte.length; i++) {
            if (source_byte[i] == (byte) 0xC0 && source_byte[i + 1] == (byte) 0x00) {
                temp_buf[nOutLen] = (byte) 0xC0;
                i++;
            } else if (source_byte[i] == (byte) 0xC0 && source_byte[i + 1] == (byte) 0x01) {
                temp_buf[nOutLen] = (byte) '#';
                i++;
            } else if (source_byte[i] == (byte) 0xC0 && source_byte[i + 1] == (byte) 0x02) {
                temp_buf[nOutLen] = (byte) '2';
                i++;
            } else if (source_byte[i] == (byte) 0xC0 && source_byte[i + 1] == (byte) 0x03) {
                temp_buf[nOutLen] = (byte) '\r';
                i++;
            } else if (source_byte[i] == (byte) 0xC0 && source_byte[i + 1] == (byte) 0x04) {
                temp_buf[nOutLen] = (byte) '\n';
                i++;
            } else
                temp_buf[nOutLen] = source_byte[i];
            nOutLen++;
        }

        byte target_byte[] = Util.copyOfRange(temp_buf, 0, nOutLen);
        return Util.byteToHex(target_byte).toString();
    }

    /**
     * Binds the characteristic at index 1 of the second service as a read channel and starts a
     * read; the channel object stays local and the field of the same name is not changed.
     */
    private void bindReadChannel(IBleCallback callback) {
        List<BluetoothGattService> services = mDeviceMirror.getGattServiceList();
        UUID serviceUUID = services.get(1).getUuid();

        List<BluetoothGattCharacteristic> characteristics = mDeviceMirror.getGattCharacteristicList(serviceUUID);
        UUID characteristicUUID = characteristics.get(1).getUuid();

        BluetoothGattChannel mReceiveGattChannel = new BluetoothGattChannel.Builder()
                .setBluetoothGatt(mDeviceMirror.getBluetoothGatt())
                .setPropertyType(PropertyType.PROPERTY_READ)
                .setServiceUUID(serviceUUID)
                .setCharacteristicUUID(characteristicUUID)
                .setDescriptorUUID(null)
                .builder();

        mDeviceMirror.bindChannel(callback, mReceiveGattChannel);

        mDeviceMirror.readData();
    }

    /**
     * Binds the characteristic at index 0 of the second service as the notify channel that carries
     * every device reply.
     */
    private void bindReceiveChannel(final String strProcessKey,final int nKeyType,final OnResultCallback resultCallback) {
        List<BluetoothGattService> services = mDeviceMirror.getGattServiceList();
        UUID serviceUUID = services.get(1).getUuid();

        List<BluetoothGattCharacteristic> characteristics = mDeviceMirror.getGattCharacteristicList(serviceUUID);
        UUID characteristicUUID = characteristics.get(0).getUuid();

        mReceiveGattChannel = new BluetoothGattChannel.Builder()
                .setBluetoothGatt(mDeviceMirror.getBluetoothGatt())
                .setPropertyType(PropertyType.PROPERTY_NOTIFY)
                .setServiceUUID(serviceUUID)
                .setCharacteristicUUID(characteristicUUID)
                .setDescriptorUUID(null)
                .builder();

        mDeviceMirror.bindChannel(new IBleCallback() {
            @Override
            public void onFailure(BleException exception) {
                LogUtil.i("bindReceiveChannel", exception.toString());
            }

            @Override
            public void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice) {
                LogUtil.i("bindReceiveChannel", Util.byteToHex(data));
                isBindReceiveChannel = true;
                // Both bind callbacks run this check, so whichever bind finishes second starts the
                // handshake, and the flag stops a second start.
                if (isBindWriteChannel && isBindReceiveChannel && !isBleAuthentication) {
                    bleChannelAuthentication(strProcessKey,nKeyType, resultCallback);
                    isBleAuthentication = true;
                }
            }
        }, mReceiveGattChannel);


        mDeviceMirror.registerNotify(false);
        mDeviceMirror.setNotifyListener(mReceiveGattChannel.getGattInfoKey(), new IBleCallback() {
            @Override
            public void onFailure(BleException exception) {
                LogUtil.i("setNotifyListeneronFailure", exception.toString());
                if (mOnResultCallback != null) {
                    mOnResultCallback.onFailure(Const.ERROR_CODE);
                }
            }

            @Override
            public void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice) {

                LogUtil.i("setNotifyListener", Util.byteToHex(data));

                // Replies can span several notifications; a chunk whose last byte is 0x32, the
                // closing frame marker, completes the response, which is then delivered and the
                // buffer emptied.
                mReponse = mReponse + Util.byteToHex(data);

                if (data[data.length - 1] == (byte) 0x32) {
                    if (mOnResultCallback != null) {
                        mOnResultCallback.onSuccess(mReponse);
                        mReponse = "";
                    }
                }
            }
        });
    }

    /**
     * Binds the characteristic at index 1 of the second service as the write channel used by every
     * sendApdu call.
     */
    private void bindWriteChannel(final String strProcessKey,final int nKeyType,final OnResultCallback resultCallback) {
        List<BluetoothGattService> services = mDeviceMirror.getGattServiceList();
        UUID serviceUUID = services.get(1).getUuid();

        List<BluetoothGattCharacteristic> characteristics = mDeviceMirror.getGattCharacteristicList(serviceUUID);
        UUID characteristicUUID = characteristics.get(1).getUuid();

        mWriteGattChannel = new BluetoothGattChannel.Builder()
                .setBluetoothGatt(mDeviceMirror.getBluetoothGatt())
                .setPropertyType(PropertyType.PROPERTY_WRITE)
                .setServiceUUID(serviceUUID)
                .setCharacteristicUUID(characteristicUUID)
                .setDescriptorUUID(null)
                .builder();

        mDeviceMirror.bindChannel(new IBleCallback() {
            @Override
            public void onFailure(BleException exception) {
                LogUtil.i(TAG, exception.toString());
            }

            @Override
            public void onSuccess(byte[] data, BluetoothGattChannel bluetoothGattChannel, BluetoothLeDevice bluetoothLeDevice) {
                LogUtil.i(TAG, Util.byteToHex(data));

                isBindWriteChannel = true;
                if (isBindWriteChannel && isBindReceiveChannel && !isBleAuthentication) {
                    bleChannelAuthentication(strProcessKey,nKeyType, resultCallback);
                    isBleAuthentication = true;
                }
            }
        }, mWriteGattChannel);

    }

    /**
     * 3DES handshake. randomNum has eight decimal digits (10000000 to 99999999), so iVector, its
     * ASCII in hex, is 16 hex characters. The 32-character message is the first 8 of those, the 16
     * characters of device random, and the last 8.
     */
    private void bleChannel3DESAuthentication(final String strSMAuthRet,final String androidRandom,int nKeyType, final OnResultCallback resultCallback) {
        try {

            int randomNum = (int) ((1+ new SecureRandom().nextDouble()*9)*10000000);
            String init = String.valueOf(randomNum);
            String iVector = Util.byteToHex(init.getBytes());

            String message = iVector.substring(0,8);
            message += androidRandom;
            message += iVector.substring(iVector.length()  - 8, iVector.length());


            // Appends the first half of the key to the key itself, so a 32-hex-character key
            // becomes 48 characters in K1 K2 K1 order for triple DES.
            String sm2 = strSMAuthRet + strSMAuthRet.substring(0, strSMAuthRet.length()/2);
            String result = EncryUtils.AesDesEncrypt(message, sm2, "08", EncryUtils.Encryption.DES3, EncryUtils.EncryptMode.ECB);

            // Only the first 16 bytes of ciphertext go to the device; the remainder is kept to
            // complete the reply decrypted below.
            String frontResponse = result.substring(0, 32);
            String endResponse = result.substring(32);

            String strKeyType = "02F2";
            // nKeyType 0 adds byte 01 and 1 adds byte 03; any other value sends the command with
            // no such byte.
            if(nKeyType == 0) {
                strKeyType = "02F2" + "01";
            }
            else if(nKeyType == 1) {
                strKeyType = "02F2" + "03";
            }

            String strP3 = "0010";
            String strAuthCommand = strKeyType + strP3 + frontResponse;

            sendSocketAPDUCommand(strAuthCommand, Const.BLE_LINK_MODE_NATIVE);
            setOnResultCallback(new OnResultCallback() {
                @Override
                public void onFailure(int nErrorCode) {
                    resultCallback.onFailure(nErrorCode);
                }

                @Override
                public void onSuccess(String Data) {

                    String strAuthRespond = parseApdu(Data, Const.BLE_LINK_MODE_NATIVE);
                    if(strAuthRespond != null)
                    {
                        boolean bSuccess = false;

                        // A reply is accepted only when it ends with status 9000 and the decrypted
                        // text begins and ends with the outer parts of iVector that were sent; the
                        // whole decrypted text then becomes the session key.
                        if(strAuthRespond.substring(strAuthRespond.length() - 4).compareTo("9000") == 0) {
                            String strData3DesRet = strAuthRespond.substring(0, strAuthRespond.length() - 4) + endResponse.substring(0, 16);

                            String strDataRespond = EncryUtils.AesDesDecrypt(strData3DesRet, sm2, "08", EncryUtils.Encryption.DES3, EncryUtils.EncryptMode.ECB);

                            String messageCompare = strDataRespond.substring(0,8);
                            messageCompare += strDataRespond.substring(strDataRespond.length() - 8, strDataRespond.length());

                            if(messageCompare.compareTo(iVector) == 0) {
                                bSuccess =true;
                                mStrProcessKey = strDataRespond;
                                resultCallback.onSuccess(mStrProcessKey);
                                return;
                            }
                        }

                        if(!bSuccess) {
                            resultCallback.onFailure(Const.ERROR_CODE);
                        }
                    }
                    else{

                        resultCallback.onFailure(Const.ERROR_CODE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onFailure(Const.ERROR_CODE);
        }
    }

    /**
     * Starts the handshake: resets the frame number, sends GET_RANDOM in native mode, then reads
     * the device random value and the cipher type from the reply.
     */
    private void bleChannelAuthentication(final String strProcessKey, final int nKeyType, final OnResultCallback resultCallback) {

        mStrFrameNum = "00";

        sendSocketAPDUCommand(Const.GET_RANDOM, Const.BLE_LINK_MODE_NATIVE);

        setOnResultCallback(new OnResultCallback() {
            @Override
            public void onFailure(int nErrorCode) {
                resultCallback.onFailure(nErrorCode);
            }

            @Override
            public void onSuccess(String Data) {

                String strRandomRespond = parseApdu(Data, Const.BLE_LINK_MODE_NATIVE);
                if (strRandomRespond == null) {
                    resultCallback.onFailure(Const.ERROR_CODE);
                } else {
                    String androidRandom = "";

                    // Takes the 16 hex characters just before the 4-character status word; for a
                    // 24-character reply that is characters 4 to 19.
                    androidRandom = strRandomRespond.substring(strRandomRespond.length() - 20, strRandomRespond.length() - 4);

                    // The second byte of the reply picks the cipher: 01 is SM4, 02 is 3DES, and 00
                    // or FF switch to plain mode and report success with "0" and no session key.
                    String strType = strRandomRespond.substring(2, 4);

                    if (strType.compareTo("01") == 0) {
                        mAlgorithm = Const.ALGORITHM_SM4;
                    } else if (strType.compareTo("02") == 0) {
                        mAlgorithm = Const.ALGORITTHM_3DES;

                    } else if (strType.equals("00") == true || strType.equals("FF") == true) {
                        mModeType = Const.BLE_LINK_MODE_PLAIN;
                        resultCallback.onSuccess("0");
                        return;
                    } else {
                        resultCallback.onFailure(Const.ERROR_CODE);
                        return;
                    }

                    if(mAlgorithm == Const.ALGORITTHM_3DES)
                    {
                        bleChannel3DESAuthentication(strProcessKey,androidRandom,nKeyType,resultCallback);
                    }else if(mAlgorithm == Const.ALGORITHM_SM4)
                    {
                        bleChannelSM4Authentication(strProcessKey,androidRandom,nKeyType,resultCallback);
                    }
                }
            }
        });
    }

    /**
     * SM4 version of the handshake: the same message layout, with strSMAuthRet used directly as
     * the key. The same SM4Utils instance decrypts the reply, and all of endResponse, not just 16
     * characters, is appended to the returned data.
     */
    private void bleChannelSM4Authentication(String strSMAuthRet, String androidRandom, int nKeyType, final OnResultCallback resultCallback) {
        try {

            int randomNum = (int) ((1+ new SecureRandom().nextDouble()*9)*10000000);
            String init = String.valueOf(randomNum);
            String iVector = Util.byteToHex(init.getBytes());

            String message = iVector.substring(0,8);
            message += androidRandom;
            message += iVector.substring(iVector.length()  - 8, iVector.length());

            SM4Utils sm4 = new SM4Utils();
            sm4.secretKey = strSMAuthRet;
            sm4.hexString = true;

            String ret = sm4.encryptData_ECB(message);

            String frontResponse = ret.substring(0, 32);
            String endResponse = ret.substring(32);

            String strKeyType = "02F2";
            if(nKeyType == 0) {
                strKeyType = "02F2" + "01";
            }
            else if(nKeyType == 1) {
                strKeyType = "02F2" + "03";
            }

            String strP3 = "0010";
            String strAuthCommand = strKeyType + strP3 + frontResponse;

            sendSocketAPDUCommand(strAuthCommand, Const.BLE_LINK_MODE_NATIVE);
            setOnResultCallback(new OnResultCallback() {
                @Override
                public void onFailure(int nErrorCode) {
                    resultCallback.onFailure(Const.ERROR_CODE);
                }

                @Override
                public void onSuccess(String Data) {

                    String strAuthRespond = parseApdu(Data, Const.BLE_LINK_MODE_NATIVE);
                    if(strAuthRespond != null)
                    {
                        if(strAuthRespond.substring(strAuthRespond.length() - 4).compareTo("9000") == 0) {

                            strAuthRespond = strAuthRespond.substring(0, strAuthRespond.length() - 4);

                            String strData = strAuthRespond + endResponse;

                            String strDataRespond = sm4.decryptData_ECB(strData);

                            String messageCompare = strDataRespond.substring(0,8);
                            messageCompare += strDataRespond.substring(strDataRespond.length() - 8, strDataRespond.length());

                            if(messageCompare.compareTo(iVector) == 0) {
                                mStrProcessKey = strDataRespond;
                                resultCallback.onSuccess(mStrProcessKey);
                                return;
                            }
                        }

                        resultCallback.onFailure(Const.ERROR_CODE);
                    }
                    else{
                        resultCallback.onFailure(Const.ERROR_CODE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            resultCallback.onFailure(Const.ERROR_CODE);
        }
    }

    private String getMData(String strData, String strHead)
    {
        byte[] data = Util.hexStringToBytes(strData);
        String encipheredData = strHead;

        // Buffer size is data length plus 3, rounded up to 16 bytes; for 10 data bytes, 13 rounds
        // up to 16.
        byte []aryTemp = new byte[data.length + 3 + 16 - (data.length + 3)%16 ];
        // 3DES frames the data with BTFill (length, checksum, padding) before CBC encryption; SM4
        // encrypts the raw bytes in CBC mode with a zero IV. If neither cipher is set, strHead is
        // returned unchanged.
        if(mAlgorithm == Const.ALGORITTHM_3DES)
        {
            BTFill(data, data.length, aryTemp);
            strData = Util.byteToHex(aryTemp);
            encipheredData = EncryUtils.encryptCBC3Des(mStrProcessKey, strData);
        }
        else if(mAlgorithm == Const.ALGORITHM_SM4)
        {
            strData = Util.byteToHex(data);

            SM4Utils sm4 = new SM4Utils();
            sm4.secretKey = mStrProcessKey;
            sm4.hexString = true;
            sm4.iv = "00000000000000000000000000000000";

            encipheredData = sm4.encryptData_CBC(strData);
        }

        return encipheredData;
    }

    /**
     * Creates the instance on first use; all callers share its channels, key and frame state.
     */
    public static SimDataChannel getSimDataChannel() {
        if (simDataChannel == null) {
            synchronized (SimDataChannel.class) {
                if (simDataChannel == null) {
                    simDataChannel = new SimDataChannel();
                }
            }
        }
        return simDataChannel;
    }

    /**
     * Parses one reassembled reply given as hex, starting with "23" and ending with "32".
     */
    private String parseApdu(String data, int nlinkMode) {

        try {

            // Reads the high digit of the byte after the frame number: 1 resends the last frame as
            // is, 2 takes the device's frame number and resends, and 6, 7 or 8 return null so
            // callers report failure.
            String setLinkReturn = data.substring(4,5);
            if(setLinkReturn.equals("1"))
            {
                byte []bytes = Util.hexStringToBytes(mCurrentAPDUInstruct);
                String crc_s = CRC16Table(bytes, bytes.length);
                String sendCRCData = "23" + ConvertInputData(mCurrentAPDUInstruct + crc_s) + "32";
                byte [] byteHex = Util.hexToByte(sendCRCData);

                sendApdu(byteHex);

            }else if(setLinkReturn.equals("2"))
            {
                mStrFrameNum = data.substring(2,4);
                // Only the two-character frame number is replaced; the mode byte and payload of
                // the stored frame stay the same.
                mCurrentAPDUInstruct = mStrFrameNum + mCurrentAPDUInstruct.substring(2);

                byte []bytes = Util.hexStringToBytes(mCurrentAPDUInstruct);
                String crc_s = CRC16Table(bytes, bytes.length);
                String sendCRCData = "23" + ConvertInputData(mCurrentAPDUInstruct + crc_s) + "32";

                byte [] byteHex = Util.hexToByte(sendCRCData);

                sendApdu(byteHex);

            }
            else if(setLinkReturn.equals("6"))
            {
                return null;
            }
            else if(setLinkReturn.equals("7"))
            {
                return null;
            }
            else if(setLinkReturn.equals("8"))
            {
                return null;
            }

            // Removes the closing "32" and the opening "23", unescapes, drops the four-character
            // CRC, and records the frame number. For the unescaped text "0180" + "9000" + CRC, the
            // frame number is "01" and the result is "9000".
            String result = null;
            String rightResult = data.substring(0, data.length() - 2);
            rightResult = rightResult.substring("23".length());
            rightResult = ConvertOutputData(rightResult);

            rightResult = rightResult.substring(0, rightResult.length() - 4);

            mStrFrameNum = rightResult.substring(0, 2);

            result = rightResult.substring(4);

            if(result.length() == 0)
                return null;

            // Decrypted text starts with a 4-character byte count covering the echoed frame
            // number, mode byte and payload. For "0004" + "018A9000" + padding, nlength is 4, the
            // prefix is cut, and substring(4, 8) leaves "9000". If the text is shorter than the
            // count, everything after the echoed bytes is kept.
            if (nlinkMode == Const.BLE_LINKE_MODE_ENCRYPT || nlinkMode == Const.BLE_LINK_MODE_NATIVE_ENCRYPT) {
                if(mAlgorithm == Const.ALGORITTHM_3DES)
                {
                    result = EncryUtils.decryptCBC3Des(mStrProcessKey, result);
                }
                else if(mAlgorithm == Const.ALGORITHM_SM4)
                {
                    SM4Utils sm4 = new SM4Utils();
                    sm4.secretKey = mStrProcessKey;
                    sm4.hexString = true;
                    sm4.iv = "00000000000000000000000000000000";

                    result = sm4.decryptData_CBC(result);
                }
                else
                {
                    result = null;
                }

                int nlength = Integer.parseInt(result.substring(0, 4), 16);
                result = result.substring(4, result.length());

                if(result.length() >= nlength * 2)
                {
                    result = result.substring(4, nlength * 2);
                }
                else
                {
                    result = result.substring(4, result.length());
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the head of the queue. If the write fails, it reports ERROR_BLE_WRITE_DATA_FAILED and
     * drops the rest. Otherwise it schedules itself on the main looper after the configured send
     * delay, and stops once the queue is empty.
     */
    private void sendApdu(final Queue<byte[]> dataInfoQueue) {

        if (mDeviceMirror != null && dataInfoQueue.peek() != null) {

            if (!mDeviceMirror.writeData(dataInfoQueue.poll())) {
                if (mOnResultCallback != null) {
                    LogUtil.i("send1111", "failure");
                    mOnResultCallback.onFailure(Const.ERROR_BLE_WRITE_DATA_FAILED);
                }
                return;
            }

        }
        LogUtil.i("send","s1111");

        if (mDeviceMirror == null || dataInfoQueue.peek() == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                sendApdu(dataInfoQueue);
            }
        }, BleConfig.getInstance().getSendDelayTime());
    }

    private void sendApdu(byte[] data) {
        LogUtil.d("endtime",Util.byteToHex(data));
        if (data == null) {
            return;
        }

        // Frames of 20 bytes or fewer go out in one write; longer frames are split and written one
        // piece at a time.
        if (data.length <= 20) {
            if (mDeviceMirror.writeData(data) == false) {
                if (mOnResultCallback != null) {
                    mOnResultCallback.onFailure(Const.ERROR_BLE_WRITE_DATA_FAILED);
                }
            }
        } else {
            Queue<byte[]> dataPacketQueue = splitPacketFor20Byte(data);
            sendApdu(dataPacketQueue);
        }

        LogUtil.i("send",Util.byteToHex(data));
    }

    /**
     * Builds a frame whose mode byte is 00 (plain), 0A (encrypted), 80 (native) or 8A (native
     * encrypted). The CRC16 covers the unescaped body; body plus CRC is then escaped and wrapped
     * in 23 and 32.
     */
    private void sendSocketAPDUCommand(String data, int nlinkMode) {

        LogUtil.d("sendtime",data);
        String strSendData = "";
        switch (nlinkMode) {
            case Const.BLE_LINK_MODE_PLAIN:
                strSendData = mStrFrameNum + "00" + data;
                break;
            case Const.BLE_LINKE_MODE_ENCRYPT:
                // In encrypted modes, the frame number and mode byte are encrypted along with the
                // payload and also sent in clear in front of it.
                data = getMData(mStrFrameNum + "0A" + data, "");

                strSendData = mStrFrameNum + "0A" + data;
                break;
            case Const.BLE_LINK_MODE_NATIVE:
                strSendData = mStrFrameNum + "80" + data;
                break;
            case Const.BLE_LINK_MODE_NATIVE_ENCRYPT:
                data = getMData(mStrFrameNum + "8A" + data, "");
                strSendData = mStrFrameNum + "8A" + data;
                break;
            default:
                strSendData = mStrFrameNum + "00" + data;
                break;
        }

        byte[] bytes = Util.hexStringToBytes(strSendData);
        String crc_s = CRC16Table(bytes, bytes.length);
        String sendCRCData = "23" + ConvertInputData(strSendData + crc_s) + "32";
        // Stored before the write so that a resend request arriving for this frame finds its body.
        mCurrentAPDUInstruct = strSendData;
        byte[] byteHex = Util.hexToByte(sendCRCData);


        sendApdu(byteHex);
    }

    /**
     * Cuts data into 20-byte pieces in order, so 45 bytes become 20, 20 and 5; an empty array
     * still gives one empty piece.
     */
    private Queue<byte[]> splitPacketFor20Byte(byte[] data) {

        Queue<byte[]> dataQueue = new LinkedList<>();

        if (data != null) {
            byte[] packet;
            byte[] surPlusData;
            int index = 0;
            do {
                surPlusData = new byte[data.length - index];
                System.arraycopy(data, index, surPlusData, 0, data.length - index);

                if (surPlusData.length <= 20) {
                    packet = new byte[surPlusData.length];
                    System.arraycopy(surPlusData, 0, packet, 0, surPlusData.length);
                    index += surPlusData.length;

                } else {
                    packet = new byte[20];
                    System.arraycopy(data, index, packet, 0, 20);
                    index += 20;
                }
                dataQueue.offer(packet);
            } while (index < data.length);
        }
        return dataQueue;
    }

    /**
     * Resets the flags so the next init authenticates again, then unbinds both channels and
     * notifications; mDeviceMirror must already be set by init.
     */
    public void clearDataFlag() {
        isBindWriteChannel = false;
        isBindReceiveChannel = false;
        isBleAuthentication = false;

        mDeviceMirror.unbindChannel(mWriteGattChannel);
        mDeviceMirror.unbindChannel(mReceiveGattChannel);
        mDeviceMirror.unregisterNotify(false);

    }

    /**
     * Binds the write channel and then the receive channel. The handshake starts from whichever
     * bind callback completes second, and resultCallback gets the session key, "0" for plain mode,
     * or an error code.
     */
    public void init(DeviceMirror mirror, String strProcessKey,int nKeyType, OnResultCallback resultCallback) {
        mDeviceMirror = mirror;
        bindWriteChannel(strProcessKey, nKeyType,resultCallback);
        bindReceiveChannel(strProcessKey, nKeyType,resultCallback);
    }

    /**
     * Public entry points use mModeType, so after a plain-mode handshake frames are neither
     * encrypted nor decrypted; the handshake itself always uses native mode.
     */
    public String parseApdu(String data) {
        return parseApdu(data, mModeType);
    }

    public void sendSocketAPDUCommand(String data) {
        sendSocketAPDUCommand(data,mModeType);
    }

}
