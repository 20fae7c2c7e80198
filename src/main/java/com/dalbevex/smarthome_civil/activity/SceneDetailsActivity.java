/*
 * Shows one scene's details fetched over the socket control channel and lets the user switch the
 * scene on or off or open it for editing. onCreate reads the title and sceneId extras, registers
 * with EventBus, shows a progress dialog and sends a GetSceneInfo request. Replies arrive as JSON
 * strings in helloEventBus on the main thread, which fills the timing row, the start button label,
 * the linked-device list and the panel list. isState mirrors the scene's on/off status and changes
 * on a matching OperateScene success or an UploadSceneState push. Editing starts SceneAddActivity
 * with request code 0, and onActivityResult refetches the scene under the name it returns.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.SceneLinkageAdapter;
import com.dalbevex.smarthome_civil.adapter.SceneSceneAdapter;
import com.dalbevex.smarthome_civil.bean.GetSenceInfo;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class SceneDetailsActivity extends Activity implements View.OnClickListener {
    private TextView mTitle;
    private RelativeLayout mOpenRl;
    private TextView mOpenime;
    private TextView mStartTv;// 开启
    private ListView mLinkedRv;// 场景联动
    private TextView mPanelTv;// 场板联动
    private View mPanelView;
    private RecyclerView mSceneRv;
    private ImageView moreTv;
    /**
     * Null until the first successful GetSceneInfo reply; the start button checks for null before
     * reading it.
     */
    private GetSenceInfo mInfo;
    /**
     * Stays empty when the title extra is missing or empty. It is sent with every request,
     * compared against UploadSceneState pushes, and replaced by the name returned from editing.
     */
    private String mName = "";
    /**
     * Stays null when the sceneId extra is missing or empty.
     */
    private String mSceneId;// 场景id
    /**
     * True when the scene status is "1". It decides whether the start button sends "1" or "0".
     */
    private boolean isState = false;// 判断是当前可执行状态时是否true为打开 false为关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_scene_details);
        initViews();
        // Registered before the request is sent so that the reply posted on the bus reaches
        // helloEventBus; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // 场景名称
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            mName = getIntent().getStringExtra("title");
        }
        // 场景id
        if (!TextUtils.isEmpty(getIntent().getStringExtra("sceneId"))) {
            mSceneId = getIntent().getStringExtra("sceneId");
        }
        mTitle.setText(mName);
        ToolUtils.showProgressDialog(SceneDetailsActivity.this);
        // The last argument is null for a query; OperateScene passes "1" to switch the scene on
        // and "0" to switch it off.
        ControlUtils.GetScene("GetSceneInfo", mName, mSceneId, null);
    }

    private void initViews() {
        mTitle = (TextView) this.findViewById(R.id.title);
        TextView mBack = (TextView) this.findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mOpenRl = (RelativeLayout) this.findViewById(R.id.open_rl);
        mOpenime = (TextView) this.findViewById(R.id.open_time);
        mStartTv = (TextView) this.findViewById(R.id.start_tv);
        mPanelTv = (TextView) this.findViewById(R.id.tv_panel);
        mPanelView = this.findViewById(R.id.view_panel);
        mStartTv.setOnClickListener(this);
        mLinkedRv = (ListView) this.findViewById(R.id.linked_rv);
        mSceneRv = (RecyclerView) this.findViewById(R.id.scene_rv);
        LinearLayoutManager manager = new LinearLayoutManager(SceneDetailsActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        TextView mSet = (TextView) this.findViewById(R.id.set);
        mSet.setOnClickListener(this);
        mSceneRv.setLayoutManager(manager);
        // Nested scrolling is turned off so the panel list moves with the page instead of
        // scrolling by itself.
        mSceneRv.setNestedScrollingEnabled(false);
        // The global scene state picks which control is shown: the edit button or the start
        // button, never both.
        if (MyApplication.getSceneState()) {// 状态为true是执行状态可以编辑
            mSet.setVisibility(View.VISIBLE);// true是执行状态
            mStartTv.setVisibility(View.GONE);
        } else {
            mSet.setVisibility(View.GONE);// 编辑状态
            mStartTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                // 给上一个界面操作的结果通过intent的result传给其
                // 的onActivityResult回调
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case R.id.set:// 编辑场景
                // When the global state is false, the editor opens with no check of the scene
                // status, and mInfo may still be null here.
                if (!MyApplication.getSceneState()) {
                    Intent intent = new Intent(this, SceneAddActivity.class);
                    Bundle b = new Bundle();
                    // The whole scene bean goes to the editor as a Serializable, together with
                    // state "1" and the scene id. Request code 0 is handled in onActivityResult.
                    b.putSerializable("bean", mInfo);
                    intent.putExtras(b);
                    intent.putExtra("state", "1");
                    intent.putExtra("sceneId", mSceneId);// 场景id
                    startActivityForResult(intent, 0);
                } else {
                    // Editing is allowed only while the loaded scene has status "0". Otherwise a
                    // dialog offers to switch the scene off first.
                    if (mInfo != null && mInfo.getSceneStatus().equals("0")) {// 0状态执行时才能编辑
                        Intent intent = new Intent(this, SceneAddActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("bean", mInfo);
                        intent.putExtras(b);
                        intent.putExtra("state", "1");
                        intent.putExtra("sceneId", mSceneId);// 场景id
                        startActivityForResult(intent, 0);
                    } else {
                        new DialogUtilTost().show(SceneDetailsActivity.this,
                                "当前模式已开启无法编辑", "算了", "现在关闭", new OnItemSelectedListener() {
                                    @Override
                                    public void getSelectedItem(String content) {
                                        // The off command is sent only when the dialog reports
                                        // "确定".
                                        if (content.equals("确定")) {
                                            ControlUtils.GetScene("OperateScene", mName,
                                                    mSceneId, "0");
                                        }
                                    }
                                });
                    }
                }
                break;
            case R.id.start_tv:// 开启与关闭
                // isFastClick drops rapid repeat taps so that a double tap does not send two
                // commands.
                if (!ToolUtils.isFastClick()) {
                    // A scene with no control channels gets a toast and no command.
                    if (mInfo != null && mInfo.getControlChannelInfos().size() >= 1) {
                        ToolUtils.showProgressDialog(SceneDetailsActivity.this);// 场景开启与关闭
                        if ((!isState)) {// 为false时是关闭状态点击之后开启
                            ControlUtils.GetScene("OperateScene", mName, mSceneId, "1");
                            // MyApplication.Scene is set before any reply arrives. isState itself
                            // changes only in helloEventBus, when a matching success reply comes
                            // back.
                            MyApplication.Scene = true;
                        } else if (isState) {// 为true时是打开状态的时候点击之后关闭
                            MyApplication.Scene = false;
                            ControlUtils.GetScene("OperateScene", mName, mSceneId, "0");
                        }
                    } else {
                        ToolUtils.showTost(SceneDetailsActivity.this, "该场景模式下没有联动设备！");
                    }
                }
                break;
        }
    }
    /**
     * Runs on the main thread so views can be updated directly. It receives every String posted on
     * the bus, so the type and state fields decide which branch handles it.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // The dialog is dismissed for every message, including types this screen ignores.
            ToolUtils.dismissProgressDialog();// 关闭加载
            // The JSON is parsed once as JsonInfo to read the routing fields. The full
            // GetSenceInfo is parsed again only for a successful GetSceneInfo.
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // 场景详情
            if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("GetSceneInfo")) {
                mInfo = GsonUtils.parseJsonWithGson(message.toString(), GetSenceInfo.class);
                // An empty or null timing hides the whole condition row.
                if (!TextUtils.isEmpty(mInfo.getTiming())) {// 只有非空才显示否则不显示
                    mOpenime.setText(mInfo.getTiming());// 展示条件的时间
                    mOpenRl.setVisibility(View.VISIBLE);
                } else {
                    mOpenRl.setVisibility(View.GONE);
                }
                // Only "1" counts as on; any other status shows the on label and clears isState.
                if (mInfo.getSceneStatus().equals("1")) {// 开启状态
                    mStartTv.setText("关闭");
                    isState = true;
                } else {
                    mStartTv.setText("开启");// 展示开启与关闭的按钮
                    isState = false;
                }
                // New adapters are built on every GetSceneInfo reply, so a refetch after editing
                // replaces both lists.
                SceneLinkageAdapter mAdapter = new SceneLinkageAdapter(SceneDetailsActivity.this,
                        mInfo.getControlChannelInfos());
                mLinkedRv.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                // The panel title, divider and list are shown or hidden together, depending on
                // whether any panel entries exist.
                if (mInfo.getScenePanelInfos().size() > 0) {
                    mPanelTv.setVisibility(View.VISIBLE);
                    mSceneRv.setVisibility(View.VISIBLE);
                    mPanelView.setVisibility(View.VISIBLE);
                    SceneSceneAdapter sceneAdapter = new SceneSceneAdapter(
                            SceneDetailsActivity.this, mInfo.getScenePanelInfos());
                    mSceneRv.setAdapter(sceneAdapter);
                    sceneAdapter.notifyDataSetChanged();
                } else {
                    mPanelTv.setVisibility(View.GONE);
                    mPanelView.setVisibility(View.GONE);
                    mSceneRv.setVisibility(View.GONE);
                }
            } else if (job.getState() != null && job.getState().equals("Failure")
                    && job.getType().equals("GetSceneInfo")) {
                ToolUtils.showTost(SceneDetailsActivity.this, job.getMsg());
            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("OperateScene")) {
                // The identifier must equal ControlUtils.sendTime, so replies to other commands
                // are ignored. For example, with isState true, a matching success sets it false,
                // sets the label to "开启" and sets the status to "0".
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                    ToolUtils.showTost(SceneDetailsActivity.this, "操作成功！");
                    // The new state comes from flipping the current isState, not from a field in
                    // the reply.
                    if (!isState) {
                        isState = true;
                        mStartTv.setText("关闭");
                        mInfo.setSceneStatus("1");
                    } else if (isState) {
                        isState = false;
                        mStartTv.setText("开启");
                        mInfo.setSceneStatus("0");
                    }
                }
            } else if (job.getState() != null && job.getState().equals("Failure")
                    && job.getType().equals("OperateScene")) {
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                    ToolUtils.showTost(SceneDetailsActivity.this, job.getMsg());
                }
            } else if (job.getType().equals("UploadSceneState")) {
                if (job.getSceneName().equals(mName)) {
                    mInfo.setSceneStatus(job.getSceneStatus());
                    if (job.getSceneStatus().equals("1")) {
                        mStartTv.setText("关闭");
                        isState = true;
                        mInfo.setSceneStatus("1");
                    } else {
                        mStartTv.setText("开启");
                        isState = false;
                        mInfo.setSceneStatus("0");
                    }
                }
            } else if (job.getState() != null && job.getState().equals("Success")
                    && job.getType().equals("OverTime")) {// 网关超时
                ToolUtils.showTost(SceneDetailsActivity.this, "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no further messages reach this finished
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:// 编辑场景返回
                // A refetch happens only when the editor returns a non-empty SceneName. resultCode
                // is not checked, and a null data intent skips the refetch.
                if ((data != null) && !TextUtils.isEmpty(data.getStringExtra("SceneName"))) {
                    ToolUtils.showProgressDialog(SceneDetailsActivity.this);
                    mTitle.setText(data.getStringExtra("SceneName"));
                    // The new name is stored so that later requests and UploadSceneState matching
                    // use it.
                    mName = data.getStringExtra("SceneName");
                    ControlUtils.GetScene("GetSceneInfo", mName, mSceneId, null);
                }
                break;
        }
    }
}
