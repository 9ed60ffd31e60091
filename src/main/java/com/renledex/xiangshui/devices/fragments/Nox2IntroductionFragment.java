/*
 * Shows one page of a device tutorial: an image, a tip string and, for one device type, a title,
 * chosen by a page index and device type code passed in as arguments. onCreate reads both
 * arguments and picks the resource arrays for that device; onCreateView then binds the entry at
 * the page index into the inflated layout. For device types 23 and 24 the page can also play a
 * frame animation through DialogUtil, which a host starts with setStart and stops with setReset.
 * The resulting MyAnimation is kept in a field, so each new start replaces the reference the next
 * stop acts on.
 */
package com.renledex.xiangshui.devices.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.MyAnimation;

import java.util.ArrayList;
import java.util.List;

public class Nox2IntroductionFragment extends BaseFragment {

    /**
     * Bundle key for the zero-based page number that selects one entry from each resource array.
     */
    public static final String ARGUMENT = "argument";
    /**
     * Bundle key for the device type code, stored as a short.
     */
    public static final String DEVICETYPE = "deviceType";
    private RelativeLayout rlContainer;
    private ImageView ivReplay;
    private int index;
    private short deviceType;
    private ImageView mIv;
    private TextView mTv;
    private TextView mTvTitile;
    /**
     * Default images, used when the device type matches no branch in onCreate, including 0 when no
     * arguments were set.
     */
    private int mImageIds[] = {R.drawable
            .device_pic_nox2_usetutorial_page1,
            R.drawable.device_pic_nox2_usetutorial_page2,
            R.drawable.device_pic_nox2_usetutorial_page3,
            R.drawable.device_pic_nox2_usetutorial_page4,
            R.drawable.device_pic_nox2_usetutorial_page5};
    private int mTvTipsIds[] = {R.string.nox2_intr_01, R.string.nox2_intr_02,
            R.string.nox2_intr_03, R.string.nox2_intr_04,
            R.string.nox2_intr_05};
    /**
     * Filled only for device type 18, and read only for that type.
     */
    private int mTvTitleIds[];

    /**
     * Last animation handle returned by DialogUtil; null until an animation has been started.
     */
    MyAnimation animation;
    /**
     * These frame arrays feed the animations; the lists built in onCreate pick one array per page,
     * so each array's place in the list is its page number.
     */
    int saControl[] = new int[]{R.drawable.aroma_sa1001_guide_pat_pic1, R.drawable.aroma_sa1001_guide_pat_pic2,
            R.drawable.aroma_sa1001_guide_pat_pic3, R.drawable.aroma_sa1001_guide_pat_pic4,
            R.drawable.aroma_sa1001_guide_pat_pic5, R.drawable.aroma_sa1001_guide_pat_pic6,
            R.drawable.aroma_sa1001_guide_pat_pic7, R.drawable.aroma_sa1001_guide_pat_pic8};
    int saMain[] = new int[]{R.drawable.aroma_sa1001_guide_sleep_pic1, R.drawable.aroma_sa1001_guide_sleep_pic2,
            R.drawable.aroma_sa1001_guide_sleep_pic3, R.drawable.aroma_sa1001_guide_sleep_pic4,
            R.drawable.aroma_sa1001_guide_sleep_pic5, R.drawable.aroma_sa1001_guide_sleep_pic6,
            R.drawable.aroma_sa1001_guide_sleep_pic7, R.drawable.aroma_sa1001_guide_sleep_pic8};
    int saSleepMain[] = new int[]{R.drawable.aroma_sa1001_guide_voice_pic1, R.drawable.aroma_sa1001_guide_voice_pic2,
            R.drawable.aroma_sa1001_guide_voice_pic3, R.drawable.aroma_sa1001_guide_voice_pic4,
            R.drawable.aroma_sa1001_guide_voice_pic5, R.drawable.aroma_sa1001_guide_voice_pic6,
            R.drawable.aroma_sa1001_guide_voice_pic7, R.drawable.aroma_sa1001_guide_voice_pic8};
    int saAlarmDetail[] = new int[]{R.drawable.aroma_sa1001_guide_alarm_pic1, R.drawable.aroma_sa1001_guide_alarm_pic2,
            R.drawable.aroma_sa1001_guide_alarm_pic3, R.drawable.aroma_sa1001_guide_alarm_pic4,
            R.drawable.aroma_sa1001_guide_alarm_pic5, R.drawable.aroma_sa1001_guide_alarm_pic6,
            R.drawable.aroma_sa1001_guide_alarm_pic7, R.drawable.aroma_sa1001_guide_alarm_pic8,
            R.drawable.aroma_sa1001_guide_alarm_pic9, R.drawable.aroma_sa1001_guide_alarm_pic10,
            R.drawable.aroma_sa1001_guide_alarm_pic11};

