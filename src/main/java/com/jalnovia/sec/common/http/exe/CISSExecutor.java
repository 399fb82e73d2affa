/*
 * Sends a map of parameters to a server as an encrypted JSON envelope and decrypts the reply. exe
 * turns the map into JSON and encrypts it with a freshly generated SM4 key in CBC mode. It
 * encrypts that key with the SM2 public key and posts both, URL-encoded and next to keyid, through
 * HttpJsonExecutor. The same SM4 key then decrypts the returnObj of a reply whose statusCode is
 * 200, and any exception yields an empty OkBaseResponse.
 */
package com.jalnovia.sec.common.http.exe;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.encrypt.sm2.SM2UtilsC132No04;
import com.jalnovia.sec.common.encrypt.sm4.SM4Util;
import com.jalnovia.sec.common.log.CLog;
import com.jalnovia.sec.common.util.BaseLocalConfig;
import com.jalnovia.sec.common.util.JsonUtil;
import com.jalnovia.sec.common.util.Preconditions;

import app.crypto.Base64Util;
import chinatelecom.com.zbsimsdk.netdata.OkBaseResponse;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class CISSExecutor {

    public static final String TAG = "CISSExecutor";

    public String url;
    private Map<String, String> content;
    private String keyid;
    private String sm2Pubkey;
    /**
     * Values go in without JSON escaping, so key and params are URL-encoded first; that keeps
     * base64 characters such as '+', '/' and '=' intact and leaves no quote character inside the
     * string literals.
     */
    public static final String JSON_FORMATTER = "{\"keyid\": \"%s\", \"key\": \"%s\", \"params\": \"%s\"}";
    public static final String ENCODING = "UTF-8";

    /**
     * @param content  请求明文
     */
    public CISSExecutor(String url, Map<String, String> content, String keyid, String sm2Pubkey) {
        this.url = url;
        this.content = content;
        this.keyid = keyid;
        this.sm2Pubkey = sm2Pubkey;
        Preconditions.checkNotNull(url);
        Preconditions.checkNotNull(content);
        Preconditions.checkNotNull(keyid);
        Preconditions.checkNotNull(sm2Pubkey);
    }

    /**
     * 执行请求
     */
    public OkBaseResponse exe() {
        StringBuilder sb = new StringBuilder(127);
        try {
            sb.append(TAG).append(BaseLocalConfig.CR);
            //生成json
            String content = JsonUtil.toJson(this.content);
            //生成请求明文SM4密钥
            String sm4Key = SM4Util.genKey();
            //请求明文SM4加密
            String sm4CipherText = SM4Util.encryptData_CBC(content, sm4Key);
            // Only the ciphertext and, below, the encrypted key enter the log trace; the plaintext
            // JSON and the SM4 key do not.
            sb.append("密文:").append(sm4CipherText).append(BaseLocalConfig.CR);
            //SM4密钥SM2公钥加密
            byte[] sm2Result = SM2UtilsC132No04.encrypt(HexStringConvert.parseHexStr2Byte(sm2Pubkey), HexStringConvert.parseHexStr2Byte(sm4Key));
            //base64
            String encryKey = Base64Util.encodeNoWhitespace(sm2Result);
            // The trace shows the encrypted key as hex, while the request carries the same bytes
            // as base64.
            sb.append("密文SM4密钥:").append(HexStringConvert.parseByte2HexStr(sm2Result)).append(BaseLocalConfig.CR);
            //生成请求报文
            String requestJsonStr = String.format(JSON_FORMATTER, keyid, URLEncoder.encode(encryKey, ENCODING), URLEncoder.encode(sm4CipherText, ENCODING));
            //执行发送
            HttpJsonExecutor httpJsonExecutor = new HttpJsonExecutor(url, requestJsonStr);
            String body = httpJsonExecutor.exe();
            OkBaseResponse cissHttpResponse = JsonUtil.fromJson(body, OkBaseResponse.class);
            //返回状态为200解密
            int statusCode = cissHttpResponse.statusCode;
            // Only a 200 reply is decrypted, using the local sm4Key; for any other status
            // returnObj is returned exactly as the server sent it.
            if (statusCode == 200) {
                //结果body部分解密
                String returnObjDecrypt = SM4Util.decryptData_CBC(URLDecoder.decode(cissHttpResponse.returnObj, ENCODING), sm4Key);
                cissHttpResponse.returnObj = returnObjDecrypt;
            }
            return cissHttpResponse;
        } catch (Exception e) {
            sb.append(" 发生异常:").append(e.getMessage());
            CLog.e(TAG, sb.toString(), e);
            // Failures return a fresh OkBaseResponse instead of throwing, so callers must inspect
            // its fields rather than catch exceptions.
            return new OkBaseResponse();
        } finally {
            // Runs on success and on failure, so the trace is always logged at debug level, after
            // the error log when an exception occurred.
            CLog.d(TAG, sb.toString());
        }
    }
}
