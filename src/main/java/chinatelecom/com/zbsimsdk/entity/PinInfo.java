/*
 * Mutable result record for a PIN check, holding an error message, a remaining-retries count, a
 * result code and the PIN value; the codes are defined in the nested interface.
 */
package chinatelecom.com.zbsimsdk.entity;

/**
 * A fresh instance reports SUCCESS, has remainingRetries of -1, and has an empty message and PIN.
 */
public class PinInfo {
    /**
     * 错误信息
     */
    public String errorMessage = "";

    /**
     * 剩余次数
     */
    public int remainingRetries = -1;

    /**
     * resultCode is a plain int, so nothing here keeps it within the five PinInfoResultCode
     * values.
     */
    public int resultCode = PinInfoResultCode.SUCCESS;

    /**
     * pin码
     */
    public String pinValue = "";


    /**
     * The codes run from 0 to 4 in the order listed.
     */
    public interface PinInfoResultCode {
        /**
         * 验证pin成功
         */
        int SUCCESS = 0;

        /**
         * 验证pin失败，剩余重试次数
         */
        int PIN_ERROR = 1;

        /**
         * 验证pin失败，随机数错误
         */
        int PIN_RANDOM_ERROR = 2;

        /**
         * 验证pin失败，PIN码被锁死
         */
        int PIN_LOCKED = 3;


        /**
         * 其他异常
         */
        int EXCEPTION = 4;
    }
}
