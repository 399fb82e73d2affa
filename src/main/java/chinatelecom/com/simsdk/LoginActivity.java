/*
 * Login screen: the button sends the typed user name and password to ZBSimUtil.clientLogin. On
 * success the response is handed to ChoosePersionPage as an intent extra; on failure the message
 * is toasted and the screen stays open.
 */
package chinatelecom.com.simsdk;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.callback.ClientLopginCallBack;
import chinatelecom.com.zbsimsdk.netdata.response.ClientLoginResponse;

public class LoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EditText userNameEdit = findViewById(R.id.userName);
        EditText passWordEdit = findViewById(R.id.passWord);
        Button loginButton = findViewById(R.id.login);
        // The fields are read inside the listener, so each click sends the text as it stands at
        // that moment, and every click starts a new login.
        loginButton.setOnClickListener(v -> ZBSimUtil.getInstance().clientLogin(
                userNameEdit.getText().toString(), passWordEdit.getText().toString(), new ClientLopginCallBack() {
                    @Override
                    public void onSuccess(ClientLoginResponse clientLoginResponse) {
                        Intent intent = new Intent(LoginActivity.this, ChoosePersionPage.class);
                        // putExtra accepts the response only because ClientLoginResponse is
                        // Parcelable or Serializable; the key "loginResponse" must match the one
                        // the next screen reads.
                        intent.putExtra("loginResponse", clientLoginResponse);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(String e) {
                        showToast(e);
                    }
                }));
    }
}
