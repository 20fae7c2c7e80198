/*
 * Builds a timestamped file path for a screenshot or a recording under external storage, creating
 * the folder first.
 */
package com.dalbevex.camera.business.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @desc: 截图与录像的保存位置
 */
public class MediaPlayHelper {

    public enum DHFilesType {
        DHImage, DHVideo
    }

    /**
     * 外部存储下的文件路径：截图 smarthome/capture/通道名_时间.jpg，录像 smarthome/video/通道名_时间.mp4
     */
    public static String getCaptureAndVideoPath(DHFilesType type, String channelName) {
        boolean image = type == DHFilesType.DHImage;
        File dir = new File(Environment.getExternalStorageDirectory(), image ? "smarthome/capture" : "smarthome/video");
        // The result is ignored, so the path is returned even if the folder could not be made.
        dir.mkdirs();
        // The timestamp has millisecond precision, so two captures in the same second get
        // different names; a channel named door gives door_ followed by 17 digits.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        return new File(dir, channelName + "_" + time + (image ? ".jpg" : ".mp4")).getPath();
    }
}
