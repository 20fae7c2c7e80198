/*
 * Shows the user's scenes in a three-column grid, fetching the list through ControlUtils and
 * updating it from String messages delivered on the default EventBus. onCreateView builds and
 * trims the header, registers for events, then loadData shows a progress dialog and sends a
 * GetScene request. helloEventBus reads each message's type and state to choose a branch, then
 * fills or empties the grid or changes scene statuses. mInfo holds the parsed list; it is set by a
 * successful GetScene and changed in place by the OperateScene and UploadSceneState branches, so
 * those branches rely on an earlier successful GetScene. Any exception raised while handling a
 * message is caught and printed, so a malformed message leaves the screen unchanged.
 */
package com.dalbevex.smarthome_civil.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.adapter.SceneAdapter;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.SenceBean;
import com.dalbevex.smarthome_civil.bean.UploadData;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.ToolUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 描述：我的场景fragment
 */
public class SceneFragment extends Fragment {
    /**
     * Shown instead of the grid when the fetched list is empty or the GetScene request fails.
     */
    private TextView mDefaultTv;//默认显示
    private SceneAdapter mAdapter;//场景adapter
    private RecyclerView mSceneRV;//场景列表
    /**
     * Last successful GetScene reply, or null before the first one. Later branches edit statuses
     * in its list and then call notifyDataSetChanged on mAdapter.
     */
    private SenceBean mInfo;//场景列表对象

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        initViews(view);
        // Registered before loadData() so that the GetScene reply, which comes back as a String
        // event, is not missed. onDestroy() undoes this, so a view made again finds it registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadData();
        return view;
    }

    /**
     * 加载数据
     */
    private void loadData() {
        MyApplication.setSceneState(false);
        ToolUtils.showProgressDialog(getActivity());
        // The reply arrives later as a String event and is handled by helloEventBus.
        ControlUtils.GetType("GetScene");
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        mDefaultTv = (TextView) view.findViewById(R.id.default_tv);

        mSceneRV = (RecyclerView) view.findViewById(R.id.scene_rv);
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL,
                false);
        mSceneRV.setLayoutManager(mLayoutManager);
        ImageView mAdd = (ImageView) view.findViewById(R.id.add);
        // Header controls this screen does not use are hidden: add, back, edit and complete.
        mAdd.setVisibility(View.GONE);
        TextView mEditTv = (TextView) view.findViewById(R.id.edit_tv);
        Button mCompleteBt = (Button) view.findViewById(R.id.complete_bt);
        ImageView mBack = (ImageView) view.findViewById(R.id.back);
        mBack.setVisibility(View.GONE);
        mAdd.setVisibility(View.GONE);
        mEditTv.setVisibility(View.GONE);
        mCompleteBt.setVisibility(View.GONE);
        // 设置标题显示为"我的场景"
        TextView mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setText("我的场景");
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it changes views. It receives every String posted to the
     * default bus, including messages for other screens; a type that no branch matches leaves the
     * screen unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void helloEventBus(String message) {
        try {
            // Dismissed for every incoming message, whatever its type.
            ToolUtils.dismissProgressDialog();
            // Parsed once here to read the shared state, type, identifier and message fields; a
            // matching branch parses the same text again into its own bean.
            JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
            // Testing state with isEmpty first avoids calling equals on a null state. A null type
            // still throws, and the catch below absorbs it.
            if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success")
                    && job.getType().equals("GetScene")) {// 获取场景列表
                mInfo = GsonUtils.parseJsonWithGson(message.toString(), SenceBean.class);
                // Example: a reply listing three scenes shows the grid with three cells; an empty
                // list shows mDefaultTv instead.
                if (mInfo.getSceneInfo().size() > 0) {
                    mSceneRV.setVisibility(View.VISIBLE);
                    mDefaultTv.setVisibility(View.GONE);

                    // Each successful reply builds a new adapter that replaces the previous one.
                    mAdapter = new SceneAdapter(getActivity(), mInfo.getSceneInfo());

                    mSceneRV.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mSceneRV.setVisibility(View.GONE);
                    mDefaultTv.setVisibility(View.VISIBLE);
                }

            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure")
                    && job.getType().equals("GetScene")) {
                // The old list is cleared only if an earlier reply set mInfo; the grid is hidden
                // either way.
                if (mInfo != null) {
                    mInfo.getSceneInfo().clear();
                }
                mDefaultTv.setVisibility(View.VISIBLE);
                mSceneRV.setVisibility(View.GONE);

            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success")
                    && job.getType().equals("DeleteScene")) {// 删除场景
                // The toast appears only when the identifier matches ControlUtils.sendTime. The
                // list is reloaded in every case.
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                    ToolUtils.showTost(getActivity(), "操作成功！");
                }

                // The new list comes back through the GetScene branch above.
                ControlUtils.GetType("GetScene");
            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success")
                    && job.getType().equals("OperateScene")) {// 场景操作
                if (job.getIdentifier().equals(ControlUtils.sendTime)) {
                    ToolUtils.showTost(getActivity(), "操作成功！");
                }
                // The new status comes from the static MyApplication.Scene flag and the row from
                // ScenePosition. Example: Scene true and ScenePosition 2 set the third scene to
                // "1". A null mInfo or an index outside the list throws, and the catch absorbs it.
                if (MyApplication.Scene) {
                    mInfo.getSceneInfo().get(MyApplication.ScenePosition).setSceneStatus("1");
                } else if (!MyApplication.Scene) {
                    mInfo.getSceneInfo().get(MyApplication.ScenePosition).setSceneStatus("0");
                }
                mAdapter.notifyDataSetChanged();

            } else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure")
                    && job.getType().equals("OperateScene") && job.getIdentifier().equals(ControlUtils.sendTime)) {
                // Shows the server's own failure text, and only for a reply whose identifier
                // matches sendTime.
                ToolUtils.showTost(getActivity(), job.getMsg());
            } else if (job.getType().equals("UploadSceneState")) {// 上报场景状态

                // This branch does not check state, so any UploadSceneState message is applied.
                UploadData mInfos = GsonUtils.parseJsonWithGson(message.toString(), UploadData.class);
                if (mInfo != null && mInfo.getSceneInfo().size() > 0) {
                    for (int i = 0; i < mInfo.getSceneInfo().size(); i++) {
                        // Scenes are matched by name. Every scene with that name gets the reported
                        // status, and the grid refreshes after each match.
                        if (mInfo.getSceneInfo().get(i).getSceneName().equals(mInfos.getSceneName())) {
                            mInfo.getSceneInfo().get(i).setSceneStatus(mInfos.getSceneStatus());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }  else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Failure")
                    && job.getType().equals("NoConnection")) {
                // Only a Failure-state NoConnection message shows this toast.
                ToolUtils.showTost(getActivity(), "socket断开连接！");
            }else if (!TextUtils.isEmpty(job.getState()) && job.getState().equals("Success")
                    && job.getType().equals("OverTime")) {
                ToolUtils.showTost(getActivity(), "网络不给力，请稍后重试！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // Request code 0 reloads the list; other codes are ignored.
                ControlUtils.GetType("GetScene");
                break;
            default:
                break;
        }
    }
}
