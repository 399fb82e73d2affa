/*
 * Supplies the PIN dialog style; every call returns a new DefaultPinStyle.
 */
package app.ui.pin;

import chinatelecom.com.zbsimsdk.pinchagedialog.VerifyPinStyle;

public class PinStyleFactory {
    public static VerifyPinStyle create() {
        return new DefaultPinStyle();
    }
}
