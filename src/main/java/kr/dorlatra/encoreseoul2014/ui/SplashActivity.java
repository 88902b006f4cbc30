/*
 * Splash screen that gets a GCM registration id, authenticates in the background and then opens
 * the home screen. If an id is already stored, AuthenticateTask starts at once; otherwise
 * registration is requested and the task starts when a REGISTER_TOKEN broadcast brings the id to
 * mStatusListener. The task loads categories, programs and sponsors through the application
 * object, sends a login GET with the phone number and id, and holds the screen until three seconds
 * after creation. onPostExecute then opens HomeActivity, or shows a toast on network failure.
 */
package kr.dorlatra.encoreseoul2014.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

import kr.dorlatra.encoreseoul2014.EncoreSeoul;
import kr.dorlatra.encoreseoul2014.Manifest;
import kr.dorlatra.encoreseoul2014.R;
import kr.dorlatra.encoreseoul2014.push.GCMIntentService;
import kr.dorlatra.encoreseoul2014.util.LogUtils;
import kr.dorlatra.encoreseoul2014.util.LoginUtils;
import kr.dorlatra.encoreseoul2014.util.SavedManager;
import retrofit.RetrofitError;

public class SplashActivity extends Activity {

  private String regId;

  private ProgressBar mProgressBar;

  private ImageView mImageView;

  private volatile Looper mJobLooper;

  private volatile JobHandler mJobHandler;

  private HandlerThread mJobThread;

  /**
   * Set when the activity object is constructed, so the three-second minimum counts from then and
   * not from when the task starts.
   */
  private long startTime = System.currentTimeMillis();

  /**
   * Broadcast action that carries a new registration id in the REG_ID extra; it is the only action
   * mStatusListener acts on.
   */
  public static final String REGISTER_TOKEN = "com.jjsoft.matalk.REGISTER_TOKEN";

  private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(REGISTER_TOKEN)) {
        regId = intent.getStringExtra("REG_ID");
        mAuthTask = new AuthenticateTask();
        mAuthTask.execute();
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
    mImageView = (ImageView) findViewById(R.id.imageView);
    GCMRegistrar.checkDevice(this);
    GCMRegistrar.checkManifest(this);
    // An empty id means no registration is stored yet. Registration then finishes asynchronously,
    // and the id arrives through the REGISTER_TOKEN broadcast.
    if (GCMRegistrar.getRegistrationId(SplashActivity.this).equals("")) {
      GCMRegistrar.register(SplashActivity.this, GCMIntentService.SENDER_ID);
    } else {
      regId = GCMRegistrar.getRegistrationId(SplashActivity.this);
      mAuthTask = new AuthenticateTask();
      mAuthTask.execute();
    }
    // Only broadcasters that hold the app's C2D_MESSAGE permission can reach this receiver.
    // onDestroy unregisters it to match this registration.
    registerReceiver(mStatusListener, new IntentFilter(REGISTER_TOKEN), Manifest.permission.C2D_MESSAGE, null);
  }

  @Override
  protected void onDestroy() {
    unregisterReceiver(mStatusListener);
    if (mAuthTask != null) {
      // cancel(true) interrupts the background thread, and a cancelled AsyncTask skips
      // onPostExecute, so a destroyed splash never launches HomeActivity.
      mAuthTask.cancel(true);
    }
    super.onDestroy();
  }

  private AuthenticateTask mAuthTask;

  public void onSkipClick(View view) {
    final Intent intent = new Intent(this, HomeActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    finish();
  }

  static enum State {
    NETWORK_ERROR, NOT_PAID, OK,
  }

  private class AuthenticateTask extends AsyncTask<Void, Void, State> {
    @Override
    protected State doInBackground(Void... params) {
      final OkHttpClient client = new OkHttpClient();
      final EncoreSeoul encore = (EncoreSeoul) getApplication();
      try {
        // The return values are discarded here. A RetrofitError from any of these calls ends the
        // task with NETWORK_ERROR before the login request is sent.
        encore.getCategories();
        encore.getPrograms();
        encore.getSponsors();

        final Request loginRequest = new Request.Builder()
            .url("http://www.festival-host.example/app2014/login.asp?"
                + "phoneNumber=" + Uri.encode(LoginUtils.getPhoneNumber(SplashActivity.this)) + "&deviceID=" + Uri.encode(regId)
                + "&osTYPE=" + "android")
            .get().build();
        // The response body is closed without being read and the status is not checked, so only an
        // IOException from the call itself stops the flow.
        client.newCall(loginRequest).execute().body().close();
        LogUtils.LOGD("SplashActivity",
            SavedManager.getInstance(getApplicationContext()).getSavedWrapper().toString());
        // keep the splash screen up for at least 3 seconds
        while (System.currentTimeMillis() - startTime < 3000) {
          // Example: if the work above ends 1,200 ms after construction, the loop sleeps 500 ms at
          // a time and exits at about 3,200 ms. An interrupt is printed and the loop keeps
          // waiting.
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
        return State.OK;
      } catch (IOException | RetrofitError e) {
        e.printStackTrace();
        return State.NETWORK_ERROR;
      }
    }

    @Override
    protected void onPostExecute(State state) {
      // The bar is hidden in every outcome. On NETWORK_ERROR the activity is not finished, so the
      // splash stays up and onSkipClick remains the way to the home screen.
      mProgressBar.setVisibility(View.GONE);
      switch (state) {
        case OK:
          Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
          startActivity(intent);
          overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
          finish();
          break;
        case NOT_PAID:
          Toast.makeText(SplashActivity.this, "잔금을 개발자에게 지불하세요.", Toast.LENGTH_LONG).show();
          finish();
          break;
        case NETWORK_ERROR:
          Toast.makeText(SplashActivity.this, "네트워크 상태를 확인해 주세요.", Toast.LENGTH_LONG).show();
          break;
      }
    }
  }

  private final class JobHandler extends Handler {
    public JobHandler(Looper looper) {
      super(looper);
    }
  }
}
