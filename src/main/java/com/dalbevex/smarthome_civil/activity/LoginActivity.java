/*
 * Login screen that checks the account and password fields, posts them over HTTP, and finishes
 * login through socket messages delivered by EventBus. A status of 1 from the HTTP reply fills
 * mInfo, copies the server host and port into ConstantUtil, creates a SocketUtils instance and
 * records the user fields in MyApplication. String messages then arrive in helloEventBus, which
 * parses each one into JsonInfo and acts on its state and type pair. A Success/Success pair either
 * starts the gateway connection or offers gateway binding, and a later ConnectGateway success
 * opens MainActivity. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, and mInfo must be set by the HTTP reply before the socket handler reads it.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.bean.JsonInfo;
import com.dalbevex.smarthome_civil.bean.UserInfo;
import com.dalbevex.smarthome_civil.socket.ConstantUtil;
import com.dalbevex.smarthome_civil.socket.ControlUtils;
import com.dalbevex.smarthome_civil.socket.GsonUtils;
import com.dalbevex.smarthome_civil.socket.SocketUtils;
import com.dalbevex.smarthome_civil.utils.DialogUtilTost;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.OnItemSelectedListener;
import com.dalbevex.smarthome_civil.utils.SPUtils;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,TextWatcher {
	private Button mLandBt;
	/**
	 * Holds this activity so the anonymous callbacks below can pass it as a Context.
	 */
	public LoginActivity mActivity;
	private ImageView mDelete;
	private EditText mAcountEt;
	private EditText mPasswordEt;
	/**
	 * Set only when the HTTP login returns status 1; helloEventBus later reads its gateway
	 * sequence.
	 */
	private UserInfo mInfo;
	private CheckBox mSelectCb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.transparencyBar(this);
		setContentView(R.layout.activity_login);
		mActivity=this;
		// Set back to false in helloEventBus once the socket reports a Success/Success pair.
		MyApplication.LoginState=true;
		// Registered before any click can start a login, so replies posted during login reach
		// helloEventBus.
		EventBus.getDefault().register(this);//EventBus注册
		initViews();
	}
	private void initViews() {
		mLandBt = (Button) findViewById(R.id.land_bt);//登录
		mLandBt.setOnClickListener(this);
		
		mAcountEt = (EditText) findViewById(R.id.acount_et);
		mAcountEt.setText(SPUtils.getValue(mActivity, "phone", ""));
		// Only the account field has a watcher, so only its edits affect the clear icon.
		mAcountEt.addTextChangedListener(this);
		
		mPasswordEt = (EditText) findViewById(R.id.password_et);
		// This is empty if the remember box was unchecked at the last login, because onClick then
		// stores an empty password.
		mPasswordEt.setText(SPUtils.getValue(mActivity, "password", ""));
		
		mDelete = (ImageView) findViewById(R.id.delete);
		mDelete.setOnClickListener(this);
		
		TextView mRegisterTv = (TextView) findViewById(R.id.register_tv);//注册
		mRegisterTv.setOnClickListener(this);
		
		TextView mPasswordTv = (TextView) findViewById(R.id.password_tv);//忘记密码
		mPasswordTv.setOnClickListener(this);
		
		TextView mGatewayTv = (TextView) findViewById(R.id.gateway_tv);//网关登录
		mGatewayTv.setOnClickListener(this);
		
		mSelectCb = (CheckBox) findViewById(R.id.select_cb);
		// The checkbox mirrors the "isSelect" flag that every validated login attempt rewrites.
		if (SPUtils.getIsFirst(mActivity, "isSelect")){
			mSelectCb.setChecked(true);
		} else {
			mSelectCb.setChecked(false);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// Shows the clear icon after any edit of the account field, including one that leaves it
		// empty.
		mDelete.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// When ToolUtils.isFastClick reports a fast click, the whole switch is skipped and the tap
		// does nothing.
		if (!ToolUtils.isFastClick()){
			switch (v.getId()) {
				case R.id.land_bt://登录
					// The checks run in the order network, account, password, and only the first
					// failing one shows a toast.
					if (!ToolUtils.isNetworkConnected(this)) {
						ToolUtils.showTost(this, "当前网络不可用，请检查手机网络");
					} else {
						if (TextUtils.isEmpty(mAcountEt.getText().toString())){
							ToolUtils.showTost(this, "账号不能为空！");
						} else if (TextUtils.isEmpty(mPasswordEt.getText().toString())){
							ToolUtils.showTost(this, "密码不能为空！");
						} else {
							// The phone is saved for every attempt that passes validation, even
							// one that later fails; the ConnectGateway step reads it back.
							SPUtils.putValue(mActivity, "phone", mAcountEt.getText().toString());
							// If checked, "isSelect" becomes true and the password is kept; if
							// unchecked, "isSelect" becomes false and the password is stored as
							// "", so the next onCreate leaves it blank.
							if (mSelectCb.isChecked()){
								SPUtils.setIsFirst(mActivity, "isSelect", true);
								SPUtils.putValue(mActivity, "password", mPasswordEt.getText().toString());
							} else {
								SPUtils.setIsFirst(mActivity, "isSelect", false);
								SPUtils.putValue(mActivity, "password", "");
							}
							// This dialog is dismissed in onError, in onResponse, or at the top of
							// helloEventBus.
							ToolUtils.showProgressDialog(this);
							//请求网络
								OkHttpUtils
										.post()
										.url(ConstantUtil.URL + ConstantUtil.LOGIN)
										.addParams("phone", mAcountEt.getText().toString())
										.addParams("password", mPasswordEt.getText().toString())
										.build()
										.connTimeOut(60 * 1000)
										.execute(new StringCallback() {
											// Every request failure shows the same timeout
											// message.
											@Override
											public void onError(Request request,
																Exception e) {
												ToolUtils.dismissProgressDialog();
												ToolUtils.showTost(mActivity, "连接超时，请检查服务器");
												Log.e("返回数据：", request + "返回数据：" + e);
											}

											@Override
											public void onResponse(String response) {
												try {
													ToolUtils.dismissProgressDialog();
													JSONObject object = new JSONObject(response);
													// The status is read as text and parsed, so both 1
													// and "1" count as success; any other value shows
													// the server's errorMsg.
													if (Integer.parseInt(object.get("status").toString()) == 1){
														mInfo = GsonUtils.parseJsonWithGson(object.toString(), UserInfo.class);
														// HOST and PORT are assigned before the SocketUtils
														// instance is created.
														ConstantUtil.HOST=mInfo.getServerIp();//存储服务器IP和端口号
														ConstantUtil.PORT=Integer.parseInt(mInfo.getServerPort());
														// This second dialog stays open until helloEventBus
														// dismisses it when a message arrives.
														ToolUtils.showProgressDialog(mActivity);
														new SocketUtils();
														 MyApplication.setUserId(""+mInfo.getUserId());//存储用户ID
														 MyApplication.setProfileImg(mInfo.getAppProfileImg());
														 MyApplication.setPhone(mInfo.getPhone());
														 MyApplication.setUserLevel(mInfo.getUserLevel());
														 MyApplication.setSubUserId(mInfo.getSubUserId());//存储appSubUserId
														 MyApplication.setLogin(false);
														 // The server's gateway id and sequence are stored
														 // only when no GatewaySeq is saved yet, so an
														 // existing saved gateway is kept.
														 if (TextUtils.isEmpty(SPUtils.getValue(mActivity, "GatewaySeq", ""))){
															 SPUtils.putValue(mActivity, "GatewayId",mInfo.getGatewayId());
															 SPUtils.putValue(mActivity, "GatewaySeq",mInfo.getGatewaySeq());
														 }
													} else {
														ToolUtils.showTost(mActivity, object.get("errorMsg").toString());
													}
												} catch (JSONException e) {
													e.printStackTrace();
													ToolUtils.showTost(mActivity, "服务器异常，请检查！");
												}
											}
										});
						}
					}
					break;
				case R.id.register_tv:
					// Register and forgot-password open the same activity and differ only in the
					// title extra.
					startActivity(new Intent(this, RegisterActivity.class).putExtra("title", "注册"));
					break;
				case R.id.password_tv://忘记密码
					startActivity(new Intent(this, RegisterActivity.class).putExtra("title", "忘记密码"));
					break;
				case R.id.delete:
					mAcountEt.setText("");
					break;
				case R.id.gateway_tv://网关登录
					startActivity(new Intent(this, GatewayLoginActivity.class).putExtra("title", "网关登录"));
					// Only the gateway login path finishes this screen; the other two leave it on
					// the back stack.
					finish();
					break;
			}
		}
	}

	// Handles the JSON status messages posted through EventBus
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void helloEventBus(String message) {
		try {
			ToolUtils.dismissProgressDialog();
			// Pairs of state and type that match no branch do nothing beyond closing the dialog.
			JsonInfo job = GsonUtils.parseJsonWithGson(message.toString(), JsonInfo.class);
			// A ConnectGateway success is the last step of login and opens the main screen.
			if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("ConnectGateway")) {
				ToolUtils.showTost(this, "登陆成功！");
				startActivity(new Intent(this,MainActivity.class));
				finish();
			}else if (job.getState()!=null&&job.getState().equals("Failure")&&job.getType().equals("ConnectGateway")){
				// When the gateway cannot be reached, the socket is disconnected and closed before
				// the toast is shown.
				SocketUtils.disconnect(SocketUtils.mSocket);
				SocketUtils.close();
				ToolUtils.showTost(this, "网关连接不上！");
			}else if (job.getState()!=null&&job.getState().equals("Failure")&&job.getType().equals("Error")){
				ToolUtils.showTost(this,job.getMsg());
			}else if (job.getState() != null && job.getState().equals("Success") && job.getType().equals("Success")) {
				MyApplication.LoginState=false;
				// A sequence that is null or a single space counts as having no gateway.
				if (mInfo.getGatewaySeq()!=null&&!mInfo.getGatewaySeq().equals(" ")){
					MyApplication.setMainGatewaySeq(mInfo.getGatewaySeq());//存储主网关编号
					//连接当前网关
					ControlUtils.Identification("ConnectGateway",SPUtils.getValue(this, "phone", ""));
				}else {
					//询问是否进入网关绑定页面
					new DialogUtilTost().show(mActivity,"是否绑定网关","","绑定网关",new OnItemSelectedListener() {
						@Override
						public void getSelectedItem(String content) {
							// A "确定" choice opens the binding screen with state "2" and type "0";
							// any other choice goes to the main screen, and both paths finish this
							// activity.
							if (content.equals("确定")){
								startActivity(new Intent(mActivity,GatewayBindingActivity.class).putExtra("state","2").putExtra("type","0"));
								finish();
							}else {
								ToolUtils.showTost(mActivity, "登陆成功！");
								startActivity(new Intent(mActivity,MainActivity.class));
								finish();
							}
						}
					});
				}
			}else if (job.getState()!=null&&job.getState().equals("Failure")&&job.getType().equals("Failure")){
				ToolUtils.showTost(this, "服务器异常，请检查！");//返回失败
			}else if (job.getState()!=null&&job.getState().equals("Success")&&job.getType().equals("OverTime")){
				ToolUtils.showTost(this, "网络不给力，请稍后重试！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so this finished activity receives no more events.
		EventBus.getDefault().unregister(this);//反注册EventBus
		super.onDestroy();
	}
}
