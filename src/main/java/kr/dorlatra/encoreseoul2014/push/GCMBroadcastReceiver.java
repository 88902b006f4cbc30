package kr.dorlatra.encoreseoul2014.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import kr.dorlatra.encoreseoul2014.Manifest;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.ui.SplashActivity;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "GCMBroadcastReceiver";
    
	/**
	 * Static, so all receiver instances share it. It holds the last message text and becomes null
	 * when a message has no "message" extra.
	 */
	static String c2dm_msg="";

	/**
	 * Only the REGISTRATION and RECEIVE actions are handled; any other action is ignored. A null
	 * action throws on equals.
	 */
	public void onReceive(Context context, Intent intent) {
		Log.d("bbb", "GCMBroadcastReceivermStatusListener / onReceive / + "+ intent.getAction());
		if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {  // 기기아이디 받았을때
			String regId = intent.getStringExtra("registration_id");
			Log.e("bbb", "regId : "+regId);

			// 등록 에러를 받으면 종류별로 로그를 남긴다.
			if (intent.getStringExtra("error") != null) {
				String error = intent.getStringExtra("error");
				Log.w(TAG, "Registration failed, should try again later. : "+error);
				if("AUTHENTICATION_FAILED".equals(error))//GCM서버로 전송할 때 인증이 정확하지않음
				{
					// Got an authentication error.
					Log.w(TAG, "비밀 번호가 다릅니다. Google 계정을 확인해 주세요.");
				}
				else if("SERVICE_NOT_AVAILABLE".equals(error))//서버가 응답이 없을 때
				{
					Log.w(TAG, "장치가 응답을 읽을 수 없거나 서버에서 500/503가 반환시 ...back-off 를 두고 다시 시도해야 한다.");
					Log.w(TAG, "애플은 exponential back off 스타일 다시 시도해야한다");
				}
				else if("ACCOUNT_MISSING".equals(error))//디바이스에 Google Account 없음
				{
					Log.w(TAG, "디바이스에 Google Account 없다");
				}
				else if("TOO_MANY_REGISTRATIONS".equals(error))//중복등록을 하였다 사용자가 다른 여러 애플리케이션 제거를 요구한다
				{
					Log.w(TAG, "사용자가 너무 많은 애플 리케이션을 등록했습니다. 사용자가 다른 여러 애플리케이션 제거를 요구한다");
				}
				else if("INVALID_SENDER".equals(error))//어떤인증이 정확하지 않음
				{
					Log.w(TAG, "Sender의 계정을 인식할 수없다. sender extra를 제대로 설정해야 한다. ");
				}
				else if("PHONE_REGISTRATION_ERROR".equals(error))//전화번호가 잘못됨
				{
					Log.w(TAG, "Google에 전화 번호가 잘못됨. 이 전화는 현재 GCM을 지원하지 않음");
					// Phone Unauthorized
				}
				else if("INVALID_PARAMETERS".equals(error))//기타인자 입력이상
				{
					Log.w(TAG, "GCM을 지원하지 않음. 또는 충분한 파라미터가 포함되어 있지 않음.");
					// Missing Parameters
				}
				// unregistration 과 관련된 에러를 받으면 로그를 찍는다.
			} else if (intent.getStringExtra("unregistered") != null) {
				Log.e(TAG,"!! unregistered()");
			// 디바이스 토큰 값이 잘 들어왔을 때 아래와 같이 작동한다.
			} else if (regId != null) {
				// The token leaves only through this broadcast, kept to this package and to holders of
				// its C2D_MESSAGE permission. A listener must register for this exact action with that
				// permission and read the REG_ID extra.
				Intent i = new Intent(SplashActivity.REGISTER_TOKEN);
				i.setPackage(context.getPackageName());
				i.putExtra("REG_ID", regId);
				context.sendBroadcast(i, Manifest.permission.C2D_MESSAGE); // Activity 에서 받기 위해 보내준다.
			}
		}
		 else if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) { // 메시지를 받았을 때

	            // Either extra may be null, and the notification then shows no title or no text.
	            String title = intent.getStringExtra("title");
	            c2dm_msg = intent.getStringExtra("message");

	            Log.w(TAG, "c2dm_msg : " + c2dm_msg);

	            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

	            // 단말 Notification의 click event를 처리
	            	Intent i = new Intent(context, SplashActivity.class);
	                // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP
	                // reuses a running SplashActivity and drops the activities above it.
	                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent each time
	                // and only refreshes its extras.
	                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

	                String ticker = c2dm_msg;
	                String text = c2dm_msg;

	            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
	            // Keeps the screen on only while the notification is built and posted.
	            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "test");
	            wl.acquire();

	            Notification notification = new Notification(R.drawable.ic_launcher, ticker, System.currentTimeMillis());
	            notification.defaults |= Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
	            // This assignment replaces all earlier flags. AUTO_CANCEL removes the notification
	            // on tap, and ONGOING stops it being swiped away.
	            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
	            notification.setLatestEventInfo(context, title, text, pendingIntent);
	            // The fixed id means a new message replaces the previous notification instead of
	            // adding another.
	            nm.notify(1234, notification);

	            wl.release();

	        }
	}
}
