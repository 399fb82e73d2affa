/*
 * Lets an operator choose a company, card application, app and employee from a login response
 * passed in the launching intent, then drives a SIM through the ZBSimUtil singleton and opens
 * WriteCerActivity. Spinner listeners cascade: a system choice rebuilds the card-app and employee
 * lists, and a card-app choice rebuilds the app list. The connect button starts a chain in which
 * each step runs only after the previous one succeeds: connectDevice, fetchIccid, checkActive,
 * saveUuidAndPhoneNumber. Results live in activity fields, and the write button sends the ones
 * that a successful bind stored to verifyUuid.
 */
package chinatelecom.com.simsdk;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.crypto.FileLogger;
import app.pair.LabelPair;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.callback.BaseCallBack;
import chinatelecom.com.zbsimsdk.callback.CheckActiveCallBack;
import chinatelecom.com.zbsimsdk.netdata.callback.SaveUuidPhoneNumberCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.VerifyUuidCallback;
import chinatelecom.com.zbsimsdk.netdata.response.ClientLoginResponse;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

import java.util.ArrayList;
import java.util.List;

public class ChoosePersionPage extends BaseActivity {

    /**
     * Apps of the selected card application. The Integer in each appOptions entry is an index into
     * this list, so both lists must be rebuilt together before the connect button reads them.
     */
    public List<ClientLoginResponse.AppItem> appItems = new ArrayList<>();
    public ClientLoginResponse.SystemItem selectedSystem;
    public List<ClientLoginResponse.ApplicationItem> applicationItems;
    public ClientLoginResponse.ApplicationItem selectedApplication;

    public Spinner systemSpinner;
    public Spinner applicationSpinner;
    public Spinner userSpinner;
    public Spinner cardAppSpinner;

    public List<LabelPair<String, String>> systemOptions;
    public List<LabelPair<String, Integer>> appOptions;
    public List<LabelPair<String, String>> userOptions;
    public List<LabelPair<String, String>> cardAppOptions;
    /**
     * Systems from the login response, in the same order as systemOptions, so a system spinner
     * position indexes this list directly.
     */
    public List<ClientLoginResponse.SystemItem> systems;
    public TextView summaryText;
    public TextView connectStateText;
    public TextView bleStateText;

    /**
     * Holds the last ICCID read from the card. It is empty until fetchIccid succeeds and is reset
     * to empty when a connect fails.
     */
    public String iccid = "";
    /**
     * True after a successful connect and false after a failure. connectSim releases the old
     * connection when it is set, and checkActive refuses to run without it.
     */
    public boolean connect;
    public Button writeSimButton;
    public Button testButton;

    public TextView blename_text;
    /**
     * uuid, appId and cardId are filled only by a successful bind in saveUuidAndPhoneNumber, and
     * they are what the write button sends to verifyUuid. Before that they are null.
     */
    public String uuid;
    public String appId;
    public String cardId;
    public String bleName;
    public String bleKey;
    public List<String> bleKeyFixConfigs;
    public String adminPhoneNumber;

