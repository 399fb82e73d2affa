/*
 * Listener that receives the array of Android OMAPI secure-element Readers on success, or an error
 * message.
 */
package chinatelecom.com.zbsimsdk.callback;

import android.se.omapi.Reader;

public interface SKF_EnumDev_Callback {
    void szNameList(Reader[] readers);
    void onError(String errMessage);
}
