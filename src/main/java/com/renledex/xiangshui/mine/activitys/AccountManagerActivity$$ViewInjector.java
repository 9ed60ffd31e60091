/*
 * Binds AccountManagerActivity's view fields to views found through a ButterKnife Finder, and
 * routes clicks from seven views to the activity's single onClick, which switches on the view id.
 * inject first runs the base activity's binding, then looks up each id in turn. reset undoes the
 * field binding by nulling the eight fields after the base reset. The activity's layout must
 * already be set when inject runs.
 */
package com.renledex.xiangshui.mine.activitys;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.SettingItem;

public class AccountManagerActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final AccountManagerActivity target, Object source) {
        // Base bindings run first, so fields declared in the base activity are set before this
        // class's own fields.
        BaseActivity$$ViewInjector.inject(finder, target, source);
        View view;
        // findRequiredView fails with the given description when an id is missing, so the layout
        // must contain every id looked up here.
        view = finder.findRequiredView(source, R.id.accout_manager_item_email, "field 'item_email' and method 'onClick'");
        target.item_email = (SettingItem) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.accout_manager_item_phone, "field 'item_phone' and method 'onClick'");
        target.item_phone = (SettingItem) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.accout_manager_item_edit_psw, "field 'item_editPsw' and method 'onClick'");
        target.item_editPsw = (RelativeLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The two TextViews are only stored in fields; they get no click listener.
        target.tv_third_party_login = (TextView) finder.findRequiredView(source, R.id.tv_third_party_login, "field 'tv_third_party_login'");
        view = finder.findRequiredView(source, R.id.accout_manager_item_wechat, "field 'item_wechat' and method 'onClick'");
        target.item_wechat = (SettingItem) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.tv_login_tips = (TextView) finder.findRequiredView(source, R.id.accout_manager_tv_login_tips, "field 'tv_login_tips'");
        view = finder.findRequiredView(source, R.id.accout_manager_item_facebook, "field 'item_facebook' and method 'onClick'");
        target.item_facebook = (SettingItem) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.accout_manager_item_google, "field 'item_google' and method 'onClick'");
        target.item_google = (SettingItem) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // The logout view is not kept in a field. It only forwards clicks, so reset has nothing to
        // clear for it.
        finder.findRequiredView(source, R.id.accout_manager_tv_logout, "method 'onClick'").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    public static void reset(AccountManagerActivity target) {
        // Fields are cleared after the base reset. The click listeners set on the views are left
        // as they are.
        BaseActivity$$ViewInjector.reset(target);
        target.item_email = null;
        target.item_phone = null;
        target.item_editPsw = null;
        target.tv_third_party_login = null;
        target.item_wechat = null;
        target.tv_login_tips = null;
        target.item_facebook = null;
        target.item_google = null;
    }
}
