/*
 * Faculty menu that leads to the board member web page and to the international and domestic
 * faculty lists. Both lists use FacultiesActivity and differ only in the nationality extra.
 */
package kr.dorlatra.encoreseoul2014.ui.faculty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import kr.dorlatra.encoreseoul2014.BaseActivity;
import kr.dorlatra.encoreseoul2014.R;

public class FacultyMenuActivity extends BaseActivity {

  public static final String KEY_NATIONALITY = "faculty.nationality";

  private String nationality;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_faculty_menu);
  }

  public void onBoardMemeberClick(View view) {
    startActivity(new Intent(this, BoardFacultyActivity.class));
  }
  
  public void onInternalFacultyClick(View view) {
    final Intent intent = new Intent(this, FacultiesActivity.class);
    // "I" makes FacultiesActivity load that type under the International Faculty title;
    // onDomesticFacultyClick passes "D", which gets the Domestic title.
    intent.putExtra(FacultiesActivity.KEY_NATIONALITY, "I");
    startActivity(intent);
  }
  
  public void onDomesticFacultyClick(View view) {
    final Intent intent = new Intent(this, FacultiesActivity.class);
    intent.putExtra(FacultiesActivity.KEY_NATIONALITY, "D");
    startActivity(intent);
  }
}
