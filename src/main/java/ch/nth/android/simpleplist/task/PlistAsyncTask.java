package ch.nth.android.simpleplist.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import ch.nth.android.simpleplist.cache.DiskCache;
import ch.nth.android.simpleplist.debug.Debugger;
import ch.nth.android.simpleplist.debug.LogEntry;
import ch.nth.android.simpleplist.task.config.AssetsConfigOptions;
import ch.nth.android.simpleplist.task.config.CacheConfigOptions;
import ch.nth.android.simpleplist.task.config.ConfigOptions;
import ch.nth.android.simpleplist.task.config.ConfigType;
import ch.nth.android.simpleplist.task.config.RemoteConfigOptions;
import ch.nth.android.simpleplist.task.config.SleepConfigOptions;
import ch.nth.simpleplist.parser.DdReader;
import ch.nth.simpleplist.parser.PlistParseException;
import ch.nth.simpleplist.parser.Reader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * AsyncTask that runs through the steps defined via TaskOptions. Once it successfuly produces a config,
 * it sends it back to the registered PlistListener. If all steps result in failure, PlistListener will
 * receive a failure callback with the request tag.
 */
public class PlistAsyncTask<T> extends AsyncTask<Void, Void, T> {
    private static final String TAG = "PlistAsyncTask";

    private boolean debugMode = false;
    private Debugger debugger;

    private Context mContext;
    private TaskOptions mOptions;
    private Class<? extends T> mClass;
    private ConfigType mConfigType;

    public PlistAsyncTask(Context context, TaskOptions taskOptions, Class<? extends T> plistClass) {
        this.mContext = context;
        this.mOptions = taskOptions;
        this.mClass = plistClass;
    }

    /**
     * Wrapper method for executing AsyncTask.
     * If we're running on Honeycomb or above, execute with a thread pool
     * executor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void executeAsync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } else {
            execute((Void[]) null);
        }
    }

    /**
     * This method goes through the TaskOptions steps and as soon as one of these steps succeeds,
     * it breaks the loop, as we have a valid config instance. If all steps failed, it simply
     * returns null.
     *
     * @param params no parameters are used;
     * @return valid config instance or null;
     */
    @Override
    protected T doInBackground(Void... params) {
        // With no options or no step list the task produces null, which onPostExecute reports as a
        // failure only if a listener exists.
        if(mOptions == null || mOptions.getSteps() == null) return null;

        if (mOptions.isDebugMode()) {
            debugMode = true;
            debugger = new Debugger();
        }

        T config = null;
        // Steps run strictly in insertion order, so placing remote before cache before assets
        // defines the fallback priority.
        for (ConfigOptions step : mOptions.getSteps()) {
            // check whether task is cancelled or not.
            if (isCancelled()) {
                if (debugMode) addDebugMessage("task cancelled - breaking and finishing");
                break;
            }

            if (step instanceof RemoteConfigOptions) {
                config = getRemote((RemoteConfigOptions) step);
                if (config != null) {
                    if (debugMode) addDebugMessage("remote config success");
                    mConfigType = ConfigType.REMOTE;
                }
            } else if (step instanceof CacheConfigOptions) {
                config = getCached((CacheConfigOptions) step);
                if (config != null) {
                    if (debugMode) addDebugMessage("cached config success");
                    mConfigType = ConfigType.CACHE;
                }
            } else if (step instanceof AssetsConfigOptions) {
                config = getAssets((AssetsConfigOptions) step);
                if (config != null) {
                    if (debugMode) addDebugMessage("assets config success");
                    mConfigType = ConfigType.ASSETS;
                }
            } else if (step instanceof SleepConfigOptions) {
                // this step will just wait for a set duration
                SleepConfigOptions option = (SleepConfigOptions) step;

                try {
                    if (debugMode) addDebugMessage("sleep started");

                    // An interrupt here is logged and the loop continues with the next step rather
                    // than ending the task.
                    Thread.sleep(option.getSleepDurationMs());

                    if (debugMode) addDebugMessage("sleep ended");
                } catch (InterruptedException e) {
                    Log.e(TAG, "Sleep InterruptedException", e);
                }
            }

            // The first step that yields a config ends the loop; later steps never run, so
            // mConfigType always names the source that succeeded.
            if (config != null) {
                if (debugMode) addDebugMessage("config instantiated - breaking and finishing");
                break;
            }
        }

        // Messages are wiped after printing so a reused debugger would not print them twice.
        printDebugMessages(true);

        return config;
    }

