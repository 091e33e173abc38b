/*
 * Bridges Google Play Games services to a Unity game. A GameHelper built in the constructor owns
 * the GoogleApiClient and the sign-in flow, and the public methods Unity calls submit scores,
 * unlock achievements, increment events, accept and list quests, or open the Games screens.
 * Asynchronous loads return through ResultCallbacks, which turn each result buffer into JSON and
 * send it by UnitySendMessage to one Unity object, naming the Unity method to call. Most calls
 * first check that the client is connected and only log otherwise. The score buffer from the
 * latest leaderboard load is kept so the next page can be requested from it, and a successful
 * sign-in registers this object for quest updates, so completed quests are claimed and reported.
 */
package com.galtevel.OneForEleven;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PageDirection;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.QuestUpdateListener;
import com.google.android.gms.games.quest.Quests;
import com.unity3d.player.UnityPlayer;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both GameHelper sign-in events and quest updates; the GoogleApiClient connection
 * callbacks near the end of the class only log.
 */
public class GPGUtil implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
											GameHelper.GameHelperListener, QuestUpdateListener
{
	private final static String TAG = "Unity_Eclipse";
	/**
	 * Bit flag handed to GameHelper as the set of API clients to request; mRequestedClients starts
	 * from it.
	 */
	public static final int CLIENT_GAMES 		= 0x01;
	private Activity 	mActivity;
	protected GameHelper mHelper;
	/**
	 * One request code shared by every Games screen started here; results come back through
	 * onActivityResult.
	 */
	private static final int RC_GPG= 9001;
	protected int mRequestedClients = CLIENT_GAMES;
	protected boolean mDebugLog = true;
	/**
	 * Every UnitySendMessage in this class targets this object name, so the Unity scene must
	 * contain a GameObject with exactly this name.
	 */
	private static String strUnityGameObject = "AndroidManagerHMC";
	
	/**
	 * The single leaderboard id used by submit, show and every load in this class.
	 */
	private static String strLeaderboardID = "YOUR_LEADERBOARD_ID";
	
	/**
	 * Score buffer from the latest GetLeaderboard or GetLeaderboardMore result, used by
	 * loadMoreScores as the point to page on from; it stays null until the first result arrives.
	 */
	private LeaderboardScoreBuffer mlsb;
	
	/**
	 * getGameHelper has to run before setup, because mHelper is null until then; setup receives
	 * this object as listener, so sign-in results arrive in onSignInSucceeded and onSignInFailed.
	 */
	public GPGUtil(Activity pActivity) {
		
		Log.d(TAG, "GPGUtil " + pActivity );
		
        mActivity = pActivity;
        getGameHelper();
        mHelper.setup(this);
	}

	/**
	 * Creates the helper lazily, with the requested clients and debug logging, the first time it
	 * is called; later calls return that same instance.
	 */
	public GameHelper getGameHelper() {
		Log.d(TAG, "getGameHelper" );
		if (mHelper == null) {
			mHelper = new GameHelper(mActivity, mRequestedClients);
			mHelper.enableDebugLog(mDebugLog);
		}
		return mHelper;
	}
	
	/**
	 * The host Activity has to forward its results here so the helper can finish a sign-in
	 * resolution that ran in another activity.
	 */
	public void onActivityResult(int request, int response, Intent data) {
		Log.d(TAG, "GPGUtil onActivityResult" );
        mHelper.onActivityResult(request, response, data);
	}
	
	public boolean IsLogin() {
		return mHelper.isSignedIn();
	}
	
	public boolean IsConnecting() {
		return mHelper.isConnecting();
	}
	
	/**
	 * Starts user-initiated sign-in only when the player is not already signed in; the outcome
	 * arrives later in onSignInSucceeded or onSignInFailed.
	 */
	public void OnLogin() {
		Log.d(TAG, "로그인 isSignedIn() : " + IsLogin() + ", mConnectOnStart : " + mHelper.mConnectOnStart );
		if( !IsLogin() ) {
			mHelper.beginUserInitiatedSignIn();
		} else {
			Log.d(TAG, "이미 로그인 중" );
		}
	}
	
	public void OnLogOut() {
		Log.d(TAG, "로그아웃 " + IsLogin() + " " + mHelper.getApiClient().isConnected() );
		if(IsLogin()) {
			mHelper.signOut();
		} else {
			Log.d(TAG, "이미 로그아웃 상태" );			
		}
	}
	
	
	/*
	 * 
	 * Leaderboard
	 * 
	 */
	public void SetLeaderboardScore(int nValue) {
		// No connection check here: any exception thrown by submitScore is caught and only its
		// message is logged, so Unity gets no signal that the submit failed.
		Log.d(TAG, "리더보드 점수 갱신 " + nValue );
		try {
			Games.Leaderboards.submitScore(mHelper.getApiClient(), strLeaderboardID, nValue);			
		} catch( Exception e ) {
			Log.d(TAG, e.getMessage());
		}
	}
	
	public void ShowLeaderboard() {
		Log.d(TAG, "리더보드 확인" );
		if( IsLogin() ) {
			mActivity.startActivityForResult(
				Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), strLeaderboardID),
				RC_GPG
			);
		} else {
			Log.d(TAG, "이미 로그아웃 상태" );			
		}
	}
	
	/**
	 * Requests the top 25 scores. Note that loadTopScores takes the time span before the
	 * collection, the reverse of this method's parameter order; both ints are passed through
	 * unchanged.
	 */
	public void GetLeaderboard(int nCollection, int nTime) {
		
		Log.d(TAG, "리더보드 리스트 얻기 "+ mHelper.getApiClient().isConnected() +" nCollection : " + nCollection + " nTime : " + nTime );
		
		if(mHelper.getApiClient().isConnected()) {
			PendingResult<Leaderboards.LoadScoresResult> pr =
					Games.Leaderboards.loadTopScores(mHelper.getApiClient(), strLeaderboardID, nTime, nCollection, 25);
			
			pr.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
	
				@Override
				public void onResult(Leaderboards.LoadScoresResult result) {
					
					// Stored in the field rather than a local so a later GetLeaderboardMore can
					// page on from this result.
					mlsb = result.getScores();
					
					// A failed load (no network, for one) carries no leaderboard and an empty buffer.
					Log.d(TAG, "리더보드 리스트 size " + (result.getLeaderboard() != null ? result.getLeaderboard().getVariants().size() : 0) );
					// If a JSONException breaks the loop partway, the array still goes to Unity
					// with the entries added before it.
					JSONArray object = new JSONArray();
					try {
						
					    int count 	= mlsb.getCount();
					    
					    Log.d(TAG, "GetLeaderboard LoadScoresResult onResult "+ count );
					    for (int nCnt= 0; nCnt < count; nCnt++) {
					    	
					        LeaderboardScore ls = mlsb.get(nCnt);
					        
					        JSONObject subObject = new JSONObject();
					        // Each entry carries the same six keys that GetLeaderboardMore and
					        // GetLeaderboardMyInfo use, so Unity can parse all three replies the
					        // same way.
					        subObject.put("leaderboardId", 			ls.getScoreHolder().getPlayerId());
					        subObject.put("leaderboardName", 		ls.getScoreHolderDisplayName());
					        subObject.put("leaderboardImgUrl", 		ls.getScoreHolderHiResImageUrl());
					        subObject.put("leaderboardRank", 		ls.getRank());
					        subObject.put("leaderboardLevel", 		ls.getScoreHolder().getLevelInfo().getCurrentLevel().getLevelNumber());
					        subObject.put("leaderboardScore",		ls.getRawScore());
					        
					        object.put(subObject);
					    }
					} catch (JSONException e1) {
						e1.printStackTrace();
					} finally {
						 // Close buffered score data to free memory.
					    mlsb.close();
					}
					Log.d(TAG, "cbGetLeaderboard ");
	
					// With no scores the loop never runs, and Unity receives the string "[]".
					UnityPlayer.UnitySendMessage( strUnityGameObject, "cbGetLeaderboard", object.toString() );
				}
				
			});
		} else {
			Log.d(TAG, "로그인 안했음" );			
		}
	}
	
	/**
	 * Asks for 20 more scores after the page kept by the last GetLeaderboard or GetLeaderboardMore.
	 * Before any GetLeaderboard there is no page to go on from, and nothing is sent.
	 */
	public void GetLeaderboardMore() {
		
		Log.d(TAG, "더 많은 순위 리더보드 리스트 얻기 "+ mHelper.getApiClient().isConnected() );
		
		if(mHelper.getApiClient().isConnected() && mlsb != null) {
			PendingResult<Leaderboards.LoadScoresResult> pr =
					Games.Leaderboards.loadMoreScores(mHelper.getApiClient(), mlsb, 20, PageDirection.NEXT);
			
			pr.setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
				
				@Override
				public void onResult(Leaderboards.LoadScoresResult result) {
						
					// Kept so that the next GetLeaderboardMore pages on from this one.
					LeaderboardScoreBuffer lsb = mlsb = result.getScores();
					JSONArray object = new JSONArray();
					try {
						
					    int count 	= lsb.getCount();
					    Log.d(TAG, "GetLeaderboardMore LoadScoresResult onResult "+ count );
					    for (int nCnt= 0; nCnt < count; nCnt++) {
					        LeaderboardScore ls = lsb.get(nCnt);
					        
					        JSONObject subObject = new JSONObject();
					        subObject.put("leaderboardId", 			ls.getScoreHolder().getPlayerId());
					        subObject.put("leaderboardName", 		ls.getScoreHolderDisplayName());
					        subObject.put("leaderboardImgUrl", 		ls.getScoreHolderHiResImageUrl());
					        subObject.put("leaderboardRank", 		ls.getRank());
					        subObject.put("leaderboardLevel", 		ls.getScoreHolder().getLevelInfo().getCurrentLevel().getLevelNumber());
					        subObject.put("leaderboardScore",		ls.getRawScore());
					        
					        object.put(subObject);
					    }
					} catch (JSONException e1) {
						e1.printStackTrace();
					} finally {
						 // Close buffered score data to free memory.
					    lsb.close();
					}
					Log.d(TAG, "cbGetLeaderboardMore ");
					
					// Sent under a separate method name from the first page, so Unity can tell an
					// added page from a fresh list.
					UnityPlayer.UnitySendMessage( strUnityGameObject, "cbGetLeaderboardMore", object.toString() );
				}
				
			});
		} else {
			Log.d(TAG, "로그인 안했음" );			
		}
	}
	
	/**
	 * Loads only the signed-in player's entry for the given time span and collection, in the same
	 * argument order as loadTopScores.
	 */
	public void GetLeaderboardMyInfo(int nCollection, int nTime) {
		Log.d(TAG, "나의 리더보드 정보 얻기 nCollection : " + nCollection + " nTime : " + nTime );

		if(mHelper.getApiClient().isConnected()) {
			PendingResult<Leaderboards.LoadPlayerScoreResult> pr =
					Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mHelper.getApiClient(), strLeaderboardID, nTime, nCollection );
			
			pr.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
	
				@Override
				public void onResult(Leaderboards.LoadPlayerScoreResult result) {
	
					Log.d(TAG, "onResult 나의 리더보드 정보 얻기 arg0 : " + result );
					Log.d(TAG, "onResult 나의 리더보드 정보 얻기 arg0.getScore() : " + result.getScore() );
					
					if(result == null) Log.d(TAG, "onResult 나의 리더보드 정보 얻기 arg0 is null" );
					else {
						if(result.getScore() == null) {
							Log.d(TAG, "onResult 나의 리더보드 정보 얻기 getScore is null" );
							// When the player has no score, Unity receives the plain string "0"
							// instead of a JSON object, so the Unity handler must accept both
							// forms.
							UnityPlayer.UnitySendMessage( strUnityGameObject, "cbGetLeaderboardMyInfo", "0" );
						}
						else
						{
							JSONObject object = new JSONObject();
					        try {
								object.put("leaderboardId", 			result.getScore().getScoreHolder().getPlayerId());
								object.put("leaderboardName", 			result.getScore().getScoreHolderDisplayName());
								object.put("leaderboardImgUrl", 		result.getScore().getScoreHolderHiResImageUrl());
								object.put("leaderboardRank", 			result.getScore().getRank());
								// The level is read through the score holder's level info, in the
								// same chain used for list entries.
								object.put("leaderboardLevel", 			result.getScore().getScoreHolder().getLevelInfo().getCurrentLevel().getLevelNumber());
								object.put("leaderboardScore",			result.getScore().getRawScore());
					        } catch (JSONException e) {
								e.printStackTrace();
							}
					        
					        Log.d(TAG, "cbGetLeaderboardMyInfo " + object.toString() );
							UnityPlayer.UnitySendMessage( strUnityGameObject, "cbGetLeaderboardMyInfo", object.toString() );
						}
					}
				}
				
			});
		} else {
			Log.d(TAG, "로그인 안했음" );			
		}
	}
	
	/*
	 * 
	 * Achievement
	 * 
	 */

	public void UnlockAchi(String szAchievementID) {
		Log.d(TAG, "업적 달성 " + szAchievementID );
		try {
			// Not gated on the connection; exceptions from unlock are caught and logged, and
			// nothing is reported to Unity.
			Games.Achievements.unlock(mHelper.getApiClient(), szAchievementID);
		} catch( Exception e ) {
			Log.d(TAG, "Exception " + e.getMessage() );
		}
	}
	
	public void ShowAchi() {
    	Log.d(TAG, "업적 확인 " + mHelper.getApiClient().isConnected() );
		if( mHelper.getApiClient().isConnected() ) {
			mActivity.startActivityForResult(
					Games.Achievements.getAchievementsIntent(mHelper.getApiClient()),
					RC_GPG
				);
		} else {
			Log.d(TAG, "로그인 안했음" );			
		}
	}
	
	/**
	 * Loads every achievement with refresh set, then sends one JSON object per achievement, with
	 * seven keys, to cbGetAchievement.
	 */
	public void GetAchi() {
    	Log.d(TAG, "업적 리스트 얻기 " + mHelper.getApiClient().isConnected() );
		if( mHelper.getApiClient().isConnected() ) {
			PendingResult<Achievements.LoadAchievementsResult> pr =
					Games.Achievements.load(mHelper.getApiClient(), /*refresh*/true);
			
			pr.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
	
				@Override
				public void onResult(
						Achievements.LoadAchievementsResult result) {
	
			        Log.d(TAG, "AchievementCallback onResult" );
			        
					AchievementBuffer ab = result.getAchievements();
					JSONArray object = new JSONArray();
					try {
						int count 	= ab.getCount();

				        Log.d(TAG, "AchievementCallback onResult ab.getCount() : " +count);
				        
						for(int i = 0 ; i < count ; i++)
						{
							JSONObject subObject = new JSONObject();
							subObject.put("achievementName", 				ab.get(i).getName());
							subObject.put("achievementID", 					ab.get(i).getAchievementId());
							// getState returns a numeric state constant, so Unity receives a
							// number here, not a name.
							subObject.put("achievementState", 				ab.get(i).getState());
							subObject.put("achievementXp", 					ab.get(i).getXpValue());
							subObject.put("achievementDescription",			ab.get(i).getDescription());
							subObject.put("achievementUnlockedImageUrl", 	ab.get(i).getUnlockedImageUrl());
							subObject.put("achievementRevealedImageUrl", 	ab.get(i).getRevealedImageUrl());

							object.put(subObject);
						}
					} catch (JSONException e) {
				        Log.d(TAG, "JSONException " + e.getMessage() );
					}
					
					// The buffer is closed only after the loop has copied each value into JSON,
					// because the achievement entries read from it cannot be used once it is
					// closed.
					ab.close();
					UnityPlayer.UnitySendMessage( strUnityGameObject, "cbGetAchievement", object.toString() );
				}
			});
		} else {
			Log.d(TAG, "로그인 안했음" );			
		}
	}
	
	public void SubmitEvent( String eventId, int nValue )
	{
		Log.d(TAG, "이벤트 제출 " + mHelper.getApiClient().isConnected() + " " + eventId );
		if( mHelper.getApiClient().isConnected() ) {
			try {
				// Adds nValue to the event's count; an exception is logged, and Unity is not told
				// of it.
				Games.Events.increment(mHelper.getApiClient(), eventId, nValue);
			} catch( Exception e ) {
				Log.d(TAG, e.getMessage());
			}
		} else {
			Log.d(TAG, "로그인 안했음" );			
		}
	}
	
	/*
	 *
	 * Quest
	 *
	 */
		
	public void ShowQuest() {
		if( mHelper.getApiClient().isConnected() ) {
			// Opens the Games quest screen with every quest state selected.
			Intent questsIntent = Games.Quests.getQuestsIntent(mHelper.getApiClient(), Quests.SELECT_ALL_QUESTS);
			mActivity.startActivityForResult(questsIntent, RC_GPG);
		} else {
			Log.d(TAG, "로그인 안했음" );			
		}
	}
	
	/**
	 * Unity receives a one-element array whose only key is "getQuestId"; a failed accept sends
	 * nothing.
	 */
	public void AcceptQuest( String szQuestID ) {
    	Log.d(TAG, "퀘스트 수락 " + mHelper.getApiClient().isConnected() );
		if( mHelper.getApiClient().isConnected() ) {

			PendingResult<Quests.AcceptQuestResult> pr = Games.Quests.accept(mHelper.getApiClient(), szQuestID);
			
			pr.setResultCallback(new ResultCallback<Quests.AcceptQuestResult>() {
	
				@Override
				public void onResult(
						Quests.AcceptQuestResult result) {
					// A quest that is not open (expired, already accepted) comes back without one.
					if (!result.getStatus().isSuccess()) {
						Log.d(TAG, "AcceptQuest " + result.getStatus() );
						return;
					}
					// The status was checked above, so a failed accept never reaches this point.
					Quest q = result.getQuest();
					
					JSONArray object = new JSONArray();
					try 
					{
						JSONObject subObject = new JSONObject();
						subObject.put("getQuestId", 				q.getQuestId());
						object.put(subObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UnityPlayer.UnitySendMessage( strUnityGameObject, "onSuccessAcceptQuest", object.toString() );
				}
			});
			
		} else {
			Log.d(TAG, "로그인 안했음" );			
		}
	}
	
	
	/**
	 * Loads the quests matching the given state selectors with forceReload set, passing 1 as the
	 * sort-order argument. Each quest becomes an object with eight keys, sent to cbQuestList. When
	 * the client is not connected nothing is logged or sent.
	 */
	public void loadAndListQuests_Custom(int[] selection) {
		Log.d(TAG, "loadAndListQuests " + selection.length );
		if( mHelper.getApiClient().isConnected() ) {

			PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.load(mHelper.getApiClient(), selection, 1, /*forceReload*/true);
			
			pr.setResultCallback(new ResultCallback<Quests.LoadQuestsResult>() {
	
				@Override
				public void onResult(
						Quests.LoadQuestsResult result) {
					QuestBuffer qb = result.getQuests();
					JSONArray object = new JSONArray();
					try {
						
						int count = qb.getCount();
						for(int i = 0 ; i < count ; i++)
						{
							JSONObject subObject = new JSONObject();
							subObject.put("questName", 			qb.get(i).getName());
							subObject.put("questID", 			qb.get(i).getQuestId());
							subObject.put("questDescription", 	qb.get(i).getDescription());
							subObject.put("questState", 		qb.get(i).getState());
							subObject.put("questImageUrl", 		qb.get(i).getIconImageUrl());
							// The end time in milliseconds is formatted with
							// java.sql.Timestamp.toString, which gives local time in the form
							// yyyy-mm-dd hh:mm:ss.f, not a number.
							subObject.put("questEndTimestamp", 	new Timestamp(qb.get(i).getEndTimestamp()).toString());
							// Progress comes from the quest's current milestone only, so a quest
							// with several milestones reports just the one in progress.
							subObject.put("questCurrentProgress", 	qb.get(i).getCurrentMilestone().getCurrentProgress());
							subObject.put("questTargetProgress", 	qb.get(i).getCurrentMilestone().getTargetProgress());

							object.put(subObject);
						}
					} catch (JSONException e) {
				        Log.d(TAG, "JSONException " + e.getMessage() );
					}
					qb.close();
					UnityPlayer.UnitySendMessage( strUnityGameObject, "cbQuestList", object.toString() );
				}
			});
		}		
	}
	
	/**
	 * Same load as loadAndListQuests_Custom but with only name, id and current progress per quest,
	 * sent to cbAccecptedQuestList; it too does nothing when the client is not connected.
	 */
	public void loadAndListQuests(int[] selection) {
		Log.d(TAG, "loadAndListQuests " + selection.length );
		if( mHelper.getApiClient().isConnected() ) {

			PendingResult<Quests.LoadQuestsResult> pr = Games.Quests.load(mHelper.getApiClient(), selection, 1, /*forceReload*/true);
			
			pr.setResultCallback(new ResultCallback<Quests.LoadQuestsResult>() {
	
				@Override
				public void onResult(
						Quests.LoadQuestsResult result) {
					QuestBuffer qb = result.getQuests();
					JSONArray object = new JSONArray();
					try {
						int count 	= qb.getCount();
						for(int i = 0 ; i < count ; i++)
						{
							JSONObject subObject = new JSONObject();
							subObject.put("questName", 				qb.get(i).getName());
							subObject.put("questID", 				qb.get(i).getQuestId());
							subObject.put("questCurrentProgress", 	qb.get(i).getCurrentMilestone().getCurrentProgress());

							object.put(subObject);
						}
					} catch (JSONException e) {
				        Log.d(TAG, "JSONException " + e.getMessage() );
					}
					qb.close();
					UnityPlayer.UnitySendMessage( strUnityGameObject, "cbAccecptedQuestList", object.toString() );
				}
			});
		}		
	}
	
	@Override
	public void onQuestCompleted(Quest quest) {
		if( mHelper.getApiClient().isConnected() ) {
			// The reward is claimed for the quest's current milestone, so the milestone id has to
			// be read from the same quest object that completed.
			Games.Quests.claim(mHelper.getApiClient(), quest.getQuestId(), quest.getCurrentMilestone().getMilestoneId());
			
			JSONArray object = new JSONArray();
			try 
			{
				JSONObject subObject = new JSONObject();
				subObject.put("questName", 				quest.getName());
				subObject.put("questID", 				quest.getQuestId());
				subObject.put("questDescription", 		quest.getDescription());
				subObject.put("questState", 			quest.getState());
				subObject.put("questImageUrl", 			quest.getIconImageUrl());
				// Uses the same Timestamp formatting and progress keys as the quest list, so Unity
				// can parse both replies the same way.
				subObject.put("questEndTimestamp", 		new Timestamp(quest.getEndTimestamp()).toString());
				subObject.put("questCurrentProgress", 	quest.getCurrentMilestone().getCurrentProgress());
				subObject.put("questTargetProgress", 	quest.getCurrentMilestone().getTargetProgress());
				object.put(subObject);
			} catch (JSONException e) {
		        Log.d(TAG, "JSONException " + e.getMessage() );
			}
			
	        Log.d(TAG, "onQuestCompleted cbQuestCompleted " + object.toString() );
			UnityPlayer.UnitySendMessage( strUnityGameObject, "cbQuestCompleted", object.toString() );
		} else {
			Log.d(TAG, "로그인 안했음" );			
		}
	}
	
	  public void ShowSetting(){
	      Log.d(TAG, "OnShowSetting()");
	      if( mHelper.getApiClient().isConnected() ) {
		      // Opens the Games settings screen with the shared request code.
		      Intent settingIntent = Games.getSettingsIntent( mHelper.getApiClient() );
		      mActivity.startActivityForResult(settingIntent, RC_GPG);
	      } else {
				Log.d(TAG, "로그인 안했음" );			
			}
	  }
	
	/*
	 * 
	 * GameHelper
	 * 
	 */

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d(TAG, "onConnectionFailed : " +connectionResult.getErrorCode() + " " + connectionResult.toString() );
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected" );
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended" );
	}

	@Override
	public void onSignInFailed() {
		Log.d(TAG, "onSignInFailed" );
	}

	@Override
	public void onSignInSucceeded() {
		Log.d(TAG, "onSignInSucceeded" );
		
		Games.Quests.registerQuestUpdateListener(mHelper.getApiClient(), this);
		
    	
		UnityPlayer.UnitySendMessage(strUnityGameObject, "cbOnGPGSignInSucceeded", "cbOnGPGSignInSucceeded");
	}
}
