/*
 * Profile screen that shows the stored phone number and a rounded avatar loaded with Glide.
 * Tapping the avatar row opens a content picker. onActivityResult copies the chosen image into the
 * cache, and uploadHead posts it together with the login user id. On status 1 the returned address
 * is saved in MyApplication and the avatar here is reloaded. A progress dialog covers the upload
 * and is dismissed in both callbacks.
 */
package com.dalbevex.smarthome_civil.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalbevex.smarthome_civil.R;
import com.dalbevex.smarthome_civil.socket.ConstantUtil;
import com.dalbevex.smarthome_civil.utils.MyApplication;
import com.dalbevex.smarthome_civil.utils.StatusBarUtil;
import com.dalbevex.smarthome_civil.utils.ToolUtils;
import com.dalbevex.smarthome_civil.view.GlideRoundTransform;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 个人信息：手机号和头像。点击头像从相册选图，上传到 updateImage 接口，
 * 返回的地址存入 MyApplication.setProfileImg，我的页面回到前台时显示。
 */
public class MineInfoActivity extends Activity implements View.OnClickListener {
    private ImageView mHeadImg;
    /**
     * The upload callbacks use this reference because inside them this is the callback object.
     */
    private MineInfoActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, R.color.title_bg);
        StatusBarUtil.StatusBarLightMode(this);
        mActivity = this;
        setContentView(R.layout.activity_mine_info);
        initViews();
    }

    private void initViews() {
        TextView mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("个人信息");
        RelativeLayout mHeadRl = (RelativeLayout) findViewById(R.id.head_rl);
        mHeadRl.setOnClickListener(this);
        mHeadImg = (ImageView) findViewById(R.id.head_img);
        // The avatar loads once on create and again after each successful upload.
        showHead();
        TextView mPhoneTv = (TextView) findViewById(R.id.phone_tv);
        // The phone text is set only when MyApplication holds a phone number; otherwise the layout
        // text stays.
        if (!TextUtils.isEmpty(MyApplication.getPhone())) {
            mPhoneTv.setText(MyApplication.getPhone());
        }
    }

    /**
     * Same rounded avatar as the Mine tab.
     */
    private void showHead() {
        // The placeholder shows until the image loads. The rounded transform applies to the loaded
        // image.
        Glide.with(this).load(MyApplication.getProfileImg()).placeholder(R.drawable.head_portrait)
                .transform(new GlideRoundTransform(this, 5)).into(mHeadImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.head_rl:
                // 从相册选取图片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 0 is the code onActivityResult checks for.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, is ignored.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Any failure to read or copy the image shows the read error, and no upload is
                // started.
                uploadHead(copyToCache(data.getData()));
            } catch (Exception e) {
                e.printStackTrace();
                ToolUtils.showTost(this, "读取图片失败");
            }
        }
    }

    /**
     * The chosen picture is copied into the cache first, because a content Uri cannot be sent as
     * a file.
     */
    private File copyToCache(Uri uri) throws Exception {
        // Uses a fixed name, so each pick overwrites the previous copy.
        File file = new File(getCacheDir(), "head.jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private void uploadHead(File file) {
        // The dialog is dismissed in both onError and onResponse.
        ToolUtils.showProgressDialog(this);
        // Sends a multipart post with the file in field "file" under the name head.jpg, plus the
        // userId parameter.
        OkHttpUtils.post().addFile("file", file.getName(), file).url(ConstantUtil.URL + ConstantUtil.UPDATEIMAGE)
                .addParams("userId", MyApplication.getLoginUserId()).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                ToolUtils.dismissProgressDialog();
                ToolUtils.showTost(mActivity, "连接超时，请检查服务器");
            }

            @Override
            public void onResponse(String response) {
                ToolUtils.dismissProgressDialog();
                Log.e("返回数据：", "返回数据：" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // status is read as text and parsed, so a number and a numeric string both
                    // work. A missing key throws and is caught below.
                    if (Integer.parseInt(object.get("status").toString()) == 1) {
                        // The reply names the stored picture; the Mine tab loads it on resume.
                        MyApplication.setProfileImg(object.getString("data"));
                        // Reloads the avatar here from the newly saved address.
                        showHead();
                        ToolUtils.showTost(mActivity, "头像修改成功！");
                    } else {
                        ToolUtils.showTost(mActivity, object.get("errorMsg").toString());
                    }
                } catch (Exception e) {
                    // A malformed reply is only logged; the dialog has already been dismissed
                    // above.
                    e.printStackTrace();
                }
            }
        });
    }
}