    int sabMain[] = new int[]{R.drawable.aroma_sa1001_2_sleep1, R.drawable.aroma_sa1001_2_sleep2,
            R.drawable.aroma_sa1001_2_sleep3, R.drawable.aroma_sa1001_2_sleep4,
            R.drawable.aroma_sa1001_2_sleep5, R.drawable.aroma_sa1001_2_sleep6,
            R.drawable.aroma_sa1001_2_sleep7, R.drawable.aroma_sa1001_2_sleep8};
    int sabControl[] = new int[]{R.drawable.aroma_sa1001_2_pat1, R.drawable.aroma_sa1001_2_pat2,
            R.drawable.aroma_sa1001_2_pat3, R.drawable.aroma_sa1001_2_pat4,
            R.drawable.aroma_sa1001_2_pat5, R.drawable.aroma_sa1001_2_pat6,
            R.drawable.aroma_sa1001_2_pat7, R.drawable.aroma_sa1001_2_pat8};
    int sabAlarmDetail[] = new int[]{R.drawable.aroma_sa1001_2_alarm1, R.drawable.aroma_sa1001_2_alarm2,
            R.drawable.aroma_sa1001_2_alarm3, R.drawable.aroma_sa1001_2_alarm4,
            R.drawable.aroma_sa1001_2_alarm5, R.drawable.aroma_sa1001_2_alarm6,
            R.drawable.aroma_sa1001_2_alarm7, R.drawable.aroma_sa1001_2_alarm8,
            R.drawable.aroma_sa1001_2_alarm9};
    private List<int[]> sawPics, sabPics;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment; it is handed to each animation call.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, index and deviceType stay 0, so page 0 of the default image and tip
        // arrays is shown.
        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt(ARGUMENT);
            deviceType = bundle.getShort(DEVICETYPE);
        }

        // Each branch replaces both arrays together so that image and tip at the same index belong
        // to the same page. Type 12 differs from 11 only in its fourth tip.
        if (deviceType == 11) {
            mImageIds = new int[]{R.drawable
                    .device_pic_nox2_usetutorial_page1,
                    R.drawable.device_pic_nox2_usetutorial_page2,
                    R.drawable.device_pic_nox2_usetutorial_page3,
                    R.drawable.device_pic_nox2_usetutorial_page4,
                    R.drawable.device_pic_nox2_usetutorial_page5};
            mTvTipsIds = new int[]{R.string.nox2_intr_01, R.string.nox2_intr_02,
                    R.string.nox2_intr_03, R.string.nox2_intr_04,
                    R.string.nox2_intr_05};
        } else if (deviceType == 2) {
            mImageIds = new int[]{R.drawable.device_pic_nox_usetutorial_page1, R.drawable
                    .device_pic_nox_usetutorial_page2, R.drawable.device_pic_nox_usetutorial_page3};
            mTvTipsIds = new int[]{R.string.nox_guide1, R.string.nox_guide2,
                    R.string.nox_guide3};
        } else if (deviceType == 12) {
            mImageIds = new int[]{R.drawable
                    .device_pic_nox2_usetutorial_page1,
                    R.drawable.device_pic_nox2_usetutorial_page2,
                    R.drawable.device_pic_nox2_usetutorial_page3,
                    R.drawable.device_pic_nox2_usetutorial_page4,
                    R.drawable.device_pic_nox2_usetutorial_page5};
            mTvTipsIds = new int[]{R.string.nox2_intr_01, R.string.nox2_intr_02,
                    R.string.nox2_intr_03, R.string.nox2w_intr_01,
                    R.string.nox2_intr_05};
        } else if (deviceType == 3) {
            mImageIds = new int[]{R.drawable.device_pic_install_xiangshuipillow};
            mTvTipsIds = new int[]{R.string.pillow_install_detail};
        } else if (deviceType == 18) {
            mTvTitleIds = new int[]{R.string.hp_title_sleepaid,
                    R.string.sleep_monitor, R.string.hp_title_report};
            mImageIds = new int[]{R.drawable.device_pic_yanzhao_music,
                    R.drawable.device_pic_yanzhao_monitor,
                    R.drawable.device_pic_yanzhao_report};
            mTvTipsIds = new int[]{R.string.hp_intr1, R.string.hp_intr2, R
                    .string.phone_control_3};
        } else if (deviceType == 23) {
            mImageIds = new int[]{R.drawable.aroma_sa1001_guide_pat_pic1, R.drawable.aroma_sa1001_guide_pat_pic2,
                    R.drawable.aroma_sa1001_guide_pat_pic3, R.drawable.aroma_sa1001_guide_pat_pic4,
                    R.drawable.aroma_sa1001_guide_pat_pic5, R.drawable.aroma_sa1001_guide_pat_pic6,
                    R.drawable.aroma_sa1001_guide_pat_pic7, R.drawable.aroma_sa1001_guide_pat_pic8};
            // Only four tips against eight images, so for type 23 the page index must be 0 to 3.
            // Type 24 has three tips and only allows 0 to 2.
            mTvTipsIds = new int[]{R.string.sa_guide_detaila1, R.string.sa_guide_detaila2, R.string.sa_guide_detaila3,
                    R.string.sa_guide_detaila4};
        } else if (deviceType == 24) {
            mImageIds = new int[]{R.drawable.aroma_sa1001_2_pat1, R.drawable.aroma_sa1001_2_pat2,
                    R.drawable.aroma_sa1001_2_pat3, R.drawable.aroma_sa1001_2_pat4,
                    R.drawable.aroma_sa1001_2_pat5, R.drawable.aroma_sa1001_2_pat6,
                    R.drawable.aroma_sa1001_2_pat7, R.drawable.aroma_sa1001_2_pat8};
            mTvTipsIds = new int[]{R.string.sa_guide_detailb1, R.string.sa_guide_detaila3, R.string.sa_guide_detaila4};
        }
        // The lists are built only for the animated types. The order sets which frames each page
        // plays: for 23, page 0 gets saMain and page 2 gets saControl; for 24, page 1 gets
        // sabControl.
        if (deviceType == 23) {
            sawPics = new ArrayList<>();
            sawPics.add(saMain);
            sawPics.add(saSleepMain);
            sawPics.add(saControl);
            sawPics.add(saAlarmDetail);
        } else if (deviceType == 24) {
            sabPics = new ArrayList<>();
            sabPics.add(sabMain);
            sabPics.add(sabControl);
            sabPics.add(sabAlarmDetail);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built here rather than in onCreate because initView needs the index and
        // arrays that onCreate has already set.
        View view = inflater.inflate(R.layout.view_nox2_introduction, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mIv = (ImageView) view.findViewById(R.id.iv_pic);
        mTv = (TextView) view.findViewById(R.id.tv_tips);
        mTvTitile = (TextView) view.findViewById(R.id.tv_title);
        ivReplay = (ImageView) view.findViewById(R.id.iv_replay);
        rlContainer = (RelativeLayout) view.findViewById(R.id.rl_black_container);
        // The index must be valid for both arrays. Out-of-range values throw
        // ArrayIndexOutOfBoundsException here.
        mIv.setImageResource(mImageIds[index]);
        mTv.setText(getString(mTvTipsIds[index]));
        // Only page 0 starts its animation while the view is built. The other pages wait for
        // setStart, so a page that exists but is off screen does not animate.
        if (index == 0) {
            if (deviceType == 23) {
                // The last argument is passed as true on every call in this class. The frames come
                // from the list entry at the same index as the page.
                animation = DialogUtil.functionShowAnimation(deviceType, getActivity(), mIv, rlContainer, ivReplay, sawPics.get(index), handler, true);
            } else if (deviceType == 24) {
                animation = DialogUtil.functionShowAnimation(deviceType, getActivity(), mIv, rlContainer, ivReplay, sabPics.get(index), handler, true);
            }
        }
        // The title is hidden for every other type, because mTvTitleIds is null outside type 18.
        if (deviceType == 18) {
            mTvTitile.setVisibility(View.VISIBLE);
            mTvTitile.setText(getString(mTvTitleIds[index]));
        } else {
            mTvTitile.setVisibility(View.GONE);
        }
    }

    /**
     * Factory that stores the page and device type as arguments, so onCreate can read them again
     * when the fragment is recreated. Example: newInstance(2, (short) 24) shows the third pat
     * image, the sa_guide_detaila4 tip and the sabAlarmDetail frames.
     */
    public static Nox2IntroductionFragment newInstance(int index,
                                                       short deviceType) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT, index);
        bundle.putShort(DEVICETYPE, deviceType);
        Nox2IntroductionFragment fragment = new Nox2IntroductionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stops the current animation, if there is one. It does not clear the field, so a later
     * setReset calls setStop on the same handle again.
     */
    public void setReset() {
        if (animation != null) {
            animation.setStop();
        }
    }

    /**
     * Starts this page's animation again and replaces the stored handle. It uses the views from
     * initView, so call it only after onCreateView. Device types other than 23 and 24 do nothing
     * here.
     */
    public void setStart() {
        if (deviceType == 23) {
            animation = DialogUtil.functionShowAnimation(deviceType, getActivity(), mIv, rlContainer, ivReplay, sawPics.get(index), handler, true);
        } else if (deviceType == 24) {
            animation = DialogUtil.functionShowAnimation(deviceType, getActivity(), mIv, rlContainer, ivReplay, sabPics.get(index), handler, true);
        }
    }
}
