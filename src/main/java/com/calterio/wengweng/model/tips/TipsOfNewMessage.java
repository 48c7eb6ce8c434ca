/*
 * Process-wide holder for new-item counters. List screens copy the counters of their latest
 * response in through the setters, then call setTips, which hands each listener the subset it
 * shows. The setters only store values; nothing is passed on until setTips runs. Counters keep
 * their last value until overwritten, so a later setTips repeats them.
 */
package com.calterio.wengweng.model.tips;

/**
 * The new-item counters of the last response, handed on to the screens that show them.
 */
public class TipsOfNewMessage {

	/**
	 * Receives newselection, newweng and newsub, in that order.
	 */
	public interface TrendFragmentTopButtonListener {
		public void DisplayTopButtonTips(int newselection, int newweng, int newsub);
	}

	public interface WorldFragmentFollowNewButtonListener {
		public void DisplayTopButtonTips(int actNum);
	}

	public interface MineFragmentFollowNewButtonListener {
		public void DisplayButtonTips(int fans);
	}

	/**
	 * Argument order is msgcount, noticecount, smscount.
	 */
	public interface MainActivityMessageButtonListener {
		public void DisplayMessageButtonTips(int msgcount, int noticecount, int smscount);
	}

	/**
	 * Created lazily in getInstance; the synchronized method ensures that every thread gets the
	 * same object.
	 */
	private static TipsOfNewMessage instance;

	private int fanscount;
	private int msgcount;
	private int noticecount;
	private int smscount;
	private int newweng;
	private int newselection;
	private int newact;
	private int newsub;

	/**
	 * One listener per kind. Each setter replaces the previous listener, and passing null stops
	 * that kind from being told.
	 */
	private TrendFragmentTopButtonListener mTrendFragmentTopButtonListener;
	private WorldFragmentFollowNewButtonListener mWorldFragmentFollowNewButtonListener;
	private MineFragmentFollowNewButtonListener mMineFragmentFollowNewButtonListener;
	private MainActivityMessageButtonListener mMainActivityMessageButtonListener;

	public static synchronized TipsOfNewMessage getInstance() {
		if (instance == null) {
			instance = new TipsOfNewMessage();
		}
		return instance;
	}

	/**
	 * Passes the stored counters to each listener that is set.
	 */
	public void setTips() {
		// With no listener set, setTips does nothing. Each check is independent, so any mix of
		// screens may be listening.
		if (mTrendFragmentTopButtonListener != null) {
			mTrendFragmentTopButtonListener.DisplayTopButtonTips(newselection, newweng, newsub);
		}
		if (mWorldFragmentFollowNewButtonListener != null) {
			mWorldFragmentFollowNewButtonListener.DisplayTopButtonTips(newact);
		}
		if (mMineFragmentFollowNewButtonListener != null) {
			mMineFragmentFollowNewButtonListener.DisplayButtonTips(fanscount);
		}
		if (mMainActivityMessageButtonListener != null) {
			mMainActivityMessageButtonListener.DisplayMessageButtonTips(msgcount, noticecount, smscount);
		}
	}

	public void setmTrendFragmentTopButtonListener(TrendFragmentTopButtonListener listener) {
		mTrendFragmentTopButtonListener = listener;
	}

	public void setmWorldFragmentFollowNewButtonListener(WorldFragmentFollowNewButtonListener listener) {
		mWorldFragmentFollowNewButtonListener = listener;
	}

	public void setmMineFragmentFollowNewButtonListener(MineFragmentFollowNewButtonListener listener) {
		mMineFragmentFollowNewButtonListener = listener;
	}

	public void setmMainActivityMessageButtonListener(MainActivityMessageButtonListener listener) {
		mMainActivityMessageButtonListener = listener;
	}

	public void setFanscount(int fanscount) {
		this.fanscount = fanscount;
	}

	public void setMsgcount(int msgcount) {
		this.msgcount = msgcount;
	}

	public void setNoticecount(int noticecount) {
		this.noticecount = noticecount;
	}

	public void setSmscount(int smscount) {
		this.smscount = smscount;
	}

	public void setNewweng(int newweng) {
		this.newweng = newweng;
	}

	public void setNewselection(int newselection) {
		this.newselection = newselection;
	}

	public void setNewact(int newact) {
		this.newact = newact;
	}

	public void setNewsub(int newsub) {
		this.newsub = newsub;
	}
}
