/*
 * Short-lived proxy activity that runs either a Facebook read login or a publish-permission
 * request, chosen by the boolean extra that FacebookManager sets. The SDK returns its result to
 * this activity, which hands it to the active session and then finishes.
 */
package com.bravivel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

import java.util.Arrays;

public class FacebookManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle aoSavedInstanceState) {
		super.onCreate(aoSavedInstanceState);
		
		// If the key is absent from the extras, getBoolean returns false and a read login follows.
		if (getIntent().getExtras().getBoolean(FacebookManager.REAUTHOR_PROPERTY)) {
			String[] oPermissionList = {"publish_actions"};
			Session.NewPermissionsRequest oRequest = new Session.NewPermissionsRequest(this, Arrays.asList(oPermissionList));
			oRequest.setRequestCode(100);
			Session.getActiveSession().requestNewPublishPermissions(oRequest);
		}
		else {
			Session.OpenRequest oOpenRequest = new Session.OpenRequest(this);
			oOpenRequest.setCallback(FacebookManager.GetInstance());
			
			// With no session, a new one is built and opened for read with the singleton as
			// callback. Otherwise openActiveSession reopens the session with login UI allowed.
			if (Session.getActiveSession() == null) {
				Session.setActiveSession(new Session.Builder(this).build());
				Session.getActiveSession().openForRead(oOpenRequest);
			}
			else {
				Session.openActiveSession(this, true, FacebookManager.GetInstance());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int ai_RequestCode, int ai_ResultCode, Intent ao_Data) {
		super.onActivityResult(ai_RequestCode, ai_ResultCode, ao_Data);
		if (ai_ResultCode == 100 && Session.getActiveSession() == null) {
			return;
		}

		// Hands the login or permission result to the session, which updates its state and
		// notifies FacebookManager.call. The activity then closes itself.
		Session.getActiveSession().onActivityResult(this, ai_RequestCode, ai_ResultCode, ao_Data);
		finish();
	}
}
