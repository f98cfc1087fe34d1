/*
 * Builds the Retrofit instance for the content API once, on first use, from the application's
 * PlistConfig. An OkHttp interceptor stamps each outgoing request, and Gson with a RealmString
 * adapter converts bodies. A Handler-backed executor moves callbacks to the main thread. Callers
 * reach it through getInstance().getRestAdapter().
 */
package ch.nth.saq.data.networking;

import android.os.Handler;
import android.os.Looper;

import ch.nth.saq.app.SAQApplication;
import ch.nth.saq.config.PlistConfig;
import ch.nth.saq.data.database.RealmString;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the content API: the config's base URL, its API key as the Authorization
 * header, and callbacks on the main thread.
 */
public class RetrofitInitiator {

    private static RetrofitInitiator sInstance;
    private final Retrofit mRestAdapter;

    /**
     * Synchronized, so two threads racing on first use cannot build two clients. The base URL is
     * read only at this first call.
     */
    public static synchronized RetrofitInitiator getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitInitiator();
        }
        return sInstance;
    }

    private RetrofitInitiator() {
        // SAQApplication must already hold its config here. The interceptor captures it and reads
        // the API key again on every request.
        final PlistConfig config = SAQApplication.getInstance().getConfig();

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header replaces any Authorization value already on the request rather
                        // than adding a second one.
                        return chain.proceed(chain.request().newBuilder()
                                .header("Authorization", config.getApiKey())
                                .build());
                    }
                })
                .build();

        // The API sends a question's categories as plain strings (category ids).
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(RealmString.class, new TypeAdapter<RealmString>() {
                    @Override
                    public void write(JsonWriter out, RealmString value) throws IOException {
                        out.value(value.getName());
                    }

                    @Override
                    public RealmString read(JsonReader in) throws IOException {
                        // nextString also accepts a JSON number and returns its text, but a JSON
                        // null or object here throws.
                        return new RealmString(in.nextString());
                    }
                })
                .create();

        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mRestAdapter = new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Posting to the main looper's Handler runs every Retrofit callback on the
                        // UI thread, in submission order.
                        mainHandler.post(command);
                    }
                })
                .build();
    }

    public Retrofit getRestAdapter() {
        return mRestAdapter;
    }
}
