/*
 * Bridges the Facebook Android SDK to a Unity game. Calls from the game arrive on the shared
 * instance from GetInstance, and results go back as string messages to the game object named
 * FacebookManager through UnitySendMessage, which Init looks up by reflection. Init must run
 * first, because it resolves the Unity activity that every UI-thread call, dialog and proxy launch
 * uses. Login and publish-permission requests start FacebookManagerActivity, and the session state
 * changes land in call. When a session opens, call runs a /me request, and its onCompleted stores
 * the user ID and reports login. The post and invite dialogs share one onComplete handler, which
 * tells them apart by the two waiting flags.
 */
package com.bravivel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements the session callback, the web-dialog listener and both Graph user callbacks
 * itself, so every request here passes the singleton as its listener.
 */
public class FacebookManager implements Session.StatusCallback, 
										WebDialog.OnCompleteListener,
										Request.GraphUserCallback,
										Request.GraphUserListCallback {
	/**
	 * Created in Init with this object as its status callback.
	 */
	private UiLifecycleHelper	m_FBLCHelper;
	
	/**
	 * Set first in Init and used as its already-initialised guard, so a second Init only resets
	 * the two waiting flags.
	 */
	private Class<?>			m_UnityClass;
	/**
	 * Unity's current activity, read once from the player's static field. All UI-thread work,
	 * dialogs and proxy-activity launches go through it, so it must be set before any public call
	 * runs.
	 */
	private Activity			m_UnityActivity;
	/**
	 * The static UnitySendMessage method. It stays null if reflection failed, and then
	 * SendUnityMessage drops every message.
	 */
	private	Method				m_UnitySendMessage;
	
	/**
	 * PostToMyWall and InviteFriend set these as an exclusive pair just before their dialog, so
	 * onComplete knows which dialog finished and reports it once.
	 */
	private boolean				m_WaitingPostResult;
	private boolean				m_WaitingInviteResult;
	/**
	 * Filled from the /me response and emptied by Logout; it is null until the first successful
	 * /me request.
	 */
	private String				m_UserID;
	
	/**
	 * Opens any cached session without showing login UI (the false argument), so a user who
	 * authorised earlier is signed in silently and reaches call. It also reports the install for
	 * the given app ID.
	 */
	@SuppressWarnings("deprecation")
	public void Init(final String ao_AppID)	{
		m_WaitingPostResult = false;
		m_WaitingInviteResult = false;
		// The flags above are cleared even when this early return is taken.
		if (m_UnityClass != null) {
			Log.v(FBM_LOGNAME, "=== Already initiated!");
			return;
		}
		try {
			m_UnityClass = Class.forName("com.unity3d.player.UnityPlayer");
			
			// Looks up the static UnitySendMessage(gameObject, method, parameter) signature; the
			// later invoke passes null as the receiver because the method is static.
			m_UnitySendMessage = m_UnityClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
			Field oCurrentActivity = m_UnityClass.getField("currentActivity");
			// Field.get ignores its argument for a static field, so passing the class object reads
			// UnityPlayer.currentActivity.
			m_UnityActivity = (Activity)oCurrentActivity.get(m_UnityClass);
		} catch (ClassNotFoundException e) {
			Log.e(FBM_LOGNAME, "Could not find the unity player class");
		} catch (NoSuchFieldException e) {
			Log.e(FBM_LOGNAME, "Could not find the current activity field");
		} catch (Exception e) {
			Log.e(FBM_LOGNAME, "Unknown exception: " + e.getMessage());
		}
		
		m_FBLCHelper = new UiLifecycleHelper(m_UnityActivity, this);
		
		// The SDK calls are posted to the UI thread, and a failure inside is only logged, never
		// reported to the game.
		m_UnityActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Settings.publishInstallAsync(m_UnityActivity, ao_AppID);
	       			Session.openActiveSession(m_UnityActivity, false, GetInstance());
				} catch (Exception e) {
					Log.e(FBM_LOGNAME, "=== Failed at Facebook pre-log: " + e.getMessage());
				}
			}
		});		
	}
	
	/**
	 * Unity receives ao_Message as the method name and ao_Param as its single string argument.
	 * Reflection errors are only logged.
	 */
	public void SendUnityMessage(String ao_GameObject, String ao_Message, String ao_Param) {
		if (m_UnitySendMessage != null) {
			try {
				m_UnitySendMessage.invoke(null, ao_GameObject, ao_Message, ao_Param);
			} catch (IllegalArgumentException e) {
				Log.e(FBM_LOGNAME, "UnitySendMessage: IllegalArgumentException: " + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.e(FBM_LOGNAME, "UnitySendMessage: IllegalAccessException: " + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.e(FBM_LOGNAME, "UnitySendMessage: InvocationTargetException: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Starts the proxy activity with the reauthorise extra set to false, so it performs a read
	 * login. When a session is already open nothing happens and no message is sent.
	 */
	public void __SarbaFacebook_Login() {
		if (!__SarbaFacebook_IsLoggedIn()) {
			m_UnityActivity.runOnUiThread(new Runnable() {		
				@Override
				public void run() {
					Intent oProxyStarter = new Intent(m_UnityActivity, FacebookManagerActivity.class);
					oProxyStarter.putExtra(REAUTHOR_PROPERTY, false);
					m_UnityActivity.startActivity(oProxyStarter);
				}
			});
		}
	}
	
	/**
	 * Clears the cached token as well as closing the session, so a later silent open in Init finds
	 * nothing to restore. With no active session the stored user ID is kept.
	 */
	public void __SarbaFacebook_Logout() {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
			m_UserID = "";
		}
	}
	
	/**
	 * Only OPENED and OPENED_TOKEN_UPDATED count as logged in. A session that exists but is still
	 * opening, or has closed, returns false.
	 */
	public boolean __SarbaFacebook_IsLoggedIn() {
		boolean bResult = false;
		if (Session.getActiveSession() != null) {
			SessionState oState = Session.getActiveSession().getState();
			bResult = oState == SessionState.OPENED || oState == SessionState.OPENED_TOKEN_UPDATED;
		}
		return bResult;
	}
	
	/**
	 * Scans the granted permissions case-insensitively for publish_actions, and returns false when
	 * not logged in.
	 */
	public boolean __SarbaFacebook_CheckPublishPermission() {
		boolean bResult = false;
		if (__SarbaFacebook_IsLoggedIn()) {
			List<String> oPermissionList = Session.getActiveSession().getPermissions();
			for (String oPermission : oPermissionList) {
				if (oPermission.equalsIgnoreCase("publish_actions")) {
					bResult = true;
					break;
				}
			}
		}
		return bResult;
	}
	
	/**
	 * Asks for publish_actions through the proxy activity, with the reauthorise extra set to true.
	 * call reports an OPENED_TOKEN_UPDATED state as permission success. Does nothing when not
	 * logged in.
	 */
	public void __SarbaFacebook_SetUserPublishPermission() {
		if (__SarbaFacebook_IsLoggedIn()) {
			m_UnityActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Intent oProxy = new Intent(m_UnityActivity, FacebookManagerActivity.class);
					oProxy.putExtra(REAUTHOR_PROPERTY, true);
					m_UnityActivity.startActivity(oProxy);
				}
			});
		}
	}
	
	/**
	 * Only non-empty arguments become feed parameters, and a null argument throws on length(). The
	 * result arrives in onComplete.
	 */
	public void __SarbaFacebook_PostToMyWall(final String ao_Message,
												final String ao_ImageURL,
												final String ao_CompanyURL,
												final String ao_GameTitle) {
		m_UnityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle oParameters = new Bundle();
				if (ao_Message.length() > 0) {
					oParameters.putString("description", ao_Message);
				}
				
				if (ao_ImageURL.length() > 0) {
					oParameters.putString("picture", ao_ImageURL);
				}
				
				if (ao_CompanyURL.length() > 0) {
					oParameters.putString("link", ao_CompanyURL);
				}
				
				if (ao_GameTitle.length() > 0) {
					oParameters.putString("name", ao_GameTitle);
				}
				
				// The flags are set before the login check, so the failure path through onComplete
				// is also routed as a post result.
				m_WaitingInviteResult = false;
				m_WaitingPostResult = true;
				// The dialog builder throws on a missing or closed session, so that fails here.
				if (!__SarbaFacebook_IsLoggedIn()) {
					onComplete(null, new FacebookException("An open session is required"));
					return;
				}
				WebDialog.FeedDialogBuilder oDlgBuilder = new WebDialog.FeedDialogBuilder(m_UnityActivity,
						Session.getActiveSession(),
						oParameters);
				WebDialog oFeedDlg = oDlgBuilder.build();
				oFeedDlg.setOnCompleteListener(GetInstance());
				oFeedDlg.show();
			}
		});
	}
	
	public String __SarbaFacebookGetFacebookAccessToken() {
		return Session.getActiveSession() != null ? Session.getActiveSession().getAccessToken() : "";
	}
	
	/**
	 * The ID is set only after a successful /me request, so this returns null while a session
	 * exists but that request has not finished.
	 */
	public String __SarbaFacebook_GetUserID() {
		return Session.getActiveSession() != null ? m_UserID : "";
	}
	
	/**
	 * Returning true means only that a session existed and the request was queued; the list itself
	 * arrives later in the list onCompleted.
	 */
	public boolean __SarbaFacebook_FetchFriendList() {
		boolean bResult = false;
		if (Session.getActiveSession() != null) {
			m_UnityActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					Request oFriendRequest = 
							Request.newMyFriendsRequest(Session.getActiveSession(),
									GetInstance());
					Bundle oParams = new Bundle();
					// Asks for exactly the fields that onCompleted encodes, including picture,
					// whose nested data.url is read there.
					oParams.putString("fields", "id,first_name,last_name,picture");
					oFriendRequest.setParameters(oParams);
					oFriendRequest.executeAsync();
				}
			});
			
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * As with FetchFriendList, true means only that a session existed. An empty friend ID omits
	 * the to parameter, while title and message are always passed.
	 */
	public boolean __SarbaFacebook_InviteFriend(final String ao_FriendID,
			final String ao_Title,
			final String ao_Message) {
		boolean bResult = false;
		if (Session.getActiveSession() != null) {
			m_UnityActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle oParameters = new Bundle();
					if (ao_FriendID.length() > 0) {
						oParameters.putString("to", ao_FriendID);
					}
					
					oParameters.putString("message", ao_Message);
					oParameters.putString("title", ao_Title);
					
					// The check above only needs a session to exist, while the dialog needs an
					// open one, so a closed session is reported as an invite failure through
					// onComplete.
					m_WaitingInviteResult = true;
					m_WaitingPostResult = false;
					// The dialog builder throws on a closed session, so that fails here.
					if (!__SarbaFacebook_IsLoggedIn()) {
						onComplete(null, new FacebookException("An open session is required"));
						return;
					}
					WebDialog.RequestsDialogBuilder oDlgBuilder = new WebDialog.RequestsDialogBuilder(m_UnityActivity,
							Session.getActiveSession(),
							oParameters);
					WebDialog oRequestsDlg = oDlgBuilder.build();
					oRequestsDlg.setOnCompleteListener(GetInstance());
					oRequestsDlg.show();
				}
			});
			
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * Handles state changes of the session. For an open session, OPENED_TOKEN_UPDATED reports a
	 * permission grant and an attached error reports a permission failure. Otherwise the /me
	 * request runs, so login success is sent only once the user ID is known. For example, a first
	 * login gives OPENED with no error and runs /me.
	 */
	@Override
	public void call(Session ao_Session, final SessionState ao_State,
			Exception ao_Error) {
		if (ao_Session.isOpened()) {
			if (ao_State == SessionState.OPENED_TOKEN_UPDATED) {
				SendUnityMessage("FacebookManager", JMSG_FACEBOOK_ON_PERMISSION_UPDATE_SUCCESS, "");
			}
			else if (ao_Error != null) {
				SendUnityMessage("FacebookManager", JMSG_FACEBOOK_ON_PERMISSION_UPDATE_FAIL, ao_Error.getMessage());
			}
			else {
			m_UnityActivity.runOnUiThread(new Runnable() {
				public void run() {
					Request oMeRequest = Request.newMeRequest(Session.getActiveSession(), GetInstance());
					oMeRequest.executeAsync();
		    	}  
			});
			}
		}
		else if (ao_State == SessionState.CLOSED_LOGIN_FAILED) {
			SendUnityMessage("FacebookManager", JMSG_FACEBOOK_LOGIN_FAILED, ao_Error.getMessage());
		}
		else if (ao_State == SessionState.CLOSED) {
			SendUnityMessage("FacebookManager", JMSG_FACEBOOK_LOGOUT, "");
		}
	}

	//===================== Facebook Activities
	@Override
	public void onComplete(Bundle ao_Values, FacebookException ao_Error) {
		// The waiting flags pick the message and are then cleared; a result arriving with neither
		// flag set is dropped. A feed dialog that returns no error but an empty bundle counts as a
		// failed post, while an invite without an error always counts as success.
		if (ao_Error == null) {
			if (m_WaitingPostResult) {
				if (ao_Values.isEmpty()) {
					SendUnityMessage("FacebookManager", JMSG_FACEBOOK_POST_TO_WALL_FAIL, "");
				}
				else {
					SendUnityMessage("FacebookManager", JMSG_FACEBOOK_POST_TO_WALL_SUCCESS, "");
				}

				m_WaitingPostResult = false;
			}
			else if (m_WaitingInviteResult) {
				SendUnityMessage("FacebookManager", JMSG_FACEBOOK_INVITE_FRIEND_SUCCESS, "");
				m_WaitingInviteResult = false;
			}
		}
		else {
			if (m_WaitingPostResult) {
				// A null error message becomes an empty parameter, so the game still receives a
				// string.
				if (ao_Error.getMessage() == null) {
					SendUnityMessage("FacebookManager", JMSG_FACEBOOK_POST_TO_WALL_FAIL, "");
				}
				else {
					SendUnityMessage("FacebookManager", JMSG_FACEBOOK_POST_TO_WALL_FAIL, ao_Error.getMessage());
				}
				m_WaitingPostResult = false;
			}
			else if (m_WaitingInviteResult) {
				if (ao_Error.getMessage() == null) {
					SendUnityMessage("FacebookManager", JMSG_FACEBOOK_INVITE_FRIEND_FAIL, "");
				}
				else {
					SendUnityMessage("FacebookManager", JMSG_FACEBOOK_INVITE_FRIEND_FAIL, ao_Error.getMessage());
				}
				m_WaitingInviteResult = false;
			}
		}
	}

	//===================== Graph Requests
	@Override
	public void onCompleted(GraphUser ao_User, Response ao_Response) {
		// Handles the /me result. The user ID is stored before login success is sent with the
		// access token, so GetUserID already answers when the game reacts.
		if (ao_Response.getError() == null) {
			m_UserID = ao_User.getId();
			SendUnityMessage("FacebookManager", JMSG_FACEBOOK_LOGIN_SUCCESS, Session.getActiveSession().getAccessToken());
		}
		else {
			SendUnityMessage("FacebookManager", JMSG_FACEBOOK_LOGIN_FAIL, ao_Response.getError().getErrorMessage());
		}
	}
	
	@Override
	public void onCompleted(List<GraphUser> ao_FriendList, Response ao_Response) {
		// Streams the list: first the count, then one add message per friend, then success. Each
		// entry reads _I:<id>;FN:<first>;LN:<last>;_P:<url>;, with the picture part left out when
		// there is no URL. A missing name appears as the text null. A JSON error sends a failure
		// and stops, after some add messages may already have gone out.
		if (ao_Response.getError() == null) {
			SendUnityMessage("FacebookManager", JMSG_FACEBOOK_ON_FRIEND_COUNT, Integer.toString(ao_FriendList.size()));
			for (GraphUser oFriend : ao_FriendList) {
				String oFriendInfo = "";
				// IDs
				oFriendInfo += "_I:" + oFriend.getId() + ";";
				// First Name
				oFriendInfo += "FN:" + oFriend.getFirstName() + ";";
				// Last Name
				oFriendInfo += "LN:" + oFriend.getLastName() + ";";
				
				// Picture URL
				JSONObject oPictureMap = (JSONObject) oFriend.asMap().get("picture");
				if (oPictureMap != null) {
					try {
						// JSONObject.get throws JSONException when data or url is absent, and that
						// exception is what ends the loop here.
						JSONObject oPictureDataMap = (JSONObject) oPictureMap.get("data");
						if (oPictureDataMap != null) {
							Object oURLObj = oPictureDataMap.get("url");
							if (oURLObj != null) {
								oFriendInfo += "_P:" + oURLObj + ";";
							}
						}
					} catch (JSONException e) {
						SendUnityMessage("FacebookManager", JMSG_FACEBOOK_ON_FRIEND_FAIL, e.getMessage());
						return;
					}
				}
				
				SendUnityMessage("FacebookManager", JMSG_FACEBOOK_ON_FRIEND_ADD, oFriendInfo);
			}
			SendUnityMessage("FacebookManager", JMSG_FACEBOOK_ON_FRIEND_SUCCESS, "");
		}
		else {
			SendUnityMessage("FacebookManager", JMSG_FACEBOOK_ON_FRIEND_FAIL, ao_Response.getError().getErrorMessage());
		}
	}

	//===================== Singleton Object
	private static FacebookManager ms_Instance;

	/**
	 * Lazily creates the single instance shared by the Unity calls, the SDK callbacks and the
	 * proxy activity; Init still has to be called on it.
	 */
	public static FacebookManager GetInstance() {
		if (ms_Instance == null) {
			ms_Instance = new FacebookManager();
		}
		return ms_Instance;
	}

	//===================== Constants
	static final String FBM_LOGNAME						= "FacebookManager";
	/**
	 * Intent extra read by FacebookManagerActivity: true asks for publish permission, false
	 * performs a read login.
	 */
	static final String REAUTHOR_PROPERTY				= "Reauthor";

	//===================== Messages to Unity
	static final String JMSG_FACEBOOK_LOGIN_FAIL		= "SarbaFacebookLoginFail";							// arg: error(string)
	/**
	 * Sent from a CLOSED_LOGIN_FAILED session state, whereas LOGIN_FAIL above comes from a failed
	 * /me request.
	 */
	static final String JMSG_FACEBOOK_LOGIN_FAILED		= "SarbaFacebookLoginFailed";						// arg: error(string)
	static final String JMSG_FACEBOOK_LOGIN_SUCCESS		= "SarbaFacebookLoginSucceeded"; 					// arg: access token(string)
	static final String JMSG_FACEBOOK_LOGOUT			= "SarbaFacebookLogout";							// arg: none
	static final String JMSG_FACEBOOK_POST_TO_WALL_SUCCESS= "SarbaFacebookPostToWallSuccess";				// arg: none
	static final String JMSG_FACEBOOK_POST_TO_WALL_FAIL = "SarbaFacebookPostToWallFailed";					// arg: reason(string)
	static final String JMSG_FACEBOOK_ON_FRIEND_SUCCESS = "SarbaFacebookGetFriendSuccess";					// arg: none
	static final String JMSG_FACEBOOK_ON_FRIEND_FAIL	= "SarbaFacebookGetFriendFailed";					// arg: reason(string)
	static final String JMSG_FACEBOOK_ON_FRIEND_COUNT	= "SarbaFacebookFriendCount";						// arg: count(string)
	static final String JMSG_FACEBOOK_ON_FRIEND_ADD		= "SarbaFacebookAddFriend";							// arg: _I:IDs;FN:First Name;LN:Last Name;_P:Picture URL;(string)
	static final String JMSG_FACEBOOK_INVITE_FRIEND_SUCCESS= "SarbaFacebookInviteSuccess";					// arg: none
	static final String JMSG_FACEBOOK_INVITE_FRIEND_FAIL= "SarbaFacebookInviteFailed";						// arg; reason(string)
	static final String JMSG_FACEBOOK_ON_PERMISSION_UPDATE_FAIL = "SarbaFacebookSetPublishPermissionsFailed";	//arg: reason(string)
	static final String JMSG_FACEBOOK_ON_PERMISSION_UPDATE_SUCCESS = "SarbaFacebookSetPublishPermissionsSuccess";	//arg: none
}
