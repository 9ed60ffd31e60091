/*
 * Builds and shows the app's dialogs and toasts from static helpers. Most of them inflate a
 * layout, fill in its text, wire each button to call an optional listener and dismiss, then show
 * the dialog. Error-message and warning-tip dialogs share dialogCache, keyed by the context's hash
 * plus their text, so a repeat call re-shows the open dialog instead of stacking a copy; the entry
 * is dropped when that dialog closes. jugetBeforeDeviceOpt and judgetBeforeSave read Bluetooth,
 * network and Wi-Fi state for a device type and return true once they have started a prompt,
 * meaning the caller should stop. The animation helpers size a container from the first frame's
 * bounds and reset to that frame when playback stops.
 */
package com.renledex.xiangshui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.advice.bean.SleepAdviceVo;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.views.SuccessDialog;
import com.renledex.xiangshui.common.views.SuccessListner;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.control.view.AromaRemindDialog;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.Nox2WManager;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.bean.SceneSleep;
import com.renledex.xiangshui.scenes.utils.SceneUtils;

import java.util.HashMap;
import java.util.Map;

public class DialogUtil {

    /**
     * Default duration handed by the String overload of showTips to Toast.setDuration, unchanged.
     */
    public static final int DIALOG_SHOW_TIME = 1500;
    protected static String TAG = "DialogUtil";
    /**
     * One Toast shared by every showTips call. It is created with the first context passed in and
     * kept in this static field from then on. Each later call only swaps its view and duration
     * before show().
     */
    private static Toast toast;

    /**
     * Open dialogs keyed by text. showErrorMsgDialog uses "contextHash_title_msg" and
     * showWarningTips uses "contextHash_infos". Entries are removed by the dialogs' dismiss or
     * click handlers, so a key is present only while its dialog is alive. It is a plain HashMap
     * with no locking.
     */
    private static final HashMap<String, Dialog> dialogCache = new HashMap<>();

    /**
     * 提示弹框(短时间)
     */
    public static void showTips(Context context, int resId) {
        // Resolves the resource id through context.getString and funnels into the (Context,
        // String, int) overload with DIALOG_SHOW_TIME. An id with no string resource makes
        // getString throw before any toast is built.
        showTips(context, context.getString(resId));
    }

    /**
     * 可自定义时长
     */
    public static void showTips(Context context, int resId, int showTime) {
        // Resolves the string, then passes the caller's duration through unchanged.
        showTips(context, context.getString(resId), showTime);
    }

    /**
     * 提示弹框(短时间)
     */
    public static void showTips(Context context, String value) {
        showTips(context, value, DIALOG_SHOW_TIME);
    }

    /**
     * 可自定义时长
     */
    public static void showTips(Context context, String info, int time) {
        // Every message is logged at error level before display, whatever its content.
        LogUtil.e(TAG, "-----showTips-----message:  " + info);
        // Only the first call ever constructs the Toast. Later calls reuse it, so a new message
        // takes over the same Toast instead of adding another one to the queue.
        if (toast == null) {
            //防止Toast累计
            toast = new Toast(context);
        }
        // A new TextView is built on every call with the bg_toast background, 35 px horizontal and
        // 10 px vertical padding and white text. setView then replaces whatever view the shared
        // Toast showed before.
        TextView textView = new TextView(context);
        textView.setText(info);
        textView.setBackground(context.getResources().getDrawable(R.drawable.bg_toast));
        textView.setPadding(35, 10, 35, 10);
        textView.setTextColor(Color.WHITE);
        toast.setView(textView);
        toast.setDuration(time);
        toast.show();
    }

    /**
     * 解释弹出框
     */
    public static void showExplinDialog(int contentViewID, int titleID,
                                        final Activity context, final View clickView) {
        // Resolves both ids through the Activity, then delegates to the String overload. clickView
        // must be non-null there.
        String content = context.getString(contentViewID);
        String title = context.getString(titleID);
        showExplinDialog(content, title, context, clickView);
    }

