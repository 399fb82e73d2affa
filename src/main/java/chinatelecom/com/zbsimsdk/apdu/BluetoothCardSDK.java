/*
 * Declares two reads of a Bluetooth MAC address, V3 and V4, each of which can throw
 * CardSDKException.
 */
package chinatelecom.com.zbsimsdk.apdu;

import chinatelecom.com.zbsimsdk.util.CardSDKException;

public interface BluetoothCardSDK {
    String ReadBluetoothMacAddrV3() throws CardSDKException;

    String ReadBluetoothMacAddrV4() throws CardSDKException;

}
