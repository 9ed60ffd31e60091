/*
 * Binds and releases the views of SuggestionFeedbackActivity for ButterKnife. inject binds the
 * base class views first and then looks up the three fields by resource id. reset clears the base
 * bindings and then sets the same three fields to null.
 */
package com.renledex.xiangshui.mine.activitys;

import android.widget.Button;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity$$ViewInjector;
import com.renledex.xiangshui.common.views.NoEmojiEditText;

public class SuggestionFeedbackActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SuggestionFeedbackActivity target, Object source)
  {
    BaseActivity$$ViewInjector.inject(finder, target, source);
    // findRequiredView fails with the given field description if the id is absent from the
    // inflated layout, so the layout must contain all three ids.
    target.et_suggestion = ((NoEmojiEditText)finder.findRequiredView(source, R.id.suggestion_feedback_et_suggestion, "field 'et_suggestion'"));
    target.et_contact = ((NoEmojiEditText)finder.findRequiredView(source, R.id.suggestion_feedback_et_contact, "field 'et_contact'"));
    target.btSubmit = ((Button)finder.findRequiredView(source, R.id.bt_submit, "field 'btSubmit'"));
  }

  public static void reset(SuggestionFeedbackActivity target)
  {
    BaseActivity$$ViewInjector.reset(target);
    target.et_suggestion = null;
    target.et_contact = null;
    target.btSubmit = null;
  }
}
