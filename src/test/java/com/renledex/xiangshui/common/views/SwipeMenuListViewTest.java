/*
 * Builds the swipe-menu list with no activity, on a plain Application instead of the manifest's.
 * Every row gets one "Delete" item, and three rows are laid out at 480x800. The test opens row 1's
 * menu, taps its button, and checks that the listener saw position 1, item index 0 and that row's
 * own menu object.
 */
package com.renledex.xiangshui.common.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.MedicaSwipMenuListView;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenu;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuCreator;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuItem;
import com.renledex.xiangshui.common.views.medicaSwipeMenuListView.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tap on a row's menu button reaches the list's OnMenuItemClickListener with that row's position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeMenuListViewTest {

    @Test
    public void menuClickReachesListenerWithItsRow() {
        final Application app = RuntimeEnvironment.getApplication();
        MedicaSwipMenuListView list = new MedicaSwipMenuListView(app, null);
        list.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(app);
                item.setBackground(new ColorDrawable(0xffcccccc));
                // The width is in pixels, since it is passed as a plain int.
                item.setWidth(90);
                item.setTitle("Delete");
                item.setTitleSize(14);
                menu.addMenuItem(item);
            }
        });
        // One-element and two-element arrays let the anonymous listener write results that the
        // test reads. -1 means the listener was never called.
        final int[] got = {-1, -1};
        final SwipeMenu[] menus = new SwipeMenu[1];
        list.setOnMenuItemClickListener(new MedicaSwipMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                got[0] = position;
                got[1] = index;
                menus[0] = menu;
                return false;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        // A ListView creates its rows only during layout, so without measure and layout getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // The first visible position is 0, so child 1 is the row at position 1. The cast shows
        // each row is a SwipeMenuLayout.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
        list.smoothOpenMenu(1);
        assertTrue(MedicaSwipMenuListView.status);
        // The row's second child holds the menu, and its first child is the single "Delete"
        // button, which is why index 0 is expected.
        View button = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        button.performClick();
        assertEquals(1, got[0]);
        assertEquals(0, got[1]);
        // assertSame checks that the listener got the row's own menu object, not an equal copy.
        assertSame(row.getMenu(), menus[0]);
    }
}
