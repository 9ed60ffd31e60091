/*
 * Shows a full-screen guide dialog. onCreate inflates the guide layout, sizes the window to the
 * display with a transparent background, and sets the guide image. A touch that reaches the dialog
 * itself dismisses it on release and is reported through Callback.
 */
package com.renledex.xiangshui.scenes.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;

/**
 * <p>自定义普通对话框
 */

public class SleepSceneNewDeviceGuideDilalog extends AlertDialog {

	/**
	 * Assigned only by the single-context and callback constructors; onCreate reads it only when
	 * the application has no WindowManager.
	 */
	private Context context;

	private Callback callback;

	public interface Callback {
		void OnTouchCallback();
	}

	public SleepSceneNewDeviceGuideDilalog(Context context, int theme) {
		super(context,theme);
	}

	public SleepSceneNewDeviceGuideDilalog(Context context) {
		super(context);
		this.context = context;
	}



	public SleepSceneNewDeviceGuideDilalog(Context context, Callback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
	}

	protected SleepSceneNewDeviceGuideDilalog(Context context,
                                              boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_sleep_scene_new_device_guide);

		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// Uses the application's WindowManager first, falling back to the dialog's context.
		WindowManager wm = SleepaceApplication.getWindowManager();

		if(wm == null){
			wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		}

		Display d = wm.getDefaultDisplay();
		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// 为获取屏幕宽、高

		lp.width = d.getWidth(); // 宽度设置为屏幕宽度
		lp.height = d.getHeight(); // 高度设置为屏幕高度

		// A transparent background leaves only the layout's own content covering the screen.
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// The attributes are written back so the new size takes effect.
		window.setAttributes(lp);

		initView();
	}

	private void initView() {
		ImageView ivShow = (ImageView)findViewById(R.id.view_sleep_scenes_domain_iv);
		ivShow.setImageResource(R.drawable.scene_btn_open_nor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		switch (event.getAction())
		{
			// Dialog.onTouchEvent sees only touches that no child view consumed. On release the
			// dialog closes first, then the optional callback runs.
			case MotionEvent.ACTION_UP:
				dismiss();
				if(callback != null){
					callback.OnTouchCallback();
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
