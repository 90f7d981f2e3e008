package com.zalvivio.activities.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.zalvivio.R;
import com.zalvivio.fragments.login.ChooseLoginFragment;

public class LoginActivity extends FragmentActivity {

	private static final String TAG_FRAGMENT = "TAG_FRAGMENT";

	private Fragment current_fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// ChooseLoginFragment is the root, so it goes in without a back-stack entry; every later
		// fragment is stacked, so Back returns to the previous one. A recreated activity keeps the
		// fragments and back stack the system restored.
		if (savedInstanceState == null)
			switchContent(new ChooseLoginFragment());
	}

	public void switchContent(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, fragment, TAG_FRAGMENT);
		current_fragment = fragment;
		if (!(fragment instanceof ChooseLoginFragment))
			ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	protected void onStart(){
		super.onStart();
		// The Flurry session opens in onStart and closes in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
