/*
 * Shows the user's rooms in a three-column grid, with an edit mode, an add button and a back
 * button. On creation it registers with EventBus, shows a progress dialog and sends a "GetRoom"
 * request through ControlUtils. Replies come back later as JSON strings to helloEventBus, which
 * either builds a new adapter or shows the empty-state text. Edit mode lives in the public static
 * isEditing flag, so code outside this instance can read it. A successful DeleteRoom reply, or an
 * OK result from RoomAddActivity, triggers a fresh GetRoom.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.RoomAdapter;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.RoomInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class MineRoomActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so the value outlives this activity instance; onDestroy clears it so the next
     * instance starts outside edit mode.
     */
    public static boolean isEditing = false;
    private RecyclerView mRecyclerView;
    private RoomAdapter mAdapter;
    private TextView mCancelTv,mDefaultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_mine_room);
        initViews();
        EventBus.getDefault().register(this);
        ToolUtils.showProgressDialog(this);
        // No result is returned here; the reply arrives asynchronously as a String event, and
        // helloEventBus dismisses the dialog.
        ControlUtils.GetType("GetRoom");
    }

    private void initViews() {
        ImageView mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        ImageView mAdd = (ImageView) findViewById(R.id.add);
        mAdd.setOnClickListener(this);
        TextView mEditTv = (TextView) findViewById(R.id.edit_tv);
        mEditTv.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mCancelTv.setOnClickListener(this);
        mDefaultTv = (TextView) findViewById(R.id.default_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add:
                // Request code 0 is the one onActivityResult checks before reloading the list.
                startActivityForResult(new Intent(MineRoomActivity.this, RoomAddActivity.class).putExtra("state", "0"), 0);
                break;
            case R.id.edit_tv:
                // Edit mode can only be entered after a list has loaded; before that mAdapter is
                // null and the click does nothing.
                if (mAdapter != null) {
                    isEditing = true;
                    mCancelTv.setVisibility(View.VISIBLE);
                    // Rebinding every item lets each one show the new isEditing value.
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.cancel_tv:
                if (mAdapter != null) {
                    mCancelTv.setVisibility(View.GONE);
                    isEditing = false;
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Receives every String posted on the default EventBus while this activity is registered, on
     * the main thread. Each message is parsed twice: as JsonInfo for state and type, and as
     * RoomInfo for the list. Any parse error or null value lands in the catch and is only printed.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // The dialog closes for any message that parses, whatever its type, including
            // NoConnection and OverTime.
            ToolUtils.dismissProgressDialog();
            RoomInfo mInfo = GsonUtils.parseJsonWithGson(message.toString(), RoomInfo.class);
            // Only the state is null-checked; a null type throws, and the exception is swallowed
            // by the catch below.
            if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("GetRoom")) {
                if (mInfo.getRoomInfos().size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mDefaultTv.setVisibility(View.GONE);
                    // Each successful reply replaces the adapter with a new one built on the fresh
                    // list, rather than updating the old adapter's data.
                    mAdapter = new RoomAdapter(this, mInfo.getRoomInfos());
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    Log.e("进来了----->","进来了----->"+mInfo.getRoomInfos().size());
                    mDefaultTv.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    mCancelTv.setVisibility(View.GONE);
                    mInfo.getRoomInfos().clear();
                    // An empty list also ends edit mode, and the old adapter (if any) is refreshed
                    // so its items stop showing edit controls.
                    isEditing = false;
                    if (mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }
                }

            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("GetRoom")) {
                mDefaultTv.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mCancelTv.setVisibility(View.GONE);
                isEditing = false;
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("DeleteRoom")) {
                // After a delete succeeds the list is fetched again; no progress dialog is shown
                // for this reload.
                ControlUtils.GetType("GetRoom");
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("DeleteRoom")) {
                ToolUtils.showTost(this, job.getMsg().toString());
            } else if (job.getState() != null && job.getState().equals("Failure") && job.getType().equals("NoConnection")) {
                ToolUtils.showTost(this, "socket断开连接！");
            } else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("OverTime")) {
                ToolUtils.showTost(this, "网络不给力，请稍后重试！");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first means no further events reach this destroyed instance.
        EventBus.getDefault().unregister(this);
        isEditing = false;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the add screen (request 0) reloads the list; a cancelled add leaves
        // it unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ToolUtils.showProgressDialog(this);
            ControlUtils.GetType("GetRoom");
        }
    }
}
