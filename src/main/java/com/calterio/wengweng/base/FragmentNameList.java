/*
 * Shared names for the main screen's pages and the bottom-tab indices that CurrentBottomState
 * switches on.
 */
package com.calterio.wengweng.base;

public class FragmentNameList {

    public static final String CAMERA = "camera";

    public static final String WORLD = "world";
    public static final String TREND = "trend";
    public static final String MESSAGE = "message";
    public static final String MINE = "mine";
    public static final String LOGIN = "login";
    /**
     * 底部标签的状态索引
     */
    public static final int TREND_STATUS = 0;
    /**
     * The indices run from 0 to 3 and must stay distinct, because they are used as switch case
     * labels.
     */
    public static final int WORLD_STATUS = 1;
    public static final int MESSAGE_STATUS = 2;
    public static final int MINE_STATUS = 3;
}