    /**
     * Gets the plist from a remote server using HttpClient and the Simple Plist library for
     * XML parsing into Java objects.
     *
     * @param plistContainer options container holding the necessary data;
     * @return valid dataset is config is instantiated successfully, null if not;
     */
    private T getRemote(RemoteConfigOptions plistContainer) {
        HttpClient httpClient = new DefaultHttpClient();
        final HttpParams httpParams = httpClient.getParams();
        // A zero timeout, the builder default when timeout() is never called, means HttpClient
        // waits indefinitely.
        HttpConnectionParams.setConnectionTimeout(httpParams, plistContainer.getNetworkTimeout());
        HttpConnectionParams.setSoTimeout(httpParams, plistContainer.getNetworkTimeout());

        T config = null;
        String contentFetched = null;

        try {
            HttpGet getRequest = new HttpGet(plistContainer.getRemoteUrl());
            if (debugMode) addDebugMessage("started remote fetch");
            HttpResponse response = httpClient.execute(getRequest);
            if (debugMode) addDebugMessage("remote fetched without exceptions");

            HttpEntity responseEntity = response.getEntity();
            if (responseEntity == null) {
                return null;
            }

            // An empty or null charset falls back to UTF-8 for decoding the body.
            String charset = TextUtils.isEmpty(plistContainer.getCharset()) ?
                    "UTF-8" : plistContainer.getCharset();

            // The body is read before the status check, so non-2xx responses are still fully
            // downloaded.
            contentFetched = EntityUtils.toString(responseEntity, charset);
            StatusLine statusLine = response.getStatusLine();

            // check if task was cancelled while we were getting remote content
            if (isCancelled()) {
                if (debugMode) addDebugMessage("task cancelled - aborting remote data deserialization");
                return null;
            }

            // Only 2xx responses are parsed; any other status leaves config null so the next step
            // gets a chance.
            if (statusLine.getStatusCode() >= 200 && statusLine.getStatusCode() < 300) {
                try {
                    if (debugMode) addDebugMessage("started remote deserialize");
                    Reader plistReader = new DdReader();
                    config = plistReader.read(mClass, contentFetched);
                    if (debugMode) addDebugMessage("ended remote deserialize");
                } catch (IllegalStateException e) {
                    Log.e(TAG, "getRemote() - Parser IllegalStateException", e);
                } catch (PlistParseException e) {
                    Log.e(TAG, "getRemote() - Parser PlistParseException", e);
                }
            } else {
                Log.w(TAG, "getRemote() - Error communicating with server, status code: "
                        + statusLine.getStatusCode());
            }
        } catch (ClientProtocolException cpe) {
            Log.e(TAG, "getRemote() - HttpClient ClientProtocolException", cpe);
        } catch (IOException ioe) {
            Log.e(TAG, "getRemote() - HttpClient/EntityUtils IOException", ioe);
        } catch (ParseException pe) {
            Log.e(TAG, "getRemote() - EntityUtils ParseException", pe);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        if (debugMode) addDebugMessage("ended remote fetch");

        // if config was fetched, cache it
        if (config != null && plistContainer.isShouldCacheOnSuccess() && mContext != null) {
            // check if task was cancelled while we were getting parsing data
            if (isCancelled()) {
                if (debugMode) addDebugMessage("task cancelled - aborting cache");
            } else {
                if (debugMode) addDebugMessage("start caching");
                DiskCache cache = new DiskCache(mContext, plistContainer.getCacheDirectory());
                cache.put(plistContainer.getCachedFileName(), contentFetched);
                if (debugMode) addDebugMessage("caching completed");
            }
        }

        return config;
    }

    /**
     * Gets the plist from application's cache, using the Simple Plist library for
     * XML parsing into Java objects.
     *
     * @param plistContainer options container holding the necessary data;
     * @return valid dataset is config is instantiated successfully, null if not;
     */
    private T getCached(CacheConfigOptions plistContainer) {
        T config = null;
        // A null context makes the cache step fail quietly instead of throwing.
        if (plistContainer == null || mContext == null) {
            return config;
        }

        if (debugMode) addDebugMessage("started getting cached");
        DiskCache cache = new DiskCache(mContext, plistContainer.getCacheDirectory());
        String plistVersion = cache.get(plistContainer.getCachedFileName());

        // A missing or empty cached file counts as a miss and the step returns null.
        if (!TextUtils.isEmpty(plistVersion)) {
            if (debugMode) addDebugMessage("started cached deserialize");
            Reader plistReader = new DdReader();
            try {
                config = plistReader.read(mClass, plistVersion);
            } catch(PlistParseException pe) {
                Log.e(TAG, "getCached() - Parser PlistParseException", pe);
            }
            if (debugMode) addDebugMessage("ended cached deserialize");
        } else {
            if (debugMode) addDebugMessage("cached entry not found");
            Log.w(TAG, "getCached() - cached entry not found");
        }

        return config;
    }

    /**
     * Gets the plist from application's assets, using the Simple Plist library for
     * XML parsing into Java objects.
     *
     * @param plistContainer options container holding the necessary data;
     * @return valid dataset is config is instantiated successfully, null if not;
     */
    private T getAssets(AssetsConfigOptions plistContainer) {
        if (debugMode) addDebugMessage("started getting assets");

        T config = null;
        InputStream fileToRead = null;

        try {
            // The path is a plain concatenation, so the directory must end with a separator, as
            // the default "plist/" does.
            fileToRead = mContext.getAssets()
                    .open(plistContainer.getAssetsDirectory() + plistContainer.getFilename());
        } catch (IOException ioe) {
            if (debugMode) addDebugMessage("assets entry not found");
            Log.e(TAG, "getAssets() - Assets IOException", ioe);
        }

        if (fileToRead != null) {
            if (debugMode) addDebugMessage("started assets deserialize");
            Reader plistReader = new DdReader();
            try {
                config = plistReader.read(mClass, fileToRead);
            } catch (PlistParseException pe) {
                Log.e(TAG, "getAssets() - Parser PlistParseException", pe);
            } finally {
                try {
                    fileToRead.close();
                } catch (IOException ignored) {
                }
            }
            if (debugMode) addDebugMessage("ended assets deserialize");
        }

        return config;
    }

    @Override
    protected void onPostExecute(T config) {
        // With no listener the result is discarded; a null config always means every step failed
        // or the task was cancelled.
        if (mOptions != null && mOptions.getListener() != null) {
        	if (config != null) {
                mOptions.getListener().onPlistSucceeded(config, mConfigType, mOptions.getRequestTag());
            }
            else {
                mOptions.getListener().onPlistFailed(mOptions.getRequestTag());
            }
        }
    }
    
    private void addDebugMessage(String message) {
        if (debugger != null)
            debugger.addEntry(new LogEntry(message));
    }

    private void printDebugMessages(boolean wipe) {
        if (debugger != null) {
            debugger.printAllMessages();

            if (wipe) {
                debugger.clearAllMessages();
            }
        }
    }
}
