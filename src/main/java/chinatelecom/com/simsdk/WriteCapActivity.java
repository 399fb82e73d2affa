/*
 * Single-screen activity that sends the typed phone text to ZBSimUtil.sim_Connect when its button
 * is clicked. The ConnectCallBack reports success or failure, and either message is shown as a
 * short toast; the activity keeps no other state.
 */
package chinatelecom.com.simsdk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.callback.ConnectCallBack;

public class WriteCapActivity extends AppCompatActivity {

    public Button sm3Button;
    public EditText phoneEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writecap);
        sm3Button = findViewById(R.id.sm3_cbc_test);
        phoneEdit = findViewById(R.id.editTextPhone);
        sm3Button.setOnClickListener(view -> {
           connect(view);

        });
    }

    /**
     * Sends the phone text as typed, even when empty.
     */
    private void connect(View view){

        String phone = phoneEdit.getText().toString();
        // The callbacks build their toasts with WriteCapActivity.this because inside the anonymous
        // class, this refers to the callback object.
        ZBSimUtil.getInstance().sim_Connect(this, phone, new ConnectCallBack() {
            @Override
            public void connectSuccess(String msg) {
                Toast.makeText(WriteCapActivity.this,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void connectFail(String msg) {
                Toast.makeText(WriteCapActivity.this,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

}
