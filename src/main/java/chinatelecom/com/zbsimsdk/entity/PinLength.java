/*
 * PIN length bounds as int constants: 4 minimum and 8 maximum.
 */
package chinatelecom.com.zbsimsdk.entity;

public interface PinLength {
    /**
     * 最小pin码长度
     */
    int min = 4;

    /**
     * 最大pin码长度
     */
    int max = 8;
}
