/*
 * Shows the gateways bound to the account and opens the binding screen from the title bar.
 * onCreate registers on EventBus, shows a progress dialog, then sends a GetGateway request through
 * ControlUtils. Replies arrive as JSON strings in helloEventBus on the main thread, which branches
 * on each reply's state and type. A successful delete or bind sends GetGateway again, and so does
 * a RESULT_OK from the binding screen started with request code 0, so the list is always rebuilt
 * from a fresh reply.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.GatewayListAdapter;
import com.dalbevex.smarthome_civil.bean.GetGatewayInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class MineGatewayActivity extends Activity implements View.OnClickListener {

    private ListView mGatewayLv;
    private GatewayListAdapter mAdapter;
    private TextView mDefaultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_gateway);
        initViews();
        // Registration comes before the GetGateway request on the next lines, so the reply, posted
        // as a String event, has a subscriber waiting for it; the progress dialog shown here is
        // dismissed at the top of helloEventBus by whatever event arrives first.
        EventBus.getDefault().register(this);
        ToolUtils.showProgressDialog(this);
        ControlUtils.GetGatewayID("GetGateway");
    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mMoreTv = (TextView) findViewById(R.id.more_tv);
        mMoreTv.setText("绑定网关");
        mMoreTv.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("网关列表");
        mGatewayLv = (ListView) findViewById(R.id.gateway_lv);
        mDefaultTv = (TextView) findViewById(R.id.default_tv);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more_tv:
                // Request code 0 is what onActivityResult checks before reloading the list; the
                // extras ask the binding screen for state "0" and type "1".
                startActivityForResult(new Intent(this, GatewayBindingActivity.class).putExtra("state", "0").putExtra("type", "1"), 0);
                break;
        }
    }

    /**
     * Every String event on the default bus comes here, not only replies meant for this screen;
     * the message is parsed once as JsonInfo to read state and type, and pairs not listed below
     * are ignored. Any exception, such as a parse failure or a null type, is caught and printed
     * and leaves the views as they were.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetGateway")) {
                GetGatewayInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), GetGatewayInfo.class);
                // A non-empty list gets a new adapter on every reply; an empty list hides the
                // ListView and shows the default text view instead.
                if (mInfo.getGatewayInfo().size() > 0) {
                    mGatewayLv.setVisibility(View.VISIBLE);
                    mDefaultTv.setVisibility(View.GONE);
                    mAdapter = new GatewayListAdapter(this, mInfo.getGatewayInfo());
                    mGatewayLv.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mDefaultTv.setVisibility(View.VISIBLE);
                    mGatewayLv.setVisibility(View.GONE);
                }
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("GetGateway")) {
                Log.e("Msg>>>>>>>", "Msg>>>>>>>" + job.getMsg());
                // When MyApplication.getLoginUserId() is empty, a failed lookup sends a binding
                // request instead of showing the error. The phone number fills three argument
                // positions. A successful bind reply then reloads the list.
                if (TextUtils.isEmpty(MyApplication.getLoginUserId())) {
                    ControlUtils.BindingGateway("BindingGateway", MyApplication.getPhone(), MyApplication.getPhone(),
                            MyApplication.getPhone(), "0", null);
                } else {
                    // The server message overwrites the default text, so a later empty list shows
                    // this message rather than the layout's own text.
                    mDefaultTv.setText(job.getMsg());
                    mDefaultTv.setVisibility(View.VISIBLE);
                    mGatewayLv.setVisibility(View.GONE);

                }
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("DeleteGateway")) {
                // A deletion is reflected by fetching the whole list again rather than removing
                // the row from the adapter.
                ControlUtils.GetGatewayID("GetGateway");
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("DeleteGateway")) {
                ToolUtils.showTost(this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                // A timeout arrives with state Success and type OverTime; it only shows a toast,
                // because the dialog was already dismissed above.
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("BindingGateway")) {
                ControlUtils.GetGatewayID("GetGateway");
                // Without a user id (gateway login) the gateway bound itself in the GetGateway branch
                // above, its serial standing as the phone: it becomes the chosen gateway. A cloud
                // user's chosen gateway stays.
                if (TextUtils.isEmpty(MyApplication.getLoginUserId()))
                    SPUtils.putValue(this, "GatewaySeq", MyApplication.getPhone());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops helloEventBus from being called on a destroyed activity and drops
        // the bus's reference to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the binding screen reloads the list; a cancelled bind leaves it
        // unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ControlUtils.GetGatewayID("GetGateway");
        }
    }
}
