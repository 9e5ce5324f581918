/*
 * Holds the app's fixed configuration as static constants: remote endpoint addresses, bundled
 * asset pages, paging and size numbers, message texts and storage names. Most API endpoints are
 * built by appending a path and query to FYURL_OPEN, so changing that one base moves them all,
 * while the rest name their hosts in full. Only CACHE_DIR is computed at run time, by asking the
 * platform for the external storage root when the class loads.
 */
package com.mivirel.data;

import android.os.Environment;

public final class ConstantData {

	/**
	 * Shared base for the FYURL_* endpoints concatenated below; it ends in a slash, so each suffix
	 * starts directly with its path.
	 */
	public static final String FYURL_OPEN = "http://open.videosite.example/";

	public static final String FYURL_SPLASH = "http://3g.videosite.example/ios-ad/ad.php";
	/**
	 * Like the other FYURL_OPEN + literal constants, this is a compile-time constant that Java
	 * inlines into every class using it, so editing it means recompiling those callers too.
	 */
	public static final String FYURL_RECCOMMEND_GALLERY = FYURL_OPEN + "app/api_v4.php?act=ad";

	public static final String FYURL_RECOMMEND_VIDEOS = FYURL_OPEN + "app/api_v4.php?act=indexvideo";
	/**
	 * Unlike its neighbours, this endpoint already fixes its paging in the query string, with
	 * start 0 and num 12.
	 */
	public static final String FYURL_RECOMMEND_ALBUMS = FYURL_OPEN + "app/api_v4.php?act=videoalbum&id=0&start=0&num=12";
	/**
	 * These endpoints already carry an act parameter, so any further parameter must be joined with
	 * an ampersand, not a question mark.
	 */
	public static final String FYURL_VOD = FYURL_OPEN + "app/api_v4.php?act=videos";
	public static final String FYURL_VIDEO_DETAIL = FYURL_OPEN + "app/api_v4.php?act=videodetail";

	public static final String FYURL_LIVEIMG = "http://3g.videosite.example/liveimg.php";
	public static final String FYURL_PLAYBILL_LIST = FYURL_OPEN + "app/api_v4.php?act=program";

	public static final String FYURL_ALBUMS_LIST = FYURL_OPEN + "app/api_v4.php?act=videoalbum";
	public static final String FYURL_ALBUM_VIDEOS = FYURL_OPEN + "app/api_v4.php?act=albumvideos";
	public static final String FYURL_CLASS_VIDEOS = FYURL_OPEN + "app/api_v4.php?act=videolist";
	/**
	 * Search names its own host and is not derived from FYURL_OPEN, so changing the base leaves it
	 * untouched.
	 */
	public static final String FYURL_SEARCH = "http://www.videosite.example/app/api_v4.php?act=search";


	public static final String FYURL_GAME_UPDATE = FYURL_OPEN + "app/game/gameupdate.php";
	public static final String FYURL_GAME_LIST_WEB = FYURL_OPEN + "app/game/game.php";


	public static final String FYURL_USER_LOGIN = "http://api.videosite.example/3/login/dologin";
	public static final String FYURL_USER_REGISTER = "http://api.videosite.example/3/reg/doreg";

	public static final String FYURL_USER_LOGOUT = "http://api.videosite.example/3/login/logout";

	public static final String FYURL_SEARCH_KEY = "http://3g.videosite.example/search_key.php";
	public static final String FYURL_UCENTER_WEB = "http://3g.videosite.example/androidlogin.php";


	public static final String URL_VERSION_UPDATE = "http://3g.videosite.example/version.xml";
	public static final String URL_LIVEADDRESS="http://3g.videosite.example/liveaddress.xml";
	/**
	 * Uses the rtsp scheme, so it needs a streaming player rather than an HTTP client.
	 */
	public static final String URL_BROADCAST="rtsp://203.0.113.78/channel2.sdp";
	public static final String URL_MSG_PUSH="http://3g.videosite.example/xml/pushinfo";
	public static final String  URL_PLAYBILL="http://3g.videosite.example/json/program";
	public static final String  URL_WEIXIN="http://3g.videosite.example/apk/weixin.png";

	/**
	 * Evaluated once when the class is first loaded, so it is not inlined into callers; the
	 * trailing slash lets file names be appended directly.
	 */
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/videosite/";
	public static final String URL_3G = "http://3g.videosite.example/";
	/**
	 * Holds the same string as URL_ESPORTS.
	 */
	public static final String URL_TESTREF = "http://3g.videosite.example/json/newslist/?classid=1";
	public static final String URL_SHOWDETAIL = "file:///android_asset/showDetail.html";
	public static final String URL_ERROR = "file:///android_asset/error.html";
	public static final String URL_COMPEREDETAIL = "file:///android_asset/compereDetail.html";
	public static final String URL_APPDETAIL = "file:///android_asset/appDetail.html";
	public static final String URL_COMPERE = "http://3g.videosite.example/json/comperelist";
	public static final String URL_TOPNEWS="http://3g.videosite.example/json/indexad";
	public static final String URL_FOCUS="http://3g.videosite.example/json/toplist?t=0";
	public static final String URL_RANK="http://3g.videosite.example/json/ranklist";
	public static final String URL_POSTCOMMENT="http://comment.videosite.example/mobilecomment/reply/";
	public static final String URL_COMMENT="http://comment.videosite.example/mobilecomment/comment_page/";
	public static final String URL_HOMEPAGE="http://3g.videosite.example/json/newslist/?classid=0";
	public static final String URL_FORUM="http://bbs.videosite.example/forum.php?archiver=1";
	public static final String URL_ESPORTS="http://3g.videosite.example/json/newslist/?classid=1";
	public static final String URL_SINGLEGAME="http://3g.videosite.example/json/newslist/?classid=2";
	public static final String URL_GLEAGUE="http://3g.videosite.example/json/newslist/?classid=6";
	public static final String URL_GLEAGUE_2="http://3g.videosite.example/json/newslist/?classid=5";
	public static final String URL_NETGAME="http://3g.videosite.example/json/newslist/?classid=3";
	public static final String URL_POSTVOTE="http://wwwact.videosite.example/json.php?type=support&action=vote";
	public static final String URL_GETVOTE="http://wwwact.videosite.example/json.php?type=support&action=get";
	public static final String MD5_KEY="YOUR_MD5_KEY"; 

	public static final int LOAD_SIZE = 20;
	public static final int PAGE_SIZE = 10;
	public static final int G_PAGE_SIZE = 5;
	public static final int MAX_WATCHITEM_NUM = 5;
	public static final int MAX_RELATE_NUM = 5;
	public static final int MAX_SIZE = 90;
	public static final double TOPPIC_RATE=0.5;
	public static final int RANK_SIZE=10;
	public static final int HTTP_TIMEOUT=4000;
	/**
	 * User-facing Chinese texts: this one reports a network error and asks for a refresh, and the
	 * next reports a data parsing error.
	 */
	public static final String STR_NETWORKERROR="网络错误~!请重新刷新~!";
	public static final String STR_DATAERROR="数据解析错误~!";

	public static final String SP_DATA = "data";
	public static final String SP_SETTINGS = "settings";

}
