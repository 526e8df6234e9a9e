package velnerel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Game;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Base Activity that owns one GoogleApiClient for both Plus and Games. onCreate must run before
 * any other method, because only onCreate builds the client.
 */
public class GooglePlusActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /* Client used to interact with Google APIs. */
    private GoogleApiClient mGoogleApiClient;
    public static Person my;

    public HashMap<String, String> mapAchievement;

    // A magic number we will use to know that our sign-in error resolution activity has completed
    private static final int RC_SIGN_IN = 9001;
    // A flag to stop multiple dialogues appearing for the user
    private boolean mResolvingConnectionFailure = false;
    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;
    // Automatically start the sign-in flow when the Activity starts
    private boolean mAutoStartSignInFlow = true;


    public static int nAchievement_Unlocked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client is only built here. It is connected later, by GooglePlusInit when the saved
        // flag is true or by GooglePlusLogin.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
    }

    @Override
    protected void onDestroy() {
        // The client goes with the activity that built it; the saved login flag is kept.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Reconnects without asking the user only if the last session saved a login. The map keys are
     * the decimal strings "0" to "24", which match the int overload of GGP_Achievement_Completed.
     * Calling this again rewrites the same keys.
     */
    public void GooglePlusInit() {
        if (mGoogleApiClient != null) {
            boolean bGGPlusLogin = readLoginInfo();
            if (bGGPlusLogin == true)
                mGoogleApiClient.connect();
        }

        if( mapAchievement == null ) {
            mapAchievement = new HashMap<String, String>();
        }
        String strAchievement_ID[] = {
            "CgkIieOBw6sJEAIQAQ",
            "CgkIieOBw6sJEAIQAg",
            "CgkIieOBw6sJEAIQAw",
            "CgkIieOBw6sJEAIQBA",
            "CgkIieOBw6sJEAIQBQ",
            "CgkIieOBw6sJEAIQBg",
            "CgkIieOBw6sJEAIQBw",
            "CgkIieOBw6sJEAIQCA",
            "CgkIieOBw6sJEAIQCQ",
            "CgkIieOBw6sJEAIQCg",
            "CgkIieOBw6sJEAIQCw",
            "CgkIieOBw6sJEAIQDA",
            "CgkIieOBw6sJEAIQDQ",
            "CgkIieOBw6sJEAIQDg",
            "CgkIieOBw6sJEAIQDw",
            "CgkIieOBw6sJEAIQEA",
            "CgkIieOBw6sJEAIQEQ",
            "CgkIieOBw6sJEAIQEg",
            "CgkIieOBw6sJEAIQEw",
            "CgkIieOBw6sJEAIQFA",
            "CgkIieOBw6sJEAIQFQ",
            "CgkIieOBw6sJEAIQFg",
            "CgkIieOBw6sJEAIQFw",
            "CgkIieOBw6sJEAIQGA",
            "CgkIieOBw6sJEAIQGQ"};

        // Key i maps to the i-th entry, so GGP_Achievement_Completed(3) unlocks the fourth ID in
        // the list.
        for( int i=0; i<strAchievement_ID.length; i++ )
            mapAchievement.put(String.valueOf(i),strAchievement_ID[i]);
    }

    public boolean GooglePlusIsLoggedin() {
        return mGoogleApiClient.isConnected();
    }

    public SimpleCallBack cbLogin = null;
    /**
     * When Play Services is unavailable only a toast is shown, and _cb is neither stored nor
     * called. Otherwise connect is posted to the UI thread, so this returns before the connection
     * starts.
     */
    public void GooglePlusLogin(SimpleCallBack _cb) {
        // Check that Google Play Services is available
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // If Google Play Services is not available
        if (result != ConnectionResult.SUCCESS) {
            Toast.makeText(this, "Google+ is not supported.", Toast.LENGTH_LONG).show();
        }
        else {
            // Set the login flag
            cbLogin = _cb;
            // This lets onConnectionFailed start a resolution even after the one automatic attempt
            // has been used up.
            mSignInClicked = true;
            runOnUiThread(new Runnable() { @Override public void run() { mGoogleApiClient.connect(); } });
        }
    }

    public SimpleCallBack cbLogout = null;
    /**
     * Does nothing when not connected, and then _cb is not stored.
     */
    public void GooglePlusLogout(SimpleCallBack _cb) {
        if( mGoogleApiClient.isConnected() ) {
            cbLogout = _cb;
            mSignInClicked = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both sign-out calls use the connected client, so disconnect must come last.
                    Games.signOut(mGoogleApiClient);
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                    onDisconnected();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Only RC_SIGN_IN is handled. Results for REQUEST_ACHIEVEMENTS and REQUEST_LEADERBOARD
        // pass through unchanged.
        if (requestCode == RC_SIGN_IN) {
            Log.d(TAG, "onActivityResult with requestCode == RC_SIGN_IN, responseCode="+ responseCode+ ", intent=" + intent);

            // If the error resolution was not successful we should not resolve further.
            mSignInClicked = false;
            // Clearing both flags allows a later failure to start a new resolution.
            mResolvingConnectionFailure = false;

            // Check if the response is "OK"
            if (responseCode == RESULT_OK) {
                // The login flag is saved before the connection completes. cbLogin is answered
                // later, from getProfileInformation via onConnected.
                mGoogleApiClient.connect();
                saveLoginInfo(true);
            }
            else {
                // Reports false once and drops the callback. errorCode is passed as 0, so any
                // other response code falls to the getErrorDialog(0, ...) branch or its fallback.
                if (cbLogin != null)
                    cbLogin.onResult(false);
                cbLogin = null;
                showActivityResultError(this, requestCode, responseCode, 0, 0);
            }
        }
    }

    private static final int REQUEST_ACHIEVEMENTS = 9002;
    private static final int REQUEST_LEADERBOARD = 9003;

    final String strLeaderBoard_ID[] = {"CgkItPPB4d4IEAIQAA"};

    /**
     * Returns the total count at once, or -1 if the client is null. The unlocked set and
     * nAchievement_Unlocked are only filled when the async load finishes. Until then the set is
     * empty, because it is cleared first.
     */
    public int GGP_LoadMyAchievements( boolean bUseCache ) {
        int nTotalCount = -1;
        if( mGoogleApiClient != null && Games.GamesMetadata != null) {
            Game myGame = Games.GamesMetadata.getCurrentGame(mGoogleApiClient);
            nTotalCount = myGame.getAchievementTotalCount();

            unlockedAchievements.clear();
            Games.Achievements.load(mGoogleApiClient, bUseCache).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                @Override
                public void onResult(Achievements.LoadAchievementsResult results) {
                    AchievementBuffer buffer = results.getAchievements();
                    int nUnlocked = 0;
                    for (Achievement a : buffer) {
                        if (a.getState() == Achievement.STATE_UNLOCKED) {
                            unlockedAchievements.add(a.getAchievementId());
                            nUnlocked++;
                        }
                    }
                    // An AchievementBuffer holds data that must be released with close once it has
                    // been read.
                    buffer.close();
                    nAchievement_Unlocked = nUnlocked;
                }
            });
        }

        return nTotalCount;
    }

    public void GGP_ShowAchievement() {
        if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
    }
    public void GGP_ShowLeaderboeard() {
        if (mGoogleApiClient.isConnected()) startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_LEADERBOARD);
    }

    /**
     * Holds achievement IDs (the values of mapAchievement), not the index keys.
     */
    HashSet<String> unlockedAchievements = new HashSet<String>();
    public void GGP_Achievement_Completed(int nAchv) { GGP_Achievement_Completed(String.valueOf(nAchv)); }
    /**
     * Unknown keys and IDs already in the set are ignored. After an unlock the list is reloaded
     * with the cache off, so the set picks up the new state.
     */
    public void GGP_Achievement_Completed(String strAchv) {
        if( mGoogleApiClient.isConnected() ) {
            String strAchvID = mapAchievement.get(strAchv);
            if( strAchvID != null) {
                if( !unlockedAchievements.contains(strAchvID) ) {
                    Games.Achievements.unlock(mGoogleApiClient, strAchvID);
                    GGP_LoadMyAchievements(false);
                }
            }
        }
    }

    /**
     * Always submits to the first leaderboard ID. The score is dropped when not connected.
     */
    public void GGP_LeaderBoard_SubmitScore(long score) {
        if( mGoogleApiClient.isConnected() )
            Games.Leaderboards.submitScore(mGoogleApiClient, strLeaderBoard_ID[0], score);
    }


    public void saveLoginInfo(boolean isLogin) {
        // One preference file per package, holding a single "isLogin" flag. commit writes
        // synchronously, so the flag is stored before this returns.
        SharedPreferences preferences = getSharedPreferences(getPackageName()+".ggpLoginInfo", Context.MODE_PRIVATE );
        SharedPreferences.Editor edt = preferences.edit();
        edt.putBoolean("isLogin", isLogin);
        edt.commit();
    }

    public boolean readLoginInfo() {
        SharedPreferences preferences = getSharedPreferences(getPackageName()+".ggpLoginInfo", Context.MODE_PRIVATE );
        return preferences.getBoolean("isLogin", false);
    }

    /**
     * Successfully connected
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        getProfileInformation();
    }


    /**
     * Connection failed for some reason.
     * Try and resolve the result.  Failure here is usually not an indication of a serious error,
     * just that the user's input is needed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only one resolution dialog may be open at a time. The flag is cleared in
        // onActivityResult. The automatic flow is tried once per Activity instance; after that,
        // only a login request starts a resolution.
        if (mResolvingConnectionFailure) {
            // Already resolving
            Log.d(TAG, "onConnectionFailed() ignoring connection failure; already resolving.");
            return;
        }

        // If the user clicked the sign-in button, or if they have not, but automatically try to
        // sign them in... then we should start the resolution on the connection issue.
        if (mSignInClicked || mAutoStartSignInFlow) {
            // Stop automatic flow
            mAutoStartSignInFlow = false;
            // Stop on going clicks
            mSignInClicked = false;

            // Start the resolution to the connection failure
            mResolvingConnectionFailure = resolveConnectionFailure(this, mGoogleApiClient, result, RC_SIGN_IN, "ERROR:signin_other_error");
            // With no resolution only the error dialog shows, so the pending login is answered false.
            if (!result.hasResolution()) {
                if (cbLogin != null)
                    cbLogin.onResult(false);
                cbLogin = null;
            }
        }
    }

    /**
     * Clears the saved flag so the next GooglePlusInit will not auto-connect, then answers cbLogout.
     */
    public void onDisconnected(){
        Log.d(TAG, "disconnected");
        saveLoginInfo(false);
        if (cbLogout != null) cbLogout.onResult(true);
        cbLogout = null;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection has been interrupted.
        Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect.");
        // Reconnects at once on any suspension cause.
        mGoogleApiClient.connect();
    }

    /**
     * Fetches the signed-in user's profile and reports the login result
     */
    private void getProfileInformation() {
        // Exceptions are only printed, so cbLogin may stay set after a failure here.
        try {
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                String personId = currentPerson.getId();

                // my is set only when a login callback is pending, so a silent reconnect from
                // GooglePlusInit leaves it unchanged.
                if( cbLogin != null) {
                    cbLogin.onResult(true);
                    GGP_LoadMyAchievements(false);
                    my = currentPerson;
                }
                cbLogin = null;
            }else {
                my = null;
                Toast.makeText(getApplicationContext(), "Person information is null", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static final String TAG = "GooglePlusActivity";

    /**
     * Shows an alert dialog with the given message.
     */
    public static void showAlert(Activity activity, String message)
    {
        (new AlertDialog.Builder(activity)).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }
    public static Dialog makeSimpleDialog(Activity activity, String text)
    {
        return (new AlertDialog.Builder(activity)).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }

    /**
     * showAlert : Shows an alert dialog.
     * makeSimpleDialog : Make a simple error dialog.
     * resolveConnectionFailure : Attempts to resolve a connection failure.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String fallbackErrorMessage)
    {
        // Returns true only when the resolution activity was launched; its result then arrives in
        // onActivityResult under requestCode. A SendIntentException retries connect and returns
        // false.
        boolean bResolving = false;

        if (result.hasResolution())
        {
            try
            {
                result.startResolutionForResult(activity, requestCode);
                bResolving = true;
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                client.connect();
            }
        }
        else
        {
            // not resolvable... so show an error message
            int errorCode = result.getErrorCode();
            Dialog dlg = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
            // When Play Services offers no dialog for this code, fallbackErrorMessage is shown
            // instead.
            if (dlg != null)
            {
                dlg.show();
            }
            else
            {
                showAlert(activity, fallbackErrorMessage);
            }
        }
        return bResolving;
    }
    public static void showActivityResultError( Activity activity, int requestCode, int actResp, int errorCode, int errorDescription) {
        // Returns without showing anything when there is no activity.
        if (activity == null)
        {
            Log.e(TAG, "*** No Activity. Can't show failure dialog!");
            return;
        }
        Dialog errorDialog = null;

        switch (actResp) {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                errorDialog = makeSimpleDialog(activity, "ERROR : RESULT_APP_MISCONFIGURED");
                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                errorDialog = makeSimpleDialog(activity, "ERROR : RESULT_SIGN_IN_FAILED");
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                errorDialog = makeSimpleDialog(activity, "ERROR : RESULT_LICENSE_FAILED");
                break;
            default: {
                // No meaningful Activity response code, so generate default Google Play services dialog
                errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode, null);
                if (errorDialog == null) {
                    // get fallback dialog
                    Log.e(TAG,"No standard error dialog available. Making fallback dialog.");
                    errorDialog = makeSimpleDialog(activity,"ERROR:No standard error dialog available. Making fallback dialog.");
                }
            }
            break;
        }

        // Every branch assigns a dialog or falls back to makeSimpleDialog, so errorDialog is set
        // by this point.
        errorDialog.show();
    }
}
