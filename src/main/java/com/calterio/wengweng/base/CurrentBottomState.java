/*
 * Sets the icons of the four bottom tabs so that only the tab for the given index shows its
 * selected drawable. Indices come from the FragmentNameList status constants.
 */
package com.calterio.wengweng.base;

import android.app.Activity;
import android.widget.ImageView;

import com.calterio.wengweng.R;

public class CurrentBottomState {

    public static int index = 0;

    /**
     * 改变底部的按钮状态
     *
     */
    public static void changeBottomButtonsState(Activity activity, int bottomIndex) {
        // Any failure, such as a missing view returning null or a view that is not an ImageView,
        // is swallowed, and the icons stay as they were.
        try {
            ImageView trend = (ImageView) activity
                    .findViewById((R.id.main_bottom_trend));
            ImageView message = (ImageView) activity
                    .findViewById((R.id.main_bottom_message));
            ImageView mine = (ImageView) activity
                    .findViewById((R.id.main_bottom_mine));
            ImageView world = (ImageView) activity
                    .findViewById((R.id.main_bottom_world));
            // For example, WORLD_STATUS (1) gives the world tab its selected icon and resets the
            // other three to their selector drawables; an unknown index changes nothing.
            switch (bottomIndex) {
                case FragmentNameList.TREND_STATUS:
                    trend.setImageResource(R.drawable.icon_tab_trend_selected);
                    world.setImageResource(R.drawable.icon_tab_world_selector);
                    message.setImageResource(R.drawable.icon_tab_message_selector);
                    mine.setImageResource(R.drawable.icon_tab_mine_selector);
                    break;
                case FragmentNameList.WORLD_STATUS:
                    trend.setImageResource(R.drawable.icon_tab_trend_selector);
                    world.setImageResource(R.drawable.icon_tab_world_selected);
                    message.setImageResource(R.drawable.icon_tab_message_selector);
                    mine.setImageResource(R.drawable.icon_tab_mine_selector);
                    break;
                case FragmentNameList.MESSAGE_STATUS:
                    trend.setImageResource(R.drawable.icon_tab_trend_selector);
                    world.setImageResource(R.drawable.icon_tab_world_selector);
                    message.setImageResource(R.drawable.icon_tab_message_selected);
                    mine.setImageResource(R.drawable.icon_tab_mine_selector);

                    break;
                case FragmentNameList.MINE_STATUS:
                    trend.setImageResource(R.drawable.icon_tab_trend_selector);
                    world.setImageResource(R.drawable.icon_tab_world_selector);
                    message.setImageResource(R.drawable.icon_tab_message_selector);
                    mine.setImageResource(R.drawable.icon_tab_mine_selected);

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
