/*
 * Base activity that obtains the SavedManager singleton with the application context whenever a
 * subclass is created; onDestroy adds nothing beyond the superclass.
 */
package kr.dorlatra.encoreseoul2014.ui;

import android.content.Context;
import android.os.Bundle;

import kr.dorlatra.encoreseoul2014.BaseActivity;
import kr.dorlatra.encoreseoul2014.util.SavedManager;

public class SavableActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Context appContext = getApplicationContext();
    SavedManager.getInstance(appContext);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
