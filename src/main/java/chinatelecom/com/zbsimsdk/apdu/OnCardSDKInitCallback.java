/*
 * Declares no methods; it serves only as the callback type that initCard accepts.
 */
package chinatelecom.com.zbsimsdk.apdu;

public interface OnCardSDKInitCallback {
}
