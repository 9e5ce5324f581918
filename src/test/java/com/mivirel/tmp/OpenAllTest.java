package com.mivirel.tmp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.mivirel.ui.*;

@RunWith(RobolectricTestRunner.class)
public class OpenAllTest {
	void open(Class<? extends Activity> c, Intent i) {
		System.out.println("== " + c.getSimpleName());
		i.setClass(RuntimeEnvironment.getApplication(), c);
		Robolectric.buildActivity(c, i).setup();
		ShadowLooper.idleMainLooper();
	}
	@Test
	public void all() {
		open(SplashActivity.class, new Intent());
		open(UpdateIntroActivity.class, new Intent());
		open(Main.class, new Intent());
		open(FYRecommendActivity.class, new Intent());
		open(FYPlaybillActivity.class, new Intent());
		open(FYVodTabActivity.class, new Intent());
		open(FYVodActivity.class, new Intent().putExtra("api", "http://open.vendor.example/app/api_v4.php?act=videos&type=new"));
		open(FYLoginActivity.class, new Intent());
		open(FYVideoDetailActivity.class, new Intent().putExtra("id", "1"));
		open(FYVideoListActivity.class, new Intent().putExtra("typeValue", 1).putExtra("titleValue", "t").putExtra("idValue", "1"));
		open(FYAlbumListActivity.class, new Intent());
		open(FYSearchActivity.class, new Intent());
		open(FYSearchResultActivity.class, new Intent().putExtra("url", "http://www.portal.example/app/api_v4.php?act=search&keyword=a"));
		open(FYGameListActivity.class, new Intent());
		Bundle b = new Bundle(); b.putBoolean("isLive", true);
		open(VideoPlayerActivity.class, new Intent().putExtras(b));
		Bundle b2 = new Bundle(); b2.putBoolean("isLive", false); b2.putString("vurl", "http://x/v.mp4"); b2.putString("vtitle", "v");
		open(VideoPlayerActivity.class, new Intent().putExtras(b2));
		open(DetailActivity.class, new Intent().putExtra("URL_DETAIL", "http://3g.vendor.example/json/a.json"));
		open(CommentActivity.class, new Intent().putExtra("URL_COMMENT", "http://comment.portal.example/mobilecomment/comment_page/a/1/0/?art_id=1"));
		open(FYUserActivity.class, new Intent().putExtra("uid", 5).putExtra("username", "u").putExtra("pwd", "p").putExtra("nickname", "n").putExtra("access_token", "t"));
	}
}
