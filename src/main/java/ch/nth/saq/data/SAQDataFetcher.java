/*
 * Builds Retrofit calls that fetch the category and question lists for a language, using URLs
 * assembled from the app config. A lazily created singleton makes the ISaq service once from
 * RetrofitInitiator's adapter and reads the config from SAQApplication, so both must be ready
 * before the first getInstance call.
 */
package ch.nth.saq.data;

import ch.nth.saq.app.SAQApplication;
import ch.nth.saq.config.PlistConfig;
import ch.nth.saq.data.networking.RetrofitInitiator;
import ch.nth.saq.domain.Category;
import ch.nth.saq.domain.Question;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class SAQDataFetcher {

    private static SAQDataFetcher sInstance;
    private final ISaq mService;
    private PlistConfig mConfig;

    public static SAQDataFetcher getInstance() {
        if (sInstance == null) {
            synchronized (SAQDataFetcher.class) {
                if (sInstance == null) {
                    sInstance = new SAQDataFetcher();
                }
            }
        }
        return sInstance;
    }

    private SAQDataFetcher() {
        mService = RetrofitInitiator.getInstance().getRestAdapter().create(ISaq.class);
        mConfig = SAQApplication.getInstance().getConfig();
    }

    /**
     * Returns a Call that has not run yet; the caller must execute or enqueue it. The URL is the
     * base URL plus the categories path, lang is upper-cased ("de" becomes "DE"), and load_ref is
     * always "0"; a null lang throws.
     */
    public Call<ArrayList<Category>> getCategories(final String lang) {
        return mService.getCategories(mConfig.getBaseUrl() + mConfig.getCategories(),
                lang.toUpperCase(), "0");
    }

    public Call<ArrayList<Question>> getQuestions(final String lang) {
        return mService.getQuestions(mConfig.getBaseUrl() + mConfig.getQuestions(),
                lang.toUpperCase(), "0");
    }

    public interface ISaq {
        @GET
        Call<ArrayList<Category>> getCategories(@Url String url, @Query("lang") String lang,
                                                @Query("load_ref") String ref);

        @GET
        Call<ArrayList<Question>> getQuestions(@Url String url, @Query("lang") String lang,
                                               @Query("load_ref") String ref);

    }
}
