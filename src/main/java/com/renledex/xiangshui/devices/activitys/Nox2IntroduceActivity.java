/*
 * Shows a swipeable device tutorial whose pages depend on the device type passed in the launching
 * Intent. initData must run before the pager is built, because it fills mList (the page fragments)
 * and mImageIds (which sets how many indicator dots there are) together. As the pager moves,
 * GuidePageListener slides the blue dot by the measured dot spacing, starts the fragment on the
 * selected page and resets every other one. When the screen was opened from the bind flow, a
 * further swipe on the last page, the back key or the header controls open MainActivity on tab 1.
 * Opened from a detail screen, those controls just close the screen.
 */
package com.renledex.xiangshui.devices.activitys;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devices.fragments.Nox2IntroductionFragment;
import com.renledex.xiangshui.mine.MineFragment;
import com.renledex.xiangshui.splash.activities.RegisterActivity;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Nox2IntroduceActivity extends BaseActivity {

    public static final String EXTRA_JUMP_WAY = "the_way_jump";
    public static final String EXTRA_FROM = "from";
    public static final int EXTRA_FROM_BIND = 0;
    public static final int EXTRA_FROM_DETAIL = 1;
    /**
     * These views are looked up in init, after setContentView.
     */
    private ViewPager vpGuide;
    private LinearLayout llPointGroup;
    private View viewBluePoint;
    private Button btnStart;
    /**
     * Pixel distance between the left edges of two neighbouring dots. It is 0 until the first
     * layout pass measures it, so until then the blue dot does not move.
     */
    private int mPointWidth;
    private int[] mImageIds = new int[0];
    private ArrayList<ImageView> mImageViewList;

    private List<Nox2IntroductionFragment> mList = new ArrayList<Nox2IntroductionFragment>();
    /**
     * EXTRA_FROM_BIND or EXTRA_FROM_DETAIL, read from EXTRA_JUMP_WAY. It decides which back
     * control is shown and where back navigation goes.
     */
    private int JUMP_IN_WAY = -1;
    private short deviceType;
    /**
     * Counts the scroll callbacks in a row that report the last page. It drives the automatic jump
     * to MainActivity when opened from binding.
     */
    private int coutn = 0;

    @Override
    public void init(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_introduce);
        // Must run before the pager and dots are set up, since both read mImageIds, mList and
        // deviceType.
        initData();
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);
        llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
        viewBluePoint = findViewById(R.id.view_blue_point);
        btnStart = (Button) findViewById(R.id.btn_start);
        // The start button stays hidden. Its listener, which opens RegisterActivity and closes
        // this screen, is only reached if something makes it visible.
        btnStart.setVisibility(View.GONE);
        findViewById(R.id.iv_bind_back).setOnClickListener(this);
        findViewById(R.id.tv_left_title).setOnClickListener(this);
        // From binding only the text title shows, otherwise only the back icon. Both go to
        // onClick.
        LeftTitleShow(JUMP_IN_WAY);
        btnStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Nox2IntroduceActivity.this, RegisterActivity.class));
                finish();
            }
        });
        // 类型3只有一页，不显示小圆点
        if (deviceType != 3 && mImageIds.length > 0) {
            initViews();
        }else{
            // Device types with no pages leave mImageIds empty, so they also land here and hide
            // the moving dot.
            viewBluePoint.setVisibility(View.GONE);
        }

        // Uses the fragment pager, so each page is a Nox2IntroductionFragment from mList, not an
        // image view.
        vpGuide.setAdapter(new ViewPagerAdapter(getFragmentManager()));
        vpGuide.setOnPageChangeListener(new GuidePageListener());
    }

    private void LeftTitleShow(int jump) {
        if (jump == EXTRA_FROM_BIND) {
            findViewById(R.id.iv_bind_back).setVisibility(View.GONE);
            findViewById(R.id.tv_left_title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_bind_back).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_left_title).setVisibility(View.GONE);
        }
    }

    private void initData() {
        Intent data = getIntent();
        // With no extra, the screen behaves as if opened from the bind flow.
        JUMP_IN_WAY = data.getIntExtra(EXTRA_JUMP_WAY, EXTRA_FROM_BIND);
        // A missing deviceType extra falls back to type 2, which gives the three-page tutorial.
        deviceType = data.getShortExtra("deviceType", (short) 2);
        String isFrom = data.getStringExtra(EXTRA_FROM);
        if (!TextUtils.isEmpty(isFrom) && MineFragment.class.getSimpleName().equals(isFrom))
            deviceType = data.getShortExtra("deviceType", (short) 2);
        // Pages exist only for types 11, 12, 2, 3, 18, 23 and 24, and mImageIds and mList are
        // filled together, so their lengths match. Any other type leaves mList and mImageIds
        // empty.
        if (deviceType == 11
                || deviceType == 12) {
            mImageIds = new int[] {R.drawable.device_pic_nox2_usetutorial_page1,
                    R.drawable.device_pic_nox2_usetutorial_page2,
                    R.drawable.device_pic_nox2_usetutorial_page3,
                    R.drawable.device_pic_nox2_usetutorial_page4,
                    R.drawable.device_pic_nox2_usetutorial_page5};
            // The first newInstance argument is the page index, 0 to 4, matching the five
            // drawables above.
            mList.add(Nox2IntroductionFragment.newInstance(0, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(1, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(2, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(3, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(4, deviceType));
        } else if (deviceType == 2) {
            mImageIds = new int[] {R.drawable.device_pic_nox_usetutorial_page1,
                    R.drawable.device_pic_nox_usetutorial_page2,
                    R.drawable.device_pic_nox_usetutorial_page3};
            mList.add(Nox2IntroductionFragment.newInstance(0, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(1, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(2, deviceType));
        } else if (deviceType == 3) {
            mImageIds = new int[] {R.drawable.device_pic_install_xiangshuipillow};
            mList.add(Nox2IntroductionFragment.newInstance(0, deviceType));
        } else if (deviceType == 18) {
            mImageIds = new int[] {R.drawable.device_pic_yanzhao_monitor,
                    R.drawable.device_pic_yanzhao_music,
                    R.drawable.device_pic_yanzhao_report};
            mList.add(Nox2IntroductionFragment.newInstance(0, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(1, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(2, deviceType));
        } else if (deviceType == 23) {
            mImageIds = new int[] {
                    R.drawable.device_pic_nox2_usetutorial_page1,
                    R.drawable.device_pic_nox2_usetutorial_page2,
                    R.drawable.device_pic_nox2_usetutorial_page3,
                    R.drawable.device_pic_nox2_usetutorial_page4,
            };
            mList.add(Nox2IntroductionFragment.newInstance(0, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(1, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(2, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(3, deviceType));
        } else if (deviceType == 24) {
            mImageIds = new int[] {
                    R.drawable.device_pic_nox2_usetutorial_page1,
                    R.drawable.device_pic_nox2_usetutorial_page2,
                    R.drawable.device_pic_nox2_usetutorial_page3,
            };
            mList.add(Nox2IntroductionFragment.newInstance(0, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(1, deviceType));
            mList.add(Nox2IntroductionFragment.newInstance(2, deviceType));

        }
    }

    /**
     * Builds one ImageView per drawable and one grey dot per page, then measures the dot spacing
     * once the dots have been laid out.
     */
    private void initViews() {
        // 初始化引导页的页面
        mImageViewList = new ArrayList<ImageView>();
        for (int i = 0; i < mImageIds.length; i++) {
            ImageView image = new ImageView(this);
            image.setBackgroundResource(mImageIds[i]);// 通过设置背景，可以让宽高填充布局
            mImageViewList.add(image);
        }

        // 初始化引导页的小圆点
        for (int i = 0; i < mImageIds.length; i++) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.discovery_icon_page_nochoice);
            final float scale = getResources().getDisplayMetrics().density;
            // Converts 5dp to pixels with the screen density. For example, density 3.0 gives (8 -
            // 3) * 3.0 = 15 px square dots.
            int px = (int) ((8 - 3) * scale); // 小圆点宽高5dp
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
            if (i > 0) {
                // This gap is in raw pixels, not dp, so the dot spacing differs between screen
                // densities.
                params.leftMargin = 30;// 设置左边距
            }
            point.setLayoutParams(params);// 设置属性
            llPointGroup.setGravity(Gravity.CENTER_VERTICAL);
            llPointGroup.addView(point);// 给LinearLayout添加几个点
        }
        llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {
                        // Removed at once so the spacing is measured only on the first layout
                        // pass.
                        llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // The difference between left edges is one dot width plus the 30 px
                        // margin. For example, 15 px dots give 45.
                        mPointWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();// 计算两个圆点的距离
                    }
                });

    }

    /**
     * Hands the pager the fragment instances that initData created in mList, and writes any
     * instance the pager restores back into mList, so every position always maps to the same
     * object that onPageSelected starts and resets.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance prebuilt by initData. The pager asks for it only when it does
            // not restore a fragment for that position.
            return mList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            mList.set(position, (Nox2IntroductionFragment) item);
            return item;
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }

    class GuideAdapter extends PagerAdapter {

        /**
         * @return 返回视图数量
         */
        @Override
        public int getCount() {
            // Page count comes from the drawable list, and each page is the matching ImageView
            // built in initViews.
            return mImageIds.length;
        }

        /**
         * 判断instantiateItem 方法返回的是否是同一个View
         *
         * @param view viewpager中当前页面的view
         * @param o    当前实例化的对象
         * @return 是否是同一个对象
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * 实例化指定位置的页面
         */
        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            container.addView(mImageViewList.get(pos));
            return mImageViewList.get(pos);
        }

        /**
         * 销毁指定位置的页面
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    class GuidePageListener implements ViewPager.OnPageChangeListener {
        /**
         * 当页面正在滚动的时候
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 计算当前圆点距离左边的距离
            int leftMargin = (int) (mPointWidth * positionOffset) + position * mPointWidth;
            RelativeLayout.LayoutParams paramsBlue = (RelativeLayout.LayoutParams) viewBluePoint
                    .getLayoutParams();
            paramsBlue.leftMargin = leftMargin;
            viewBluePoint.setLayoutParams(paramsBlue);// 重新给小圆点设置属性
            if (JUMP_IN_WAY == EXTRA_FROM_BIND) {
                // Scroll callbacks keep firing while the user drags on the last page. The second
                // callback there in a row opens MainActivity, and any callback on an earlier page
                // clears the count.
                if (position == mImageIds.length - 1) {
                    coutn++;
                    if (coutn == 2) {
                        Intent intent = new Intent(Nox2IntroduceActivity.this, MainActivity.class);
                        // CLEAR_TOP returns to a MainActivity already in the task instead of
                        // stacking a new one, and the "tab" extra asks for tab 1.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("tab", 1);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    coutn = 0;
                }
            }
        }

        /**
         * 当页面selected的时候
         */
        public void onPageSelected(int position) {
            LogUtil.eThrowable(TAG, "onPageSelected==================");
            // Every non-selected page is reset and only the selected one is started, so each
            // page's content restarts when the user comes back to it.
            for (int i = 0; i < mList.size(); i++) {
                if (position != i) {
                    mList.get(i).setReset();
                }
            }
            mList.get(position).setStart();
        }

        /**
         * 当滚动状态改变的时候
         */
        public void onPageScrollStateChanged(int state) {
            LogUtil.eThrowable(TAG, "onPageScrollStateChanged==================");

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_bind_back || id == R.id.tv_left_title) {
            // Opened from a detail screen, the header control simply returns to the previous
            // screen. Any other value goes to MainActivity tab 1.
            if (JUMP_IN_WAY == EXTRA_FROM_DETAIL) {
                finish();

            } else {
                Intent intent = new Intent(Nox2IntroduceActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("tab", 1);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From the bind flow, back goes to MainActivity tab 1 first. In every case back
            // finishes this screen.
            if (JUMP_IN_WAY == EXTRA_FROM_BIND) {
                Intent intent = new Intent(Nox2IntroduceActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("tab", 1);
                startActivity(intent);
            }
            finish();
        }

        // Returns false for every key, including back after the screen has been finished here.
        return false;
    }
}
