/*
 * Runs the start screen: it registers the device for push messages, shows a rating prompt or
 * counts toward one, and wires the buttons for language choice, data sync, play, instructions and
 * imprint. A single onClick handles every button and also collapses the language list on any click
 * other than the language label. Sync downloads, for each configured language code, the categories
 * and then the questions, and passes both to SAQDataManager. A shake listener, paused and resumed
 * with the activity, launches GameActivity in random mode.
 */
package ch.nth.saq.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.nth.android.fcm.FcmApi;
import ch.nth.saq.R;
import ch.nth.saq.app.SAQApplication;
import ch.nth.saq.data.SAQDataFetcher;
import ch.nth.saq.data.SAQDataManager;
import ch.nth.saq.dialogs.AppRater;
import ch.nth.saq.domain.Category;
import ch.nth.saq.domain.Question;
import ch.nth.saq.events.ShakeListener;
import ch.nth.saq.utils.AndroidUtils;
import ch.nth.saq.utils.AppLanguage;
import ch.nth.saq.utils.ConnectivityUtils;
import ch.nth.saq.utils.PreferenceUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Home Activity of this app. Some set up is done here, like registering the device
 * for FCM or displaying the rate dialog.
 * <p/>
 * Further you do the following here:
 * <ul>
 * <li>Change app language</li>
 * <li>Sync data or start the game</li>
 * <li>View instruction or impressum</li>
 * </ul>
 */

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the current language code; its activated state records whether the list below is open.
     */
    private TextView mLanguagesView;
    private ListView mLanguagesList;

    private ShakeListener mShakeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initView();

        //FCM
        registerFcm();

        //RATE APP
        tryDisplayRateDialog();

        //ShakeListener
        initShake();

    }

    private void initView() {
        mLanguagesView = (TextView) findViewById(R.id.home_languages);
        mLanguagesView.setOnClickListener(this);
        mLanguagesList = (ListView) findViewById(R.id.home_languages_list);

        findViewById(R.id.home_sync).setOnClickListener(this);
        findViewById(R.id.home_play).setOnClickListener(this);
        findViewById(R.id.home_instruction).setOnClickListener(this);
        findViewById(R.id.home_impressum).setOnClickListener(this);
        findViewById(R.id.home_container).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume, so the label shows whatever language code is stored at that
        // moment.
        initLanguages();
        if (mShakeListener != null) {
            mShakeListener.resume();
        }
    }

    @Override
    protected void onPause() {
        if (mShakeListener != null) {
            mShakeListener.pause();
        }
        super.onPause();
    }

    private void initLanguages() {
        mLanguagesView.setText(PreferenceUtils.get().getAppLanguageCode());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.language_field,
                getResources().getStringArray(R.array.available_language_titles));
        mLanguagesList.setAdapter(adapter);
        mLanguagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeAppLanguage(position);
            }
        });
    }

    /**
     * position indexes both arrays, so available_language_codes and available_language_titles must
     * list the same languages in the same order; tapping the second title uses the second code.
     */
    private void changeAppLanguage(int position) {
        String[] languageCodes = getResources().getStringArray(R.array.available_language_codes);
        String[] languageTitles = getResources().getStringArray(R.array.available_language_titles);

        // The push backend is told the new code before the app itself switches language.
        FcmApi.changeLanguage(languageCodes[position]);
        AppLanguage.changeAppLangauge(this, languageCodes[position], languageTitles[position]);

        //Restart activity
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing right after starting a fresh HomeActivity leaves a single copy of the screen,
        // rebuilt in the new language.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the language label toggles the list; every other click, including taps on the
        // container, forces it closed before its own action runs.
        if (id == R.id.home_languages) {
            toggleLanguages(false);
        } else {
            toggleLanguages(true);
        }

        if (id == R.id.home_sync) {
            syncData();
        } else if (id == R.id.home_play) {
            startGame();
        } else if (id == R.id.home_instruction) {
            startInformationActivity("instructions");
        } else if (id == R.id.home_impressum) {
            startInformationActivity("impressum");
        }
    }

    private void toggleLanguages(boolean forceHide) {

        // With forceHide false the list flips between open and closed according to the label's
        // activated state.
        if (forceHide || mLanguagesView.isActivated()) {
            mLanguagesView.setActivated(false);
            mLanguagesList.setVisibility(View.GONE);
        } else {
            mLanguagesView.setActivated(true);
            mLanguagesList.setVisibility(View.VISIBLE);
        }

    }

    private void syncData() {
        // Without a connection only the alert is shown and no request is sent.
        if (!ConnectivityUtils.isConnected(this)) {
            AndroidUtils.showAlert(this, R.string.error_no_internet, false);
            return;
        }

        AndroidUtils.showLoadingDialog(this);
        final String[] languageCodes = getResources().getStringArray(R.array.available_language_codes);

        // The requests for all languages run at the same time; each chain fetches categories
        // first, then questions, and no chain waits for another language.
        for (final String languageCode : languageCodes) {
            //Fetch categories first, then the questions for this language
            SAQDataFetcher.getInstance().getCategories(languageCode).enqueue(new Callback<ArrayList<Category>>() {
                @Override
                public void onResponse(Call<ArrayList<Category>> call, Response<ArrayList<Category>> response) {
                    // An empty list is treated like an unsuccessful status or a missing body, so
                    // nothing is saved for that language.
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        fetchQuestionsAndSave(languageCode, response.body());
                    } else {
                        showError(null);
                    }
                }

                @Override
                public void onFailure(Call<ArrayList<Category>> call, Throwable t) {
                    showError(t.getMessage());
                }
            });
        }
    }

    /**
     * The categories are held in the closure until the questions arrive, so both are saved
     * together for one language code; a failure at either step saves nothing for it.
     */
    private void fetchQuestionsAndSave(final String languageCode, final ArrayList<Category> categories) {
        SAQDataFetcher.getInstance().getQuestions(languageCode).enqueue(new Callback<ArrayList<Question>>() {
            @Override
            public void onResponse(Call<ArrayList<Question>> call, Response<ArrayList<Question>> response) {
                if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                    SAQDataManager.getInstance().saveData(languageCode, categories, response.body());
                    // Runs after each language's successful save, so with several languages the
                    // dialog is closed by whichever language finishes first.
                    AndroidUtils.dismissLoadingDialog(HomeActivity.this);
                } else {
                    showError(null);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Question>> call, Throwable t) {
                showError(t.getMessage());
            }
        });
    }

    /**
     * Closes the loading dialog before the error is shown; message is null for an empty or
     * unsuccessful response and the throwable's message for a network failure.
     */
    private void showError(String message) {
        AndroidUtils.dismissLoadingDialog(this);
        AndroidUtils.showErrorMessage(this, message);
    }

    private void startInformationActivity(String request) {
        Intent intent = new Intent(this, InformationActivity.class);
        // InformationActivity receives the page name under the key request; the two callers pass
        // instructions or impressum.
        intent.putExtra("request", request);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }

    private void startGame() {
        Intent intent = new Intent(this, GameActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_zoom_out, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void registerFcm() {
        FcmApi.register();
    }

    private void tryDisplayRateDialog() {
        //If rating is enabled, the user will be asked to rate the app
        if (AppRater.isRatingEnabled(this)) {
            if (AppRater.shouldDisplayRateDialog(this)) {
                AppRater.showRateDialog(this,
                        getString(R.string.rating_dialog_message), getString(R.string.rating_dialog_positive_button),
                        getString(R.string.rating_dialog_neutral_button), getString(R.string.rating_dialog_negative_button));
            } else {
                AppRater.incrementAppOpenEvent(this);
            }
        }
    }

    private void initShake() {
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                Intent intent = new Intent(HomeActivity.this, GameActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Sets the extra that GameActivity reads in onCreate, so a shake starts the game
                // in random mode instead of normal play.
                intent.putExtra(SAQApplication.INTENT_EXTRA_RANDOM_MODE, true);
                startActivity(intent);
            }
        });
    }
}
