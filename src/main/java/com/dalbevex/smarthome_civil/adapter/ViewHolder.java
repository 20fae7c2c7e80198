package com.dalbevex.smarthome_civil.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevex.smarthome_civil.view.SlideIView;

/**
 * Shared row holder; each adapter fills only the fields its row uses, and the other fields stay
 * null.
 */
class ViewHolder {
    ImageView mImg, mStateImg;
    RelativeLayout mDeleteRl;
    TextView mStateTv, mEditTv, mNameTv, mDeleteTv, mTvContent;
    SlideIView mSlideDelete;
    CheckBox mStateCb;

}
