/*
 * Lists the user's scenes in a three-column grid and lets them add, select or delete scenes,
 * reusing the scene fragment's layout as a standalone screen. onCreate registers with EventBus,
 * shows a progress dialog and sends "GetScene" through ControlUtils. helloEventBus then handles
 * the string replies: GetScene fills or empties the grid, and a successful DeleteScene reloads the
 * list. The public static isChoosed flag holds selection mode. The edit text turns it on, the
 * complete button turns it off, and an empty list and onDestroy reset it.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.MineSceneAdapter;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.SenceBean;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class MineSceneActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so it outlives the instance; onDestroy resets it so the next visit starts outside
     * selection mode.
     */
    public static boolean isChoosed = false;
    private RecyclerView mSceneRV;
    private ControlUtils control = new ControlUtils();
    private MineSceneAdapter mAdapter;
    private Button mCompleteBt;
    private ImageView mAdd;
    private TextView mEditTv,mDefaultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        // This layout is shared with the scene fragment, so initViews sets the title, hides the
        // content view and makes back, add and edit visible.
        setContentView(R.layout.fragment_scene);
        initViews();
        EventBus.getDefault().register(this);
        ToolUtils.showProgressDialog(this);
        ControlUtils.GetType("GetScene");
    }

    private void initViews() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mBack.setVisibility(View.VISIBLE);
        mSceneRV = (RecyclerView) findViewById(R.id.scene_rv);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        mSceneRV.setLayoutManager(mLayoutManager);
        mAdd = (ImageView) findViewById(R.id.add);
        mAdd.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("场景管理");
        TextView content = (TextView) findViewById(R.id.content);
        content.setVisibility(View.GONE);
        mEditTv = (TextView) findViewById(R.id.edit_tv);
        mEditTv.setOnClickListener(this);
        mCompleteBt = (Button) findViewById(R.id.complete_bt);
        mCompleteBt.setOnClickListener(this);
        mAdd.setVisibility(View.VISIBLE);
        mEditTv.setVisibility(View.VISIBLE);
        mDefaultTv = (TextView) findViewById(R.id.default_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                // Request code 0 matches the reload check in onActivityResult.
                startActivityForResult(new Intent(MineSceneActivity.this, SceneAddActivity.class).putExtra("state", "0"), 0);
                break;
            case R.id.edit_tv:
                // Selection mode needs a loaded adapter; with no scenes yet mAdapter is null and
                // the tap is ignored.
                if (mAdapter != null) {
                    isChoosed = true;
                    mCompleteBt.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.complete_bt:
                if (mAdapter != null) {
                    isChoosed = false;
                    mAdapter.notifyDataSetChanged();
                    mCompleteBt.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // The dialog is dismissed before parsing, so even a message that fails to parse closes
            // it.
            ToolUtils.dismissProgressDialog();
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // TextUtils.isEmpty rejects both a null and an empty state before equals is called;
            // the type is not checked for null.
            if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("GetScene")) {
                // The scene list is parsed only for a successful GetScene reply, not for every
                // message.
                SenceBean mInfo = GsonUtils.parseJsonWithGson(message.toString(), SenceBean.class);
                if (mInfo.getSceneInfo().size() > 0) {
                    mSceneRV.setVisibility(View.VISIBLE);
                    mDefaultTv.setVisibility(View.GONE);
                    // A new adapter is built for each successful reply instead of updating the
                    // existing one.
                    mAdapter = new MineSceneAdapter(MineSceneActivity.this, mInfo.getSceneInfo());
                    mSceneRV.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else {
                    // The empty case keeps whatever text mDefaultTv has. After a failure that is
                    // the server's message, because the branch below overwrites it.
                    mDefaultTv.setVisibility(View.VISIBLE);
                    mSceneRV.setVisibility(View.GONE);
                    mCompleteBt.setVisibility(View.GONE);
                    isChoosed = false;
                }

            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("GetScene")) {
                // The server's failure message replaces the default empty-state text, and that
                // text stays for later empty results.
                mDefaultTv.setText(job.getMsg());
                mDefaultTv.setVisibility(View.VISIBLE);
                mSceneRV.setVisibility(View.GONE);
                mCompleteBt.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("DeleteScene")) {
                // The "成功" toast appears only when the reply's identifier equals
                // ControlUtils.sendTime; the list is reloaded in either case.
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                    ToolUtils.showTost(this, "成功");
                }
                ToolUtils.showProgressDialog(MineSceneActivity.this);
                ControlUtils.GetType("GetScene");
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("DeleteScene")) {
                ToolUtils.showTost(MineSceneActivity.this, job.getMsg());
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
                ToolUtils.showTost(this, "socket断开连接！");
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events from reaching a destroyed instance.
        EventBus.getDefault().unregister(this);
        isChoosed = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 0 reloads the scenes; any other result leaves the grid as it
        // is.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ToolUtils.showProgressDialog(this);
            ControlUtils.GetType("GetScene");
        }
    }
}
