package com.welrotia.jucaihu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrotia.jucaihu.helper.UpgradeHelper;

/**
 * Launcher activity: opens the first-run Wizard while there is no database yet, Main otherwise.
 */
public class Splash extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);

		if (new UpgradeHelper(this).checkDataBase()) {
			startActivity(new Intent(this, Main.class));
		} else {
			startActivity(new Intent(this, Wizard.class));
		}
		finish();
	}
}
