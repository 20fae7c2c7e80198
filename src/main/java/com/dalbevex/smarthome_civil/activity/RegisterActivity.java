/*
 * Serves as both the registration screen and the password-reset screen; the "title" intent extra
 * decides which. "忘记密码" labels the button "确定" and submits to UPDATEPASSWORD, and any other value
 * submits to REGISTER. The user first asks for a code: the phone number is posted to
 * PHONEVALIDCODE, and a reply with status 1 starts a 180-second countdown. Submitting checks the
 * fields locally, then posts phone, password and code. The server replies with JSON whose "status"
 * is 1 for success or 0 with an "errorMsg". On success the phone number (and, when "isSelect" is
 * set, the password) is saved to SPUtils and the screen closes.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.socket.ConstantUtil;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.CountDownButton;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
    /**
     * Holds this activity so the anonymous StringCallback classes can pass it to ToolUtils, where
     * a bare this would be the callback.
     */
    private RegisterActivity mActivity;
    private EditText mPhoneEt, mCodeEt, mPasswordEt, mNewPasswordEt;
    private CountDownButton countDownButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_register);
        initViews();
    }

    private void initViews() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mPhoneEt = (EditText) findViewById(R.id.phone_et);
        mCodeEt = (EditText) findViewById(R.id.code_et);
        mPasswordEt = (EditText) findViewById(R.id.password_et);
        mNewPasswordEt = (EditText) findViewById(R.id.newpassword_et);
        countDownButton = (CountDownButton) findViewById(R.id.countDownButton);
        countDownButton.setOnClickListener(this);
        Button mRegisterBt = (Button) findViewById(R.id.register_bt);
        mRegisterBt.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        // With no title extra, the title and button keep their layout text, and submission goes to
        // REGISTER because the check below compares "忘记密码" against a possibly null extra.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            mTitle.setText(getIntent().getStringExtra("title"));
            // Safe from null here because the isEmpty check above has already passed.
            if (getIntent().getStringExtra("title").equals("忘记密码")) {
                mRegisterBt.setText("确定");
            } else {
                mRegisterBt.setText("注册");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.countDownButton:
                // Requesting a code checks only the network and a non-empty phone; the
                // mobile-format check is applied only on submit.
                if (!ToolUtils.isNetworkConnected(this)) {
                    ToolUtils.showTost(this, "当前网络不可用，请检查手机网络");
                } else if (TextUtils.isEmpty(mPhoneEt.getText().toString())) {
                    ToolUtils.showTost(this, "手机号不能为空！");
                } else {
                    ToolUtils.showProgressDialog(this);
                    OkHttpUtils.post()
                            .url(ConstantUtil.URL + ConstantUtil.PHONEVALIDCODE)
                            .addParams("phone", mPhoneEt.getText().toString())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    ToolUtils.dismissProgressDialog();
                                    ToolUtils.showTost(mActivity, "获取手机验证码失败!");
                                    Log.e("返回数据：", request + "返回数据：" + e);
                                }

                                @Override
                                public void onResponse(String response) {
                                    ToolUtils.dismissProgressDialog();
                                    Log.e("返回数据：", "返回数据：" + response);
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        // status is parsed from its string form, so numeric 1 and
                                        // "1" both match. A value such as "1.0" makes parseInt
                                        // throw, and the catch only prints it.
                                        if (Integer.parseInt(obj.get("status").toString()) == 1) {
                                            ToolUtils.showTost(mActivity, "验证码已发送至你的手机，请注意查收！");
                                            // 180000 ms is 180 seconds, or three minutes, of
                                            // countdown.
                                            countDownButton.onStart(180000L);
                                        } else if (Integer.parseInt(obj.get("status").toString()) == 0) {
                                            ToolUtils.showTost(mActivity, obj.get("errorMsg").toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                }
                break;
            case R.id.register_bt:
                // The checks run in order and the first failure shows its toast and stops. For
                // example, a valid phone with an empty code shows "验证码不能为空！" and the password is
                // never checked.
                if (!ToolUtils.isNetworkConnected(this)) {
                    ToolUtils.showTost(this, "当前网络不可用，请检查手机网络");
                } else if (TextUtils.isEmpty(mPhoneEt.getText().toString())) {
                    ToolUtils.showTost(this, "手机号不能为空！");
                } else if (!ToolUtils.isMobileNO(mPhoneEt.getText().toString())) {
                    ToolUtils.showTost(this, "手机格式有误！");
                } else if (TextUtils.isEmpty(mCodeEt.getText().toString())) {
                    ToolUtils.showTost(this, "验证码不能为空！");
                } else if (TextUtils.isEmpty(mPasswordEt.getText().toString())) {
                    ToolUtils.showTost(this, "密码不能为空！");
                } else if (mPasswordEt.getText().toString().length() < 6) {
                    ToolUtils.showTost(this, "密码长度不能足6位！");
                } else if (!mPasswordEt.getText().toString().equals(mNewPasswordEt.getText().toString())) {
                    ToolUtils.showTost(this, "两次密码不一致！");
                } else {
                    try {
                        String mUrl;
                        // Putting the literal first keeps this comparison working when the "title"
                        // extra is absent.
                        if ("忘记密码".equals(getIntent().getStringExtra("title"))) {
                            mUrl = ConstantUtil.URL + ConstantUtil.UPDATEPASSWORD;
                        } else {
                            mUrl = ConstantUtil.URL + ConstantUtil.REGISTER;
                        }
                        ToolUtils.showProgressDialog(this);
                        OkHttpUtils.post()
                                .url(mUrl)
                                .addParams("phone", mPhoneEt.getText().toString())
                                .addParams("password", mPasswordEt.getText().toString())
                                .addParams("code", mCodeEt.getText().toString())
                                .build()
                                .connTimeOut(60 * 1000L)
                                .execute(new StringCallback() {

                                    @Override
                                    public void onError(Request request, Exception e) {
                                        // The countdown is stopped on both the error and the
                                        // response path, so a submit attempt always ends it.
                                        countDownButton.onStop();
                                        ToolUtils.dismissProgressDialog();
                                        Log.e("返回数据：", request + "返回数据：" + e);
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        ToolUtils.dismissProgressDialog();
                                        countDownButton.onStop();
                                        Log.e("返回数据：", "返回数据：" + response);
                                        try {
                                            JSONObject obj = new JSONObject(response);
                                            if (Integer.parseInt(obj.get("status").toString()) == 1) {
                                                // On success the server's "data" field is shown as
                                                // the message.
                                                ToolUtils.showTost(mActivity, obj.get("data").toString());
                                                // The phone number is stored under "phone" whatever
                                                // the remember-password setting is.
                                                SPUtils.putValue(mActivity, "phone", mPhoneEt.getText().toString());
                                                // 只在登录页选了记住密码时保存密码
                                                if (SPUtils.getIsFirst(mActivity, "isSelect")) {
                                                    SPUtils.putValue(mActivity, "password", mPasswordEt.getText().toString());
                                                }
                                                // The screen closes only when status is 1; with
                                                // status 0 the user stays here to correct the input.
                                                finish();
                                            } else if (Integer.parseInt(obj.get("status").toString()) == 0) {
                                                ToolUtils.showTost(mActivity, obj.get("errorMsg").toString());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
        }

    }


}
