/*
 * Collects a feedback form (name, email, free text and a topic from a spinner), checks it on the
 * UI thread and posts it as form-encoded fields from a background HandlerThread. onCreate must run
 * getViews before starting the thread, because the network handler reads those views. Each submit
 * queues one empty message; the network thread builds the parameters, makes a blocking POST and
 * hands the reply back to the UI thread. A reply code of 1 opens a success screen, and when that
 * screen returns, this form is cleared and closed. The page also holds a switch that stores a
 * log-collection preference.
 */
package com.jalribex.teethcare.settingpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.jalribex.teethcare.BaseActivity;
import com.jalribex.teethcare.R;
import com.jalribex.teethcare.adapter.SpinnerAdapter;
import com.jalribex.teethcare.customviews.ShSwitchView;
import com.jalribex.teethcare.netbeans.OtaHttpReturn;
import com.jalribex.teethcare.services.Common;
import com.jalribex.teethcare.utils.AppManager;
import com.jalribex.teethcare.utils.HttpJsonUtils2;
import com.jalribex.teethcare.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 反馈建议界面
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, ShSwitchView.OnSwitchStateChangeListener {

    /**
     * Request code for the success screen, so onActivityResult can tell that screen's return apart
     * from others.
     */
    private static int REQ_SUCCESS = 2;

    Button btn_post;
    ImageView iv_back;
    EditText et_name, et_email, et_text;
    ShSwitchView switchView; // 开关按钮

    Handler network_handler;
    Spinner sp;

    /**
     * Owns the looper for network work. onLooperPrepared runs on this thread, so the no-argument
     * Handler built there is bound to its looper, not the main one, and network_handler stays null
     * until then.
     */
    HandlerThread network_thread = new HandlerThread("network") {
        public void onLooperPrepared() {
            network_handler = new Handler() {
                public void handleMessage(Message msg) {
                    // The message carries no data: every field is read from the views when the
                    // message is handled, and the topic is the string array entry at the spinner's
                    // current position.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    String[] topics = getResources().getStringArray(R.array.feedback_topics);
                    params.add(new BasicNameValuePair("appName", "Teethcare"));
                    params.add(new BasicNameValuePair("osType", "Android"));
                    params.add(new BasicNameValuePair("name", et_name.getText().toString()));
                    params.add(new BasicNameValuePair("email", et_email.getText().toString()));
                    params.add(new BasicNameValuePair("topic", topics[sp.getSelectedItemPosition()]));
                    params.add(new BasicNameValuePair("content", et_text.getText().toString()));

                    // A blocking call, kept off the main thread by running here; return_feedback
                    // checks the result for null.
                    final OtaHttpReturn mReturn = HttpJsonUtils2
                            .doPostFormEncoded_Sync(
                                    "http://api.feedback-service.example/intlsso/opinion/save",
                                    params, OtaHttpReturn.class);
                    // The reply is passed back so that return_feedback, and any screen it opens,
                    // runs on the main thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            return_feedback(mReturn);
                        }
                    });
                }
            };
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        AppManager.getInstance().addActivity(this);
        getViews();
        network_thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops a queued request and ends the thread once a running one returns.
        network_thread.quit();
    }

    private void return_feedback(OtaHttpReturn mReturn) {
        // Only msgCode 1 counts as success; a null reply or any other code leaves the form as
        // filled, with no message to the user.
        if (mReturn != null && mReturn.getMsgCode() == 1) {
            Intent intent = new Intent(FeedbackActivity.this, FeedbackSuccessActivity.class);
            startActivityForResult(intent, REQ_SUCCESS);

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the success screen, whatever its resultCode, resets the fields and
        // spinner and then closes this activity.
        if (requestCode == REQ_SUCCESS) {
            et_name.setText("");
            et_email.setText("");
            et_text.setText("");
            sp.setSelection(0);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void getViews() {
        btn_post = (Button) findViewById(R.id.bt_advice);
        btn_post.setOnClickListener(this);
        switchView = (ShSwitchView) findViewById(R.id.feedback_switchView);
        // The switch starts from the stored log-collection flag in the shared user info.
        switchView.setOn(Common.userInfo.getCollectLog());
        switchView.setOnSwitchStateChangeListener(this);
        et_name = (EditText) findViewById(R.id.et_advice_name);
        et_email = (EditText) findViewById(R.id.et_advice_email);
        et_text = (EditText) findViewById(R.id.et_advice_text);
        iv_back = (ImageView) findViewById(R.id.aboutUs_iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getInstance().killTopActivity();
            }
        });
        sp = (Spinner) findViewById(R.id.feedback_spinner);
        // The spinner and the network handler both read R.array.feedback_topics, so a selected
        // position maps to the same string that is sent as the topic.
        SpinnerAdapter adapter = new SpinnerAdapter(getApplicationContext(),
                R.layout.sp_item, getResources().getStringArray(
                R.array.feedback_topics));
        sp.setAdapter(adapter);
        sp.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_post) {

            // Checks run in a fixed order and stop at the first failure: empty content, empty
            // email, empty name, then spinner position 3, each with its own toast. Only then is
            // the email checked for an '@', so 'a@b' passes and 'ab' is refused.
            if (et_text.length() == 0)
                ToastUtil.showShortToast(this, R.string.feedback_str1);
            else if (et_email.length() == 0)
                ToastUtil.showShortToast(this, R.string.feedback_str2);
            else if (et_name.length() == 0)
                ToastUtil.showShortToast(this, R.string.feedback_str13);
            else if (sp.getSelectedItemPosition() == 3)
                ToastUtil.showShortToast(this, R.string.feedback_str14);
            else {
                if (!et_email.getText().toString().contains("@"))
                    ToastUtil.showShortToast(this, R.string.feedback_str3);
                else {
                    // hand the request to the network thread
                    network_handler.sendMessage(network_handler
                            .obtainMessage());

                }
            }
        }

    }

    @Override
    public void onSwitchStateChange(View view, boolean isOn) {
        // Writes the new flag into the shared user info and saves it at once, so the choice is
        // kept without pressing submit.
        Common.userInfo.setCollectLog(isOn);
        Common.userInfo.SyncToLocal(getApplicationContext());
    }
}
