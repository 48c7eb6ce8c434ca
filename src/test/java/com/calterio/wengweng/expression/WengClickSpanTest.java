/*
 * Opens posts in WengDetailActivity through an app link, finds the WengClickSpan in the
 * description whose content matches, clicks it, and starts the screen it asked for. Others build
 * spans directly, or feed app links to an Html5Activity's WebViewClient and check what it
 * overrides and starts. The main field holds the home activity that links are performed against,
 * so openPost or the test must set it first. Started screens are read from Robolectric's record of
 * the next started activity, which each read consumes.
 */
package com.calterio.wengweng.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.calterio.wengweng.AppHarness;
import com.calterio.wengweng.R;
import com.calterio.wengweng.activity.Html5Activity;
import com.calterio.wengweng.activity.MddActivity;
import com.calterio.wengweng.activity.TopicActivity;
import com.calterio.wengweng.activity.UserProfileActivity;
import com.calterio.wengweng.activity.WengDetailActivity;
import com.calterio.wengweng.activity.WengTopicDetailActivity;
import com.fo.export.action.foAction;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Links in a post's text and the app's links behind them: topics, events, users, places, pages. */
public class WengClickSpanTest extends AppHarness {

	/**
	 * The signed-in home activity; follow performs links against it, so it must be set before
	 * follow is called.
	 */
	private Activity main;

	/** Follows an app link the way message rows and ads do, and starts the screen it asks for. */
	private Activity follow(String url, Bundle bundle) throws Exception {
		// The URL is turned into an action object and performed from main; startNext then starts
		// whatever intent that recorded.
		foAction.getInstance().actionObjectWithUrl(url).perform(main, bundle);
		return startNext();
	}

	/** Opens a post from a message row's link and waits for its text. */
	private WengDetailActivity openPost(long wengid, String text) throws Exception {
		signIn("zhou@example.com");
		main = startApp();
		// A "wnw" link carrying wengID, the kind a message row holds, is what opens the detail
		// screen here.
		WengDetailActivity detail = (WengDetailActivity) follow("wengweng://message?ac=Navigator&sc=wnw&wengID=" + wengid,
				new Bundle());
		waitFor(() -> shows(detail, text));
		return detail;
	}

	/** Taps the link showing this text in the post's text. */
	private static void tap(Activity detail, String content) {
		TextView text = detail.findViewById(R.id.weng_detail_description_textview);
		Spanned spanned = (Spanned) text.getText();
		// Spans are matched on their full content, marker included, such as "#街头小吃#" or "@林小鹿".
		for (WengClickSpan span : spanned.getSpans(0, spanned.length(), WengClickSpan.class)) {
			if (span.getContent().equals(content)) {
				span.onClick(text);
				return;
			}
		}
		// No matching span fails the test instead of silently tapping nothing.
		throw new AssertionError("no link " + content);
	}

	private static Intent nextIntent() {
		// Consumes the recorded intent, so two calls in a row give two different starts; null when
		// nothing was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aTopicOpensItsPosts() throws Exception {
		WengDetailActivity detail = openPost(2002, "沙坡尾的老街小吃");
		tap(detail, "#街头小吃#");
		// The topic screen is started only after an asynchronous lookup, so the test waits with
		// peek, which leaves the intent for startNext.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity topic = startNext();
		assertTrue(topic instanceof TopicActivity);
		assertTrue(shows(topic, "#街头小吃#"));
		waitFor(() -> shows(topic, "周游") && shows(topic, "林小鹿"));
	}

	@Test
	public void anEventTopicOpensItsEventPage() throws Exception {
		WengDetailActivity detail = openPost(2001, "傍晚的鼓浪屿");
		tap(detail, "#海边日落#");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity event = startNext();
		assertTrue(event instanceof WengTopicDetailActivity);
		waitFor(() -> shows(event, "海边日落摄影大赛") && shows(event, "剩余"));
		assertTrue(shows(event, "最受欢迎"));
		ListView list = ((PullToRefreshListView) event.findViewById(R.id.weng_topic_detail_listview)).getRefreshableView();
		waitFor(() -> rows(list).containsAll(Arrays.asList("林小鹿", "陈默")));
		// The third list title switches the ranking to one that also includes 周游.
		event.findViewById(R.id.third_list_title_layout).performClick();
		waitFor(() -> rows(list).containsAll(Arrays.asList("林小鹿", "周游", "陈默")));
	}

