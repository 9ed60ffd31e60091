/*
 * Binds MusicItem's five view fields to their layout ids through the Butter Knife finder, and
 * reset clears them. inject must run before the fields are used. findRequiredView fails when an id
 * is missing, and the description string names the field.
 */
package com.renledex.xiangshui.scenes.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;

// Butter Knife 5 injector, written by hand in the form the processor generates.
public class MusicItem$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.renledex.xiangshui.scenes.view.MusicItem target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.music_item_iv, "field 'iv_left'");
    // Each cast is unchecked against the layout, so a view of another class throws
    // ClassCastException here.
    target.iv_left = (ImageView) view;
    view = finder.findRequiredView(source, R.id.music_item_tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.music_item_tv_subtitle, "field 'tv_subTitle'");
    target.tv_subTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_selected_music, "field 'iv_selected'");
    target.iv_selected = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_select_music_more, "field 'iv_more'");
    target.iv_more = (ImageView) view;
  }

  /**
   * Nulls every field so the item holds no references to old views. Call inject again before
   * reuse.
   */
  public static void reset(com.renledex.xiangshui.scenes.view.MusicItem target) {
    target.iv_left = null;
    target.tv_title = null;
    target.tv_subTitle = null;
    target.iv_selected = null;
    target.iv_more = null;
  }
}