    @Override
    public void finish() {
        super.finish();
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        // The intent must carry a ClientLoginResponse under "loginResponse". Without it, result is
        // null and the reads below fail.
        ClientLoginResponse result = (ClientLoginResponse) intent.getSerializableExtra("loginResponse");

        systemOptions = new ArrayList<>();
        appOptions = new ArrayList<>();
        userOptions = new ArrayList<>();
        cardAppOptions = new ArrayList<>();
        systems = result.getSystemList();
        bleKeyFixConfigs = result.getBleKeyFixConfigList();
        adminPhoneNumber = result.getAdminPhoneNumber();
        systemSpinner = findViewById(R.id.spinner1);
        applicationSpinner = findViewById(R.id.spinner2);
        userSpinner = findViewById(R.id.spinner3);
        cardAppSpinner = findViewById(R.id.spinner4);
        summaryText = findViewById(R.id.select);
        writeSimButton = findViewById(R.id.writeCert);
        connectStateText = findViewById(R.id.connectstate);
        testButton = findViewById(R.id.gototest);
        bleStateText = findViewById(R.id.blenametext);
        systemSpinner.setPrompt("请先选择公司");
        blename_text = findViewById(R.id.blename_text);
        // Fills the system spinner and preselects the first system's first card application. It
        // must run after systems and the spinner fields are assigned above.
        populateSpinners();
        systemSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                FileLogger.getInstance().info("spinner1选择了" + position);
                // The position maps straight into systems because systemOptions was built from
                // that list in the same order.
                selectedSystem = systems.get(position);
                List<ClientLoginResponse.ApplicationItem> applicationList = selectedSystem.getApplicationList();
                List<ClientLoginResponse.UserItem> userList = systems.get(position).getUserList();
                // Employee and card-app lists are rebuilt from scratch for each system. The app
                // list is only emptied here when the system has no card applications; otherwise
                // the card-app listener rebuilds it.
                userOptions.clear();
                cardAppOptions.clear();
                if (applicationList != null && applicationList.size() > 0) {
                    for (ClientLoginResponse.ApplicationItem item : applicationList) {
                        LabelPair<String, String> pair = new LabelPair<>(item.getApplicationName(), item.getApplicationId());
                        cardAppOptions.add(pair);
                    }
                } else {
                    showToast("此公司卡应用列表为空");
                    appOptions.clear();
                    ArrayAdapter<LabelPair<String, Integer>> appAdapter = new ArrayAdapter<>(ChoosePersionPage.this, android.R.layout.simple_selectable_list_item, appOptions);
                    applicationSpinner.setAdapter(appAdapter);
                }
                // The adapter is set even when cardAppOptions is empty, so a card app from the
                // previously chosen system cannot stay selected.
                ArrayAdapter<LabelPair<String, String>> cardAppAdapter = new ArrayAdapter<>(ChoosePersionPage.this, android.R.layout.simple_selectable_list_item, cardAppOptions);
                cardAppSpinner.setAdapter(cardAppAdapter);
                if (userList != null && userList.size() > 0) {
                    for (ClientLoginResponse.UserItem item : userList) {
                        LabelPair<String, String> pair = new LabelPair<>(item.getUserName(),
                                item.getPhoneNumber());
                        userOptions.add(pair);
                    }
                } else {
                    showToast("此公司员工列表为空");
                }
                ArrayAdapter<LabelPair<String, String>> userAdapter = new ArrayAdapter<>(ChoosePersionPage.this, android.R.layout.simple_selectable_list_item, userOptions);

                userSpinner.setAdapter(userAdapter);
                refreshSummary();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        cardAppSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                FileLogger.getInstance().info("spinner4选择了" + position);
                showToast(position + "");
                appItems.clear();
                appOptions.clear();
                // The position indexes the selected system's application list. It lines up with
                // cardAppOptions because both were built from that list in order.
                applicationItems = selectedSystem.getApplicationList();
                if (applicationItems == null || applicationItems.size() == 0) {
                    showToast("此公司卡应用列表为空");
                    return;
                }
                selectedApplication = applicationItems.get(position);
                // appItems was cleared above, so after this it holds only the apps of this card
                // application.
                appItems.addAll(selectedApplication.getAppList());
                if (appItems != null && appItems.size() > 0) {
                    for (ClientLoginResponse.AppItem item : appItems) {
                        // The stored Integer is the item's position in appItems as found by
                        // indexOf (the first equal element). The connect button later uses it to
                        // look up appId and containerId.
                        LabelPair<String, Integer> pair = new LabelPair<>(item.getAppName(), appItems.indexOf(item));
                        appOptions.add(pair);
                    }
                } else {
                    showToast("此公司应用列表为空-2");
                }
                ArrayAdapter<LabelPair<String, Integer>> appAdapter = new ArrayAdapter<>(ChoosePersionPage.this, android.R.layout.simple_selectable_list_item, appOptions);
                applicationSpinner.setAdapter(appAdapter);
                refreshSummary();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        applicationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Only the summary changes here. The chosen app is read from the spinner when the
                // connect button is pressed.
                refreshSummary();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                refreshSummary();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        Button button = findViewById(R.id.button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabelPair<String, String> system = (LabelPair<String, String>) systemSpinner.getSelectedItem();

                LabelPair<String, Integer> application = (LabelPair<String, Integer>) applicationSpinner.getSelectedItem();
                LabelPair<String, String> user = (LabelPair<String, String>) userSpinner.getSelectedItem();
                LabelPair<String, String> cardApp = (LabelPair<String, String>) cardAppSpinner.getSelectedItem();
                // An empty list leaves its spinner with no selection, so a null here stops before
                // any connect is attempted.
                if (application == null) {
                    showToast("请选择正确的应用");
                    return;
                }

                if (user == null) {
                    showToast("请选择正确的员工");
                    return;
                }

                if (cardApp == null) {
                    showToast("请选择正确的卡应用");
                    return;
                }
                // Employee entries hold the name in first and the phone number in second, so
                // phoneNumber gets the number and bleKey gets the employee name.
                String phoneNumber = user.second;
                String bleKey = user.first;
                String iccid = ChoosePersionPage.this.iccid;
                // application.second is the index stored when appOptions was built, so it resolves
                // to the matching AppItem in appItems.
                String appId = appItems.get(application.second).getAppId();
                String containerId = appItems.get(application.second).getContainerId();
                // deviceName stays null until a connection has succeeded. On the first
                // attempt this value is passed through as null.
                String bleName = deviceName;
                String applicationId = cardApp.second;
                connectSim(applicationId, containerId, phoneNumber, iccid, appId, bleName, bleKey);
            }
        });

        writeSimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fields set by the last successful bind. The button is only made visible
                // after such a bind and is hidden again by refreshSummary.
                verifyUuid(uuid, appId, cardId);
            }
        });
        blename_text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies whatever blename_text shows, which is the latest progress text from
                // ConnectCallback.onprocess.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", blename_text.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "已复制到剪切板", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public final void connectSim(String applicationId, String containerId, String phoneNumber, String iccid, String appId, String bleName, String bleKey) {
        // An earlier successful connection is released first, so the singleton starts each attempt
        // from a released state.
        if (connect) {
            ZBSimUtil.getInstance().release();
        }
        connectStateText.setVisibility(View.VISIBLE);
        // The singleton gets these ids before connectDevice, so the ids in use are the ones from
        // this click.
        ZBSimUtil.getInstance().setApplicationId(applicationId);
        ZBSimUtil.getInstance().setAppId(appId);
        ZBSimUtil.getInstance().setContainerId(containerId);
        connectStateText.setText("sim卡连接中...");
        // The callback keeps the values chosen at click time, so later steps use them even if the
        // spinners change during the connect.
        ZBSimUtil.getInstance().connectDevice(ChoosePersionPage.this, false, phoneNumber, new ConnectCallback(phoneNumber, appId, bleName, bleKey, applicationId));
    }

    public final void populateSpinners() {
        // 在这里填充下拉列表的选项
        for (ClientLoginResponse.SystemItem system : systems) {
            LabelPair<String, String> pair = new LabelPair<>(system.getSysName(), system.getSysId());
            systemOptions.add(pair);
        }
        ArrayAdapter<LabelPair<String, String>> systemAdapter = new ArrayAdapter<>(this, android.R.layout.simple_selectable_list_item, systemOptions);
        systemSpinner.setAdapter(systemAdapter);

        // Requires at least one system. The first one is preselected so the card-app listener has
        // a selectedSystem before any system choice is made.
        selectedSystem = systems.get(0);
        applicationItems = selectedSystem.getApplicationList();
        if (applicationItems == null || applicationItems.size() == 0) {
            showToast("此公司卡应用列表为空");
            return;
        }
        selectedApplication = applicationItems.get(0);
        // appItems starts empty here, so after this it holds only the first card application's
        // apps.
        appItems.addAll(selectedApplication.getAppList());
        if (appItems != null && appItems.size() > 0) {
            for (ClientLoginResponse.AppItem item : appItems) {
                LabelPair<String, Integer> pair = new LabelPair<>(item.getAppName(), appItems.indexOf(item));
                appOptions.add(pair);
            }
            ArrayAdapter<LabelPair<String, Integer>> appAdapter = new ArrayAdapter<>(this, android.R.layout.simple_selectable_list_item, appOptions);
            applicationSpinner.setAdapter(appAdapter);
        } else {
            showToast("此公司应用列表为空-0");
        }
    }

    public final void refreshSummary() {
        try {
            // If the system spinner has no selected item this line throws, and the catch then
            // leaves the summary as it was.
            String selectedSystem = systemSpinner.getSelectedItem().toString();
            String selectedApplication = applicationSpinner.getSelectedItem() == null ? "无应用" : applicationSpinner.getSelectedItem().toString();
            String selectedUser = userSpinner.getSelectedItem() == null ? "无员工" : userSpinner.getSelectedItem().toString();
            String selectedCardApp = cardAppSpinner.getSelectedItem() == null ? "无卡应用" : cardAppSpinner.getSelectedItem().toString();
            String summary = "您选择了" + "\n" + selectedSystem + "\n" + selectedApplication + "\n" + selectedCardApp + "\n" + selectedUser;
            summaryText.setText(summary);
            // Any change of selection hides the write button, so a new bind must succeed before
            // writing again.
            writeSimButton.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Device name reported by the last successful connect; null before that.
     */
    public String deviceName;

    /**
     * Carries one connect attempt's parameters through the chain. connectSuccess reads the ICCID,
     * and a successful read triggers checkActive with these values.
     */
    public class ConnectCallback implements SimBaseClass.ConnectCallBack {
        public final String phoneNumber;
        public final String appId;
        public final String bleName;
        public final String applicationId;
        public final String bleKey;

        public ConnectCallback(String phoneNumber, String appId, String bleName, String bleKey, String applicationId) {
            this.phoneNumber = phoneNumber;
            this.appId = appId;
            this.bleName = bleName;
            this.bleKey = bleKey;
            this.applicationId = applicationId;
        }

        @Override
        public void onprocess(String process) {
            blename_text.setText(process);
        }

        @Override
        public void connectFail(String msg) {
            // The failure update is posted with runOnUiThread because it changes views.
            runOnUiThread(() -> showConnectFailure(msg));
        }

        private void showConnectFailure(String msg) {
            // Clearing iccid and connect makes a later checkActive stop instead of using the card
            // that just failed.
            iccid = "";
            connect = false;
            connectStateText.setText("sim卡连接失败" + msg);
        }

        @Override
        public void connectSuccess(String result, String deviceName) {
            runOnUiThread(() -> showConnectSuccess(deviceName));
            fetchIccid(new CheckActiveCallback());
        }

        private void showConnectSuccess(String deviceName) {
            // The device name is stored on the activity so the next connect click and the bind
            // fallback can use it.
            ChoosePersionPage.this.deviceName = deviceName;
            connect = true;
            bleStateText.setText("");
            connectStateText.setText("sim卡连接成功..." + deviceName);
        }

        /**
         * An error ends the chain here. The failure text that fetchIccid already wrote stays on
         * screen.
         */
        public class CheckActiveCallback implements BaseCallBack {
            @Override
            public void onError(String errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess(String data) {
                // phoneNumber goes into checkActive's uuid parameter, so the uuid that is bound
                // and later verified is the employee's phone number.
                checkActive(phoneNumber, appId, bleName, bleKey, applicationId);
            }
        }
    }

    /**
     * Sends the SDK's default APDU. The reply counts as the card's ICCID only when respCode equals
     * "9000", and the ICCID is taken from respDesc.
     */
    public final void fetchIccid(BaseCallBack callback) {
        ZBSimUtil.getInstance().sendDefaultApdu(new APDUCallBack() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                connectStateText.setText("获取iccid失败错误码" + errorMsg);
                // Any failure reports empty codes to the callback; the detail is only shown in
                // connectStateText.
                callback.onError("", "");
            }

            @Override
            public void onSuccess(BleSimResponse data) {
                if (TextUtils.equals(data.respCode, "9000")) {
                    iccid = data.respDesc;
                    connectStateText.setText("iccid为: " + iccid + "\n" + "蓝牙名称为:" + deviceName);
                    callback.onSuccess("");
                } else {
                    connectStateText.setText("获取iccid失败:返回码" + data.respCode);
                    callback.onError("", "");
                }
            }
        });
    }

    public final void checkActive(String uuid, String appId, String bleName, String bleKey, String applicationId) {
        // Activation is only checked on a live connection. Otherwise only the BLE status text is
        // updated.
        if (!connect) {
            bleStateText.setText("蓝牙未连接");
            return;
        }
        ZBSimUtil.getInstance().checkActivation(uuid, appId, new CheckActiveCallBack() {
            @Override
            public void onError(String errorMsg) {
                bleStateText.setText("激活失败" + errorMsg);
            }

            @Override
            public void onSuccess(String enableStatus) {
                // The enable status is not inspected: any success moves on to binding, using the
                // ICCID field as fetchIccid stored it.
                saveUuidAndPhoneNumber(uuid, iccid, appId, bleName, bleKey, applicationId);
            }
        });
    }

    public final void saveUuidAndPhoneNumber(String uuid, String iccid, String appId, String bleName, String bleKey, String applicationId) {
        // An empty or null BLE name falls back to the device name reported by the last successful
        // connect.
        if (TextUtils.isEmpty(bleName)) {
            bleName = deviceName;
        }
        // The bleName parameter may be reassigned above, so the anonymous callback captures
        // this final copy instead. This copy includes the fallback value.
        String finalBleName = bleName;
        // The bind call gets uuid, ICCID, both ids and bleName with its fallback. bleKey is not
        // sent here but is kept for after a success.
        ZBSimUtil.getInstance().saveUuidPhoneNumber(uuid, iccid, appId, bleName, applicationId, new SaveUuidPhoneNumberCallback() {
            @Override
            public void onError(String errorMsg) {
                showToast("绑定失败" + errorMsg);
            }

            @Override
            public void onSuccess(String msg) {
                showToast(msg);
                // A successful bind is the only place that shows the write button and stores the
                // values that button will send.
                writeSimButton.setVisibility(View.VISIBLE);
                ChoosePersionPage.this.uuid = uuid;
                // cardId is the ICCID, which verifyUuid later sends as the card id.
                cardId = iccid;
                ChoosePersionPage.this.appId = appId;
                ChoosePersionPage.this.bleName = finalBleName;
                ChoosePersionPage.this.bleKey = bleKey;
            }
        });
    }

    public final void verifyUuid(String uuid, String appId, String cardId) {
        ZBSimUtil.getInstance().verifyUuidPhoneNumber(uuid, appId, cardId, new VerifyUuidCallback() {
            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onSuccess(String appId, String userName, String bleKey) {
                showToast("认证成功");
                Intent intent = new Intent(ChoosePersionPage.this, WriteCerActivity.class);
                // The "phone" extra is the uuid, which is the employee phone number chosen for the
                // bind.
                intent.putExtra("phone", uuid);
                intent.putExtra("userName", userName);
                intent.putExtra("appId", appId);
                intent.putExtra("bleKey", bleKey);
                startActivity(intent);
            }
        });
    }

}