	@Test
	public void twoRankingsOfOneKindFillTheirOwnTabsAndTheCountdownEndsWithThePage() throws Exception {
		synchronized (store) {
			// The second ranking of the first topic is given type 1, so two rankings of one kind
			// must each fill their own tab.
			store.topics.get(0).ext.get(1).type = 1;
		}
		WengDetailActivity detail = openPost(2001, "傍晚的鼓浪屿");
		tap(detail, "#海边日落#");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Built with a controller instead of startNext so the test can later pause, stop and
		// destroy the page.
		ActivityController<WengTopicDetailActivity> page = Robolectric.buildActivity(WengTopicDetailActivity.class,
				nextIntent()).setup();
		ListView list = ((PullToRefreshListView) page.get().findViewById(R.id.weng_topic_detail_listview)).getRefreshableView();
		waitFor(() -> shows(page.get(), "剩余"));
		page.get().findViewById(R.id.third_list_title_layout).performClick();
		waitFor(() -> rows(list).containsAll(Arrays.asList("林小鹿", "陈默")));

		TextView left = page.get().findViewById(R.id.weng_topic_detail_list_top_time);
		String shown = left.getText().toString();
		// Once the page is destroyed, three seconds of main-looper time must leave the countdown
		// text exactly as it was.
		page.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, left.getText().toString());
	}

	/** The texts of the list's rows below its headers, as they show when scrolled to. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		// Positions run from past the headers to before the footers; getView with no convertView
		// builds each row afresh, even when scrolled off.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	@Test
	public void anAtUserLinkOpensThatProfile() throws Exception {
		WengDetailActivity detail = openPost(2005, "宽窄巷子");
		// The whole text must show with its markers, while the links sit on the topic and the user
		// parts.
		assertTrue(shows(detail, "宽窄巷子 #街头小吃# 和 @林小鹿 一起逛吃"));
		tap(detail, "@林小鹿");
		Activity profile = startNext();
		assertTrue(profile instanceof UserProfileActivity);
		waitFor(() -> shows(profile, "喜欢海边和老街"));
	}

	@Test
	public void placeAndDestinationLinks() throws Exception {
		signIn("zhou@example.com");
		main = startApp();
		TextView view = new TextView(main);
		// A destination link opens MddActivity and passes the name shown as an extra.
		new WengClickSpan(main, WengClickSpan.EXP_TYPE_MDDLINK, "10132", "厦门").onClick(view);
		Intent mdd = nextIntent();
		assertEquals(MddActivity.class.getName(), mdd.getComponent().getClassName());
		assertEquals("厦门", mdd.getStringExtra(MddActivity.INTENT_PARAM_MDDNAME));
		// The profile is opened by the id; the name with a space and an ampersand only has to not
		// break the link.
		new WengClickSpan(main, WengClickSpan.EXP_TYPE_USERLINK, "10003", "陈 默&").onClick(view);
		Intent user = nextIntent();
		assertEquals("10003", user.getStringExtra(UserProfileActivity.USER_PROFILE_PARAM));
		new WengClickSpan(main, WengClickSpan.EXP_TYPE_POILINK, "501", "日光岩").onClick(view);
		// A place link starts no screen at all.
		assertNull(nextIntent());
	}

	@Test
	public void aWebPageHandsTheAppsLinksOn() throws Exception {
		signIn("zhou@example.com");
		main = startApp();
		Bundle title = new Bundle();
		title.putString("wengtitle", "活动规则");
		// The "wengtitle" in the bundle becomes the page's title.
		Html5Activity page = (Html5Activity) follow(backend.baseUrl() + "/ww5/topicweng.php?topic=301", title);
		assertTrue(shows(page, "活动规则"));
		WebView web = page.findViewById(R.id.action_html5_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An ordinary web address is left to the WebView (false); only app links are taken over.
		assertTrue(!client.shouldOverrideUrlLoading(web, "http://www.company.example/"));
		// The app link is handled (true) and starts the post it names.
		assertTrue(client.shouldOverrideUrlLoading(web, "wengweng://click?ac=Navigator&sc=wnw&wengID=2003"));
		Activity detail = startNext();
		waitFor(() -> shows(detail, "浅草寺的清晨"));
		// An "mhe" link becomes an action intent; the "sc" value and every other query parameter,
		// such as "from", travel on as extras.
		assertTrue(client.shouldOverrideUrlLoading(web, "wengweng://?ac=Navigator&sc=mhe&from=page"));
		Intent home = nextIntent();
		assertEquals("com.calterio.wengweng.action.mhe", home.getAction());
		assertEquals("mhe", home.getStringExtra("shortClassName"));
		assertEquals("page", home.getStringExtra("from"));
	}
}
