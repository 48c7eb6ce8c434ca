/*
 * Holds three shared layout integers (a count, a margin and a screen width) and mirrors them in
 * ConfigUtility under fixed keys. The setters write to storage and to memory together, and
 * loadFavLayoutParameter reads all three back with 0 as the default. isInit reports ready only
 * when none of them is zero, so after clearUserInfo removes the keys and zeros the fields it
 * returns false until they are set or loaded again.
 */
package com.calterio.wengweng.common.SysParameters;

import com.calterio.wengweng.utils.ConfigUtility;

public class FavLayoutParameter {

    private static final String PRE_FAV_NUM = "fav_num";
    private static final String PRE_FAV_MARGIN = "fav_margin";
    private static final String PRE_SCREEN_WIDTH = "screen_width";

    //创建单例对象 
    private static FavLayoutParameter instance = null;

    /**
     * The values are static, so every FavLayoutParameter object reads and writes the same three
     * numbers.
     */
    private static int mFavNum = 0;

    private static int mFavMargin = 0;

    private static int mScreenWidth = 0;

    //接口
    public static FavLayoutParameter getInstance() {
        // Creates the object on the first call and hands back that same object on later calls.
        if(null == instance) {
            instance = new FavLayoutParameter();
        }
        return instance;
    }

    public  boolean isInit() {
        boolean ret = false;
        // Zero doubles as "not set", so a stored 0 keeps this false; for example count 4, margin 0
        // and width 1080 gives false.
        if(0 != mFavNum && 0 != mFavMargin && 0 != mScreenWidth) {
            ret = true;
        }else {
            ret = false;
        }
        return ret;
    }

    public boolean loadFavLayoutParameter() {
        mFavNum= ConfigUtility.getInt(PRE_FAV_NUM, 0);
        mFavMargin= ConfigUtility.getInt(PRE_FAV_MARGIN, 0);
        mScreenWidth= ConfigUtility.getInt(PRE_SCREEN_WIDTH, 0);
        return isInit();
    }

    public boolean saveFavLayoutParameter() {
        boolean ret = false;
        // instance is still null only if getInstance has never run; then nothing is written and
        // the result is false.
        if(null == instance) {
            ret = false;
        }else {
            ConfigUtility.putInt(PRE_FAV_NUM, mFavNum);
            ConfigUtility.putInt(PRE_FAV_MARGIN, mFavMargin);
            ConfigUtility.putInt(PRE_SCREEN_WIDTH, mScreenWidth);
            ret =true;
        }
        return ret;
    }

    public void clearUserInfo() {
        ConfigUtility.remove(PRE_FAV_NUM);
        ConfigUtility.remove(PRE_FAV_MARGIN);
        ConfigUtility.remove(PRE_SCREEN_WIDTH);
        mFavNum = 0;
        mFavMargin= 0;
        mScreenWidth = 0;
    }

    public void setmFavNum(int favNum) {
        // Storage is written first and the field second, so a later loadFavLayoutParameter returns
        // the same value.
        ConfigUtility.putInt(PRE_FAV_NUM, favNum);
        mFavNum = favNum;
    }

    public void setmFavMargin(int favMargin) {
        ConfigUtility.putInt(PRE_FAV_MARGIN, favMargin);
        mFavMargin = favMargin;
    }

    public void setmScreenWidth(int screenWidth) {
        ConfigUtility.putInt(PRE_SCREEN_WIDTH, screenWidth);
        mScreenWidth = screenWidth;
    }

    public int getmFavNum()
    {
        return mFavNum;
    }
    public int getmFavMargin()
    {
        return mFavMargin;
    }

    public int getmScreenWidth()
    {
        return mScreenWidth;
    }
}
