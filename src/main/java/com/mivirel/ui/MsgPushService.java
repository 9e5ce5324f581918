/*
 * Background service that polls a push-message XML feed once an hour on its own thread and posts a
 * notification when the feed carries both a message text and a link. onStartCommand builds the
 * shared Notification template and manager, stops any earlier MessageThread and starts a new one,
 * and onDestroy stops the current one. The thread reuses the service's notification, intent and
 * pending-intent fields on every cycle. Tapping the notification opens DetailActivity with the
 * link under the URL_DETAIL extra.
 */
package com.mivirel.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Xml;

import com.mivirel.R;
import com.mivirel.data.ConstantData;
import com.mivirel.data.MsgPushData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class MsgPushService extends Service{

	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	/**
	 * A fixed id means each new message replaces the previous notification instead of adding
	 * another.
	 */
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificationManager =null;
	
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		this.messageNotification = new Notification();  
		this.messageNotification.icon = R.drawable.icon; 
		this.messageNotification.tickerText = "新消息"; 
		this.messageNotification.defaults = Notification.DEFAULT_SOUND;
		this.messageNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
		
		// On a repeated start, the old thread's flag is cleared and the thread is interrupted out
		// of its sleep, so only one poller keeps looping.
		if (messageThread != null) {
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
		messageThread = new MessageThread(); 
		messageThread.isRunning = true;
		messageThread.start();  
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void onDestroy() {
		messageThread.isRunning = false;
		messageThread.interrupt();
		super.onDestroy();
	}
	
	class MessageThread extends Thread {
        
		/**
		 * The flag is checked once per cycle; the service clears it before interrupting the
		 * thread.
		 */
		public boolean isRunning = true;
		
        public void run() { 
        	while(isRunning) {
				HttpURLConnection conn = null;
				try {
					try {  
	                    String path = "http://3g.vendor.example/xml/pushinfo";  
	                    URL url = new URL(path);  
	                    conn = (HttpURLConnection) url.openConnection();  
	                    conn.setConnectTimeout(ConstantData.HTTP_TIMEOUT);  
	                    InputStream is = conn.getInputStream();
	                    
	                    if (is != null) {
	        				XmlPullParser parser = Xml.newPullParser();
	        				parser.setInput(is, "utf-8");
	        				int type = parser.getEventType();
	        				MsgPushData content = new MsgPushData();
	        				
	        				// Any content or link start tag anywhere in the document is read, and
	        				// later ones overwrite earlier ones.
	        				while (type != XmlPullParser.END_DOCUMENT) {
	        					switch (type) {
	        					case XmlPullParser.START_TAG:
	        						if ("content".equals(parser.getName())) {
	        							content.setMsgPushContent(parser.nextText());
	        						}
	        						
	        						if ("link".equals(parser.getName())) {
	        							content.setMsgPushUrl(parser.nextText());
	        						}
	        						break;
	        					}
	        					type = parser.next();
	        				}
	        				
	        				String serverMessage = content.getMsgPushContent();
	        				String serverTo = content.getMsgPushUrl();
	        				
	        				// Both fields must be non-empty: text without a link, or a link
	        				// without text, posts nothing.
	        				if ((serverMessage != null && !"".equals(serverMessage)) && (serverTo != null && !"".equals(serverTo))) {
	        					messageIntent = new Intent(MsgPushService.this, DetailActivity.class);  
	        					messageIntent.putExtra("URL_DETAIL", serverTo);
	        					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
	        					// and swaps in the newest URL extra.
	        					messagePendingIntent = PendingIntent.getActivity(MsgPushService.this, 0, messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
	        					messageNotification.setLatestEventInfo(MsgPushService.this, "新消息", serverMessage, messagePendingIntent);  
	        					messageNotification.flags = Notification.FLAG_AUTO_CANCEL; 
	        					// Pattern {500, 500}: wait 500 ms, then vibrate 500 ms, once.
	        					messageNotification.vibrate = new long[]{500, 500};
	        					messageNotificationManager.notify(messageNotificationID, messageNotification);
	        				}
	                    }
	                    
	                } catch (Exception e) {  
	                    e.printStackTrace();  
	                } finally {
	                    if (conn != null) {
	                        conn.disconnect();
	                    }
	                }
					
					// Sleeps one hour (3,600,000 ms) between polls, whether the fetch worked or
					// failed. An interrupt lands in the catch below, and the loop then rechecks
					// isRunning.
					Thread.sleep(3600000);  
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
        }
	}
}
