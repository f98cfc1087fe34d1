package ch.nth.saq.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import ch.nth.android.simpleplist.task.PlistAsyncTask;
import ch.nth.android.simpleplist.task.PlistListener;
import ch.nth.android.simpleplist.task.TaskOptions;
import ch.nth.android.simpleplist.task.config.AssetsConfigOptions;
import ch.nth.android.simpleplist.task.config.CacheConfigOptions;
import ch.nth.android.simpleplist.task.config.ConfigType;
import ch.nth.android.simpleplist.task.config.RemoteConfigOptions;
import ch.nth.saq.R;
import ch.nth.saq.app.SAQApplication;
import ch.nth.saq.config.PlistConfig;
import ch.nth.saq.data.SAQDataFetcher;
import ch.nth.saq.data.SAQDataManager;
import ch.nth.saq.domain.Category;
import ch.nth.saq.domain.Question;
import ch.nth.saq.utils.AndroidUtils;
import ch.nth.saq.utils.ConnectivityUtils;
import ch.nth.saq.utils.PreferenceUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is where the app starts. The config file is loaded here. Only if the app is opened
 * the first time, initial data is fetched, which needs an internet connection.
 */

public class SplashActivity extends AppCompatActivity implements PlistListener {

    // Delay before navigating to home when no initial data has to be fetched
    private static final int SPLASH_TIME_OUT = 1000;

    // Splash image to animate scale and alpha on app start
    private ImageView mSplashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mSplashImage = (ImageView) findViewById(R.id.splash_logo);

        requestConfig();

    }

    // Loads the config from remote, falling back to cache and then assets
    public void requestConfig() {

        //Setup Config task
        RemoteConfigOptions remoteConfigOptions =
                new RemoteConfigOptions.Builder(getString(R.string.config_url))
                        .cacheOnSuccess(true)
                        .build();

        TaskOptions configTaskOptions =
                new TaskOptions.Builder(this)
                        .addStep(remoteConfigOptions)
                        .addStep(new CacheConfigOptions.Builder().build())
                        .addStep(new AssetsConfigOptions.Builder().build()).build();

        // Create the task and caller using the domain class and task options.
        final PlistAsyncTask<PlistConfig> configAsyncTask =
                new PlistAsyncTask<>(SplashActivity.this, configTaskOptions, PlistConfig.class);

        // Call execute.
        configAsyncTask.executeAsync();
    }

    // This gets called when the config was found.
    @Override
    public void onPlistSucceeded(Object config, ConfigType configType, int requestTag) {
        // A result of another type is ignored, and startup still continues with whatever config
        // the application already holds.
        if (config instanceof PlistConfig) {
            SAQApplication.getInstance().setConfig((PlistConfig) config);
        }

        // Only the first launch blocks on the network; later launches use saved data and just wait
        // SPLASH_TIME_OUT, 1000 ms, before the home screen.
        if (PreferenceUtils.get().isFirstLaunch()) {
            //If first time launch, we need to fetch data here, consider internet connection
            if(!ConnectivityUtils.isConnected(this)){
                // With no connection on first launch there is no local data, so startup stops here
                // at the alert.
                AndroidUtils.showAlert(SplashActivity.this, R.string.error_no_internet, true);
                return;
            }

            fetchInitialData();
        }else {
            //if not fetch initial data we wait SPLASH_TIME_OUT and go to home
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateToHome();
                }
            }, SPLASH_TIME_OUT);
        }
    }

    // This gets called when no config was found.
    @Override
    public void onPlistFailed(int requestTag) {
        // Without any config, even from assets, the app closes instead of starting.
        finish();
    }

    private void fetchInitialData() {
        final String[] languageCodes = getResources().getStringArray(R.array.available_language_codes);

        // Each language is fetched on its own; the first language to finish marks initial data as
        // fetched and opens home, without waiting for the others.
        for (int i=0; i<languageCodes.length; i++){
            final String languageCode = languageCodes[i];
            SAQDataFetcher.getInstance().getCategories(languageCode).enqueue(new Callback<ArrayList<Category>>() {
                @Override
                public void onResponse(Call<ArrayList<Category>> call, Response<ArrayList<Category>> response) {
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        fetchQuestionsAndSave(languageCode, response.body());
                    } else {
                        AndroidUtils.showErrorMessage(SplashActivity.this, null);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Category>> call, Throwable t) {
                    AndroidUtils.showErrorMessage(SplashActivity.this, t.getMessage());
                }
            });
        }
    }

    private void fetchQuestionsAndSave(final String languageCode, final ArrayList<Category> categories){
        SAQDataFetcher.getInstance().getQuestions(languageCode).enqueue(new Callback<ArrayList<Question>>() {
            @Override
            public void onResponse(Call<ArrayList<Question>> call, Response<ArrayList<Question>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    // The first-launch flag is cleared only after a save succeeds, so a failed
                    // first sync is retried on the next start; only the save that clears it opens home.
                    boolean firstSaved = PreferenceUtils.get().isFirstLaunch();
                    SAQDataManager.getInstance().saveInitialData(languageCode, categories, response.body());
                    PreferenceUtils.get().setInitialDataFetched();
                    if (firstSaved) {
                        navigateToHome();
                    }
                } else {
                    AndroidUtils.showErrorMessage(SplashActivity.this, null);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Question>> call, Throwable t) {
                AndroidUtils.showErrorMessage(SplashActivity.this, t.getMessage());
            }
        });
    }

    private void navigateToHome() {
        // The image swaps to the symbol, then grows from 0.1 to 1.2 scale while fading out over
        // 500 ms; home opens only when the animation ends.
        mSplashImage.setImageResource(R.drawable.splash_symbol);

        AnimatorSet set = new AnimatorSet();

        set.play(ObjectAnimator.ofFloat(mSplashImage, View.SCALE_X, 0.1f, 1.2f))
                .with(ObjectAnimator.ofFloat(mSplashImage, View.SCALE_Y, 0.1f, 1.2f))
                .with(ObjectAnimator.ofFloat(mSplashImage, View.ALPHA, 1f, 0f));
        set.setDuration(500);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                // Finishing removes the splash from the back stack, so Back from home does not
                // return to it.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();

    }
}