    /**
     * 解释弹出框
     */
    public static void showExplinDialog(String content, String title,
                                        final Activity context, final View clickView) {
        // clickView is disabled until the dismiss listener below re-enables it. This stops
        // repeated taps from opening a second copy of the dialog. clickView is dereferenced
        // without a null check here, unlike in showException.
        clickView.setClickable(false);
        final Dialog dialog = new Dialog(context, R.style.FillDialog);
        // Outside taps are ignored, so the dialog closes only through tv_ok or the back key, and
        // both paths reach the dismiss listener.
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_show_intro, null);
        // Content is rendered as HTML in a WebView with a transparent background.
        // SleepUtil.getWebViewContent wraps the text using the arguments 18, -1 and 50.
        WebView tvContent = (WebView) view.findViewById(R.id.tv_dialog_intro2);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setVerticalScrollBarEnabled(false);
        tvContent.setBackgroundColor(0);
        tvContent.loadDataWithBaseURL("", SleepUtil.getWebViewContent(content, 18, -1, 50),
                "text/html", "utf-8", "");
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tvReturn = (TextView) view.findViewById(R.id.tv_ok);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The back key is consumed (returns true) and dismisses the dialog; other keys return
        // false and fall through to default handling. onKey runs for both key-down and key-up, and
        // the second dismiss on an already dismissed dialog does nothing.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Re-enables the originating view however the dialog closes, whether through tv_ok or
        // back.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                clickView.setClickable(true);
            }
        });
        tvTitle.setText(title);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 显示异常弹框
     */
    public static void showException(Context context, int titleId,
                                     int contentId, View clickView) {
        // Resolves title and content ids, then delegates. clickView may be null.
        String title = context.getString(titleId);
        String content = context.getString(contentId);
        showException(context, title, content, clickView);
    }

    /**
     * 显示异常弹框
     */
    public static void showException(Context context, String title,
                                     String content, View clickView) {
        // clickView is optional here. When it is null, the disable step and the re-enable in the
        // dismiss listener are both skipped.
        if (clickView != null) {
            clickView.setClickable(false);
        }
        final Dialog dialog = new Dialog(context, R.style.FillDialog);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_exception, null);
        // Unlike showExplinDialog, this layout's tv_dialog_intro2 is a TextView, so content is
        // shown as plain text with no HTML rendering.
        TextView tvContent = (TextView) view
                .findViewById(R.id.tv_dialog_intro2);
        tvContent.setVisibility(View.VISIBLE);
        tvContent.setVerticalScrollBarEnabled(false);
        tvContent.setBackgroundColor(0);
        tvContent.setText(content);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tvReturn = (TextView) view.findViewById(R.id.tv_ok);
        tvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Same back-key handling as the explain dialog: back dismisses and is consumed, anything
        // else is passed on.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (clickView != null) {
                    clickView.setClickable(true);
                }
            }
        });
        tvTitle.setText(title);
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * 创建质量好弹框
     */
    public static void createCommDialog(Context context, final SleepAdviceVo vo, Map<String, String> map) {
        // A null advice object shows nothing. Every other field is read without a null check,
        // apart from risks and advices, which are checked.
        if (vo == null) return;
        final Dialog dialog = new Dialog(context, R.style.FillDialog);
        View view = LayoutInflater.from(context).inflate(
                R.layout.activity_about_deep_sleep, null);
        TextView title = (TextView) view.findViewById(R.id.tv_aboutDeep_title);
        title.setText(vo.getTitle());

        //影响因素
        View llFactor = view.findViewById(R.id.ll_factor);
        RadioButton rbFactor = (RadioButton) view.findViewById(R.id.rb_aboutDeep_factors);
        WebView tvFactors = (WebView) view.findViewById(R.id.tv_aboutDeep_factor);
        // Each section is hidden when its text is empty. Otherwise placeholders in the text are
        // filled from map by SleepUtil.setReplaceStr and the result is loaded into the section's
        // transparent WebView.
        if (TextUtils.isEmpty(vo.getFactor())) {
            llFactor.setVisibility(View.GONE);
        } else {
            tvFactors.setBackgroundColor(0);
            String factors = SleepUtil.setReplaceStr(vo.getFactor(), map);
            SleepUtil.setWebviewContent(factors, -1, 50, tvFactors);
        }
        //意义
        View llWhat = view.findViewById(R.id.ll_what);
        RadioButton rbWhat = (RadioButton) view.findViewById(R.id.rb_aboutDeep_what);
        WebView tvWhat = (WebView) view.findViewById(R.id.tv_aboutDeep_what);
        if (TextUtils.isEmpty(vo.getWhat())) {
            llWhat.setVisibility(View.GONE);
        } else {
            tvWhat.setBackgroundColor(0);
            String contentWhat = SleepUtil.setReplaceStr(vo.getWhat(), map);
            SleepUtil.setWebviewContent(contentWhat, -1, 50, tvWhat);
        }

        //危害
        View llRisks = view.findViewById(R.id.ll_risks);
        // Risks never appear in their own section: llRisks is hidden up front, and neither branch
        // below makes it visible. When risks exist, they are joined and loaded into the "what"
        // WebView instead. This replaces any "what" text set above and forces that section visible
        // again even if it was hidden for empty text.
        llRisks.setVisibility(View.GONE);
        if (vo.getRisks() != null && vo.getRisks().size() != 0) {
            // Items are joined with a blank line between them and no trailing separator. For
            // example, ["A", "B", "C"] becomes "A\n\nB\n\nC", because the last index skips the
            // "\n\n".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < vo.getRisks().size(); i++) {
                if (i == vo.getRisks().size() - 1) {
                    sb.append(vo.getRisks().get(i));
                } else {
                    sb.append(vo.getRisks().get(i));
                    sb.append("\n\n");
                }
            }
            llWhat.setVisibility(View.VISIBLE);
            tvWhat.setBackgroundColor(0);
            String contentWhat = SleepUtil.setReplaceStr(sb.toString(), map);
            SleepUtil.setWebviewContent(contentWhat, -1, 50, tvWhat);
        } else {
            llRisks.setVisibility(View.GONE);
        }
        LogUtil.e("wl", "-----createCommDialog------" + context.getString(R.string.title_fall_asleep_hard));
        LogUtil.e("wl", "-----createCommDialog------" + vo.getTitle());

        LogUtil.e("wl", "-----createCommDialog------" + vo.getTitle().length());
        // Runs after the risk step, so for a title equal to title_fall_asleep_hard the "what"
        // section ends up hidden even when risks were just loaded into it.
        if (context.getString(R.string.title_fall_asleep_hard).equals(vo.getTitle())) {
            llWhat.setVisibility(View.GONE);
        }
        //建议/方案
        View llAdvice = view.findViewById(R.id.ll_advice);
        WebView tvAdvice = (WebView) view.findViewById(R.id.tv_aboutDeep_advice);
        RadioButton rbAdvice = (RadioButton) view.findViewById(R.id.rb_aboutDeep_advice);

        // Advices are joined the same way as risks, with a blank line between items. A null or
        // empty list hides the advice section entirely.
        if (vo.getAdvices() != null && vo.getAdvices().size() != 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < vo.getAdvices().size(); i++) {
                if (i == vo.getAdvices().size() - 1) {
                    sb.append(vo.getAdvices().get(i));
                } else {
                    sb.append(vo.getAdvices().get(i));
                    sb.append("\n\n");
                }
            }
            tvAdvice.setBackgroundColor(0);
            String contentAdvice = SleepUtil.setReplaceStr(sb.toString(), map);
            SleepUtil.setWebviewContent(contentAdvice, -1, 50, tvAdvice);
        } else {
            llAdvice.setVisibility(View.GONE);
        }
        Button btnKnow = (Button) view.findViewById(R.id.btn_i_know);

        // Only btn_i_know closes the dialog. Back and outside touches keep the Dialog defaults,
        // since neither is configured here.
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Turns the unified dialog into a single-button alert. The right button is relabelled confirm,
     * the left one is hidden, and with an AlertDialogListener a tap on the right button reaches
     * onConfirm through rightButton. A null bean skips the relabel and goes straight to
     * showUnifiedDialog.
     */
    public static void showAlertDialog(final Context context, DialogBean dialogBean,
                                       final AlertDialogListener alertDialogListener) {
        if (dialogBean != null) {
            dialogBean.setBtnRightName(context.getString(R.string.confirm));
        }
        showUnifiedDialog(context, dialogBean, alertDialogListener, false);
    }

    public static void showUnifiedDialog(final Context context, DialogBean dialogBean,
                                         final UnifiedButtonListender
                                                 alertDialogListener) {
        // Two-button form: the left button stays visible.
        showUnifiedDialog(context, dialogBean, alertDialogListener, true);
    }

    public static void showUnifiedDialog(final Context context, final DialogBean dialogBean,
                                         final UnifiedButtonListender
                                                 alertDialogListener, final boolean showLeftButtion) {
        // Back and outside touches are disabled, so the dialog can only be closed by one of its
        // two buttons, each of which dismisses after its callback. The view is filled in lazily
        // through the Method callback that CommonDialog invokes with the inflated content.
        CommonDialog commonDialog = new CommonDialog(context, R.style.DateDialog, R.layout.dialog_unified_tips,
                0.8F);
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = commonDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.unified_dialog_style);
        commonDialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View content) {
                TextView tv_title = (TextView) content.findViewById(R.id.unified_btn_tv_title);
                TextView tv_msg = (TextView) content.findViewById(R.id.unified_btn_tv_container);
                Button unified_btn_left = (Button) content.findViewById(R.id.unified_btn_left);
                Button unified_btn_right = (Button) content.findViewById(R.id.unified_btn_right);
                if (!showLeftButtion) {
                    unified_btn_left.setVisibility(View.GONE);
                }
                // With a title, the title and message views each get their own text. Without a
                // title, the message view is hidden and the content moves into the title view. For
                // example, a bean with only content "Saved" shows "Saved" as the heading and no
                // body.
                if (dialogBean.getTitle() != null) {
                    tv_title.setText(dialogBean.getTitle());
                }
                if (dialogBean.getTitle() == null) {
                    tv_msg.setVisibility(View.GONE);
                    tv_title.setText(dialogBean.getContent());
                } else {
                    tv_msg.setText(dialogBean.getContent());
                }
                // Button labels default to confirm on the left and cancel on the right when the
                // bean leaves them null. showAlertDialog overrides the right label with confirm
                // before this runs.
                if (dialogBean.getBtnLeftName() == null) {
                    unified_btn_left.setText(R.string.confirm);
                } else {
                    unified_btn_left.setText(dialogBean.getBtnLeftName());
                }
                if (dialogBean.getBtnRightName() == null) {
                    unified_btn_right.setText(R.string.cancel);
                } else {
                    unified_btn_right.setText(dialogBean.getBtnRightName());
                }
                // The listener runs before dismiss, so it sees the dialog still showing and may
                // act on it. A null listener makes both buttons plain close buttons.
                unified_btn_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialogListener != null) {
                            alertDialogListener.leftButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                unified_btn_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialogListener != null) {
                            alertDialogListener.rightButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        commonDialog.show();

    }

    /**
     * 显示错误dialog
     */
    public static void showErrorMsgDialog(Context context, int titleId, int msgId, final View.OnClickListener listener) {
        // Resolves both ids and delegates to the String overload, which owns the caching.
        String title = context.getString(titleId);
        String msg = context.getString(msgId);
        showErrorMsgDialog(context, title, msg, listener);
    }

    /**
     * 显示错误Dialog
     */
    public static void showErrorMsgDialog(Context context, String title, String msg, View.OnClickListener helpListener) {
        // The key combines context identity with the text. For example, a context hashing to 12345
        // with title "Error" and msg "Timeout" gives "12345_Error_Timeout". A second call with
        // that key while the dialog is alive re-shows the cached instance and ignores the new
        // helpListener.
        String key = context.hashCode() + "_" + title + "_" + msg;
        Dialog dialog = dialogCache.get(key);
        if (dialog == null) {
            dialog = createErrorMsgDialog(context, title, msg, helpListener, key);
            dialogCache.put(key, dialog);
        }
        dialog.show();
    }

    /**
     * Builds the dialog without showing or caching it; showErrorMsgDialog does both. The key
     * argument is only used by the click handler to remove the cache entry. The dismiss listener
     * rebuilds its own key from context, title and msg.
     */
    public static Dialog createErrorMsgDialog(final Context context, final String title, final String msg, final View.OnClickListener helpListener, final String key) {
        final Dialog dialog = new Dialog(context, R.style.myDialog);//自定义主题
        dialog.setContentView(R.layout.dialog_error_msg);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        TextView btnOk = (TextView) dialog.findViewById(R.id.tv_help);
        Button btnRetry = (Button) dialog.findViewById(R.id.btn_ok);
        // One listener serves both views and tells them apart by identity. btnRetry (btn_ok) only
        // dismisses. btnOk (tv_help) first runs helpListener, then dismisses. Either tap then
        // drops the cache entry.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btnRetry) {
                    dialog.dismiss();
                } else if (v == btnOk) {
                    if (helpListener != null) {
                        helpListener.onClick(v);
                    }
                    dialog.dismiss();
                }
                dialogCache.remove(key);
            }
        };
        tvTitle.setText(title);
        tvMsg.setText(msg);
        btnRetry.setOnClickListener(listener);
        btnOk.setOnClickListener(listener);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // FILL_PARENT stretches the dialog window to the full width of its parent.
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        dialogWindow.setAttributes(lp);
        // Back and outside touches are disabled, so only the two views can close the dialog, which
        // keeps cache removal on the click and dismiss paths.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The key is recomputed from the captured values. For dialogs made through
                // showErrorMsgDialog it equals the cache key, so dismissing by any route clears
                // the entry.
                String key = context.hashCode() + "_" + title + "_" + msg;
                dialogCache.remove(key);
            }
        });
        return dialog;
    }

    /**
     * 显示危害提示对话框
     */
    public static void showWarningType(Context context, String top,
                                       String info, String rightButton, boolean isGravity) {
        // Single-button notice that is created and shown on every call, with no caching, so
        // repeated calls can stack copies.
        final Dialog dialog = new Dialog(context, R.style.myDialog);// 自定义主题
        dialog.setContentView(R.layout.dialog_warn_type);

        TextView tvTop = (TextView) dialog.findViewById(R.id.warn_tips);
        TextView tvInfor = (TextView) dialog.findViewById(R.id.warn_infos);
        Button btnRight = (Button) dialog.findViewById(R.id.warn_bt);
        tvInfor.setText(info);
        // The isGravity flag only decides whether the info line is visible. The text is set
        // regardless.
        if (isGravity) {
            tvInfor.setVisibility(View.VISIBLE);
        } else {
            tvInfor.setVisibility(View.GONE);
        }
        // An empty or null top uses INVISIBLE rather than GONE, so the heading keeps its space in
        // the layout.
        if (TextUtils.isEmpty(top)) {
            tvTop.setVisibility(View.INVISIBLE);
        } else {
            tvTop.setText(top);
        }
        btnRight.setText(rightButton);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 获取对话框当前的参数值
        Window dialogWindow = dialog.getWindow();
        // The dialog width is 80% of the default display width, truncated to int. For example, a
        // 1080 px display gives (int) 864.0 = 864.
        Display d = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
        // Back and outside touches are disabled, so only the button closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * One-button overloads: no left listener is passed, so createTipsDialog hides the left button.
     */
    public static void showWarningTips(Context context, String infos, final String rightText) {
        showWarningTips(context, infos, rightText, null);
    }

    public static void showWarningTips(Context context, String infos, final String rightText, final View.OnClickListener rightListener) {
        showWarningTips(context, infos, null, rightText, null, rightListener);
    }

    /**
     * Shows the dialog before returning it, so callers get a dialog that is already on screen. The
     * left button is visible only when leftBtnListener is non-null, so leftText has no effect
     * otherwise. Each button dismisses first, then calls its listener. This is the opposite order
     * to the unified dialog.
     */
    private static Dialog createTipsDialog(final Context context, final String infos, final String leftText, final String rightText, final View.OnClickListener leftBtnListener, final View.OnClickListener rightBtnListener) {
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_warn_tips);

        TextView tvSet = (TextView) dialog.findViewById(R.id.warn_tips);
        Button btnRight = (Button) dialog.findViewById(R.id.warn_bt);
        Button btnLeft = (Button) dialog.findViewById(R.id.warn_bt_left);
        tvSet.setText(infos);
        btnLeft.setVisibility(leftBtnListener == null ? View.GONE : View.VISIBLE);
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (rightBtnListener != null) {
                    rightBtnListener.onClick(v);
                }
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (leftBtnListener != null) {
                    leftBtnListener.onClick(v);
                }
            }
        });
        // 获取对话框当前的参数值
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        // WRAP_CONTENT lets the window width follow the layout's measured content instead of a
        // fixed fraction of the screen.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; //宽度自适应
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * 香气提醒弹框
     */
    private static Dialog createAromaRemindTipsDialog(final Context context, final String infos, final String leftText, final String rightText, final View.OnClickListener leftBtnListener, final View.OnClickListener rightBtnListener, final short deviceType) {
        // Same two-button shape as createTipsDialog, shown before return and not cached, but with
        // the aroma layout.
        final Dialog dialog = new Dialog(context, R.style.myDialog);
        dialog.setContentView(R.layout.dialog_aroma_remind_null_tips);
        TextView tvSet = (TextView) dialog.findViewById(R.id.aroma_warn_tips);
        Button btnRight = (Button) dialog.findViewById(R.id.aroma_remind_warn_bt_right);
        Button btnLeft = (Button) dialog.findViewById(R.id.aroma_remind_warn_bt_left);
        tvSet.setText(infos);
        btnLeft.setVisibility(leftBtnListener == null ? View.GONE : View.VISIBLE);
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
        // Before dismissing, the confirm button stores the current epoch millis through
        // SPUtils.saveWithUserId under "aroma_remind_local_time" + deviceType. For example,
        // deviceType 23 writes key "aroma_remind_local_time23". The left button does not record a
        // time.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确认时保存提醒时间
                SPUtils.saveWithUserId("aroma_remind_local_time" + deviceType, System.currentTimeMillis());
                dialog.dismiss();
                if (rightBtnListener != null) {
                    rightBtnListener.onClick(v);
                }
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (leftBtnListener != null) {
                    leftBtnListener.onClick(v);
                }
            }
        });
        // 获取对话框当前的参数值
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
       lp.width = ViewGroup.LayoutParams.WRAP_CONTENT; //宽度自适应
        dialogWindow.setAttributes(lp);
        // Back and outside touches are disabled, so closing always goes through a button and
        // confirm always records the time.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
    public static Dialog createAromaRemindTipsDialog(final Context context, final String infos, final String rightText,final short deviceType) {
        // Passes no left listener, so only the right button shows, and no right listener, so
        // confirm just records the time and dismisses.
        return  createAromaRemindTipsDialog(context,infos,null,rightText,null,null,deviceType);
    }

    public static void showWarningTips(Context context, String infos, final String leftText, final String rightText, final View.OnClickListener leftListener, final View.OnClickListener rightListener) {
        // The key uses only the context and the text. A later call with the same text but other
        // buttons or listeners shows the first dialog with its first listeners. The entry is
        // removed when the dialog is dismissed.
        final String key = context.hashCode() + "_" + infos;
        // On a cache hit, the stored dialog is re-shown. Calling show on a dialog that is already
        // showing only brings it forward and opens no second window.
        Dialog dialog = dialogCache.get(key);
        if (dialog == null) {
            // createTipsDialog has already shown the new dialog. The show() below repeats that for
            // a fresh dialog and matters on a cache hit.
            dialog = createTipsDialog(context, infos, leftText, rightText, leftListener, rightListener);
            dialogCache.put(key, dialog);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogCache.remove(key);
                }
            });
        }
        dialog.show();
    }

    /**
     * 操作成功弹框
     */
    public static void showSucceDialog(Context context, int iconId, String titleId, String contentId) {
        // Shows a SuccessDialog built from the icon and texts; how long it stays is decided inside
        // SuccessDialog.
        final SuccessDialog dialog = new SuccessDialog(context, iconId, titleId, contentId);
        dialog.show();
    }

    /**
     * 操作成功弹框
     */
    public static void showSucceDialog(Context context, int iconId, String titleId, String contentId, boolean isDismiss, final SuccessDialog.DismissListner listner) {
        final SuccessDialog dialog = new SuccessDialog(context, iconId, titleId, contentId, isDismiss, listner);
        dialog.show();
    }

    /**
     * Picks a device type from the scene returned by SceneUtils.getScene(100). With no scene the
     * type is SceneBase.NONE. Otherwise the type starts at 11; the scene having type 2 gives 2,
     * else 12 gives 12, else a scene lacking 11 falls back to getMonitorDeviceType(). For example,
     * a scene holding both 11 and 12 yields 12, because 2 is checked first and 12 is checked
     * before 11.
     */
    public static void showConnectFailDialog(final BaseActivity activity) {
        SceneSleep currentScene = (SceneSleep) SceneUtils.getScene(100);
        short deviceType = 11;
        if (currentScene != null) {
            if (currentScene.hasDevice((short) 2)) {
                deviceType = 2;
            } else if (currentScene.hasDevice((short) 12)) {
                deviceType = 12;
            } else if (!currentScene.hasDevice((short) 11)) {
                deviceType = currentScene.getMonitorDeviceType();
            }
        } else {
            deviceType = SceneBase.NONE;
        }
        showConnectFailDialg(deviceType, activity);
    }

    public static void showConnectFailDialg(short deviceType, final Context context) {
        // A type of -1 only logs and shows nothing.
        if (deviceType == -1) {
            LogUtil.logTemp("设备连接失败弹框,设备类型是:" + deviceType);
            return;
        }
        String title = null;
        String info = null;
        // The first matching branch wins, and the isReston test comes before the exact numbers.
        // Types 16 and 17 both use the name of type 16. When no branch matches, title and info
        // stay null; the dialog still appears, with empty texts, and with "null" in its cache key.
        if (DeviceType.isReston(deviceType)) {
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            info = context.getString(R.string.reston_connect_fail_detail, SleepUtil.getDeviceTypeName(deviceType));
        } else if (deviceType == 3) {
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            info = context.getString(R.string.device_m_fail_detail1, SleepUtil.getDeviceTypeName(deviceType));
        } else if (deviceType == 10) {
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            info = context.getString(R.string.sleepdot_connect_fail_desc, SleepUtil.getDeviceTypeName(deviceType));
        } else if (deviceType == 16 || deviceType == 17) {
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName((short) 16));
            info = context.getString(R.string.sleepdot_connect_fail_desc, SleepUtil.getDeviceTypeName((short) 16));
        } else if (deviceType == 11) {
            title = context.getString(R.string.nox2_connect_fail);
            info = context.getString(R.string.nox2_connect_fail_desc);
        } else if (deviceType == 2) {
            title = context.getString(R.string.nox1_connect_fail);
            info = context.getString(R.string.nox1_connect_fail_desc);
        } else if (deviceType == 12) {
            title = context.getString(R.string.nox2w_connect_failed);
            info = context.getString(R.string.nox2_wifi_connect_faile_tips);
        } else if (deviceType == 23){
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            info = context.getString(R.string.device_w_connect_fail_detail, SleepUtil.getDeviceTypeName(deviceType));
        }else if (deviceType == 24){
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            info = context.getString(R.string.device_w_ble_connect_failed_tip, SleepUtil.getDeviceTypeName(deviceType));
        }else if(DeviceType.isAHBMattress(deviceType)){
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            info = context.getString(R.string.device_w_ble_connect_failed_tip, SleepUtil.getDeviceTypeName(deviceType));
        }else if (DeviceType.isAHBBase(deviceType)||DeviceType.isAHBInvigorate(deviceType)||DeviceType.isAHBEnliven(deviceType)){
            title = context.getString(R.string.device_m_connect_fail, SleepUtil.getDeviceTypeName(deviceType));
            info = context.getString(R.string.device_w_ble_connect_failed_tip, SleepUtil.getDeviceTypeName(deviceType));
        }

        // The help action opens WebViewActivity on the page chosen by getConnectFialUrl for the
        // same type, with the same four extras the Wi-Fi failure dialog passes. The retry button
        // only closes.
        showErrorMsgDialog(context, title, info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getConnectFialUrl(deviceType);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                intent.putExtra("extra_url", url);
                intent.putExtra("extra_need_host", false);
                intent.putExtra("extra_show", false);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Maps a device type to a page key for SleepUtil.getDescUrl. Types 1 and 9 share one page, as
     * do 16 and 17, and -32512 and -32511. Unlisted types fall to default and return the initial
     * empty string unchanged.
     */
    public static String getConnectFialUrl(int deviceType) {
        String url = "";
        switch (deviceType) {
            case 2:
                url = SleepUtil.getDescUrl("nox_connect_fail");
                break;
            case 11:
                url = SleepUtil.getDescUrl("nox2_connect_fail");
                break;
            case 12:
                url = SleepUtil.getDescUrl("nox2w_connect_fail");
                break;
            case 1:
            case 9:
                url = SleepUtil.getDescUrl("reston_connect_fail");
                break;
            case 3:
                url = SleepUtil.getDescUrl("pillow_connect_fail");
                break;
            case 10:
                url = SleepUtil.getDescUrl("sleepdot_connect_fail");
                break;
            case 16:
            case 17:
                url = SleepUtil.getDescUrl("sleepdot2_connect_fail");
                break;
            case 23:
                url = SleepUtil.getDescUrl("fragrance1001_connect_fail");
                break;
            case 22:
                url = SleepUtil.getDescUrl("restonz4_connect_fail");
                break;
            case 24:
                url = SleepUtil.getDescUrl("sa1001_2_connect_fail");
                break;
            case -32510:
                url = SleepUtil.getDescUrl("ahb_base_connect_fail");
                break;
            case -32512:
            case -32511:
                url = SleepUtil.getDescUrl("ahb_mattress_connect_fail");
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * 流量提示弹框
     */
    public static void showLiuLiangDialogIfNeed(final Context context, final LiuliangOperation operation) {
        // Only NETTYPE_MOBILE shows the data-usage prompt. Any other network type, including none,
        // runs operation.onConfirm directly. A null operation makes the non-mobile path a no-op.
        NetUtils.NetworkType networkType = NetUtils.getNetworkType(context);
        if (networkType == NetUtils.NetworkType.NETTYPE_MOBILE) {
            showLiuliangDialog(context, operation);
        } else {
            if (operation != null) {
                operation.onConfirm();
            }
        }
    }

    /**
     * Listener for showLicenseDialog. Both button callbacks default to no-ops, and subclasses must
     * supply onCheckLicense, which the license text calls before the dialog is dismissed.
     */
    public abstract static class AlertLicenseDialogListener implements UnifiedButtonListender {

        public abstract void onCheckLicense(CommonDialog dialog);

        @Override
        public void leftButton(CommonDialog dialog) {

        }

        @Override
        public void rightButton(CommonDialog dialog) {

        }

    }

    /**
     * Adapter whose right button forwards to onConfirm, while the left button does nothing.
     * showAlertDialog, showSaveAndNetDialog and the Wi-Fi prompts rely on this right-means-confirm
     * mapping.
     */
    public abstract static class AlertDialogListener implements UnifiedButtonListender {


        public abstract void onConfirm();

        @Override
        public void leftButton(CommonDialog dialog) {

        }

        @Override
        public void rightButton(CommonDialog dialog) {
            this.onConfirm();
        }
    }

    /**
     * Default optSuccess does nothing. jugetBeforeDeviceOpt calls it when every check passes, so
     * callers override it to run the guarded action.
     */
    public abstract static class DialogUtilSuccessListener implements SuccessListner {
        @Override
        public void optSuccess() {

        }
    }

    /**
     * The button roles are reversed from the usual right-confirm layout. The left button carries
     * dowload_music_continue and calls operation.onConfirm; the right carries cancel and calls
     * operation.onCancel. super.rightButton reaches the empty onConfirm above, and
     * showSaveAndNetDialog dismisses again after the callback, which does nothing on a closed
     * dialog.
     */
    private static void showLiuliangDialog(Context context, final LiuliangOperation operation) {
        showSaveAndNetDialog(context, context.getString(R.string.download_music_no_wifi), context.getString(R.string.dowload_music_continue), context.getString(R.string.cancel), new AlertDialogListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void leftButton(CommonDialog dialog) {
                super.leftButton(dialog);
                dialog.dismiss();
                if (operation != null) {
                    operation.onConfirm();
                }
            }

            @Override
            public void rightButton(CommonDialog dialog) {
                super.rightButton(dialog);
                dialog.dismiss();
                if (operation != null) {
                    operation.onCancel();
                }
            }
        });
    }

    /**
     * Bottom-anchored two-option sheet. Confirm runs onConfirmListener and only dismisses when
     * that listener is non-null. With a null listener a confirm tap does nothing, and only cancel
     * closes the sheet.
     */
    public static void showBottomOutAlertDialog(final Context context, final String msg, final String alertBtnText
            , final View.OnClickListener onConfirmListener) {
        final CommonDialog commonDialog = new CommonDialog(
                context, R.style.DateDialog, R.layout.dialog_view_account_exit,
                1.0f);
        Window dialogWindow = commonDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.common_dialog_style);
        commonDialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View content) {
                TextView tv_confirm = (TextView) content
                        .findViewById(R.id.dialog_exit_confirm);
                TextView tv_title = (TextView) content.findViewById(R.id.dialog_exit_title);
                tv_title.setText(msg);
                tv_confirm.setText(alertBtnText);
                content.findViewById(R.id.dialog_exit_confirm).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onConfirmListener != null) {
                                    onConfirmListener.onClick(v);
                                    dialog.dismiss();
                                }

                            }
                        });

                content.findViewById(R.id.dialog_exit_cancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
        });
        commonDialog.show();
    }

    /**
     * Resolves both string ids and delegates.
     */
    public static void showBottomOutAlertDialog(final Context context, int msgId, int alertBtnId, final View.OnClickListener onConfirmListener) {
        String msg = context.getString(msgId);
        String alertBtnText = context.getString(alertBtnId);
        showBottomOutAlertDialog(context, msg, alertBtnText, onConfirmListener);
    }

    /**
     * 根据设备连接异常类型弹出对应的处理窗口
     */
    public static void commonNox2WifiConnectExc(final Context context, final DeviceConnectType deviceConnectType, final AlertDialogListener listener) {

        // Each of the ten DeviceConnectType values has exactly one branch below. A null type
        // matches none and shows nothing.
        if (deviceConnectType == DeviceConnectType.DEVICE_NO_BLE) {

            DialogBean dialogBean = new DialogBean();
            dialogBean.setTitle(context.getString(R.string.device_connect_fail));
            dialogBean.setContent(context.getString(R.string.open_ble));
            dialogBean.setBtnLeftName(context.getString(R.string.no));
            dialogBean.setBtnRightName(context.getString(R.string.open));
            // showUnifiedDialog dismisses after either callback, so the dialog closes on the right
            // button too. The explicit dismiss on the left is a repeat of that.
            DialogUtil.showUnifiedDialog(context, dialogBean, new UnifiedButtonListender() {
                @Override
                public void leftButton(CommonDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void rightButton(CommonDialog dialog) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        } else if (deviceConnectType == DeviceConnectType.DEVICE_NOX2_WIFI_CONNECT_FAIL) {
            String msg = context.getString(R.string.noxw_connect_fail_detail);
            // Built and shown directly, bypassing dialogCache, so repeated calls can stack copies.
            // The help action opens the noxw_connect_fail_detail page in WebViewActivity.
            Dialog noxWConnectFailDialog = DialogUtil.createErrorMsgDialog(context,
                    context.getString(R.string.nox2w_connect_failed),
                    msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("extra_describe_url", true);
                            intent.putExtra("extra_url", SleepUtil.getDescUrl("noxw_connect_fail_detail"));
                            intent.putExtra("extra_need_host", false);
                            intent.putExtra("extra_show", false);
                            context.startActivity(intent);
                        }
                    }, "");
            noxWConnectFailDialog.show();
        } else if (deviceConnectType == DeviceConnectType.DEVICE_NOX2_WIFI_NO_WIFI) {
            // The right button, labelled open, reaches onConfirm through
            // AlertDialogListener.rightButton and asks WifiManager to enable Wi-Fi only if it is
            // currently off. Cancel just closes.
            DialogUtil.showSaveAndNetDialog(context, context.getString(R.string.wifi_off), context.getString(R.string.cancel),
                    context.getString(R.string.open), new DialogUtil.AlertDialogListener() {
                        @Override
                        public void onConfirm() {
                            WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            if (!mWifiManager.isWifiEnabled()) {//当前wifi处于关闭状态
                                mWifiManager.setWifiEnabled(true);
                            }
                        }
                    });
        } else if (deviceConnectType == DeviceConnectType.DEVICE_NOX2_WIFI_NET_EXC) {
            // Passing true for isGravity keeps the detail line visible.
            DialogUtil.showWarningType(context, context.getString(R.string.music_play_fail_title),
                    context.getString(R.string.music_play_fail_detail), context.getString(R.string.confirm), true);
        } else if (deviceConnectType == DeviceConnectType.DEVICE_RESTON_CONNECT_FAIL) {
            // These branches use fixed types, 1, 10, 11, 2 and 23, so the title, text and help
            // page come from showConnectFailDialg's table for that type.
            DialogUtil.showConnectFailDialg((short) 1, context);
        } else if (deviceConnectType == DeviceConnectType.DEVICE_SLEEP_DOT_CONNECT_FAIL) {
            DialogUtil.showConnectFailDialg((short) 10, context);
        } else if (deviceConnectType == DeviceConnectType.DEVICE_NOX2_CONNECT_FAIL) {
            DialogUtil.showConnectFailDialg((short) 11, context);
        } else if (deviceConnectType == DeviceConnectType.DEVICE_NOX1_CONNECT_OUT_TIME) {
            // A timeout only gets a transient toast, not a dialog.
            showTips(context, R.string.net_failed_try_layter);
        } else if (deviceConnectType == DeviceConnectType.DEVICE_NOX1_CONNECT_FAIL) {
            DialogUtil.showConnectFailDialg((short) 2, context);
        } else if (deviceConnectType == DeviceConnectType.DEVICE_NOX_SAW_CONNECT_FAIL) {
            showConnectFailDialg((short) 23, context);
        }
    }


    /**
     * Input to commonNox2WifiConnectExc, where each value selects one dialog.
     */
    public enum DeviceConnectType {
        DEVICE_NO_BLE,
        DEVICE_NOX2_WIFI_CONNECT_FAIL,
        DEVICE_NOX2_WIFI_NO_WIFI,
        DEVICE_NOX2_WIFI_NET_EXC,
        DEVICE_RESTON_CONNECT_FAIL,
        DEVICE_SLEEP_DOT_CONNECT_FAIL,
        DEVICE_NOX2_CONNECT_FAIL,
        DEVICE_NOX1_CONNECT_OUT_TIME,
        DEVICE_NOX1_CONNECT_FAIL,
        DEVICE_NOX_SAW_CONNECT_FAIL
    }

    /**
     * Callback of showLiuLiangDialogIfNeed. onConfirm runs when the network is not mobile or the
     * user chooses to continue; onCancel runs only when the user cancels the mobile-data prompt.
     */
    public interface LiuliangOperation {
        void onConfirm();

        void onCancel();
    }

    /**
     * 包含两个按钮的dialog
     */
    public static void showSaveAndNetDialog(final Context context, final String msg, final String leftBt, final String RightBt
            , final AlertDialogListener listener) {
        // A new CommonDialog is created on every call, so two calls show two dialogs.
        final CommonDialog commonDialog = new CommonDialog(
                context,
                R.style.DateDialog,
                R.layout.dailog_save_and_net,
                0.8f);
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
        // Back and outside touches are disabled, so only the two buttons close the dialog.
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = commonDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.unified_dialog_style);
        commonDialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View content) {
                TextView tv_msg = (TextView) content.findViewById(R.id.tv_msg);
                Button leftButton = (Button) content.findViewById(R.id.bt_left);
                Button rightButton = (Button) content.findViewById(R.id.bt_right);
                tv_msg.setText(msg);
                leftButton.setText(leftBt);
                rightButton.setText(RightBt);
                // Each button calls its listener before dismissing. With an AlertDialogListener,
                // the right button therefore triggers onConfirm and the left does nothing unless
                // it is overridden.
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.leftButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.rightButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });

            }
        });
        if (commonDialog != null) {
            if (commonDialog.isShowing()) {
                commonDialog.dismiss();
            } else {
                commonDialog.show();
            }
        }

    }

    /**
     * 带协议链接的dialog
     */
    public static void showLicenseDialog(final Context context, final String license, final String msg, final String tips, final String leftBt, final String
            RightBt

            , final AlertLicenseDialogListener listener) {
        final CommonDialog commonDialog = new CommonDialog(
                context,
                R.style.DateDialog,
                R.layout.dialog_license_save_not,
                0.8f);
        // Back and outside touches are disabled. The dialog closes through either button or a tap
        // on the license text.
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = commonDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.unified_dialog_style);
        commonDialog.setMethod(new CommonDialog.Method() {
            @Override
            public void setView(final CommonDialog dialog, View content) {
                TextView tv_msg = (TextView) content.findViewById(R.id.tv_msg);
                TextView tv_tips = (TextView) content.findViewById(R.id.tv_tips);
                TextView tv_license = (TextView) content.findViewById(R.id.tv_license);
                tv_license.setVisibility(View.VISIBLE);
                LogUtil.d("tips===" + tips);
                TextView leftButton = (TextView) content.findViewById(R.id.bt_left);
                TextView rightButton = (TextView) content.findViewById(R.id.bt_right);
                tv_msg.setText(msg);
                tv_tips.setText(tips);
                leftButton.setText(leftBt);
                rightButton.setText(RightBt);

                // The underline and COLOR_2 span cover the whole license string, from 0 to its
                // length. For example, a 14-character license gets spans over 0..14.
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unstyled.
                SpannableString spannableString = new SpannableString(license);
                UnderlineSpan unt = new UnderlineSpan();
                spannableString.setSpan(unt, 0, license.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.COLOR_2)),
                        0, license.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_license.setText(spannableString);
                tv_license.setMovementMethod(LinkMovementMethod.getInstance());
                leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.leftButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.rightButton(dialog);
                        }
                        dialog.dismiss();
                    }
                });

                // The license tap is handled by this view click listener, which calls
                // onCheckLicense and then dismisses.
                tv_license.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCheckLicense(dialog);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        if (commonDialog != null) {
            if (commonDialog.isShowing()) {
                commonDialog.dismiss();
            } else {
                commonDialog.show();
            }
        }

    }

    /**
     * 判断是否已经wifi连接
     */
    public static boolean isWifi(Context context) {
        // True only when an active network exists and its type is TYPE_WIFI. No active network, or
        // any other type such as mobile, gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Reads the SSID of the current Wi-Fi connection.
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // A null SSID becomes an empty string, so callers never receive null.
        if (ssid == null) {
            return "";
        }
        // Android reports a UTF-8 SSID wrapped in double quotes. Removing every quote turns
        // "\"HomeNet\"" into "HomeNet". Quote characters inside the name are removed as well.
        ssid = ssid.replace("\"","");
        return ssid;
    }

    public static void showNoWifiTips(final Context context) {
        showSaveAndNetDialog(context, context.getString(R.string.wifi_off), context.getString(R.string.cancel),
                context.getString(R.string.open), new AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                    }

                    // Open is the right button. It enables Wi-Fi only when it is off.
                    // super.rightButton reaches the empty onConfirm, and the dialog then dismisses
                    // itself.
                    @Override
                    public void rightButton(CommonDialog dialog) {
                        super.rightButton(dialog);
                        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        if (!mWifiManager.isWifiEnabled()) {//当前wifi处于关闭状态
                            mWifiManager.setWifiEnabled(true);
                        }
                    }
                });

    }

    public static void startOrStopAnimation(final Activity context, final ImageView image,
                                            final RelativeLayout rlContainer, boolean animationRepeat,
                                            final int[] pics, final Handler handler,
                                            int aninmationDuration) {
        // Passing 0 for both sizes makes startOrStopAnimation take the screen width as the image
        // width.
        startOrStopAnimation(context, image, rlContainer, animationRepeat, pics, handler, 0, 0, aninmationDuration);
    }

    public static void showAromaRemindDialog(Context context,String msg,String desc,String droupdownMsg,String underLineMsg,String errorMsg,short deviceType) {
        AromaRemindDialog aromaRemindDialog = new AromaRemindDialog(context,msg,desc,droupdownMsg,underLineMsg,errorMsg,deviceType);
        // Centers the window before showing. All content and behaviour come from
        // AromaRemindDialog.
        aromaRemindDialog.getWindow().setGravity(Gravity.CENTER);
        aromaRemindDialog.show();

    }

    /**
     * 执行设备操作前的判断
     */
    public static boolean jugetBeforeDeviceOpt(BaseActivity activity, short deviceType,  final DialogUtilSuccessListener listener, AlertDialogListener alertListener) {
        // Returns true when the caller must stop because a prompt or an enable request was
        // started, and false after calling listener.optSuccess when the device may be used. Types
        // 24 and 11 only need Bluetooth. If it is off, the system enable request is launched with
        // request code 2457.
        if (deviceType == 24
                || deviceType == 11) {
            if (!BluetoothUtil.isBluetoothEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(intent, 2457);
                return true;
            }
            if (listener != null) {
                listener.optSuccess();
            }
            return false;
        } else {
            // For all other types, network connectivity is checked first. Without it, the retry
            // dialog is shown when alertListener is given, and a toast otherwise.
            if (!NetUtils.NetWorkConnect(activity)) {
                //弹框提示错误信息
                if (alertListener != null) {
                    DialogUtil.showSaveAndNetDialog(activity, activity.getString(R.string.net_failed_try_layter), activity.getString(R.string.try_next_time),
                            activity.getString(R.string.retry), alertListener);
                } else {
                    DialogUtil.showTips(activity, R.string.net_failed_try_layter);
                }
                return true;
            }

            // Types 23 and 12 also need Wi-Fi. If it is off, the method only asks WifiManager to
            // turn it on and returns true with no dialog. If it is on and connected,
            // Nox2WManager.checkNoxWSsid returning true blocks. If it is on but unconnected while
            // on mobile data, type 23 gets the connect-fail dialog and 12 gets the no-Wi-Fi
            // prompt. For example, type 12 on mobile with Wi-Fi on but unconnected shows
            // showNoWifiTips and returns true.
            if (deviceType == 23
                    || deviceType == 12) {
                // The WifiManager is fetched from the application context, not the activity.
                WifiManager mWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (!mWifiManager.isWifiEnabled()) {//当前wifi处于关闭状态
                    mWifiManager.setWifiEnabled(true);
                    return true;
                } else {//为开启状态
                    if (NetUtils.isWifiConnected(activity)) {
                        if (Nox2WManager.checkNoxWSsid(activity, deviceType)) {
                            return true;
                        }
                    } else {
                        if (NetUtils.getNetworkType(activity) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                            if (deviceType == 23) {
                                showConnectFailDialg(deviceType, activity);
                            } else {
                                showNoWifiTips(activity);
                            }
                            return true;
                        }
                    }
                }
            }
            // Reached when no check blocked the action, including types 23/12 that are on Wi-Fi
            // with checkNoxWSsid false, or that are unconnected but not on mobile.
            if (listener != null) {
                listener.optSuccess();
            }
            return false;
        }
    }

    /**
     * 操作设备前是否可以调用,以及弹框提示
     */
    public static boolean judgetBeforeSave(final short deviceType, final BaseActivity baseActivity, final IDeviceManager deviceManager, final AlertDialogListener alertListener){
        // Same convention as jugetBeforeDeviceOpt: true means a prompt or request was started and
        // the save should stop. This method has no success callback. Type -1 only checks the
        // network. The retry dialog is posted with runOnUiThread, so this method may be called
        // from another thread.
        if (deviceType == -1) {
                if(!NetUtils.isNetworkConnected(baseActivity)){
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.showSaveAndNetDialog(baseActivity, baseActivity.getString(R.string.net_failed_try_layter),
                                baseActivity.getString(R.string.try_next_time), baseActivity.getString(R.string.retry), alertListener);
                        }
                    });
                  return true;
                }
        }else{
            // Types 3, 11, 24, 22, 10, 16 and 17 need Bluetooth first, then a network. Types 1 and
            // 9 need only Bluetooth. Type 2 needs a network that is Wi-Fi. Types 12 and 23 go
            // through the Wi-Fi checks. Any other type passes.
            switch (deviceType) {
                case 3:
                    if (!BluetoothUtil.isBluetoothEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        baseActivity.startActivityForResult(intent, 2457);
                        return true;
                    }
                    if(!NetUtils.isNetworkConnected(baseActivity)){
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showSaveAndNetDialog(baseActivity, baseActivity.getString(R.string.net_failed_try_layter),
                                        baseActivity.getString(R.string.try_next_time), baseActivity.getString(R.string.retry), alertListener);
                            }
                        });
                        return true;
                    }
                    return false;
                case 2:
                    // Type 2 must be on Wi-Fi specifically. For example, with only mobile data,
                    // isWifi is false, so the no-Wi-Fi prompt is shown and true is returned.
                    if(NetUtils.isNetworkConnected(baseActivity)){
                        if (!isWifi(baseActivity)) {
                            DialogUtil.commonNox2WifiConnectExc(baseActivity, DeviceConnectType.DEVICE_NOX2_WIFI_NO_WIFI, null);
                            return true;
                        }
                        return false;
                    }
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showSaveAndNetDialog(baseActivity, baseActivity.getString(R.string.net_failed_try_layter),
                                    baseActivity.getString(R.string.try_next_time), baseActivity.getString(R.string.retry), alertListener);
                        }
                    });
                    return true;
                case 11:
                    if (!BluetoothUtil.isBluetoothEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        baseActivity.startActivityForResult(intent, 2457);
                        return true;
                    }
                    if(!NetUtils.isNetworkConnected(baseActivity)){
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showSaveAndNetDialog(baseActivity, baseActivity.getString(R.string.net_failed_try_layter),
                                        baseActivity.getString(R.string.try_next_time), baseActivity.getString(R.string.retry), alertListener);
                            }
                        });
                        return true;
                    }
                    return false;
                // Every path in this block returns, so control never falls through into case 24
                // despite the missing break. When Wi-Fi is connected, the result of checkNoxWSsid
                // is returned directly: true blocks and false allows.
                case 12:
                case 23:
                    //先判断是否连接网络
                    if(NetUtils.isNetworkConnected(baseActivity)){
                       //wifi是否打开
                        if(!NetUtils.isWifiEnabled(baseActivity)){
                            DialogUtil.commonNox2WifiConnectExc(baseActivity, DeviceConnectType.DEVICE_NOX2_WIFI_NO_WIFI, null);
                            return true;
                        }else{//wifi是否已连接
                            if(NetUtils.isWifiConnected(baseActivity)){
                                if(!Nox2WManager.checkNoxWSsid(baseActivity, deviceType)){
                                    return false;
                                }else{
                                    return true;
                                }
                            }else{
                                // The device is unconnected to Wi-Fi. Only mobile data blocks,
                                // with the connect-fail dialog for 23 and the no-Wi-Fi prompt for
                                // 12. Any other network type allows the save.
                                if (NetUtils.getNetworkType(baseActivity) == NetUtils.NetworkType.NETTYPE_MOBILE) {
                                    if (deviceType == 23) {
                                        showConnectFailDialg(deviceType, baseActivity);
                                    } else {
                                        showNoWifiTips(baseActivity);
                                    }
                                    return true;
                                }
                                return false;
                            }
                        }
                    }else{
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showSaveAndNetDialog(baseActivity, baseActivity.getString(R.string.net_failed_try_layter),
                                        baseActivity.getString(R.string.try_next_time), baseActivity.getString(R.string.retry), alertListener);
                            }
                        });
                        return true;
                    }
                case 24:
                    if (!BluetoothUtil.isBluetoothEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        baseActivity.startActivityForResult(intent, 2457);
                        return true;
                    }
                    if(!NetUtils.isNetworkConnected(baseActivity)){
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showSaveAndNetDialog(baseActivity, baseActivity.getString(R.string.net_failed_try_layter),
                                        baseActivity.getString(R.string.try_next_time), baseActivity.getString(R.string.retry), alertListener);
                            }
                        });
                        return true;
                    }
                    return false;
                case 1:
                case 9:
                    //只检查蓝牙
                    if (!BluetoothUtil.isBluetoothEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        baseActivity.startActivityForResult(intent, 2457);
                        return true;
                    }
                    return false;
                case 22:
                    if (!BluetoothUtil.isBluetoothEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        baseActivity.startActivityForResult(intent, 2457);
                        return true;
                    }
                    if(!NetUtils.isNetworkConnected(baseActivity)){
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showSaveAndNetDialog(baseActivity, baseActivity.getString(R.string.net_failed_try_layter),
                                        baseActivity.getString(R.string.try_next_time), baseActivity.getString(R.string.retry), alertListener);
                            }
                        });
                        return true;
                    }
                    return false;
                case 10:
                case 16:
                case 17:
                    if (!BluetoothUtil.isBluetoothEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        baseActivity.startActivityForResult(intent, 2457);
                        return true;
                    }
                    if(!NetUtils.isNetworkConnected(baseActivity)){
                        baseActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.showSaveAndNetDialog(baseActivity, baseActivity.getString(R.string.net_failed_try_layter),
                                        baseActivity.getString(R.string.try_next_time), baseActivity.getString(R.string.retry), alertListener);
                            }
                        });
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
        // Reached only for type -1 with a connected network.
        return false;
    }

    /**
     * 显示数据保存失败
     */
    public static void showSabSaveFail(final Context context,String content,final UnifiedButtonListender alertListener){
        // Fills a two-button unified dialog with save_data_fail as the title, try_next_time on the
        // left and retry on the right. showUnifiedDialog dismisses after each callback.
        DialogBean dialogBean = new DialogBean();
        dialogBean.setTitle(context.getString(R.string.save_data_fail));
        dialogBean.setContent(content);
        dialogBean.setBtnLeftName(context.getString(R.string.try_next_time));
        dialogBean.setBtnRightName(context.getString(R.string.retry));
        DialogUtil.showUnifiedDialog(context, dialogBean, alertListener);
    }

    public static MyAnimation functionShowAnimation(int functionNum, final Activity activity, final ImageView image,
                                                    final RelativeLayout rlContainer, final ImageView clickView, final int[] pics,
                                                    final Handler handler) {
        // Delegates with isFirst false, so the container stays visible after setup.
        return functionShowAnimation(functionNum, activity, image, rlContainer, clickView, pics, handler, false);

    }

    public static MyAnimation functionShowAnimation(int functionNum, final Activity activity, final ImageView image,
                                                    final RelativeLayout rlContainer, final ImageView clickView, final int[] pics,
                                                    final Handler handler, boolean isFirst) {
        // A null or empty frame array returns null before any view is touched.
        if (pics == null) return null;
        if (pics.length == 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the first frame's outWidth and outHeight, without
        // allocating a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(activity.getResources(), pics[0], options);
        int height = options.outHeight;
        int width = options.outWidth;
        // The container width is the screen width minus 15 dp of margin on each side. The height
        // keeps the first frame's aspect ratio, and the + 0.5 forces double division. For example,
        // a 750×500 frame on a 1080 px screen at 45 px per 15 dp gives width 990 and height
        // (int)(500 × 990 / 750.5) = 659.
        int windowsWidth = SleepaceApplication.getInstance().getWindowsWandH(activity)[0] - 2 * DensityUtil.dp2px(15);
        int wight = (int) (height * (windowsWidth / (width + 0.5)));
        ViewGroup.LayoutParams layoutParams = rlContainer.getLayoutParams();
        layoutParams.width = windowsWidth;
        layoutParams.height = wight;
        rlContainer.setLayoutParams(layoutParams);

        // The animation repeats with a 500 ms duration and the computed size. It can be null when
        // image or handler is null.
        final MyAnimation animation = startOrStopAnimation(activity, image, rlContainer,
                true,pics,
                handler,windowsWidth, wight, 500);
        // With isFirst, the container starts hidden. The animation's stop callback makes it
        // visible again.
        if (isFirst) {
            rlContainer.setVisibility(View.GONE);
        }

        // A tap on clickView calls animation.reStart() and hides the container. The stop callback
        // in startOrStopAnimation shows it again with the first frame.
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animation.reStart();
                rlContainer.setVisibility(View.GONE);
            }
        });

        return animation;
    }

    public static MyAnimation startOrStopAnimation(final Activity context, final ImageView image,
                                                   final RelativeLayout rlContainer, boolean animationRepeat,
                                                   final int[] pics, final Handler handler, int imgWidth,
                                                   int imgHeight, int duration) {
        // Any null view or handler, or an empty frame array, yields null, so callers must check
        // the result before using it.
        if (image == null) return null;
        if (rlContainer == null) return null;
        if (handler == null) return null;
        if (pics == null) return null;
        if (pics.length == 0) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), pics[0], options);
        // Both sizes 0 means the caller gave none, and the width then becomes the full screen
        // width.
        if (imgWidth == 0 && imgHeight == 0) {
            int height = options.outHeight;
            int width = options.outWidth;
            // 固定宽度为屏幕的宽度
            imgWidth = SleepaceApplication.getInstance().getWindowsWandH(context)[0];
        }
        // When playback stops, a reset is posted 10 ms later through the handler: the animation is
        // cleared, the background removed, the first frame shown and the container made visible.
        // The activity is checked again inside the runnable because it may finish during the
        // delay.
        MyAnimation.AnimationLister animationLister = new MyAnimation.AnimationLister() {
            @Override
            public void onAnimationStart() {
            }
            @Override
            public void onAnimationStop() {
                if (!ActivityUtil.isActivityAlive(context)) return;
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ActivityUtil.isActivityAlive(context)) return;
                            //停止动画并恢复首帧
                            image.clearAnimation();
                            image.setBackground(null);
                            image.setImageResource(pics[0]);
                            rlContainer.setVisibility(View.VISIBLE);
                        }
                    }, 10);
                }
            }
        };
        // MyAnimation receives the view, the frames, the duration in ms, the repeat flag and the
        // stop listener. It is returned to the caller, which drives it through reStart.
        MyAnimation animation = new MyAnimation(image, pics, duration,
                animationRepeat, animationLister);
        return animation;
    }
}
