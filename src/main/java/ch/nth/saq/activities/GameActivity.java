/*
 * Hosts the game screen: onCreate opens the data store for the current app language, reads an
 * optional random-mode flag from the launching intent and places a MainFragment built with that
 * flag as the whole content view, and onDestroy closes the store again. A shake listener created
 * once in onCreate is paused and resumed with the activity, and each shake becomes a
 * RandomQuestionEvent on the default EventBus instead of being handled here.
 */
package ch.nth.saq.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import ch.nth.saq.R;
import ch.nth.saq.app.SAQApplication;
import ch.nth.saq.data.SAQDataManager;
import ch.nth.saq.events.RandomQuestionEvent;
import ch.nth.saq.events.ShakeListener;
import ch.nth.saq.fragments.MainFragment;
import ch.nth.saq.utils.AppLanguage;

import de.greenrobot.event.EventBus;

/**
 * This Activity basically holds the MainFragment. During the lifecycle,
 * we open the realm database and setup shake listener for random question.
 */

public class GameActivity extends AppCompatActivity{

    private ShakeListener mShakeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before the fragment is created so the store is ready for the game; closeRealm in
        // onDestroy closes it again.
        SAQDataManager.getInstance().openRealmInstance(AppLanguage.getCurrentLanguageCode());


        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Stays false both when there are no extras and when the key is absent, so a plain start
        // from the play button runs normal mode.
        boolean randomMode = false;
        if(b != null) {
            randomMode = b.getBoolean(SAQApplication.INTENT_EXTRA_RANDOM_MODE, false);
        }

        MainFragment fragment = MainFragment.newInstance(randomMode);
        FragmentManager fm = getSupportFragmentManager();

        fm.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();

        initShake();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_zoom_in_enter, R.anim.activity_zoom_in_exit);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShakeListener != null){
            mShakeListener.resume();
        }
    }

    @Override
    protected void onPause() {
        if (mShakeListener != null){
            // Paused before super.onPause so no shake is reported while the activity leaves the
            // foreground.
            mShakeListener.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SAQDataManager.getInstance().closeRealm();
        super.onDestroy();
    }

    private void initShake(){
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                // The activity does not react to the shake itself; any subscriber registered on
                // the default bus receives the event.
                EventBus.getDefault().post(new RandomQuestionEvent());
            }
        });
    }
}
