/*
 * Collects free-text feedback, shows how many of 200 characters remain, and posts the text with
 * the logged-in user id to the feedback URL through OkHttpUtils. A text watcher updates the
 * counter on every edit. Submit rejects empty text, otherwise shows a progress dialog, and the
 * HTTP callback dismisses it and then either shows an error toast or shows a thank-you toast and
 * closes the screen.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.socket.ConstantUtil;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class MineOpinionActivity extends Activity implements View.OnClickListener {

    private EditText mOpinionEt;
    private TextView mNumberTv;
    /**
     * The anonymous HTTP callback uses this reference as the toast context, because plain this
     * inside it would be the callback.
     */
    private MineOpinionActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        mActivity = this;
        setContentView(R.layout.activity_mine_opinion);
        initViews();
    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("意见反馈");
        mNumberTv = (TextView) findViewById(R.id.number_tv);
        mOpinionEt = (EditText) findViewById(R.id.opinion_et);
        mOpinionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows maxNum minus the current length; for example, 15 typed
                // characters give "185/200". It is only rewritten after an edit.
                mNumberTv.setText(maxNum - s.length() + "/" + maxNum);
            }
        });
        Button mSubmitBt = (Button) findViewById(R.id.submit_bt);
        mSubmitBt.setOnClickListener(this);
    }

    /**
     * The watcher above reads this value even though it is declared further down, because it is a
     * final instance field set when the object is created.
     */
    final int maxNum = 200;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit_bt:
                // Only text of length zero is rejected; text made only of spaces passes and is
                // sent as it is.
                if (TextUtils.isEmpty(mOpinionEt.getText().toString())) {
                    ToolUtils.showTost(this, "请先填写您的反馈意见！");
                } else {
                    ToolUtils.showProgressDialog(this);
                    // The content is read from the field again at send time, and userId is
                    // whatever MyApplication.getLoginUserId() returns. onError leaves the screen
                    // open so the user can submit again. onResponse treats any response body as
                    // success, logs it and finishes.
                    OkHttpUtils.post().url(ConstantUtil.URL + ConstantUtil.SUGGESTIONFEEBACK).addParams("userId", MyApplication.getLoginUserId())
                            .addParams("content", mOpinionEt.getText().toString()).build().execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Exception e) {
                            ToolUtils.dismissProgressDialog();
                            ToolUtils.showTost(mActivity, "意见反馈失败，请稍后重试！");
                        }

                        @Override
                        public void onResponse(String response) {
                            ToolUtils.dismissProgressDialog();
                            ToolUtils.showTost(mActivity, "意见反馈成功，感谢您的支持！");
                            Log.e("返回数据：", "返回数据：" + response);
                            finish();
                        }
                    });
                }
                break;
        }
    }
}
