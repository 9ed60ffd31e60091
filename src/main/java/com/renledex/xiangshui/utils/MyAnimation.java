/*
 * Plays a fixed sequence of image resources in one ImageView as a frame animation, advancing one
 * frame every duration milliseconds. Each frame is a delayed Runnable posted on the view, and each
 * one schedules the next, so the chain runs on the view's UI thread without a timer. The shared
 * status flag is the only way to break the chain, and the optional listener hears when the
 * sequence starts and ends.
 */
package com.renledex.xiangshui.utils;

import android.widget.ImageView;

/**
 *
 * Description:连续播放帧动画
 */
public class MyAnimation{

    private int duration;                // 每帧动画显示时间
    private ImageView mImageView;        // 动画放置的图片控件
    private int[] mImageRes;            // 帧动画图片id集合
    /**
     * Checked by each posted frame before it draws; false ends the chain and resets the view to
     * frame 0.
     */
    private boolean status = true;
    private AnimationLister animationLister;

    /**
     * @param pImageView    动画放置的控件
     * @param pImageRes        帧动画集合
     * @param pTime            帧动画时间    毫秒
     * @param pStart        true 从第一帧开始播放,false 直接显示最后一帧
     */
    public MyAnimation(ImageView pImageView, int[] pImageRes, int pTime, boolean pStart, AnimationLister animationLister){
        mImageView = pImageView;
        duration = pTime;
        mImageRes = pImageRes;
        this.animationLister = animationLister;
        // Requires a non-empty array: an empty one throws ArrayIndexOutOfBoundsException here.
        mImageView.setImageResource(mImageRes[0]);
        if (pStart) {
            play(0);
        } else {
            // With pStart false, the last frame is shown after one duration and onAnimationStop
            // fires, with no start callback.
            play(mImageRes.length-1);
        }
    }

    public void reStart(){
        status = true;
        play(0);
    }

    public void setStop(){
        status = false;
        if (animationLister != null) {
            animationLister.onAnimationStop();
        }
    }

    /**
     * Example: 3 frames at 100 ms gives frame 0 plus onAnimationStart at 100 ms, frame 1 at 200
     * ms, and frame 2 plus onAnimationStop at 300 ms.
     */
    private void play(final int pImageNo){
        mImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    mImageView.setImageResource(mImageRes[pImageNo]);
                    if (pImageNo == mImageRes.length-1) {
                        if (animationLister != null) {
                            animationLister.onAnimationStop();
                        }
                        return;
                    } else if (pImageNo == 0 && animationLister != null) {
                        animationLister.onAnimationStart();
                    }
                    play(pImageNo + 1);
                } else {
                    mImageView.setImageResource(mImageRes[0]);
                }
            }
        }, duration);
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface AnimationLister {
        void onAnimationStart();
        void onAnimationStop();
    }
}
