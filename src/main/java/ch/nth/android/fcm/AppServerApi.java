/*
 * Turns each action's params into a Hauler request. Every factory pulls the URL, headers, body and
 * method from its params and uses a fixed HTTP method when none is set. Each one also turns off
 * both caching on success and cache fallback, so the request goes to the server every time. The
 * factories differ only in the params type, the URL getter and the default method: POST for
 * register and add category, PUT for change language and reset badge, DELETE for delete category,
 * and GET for badges.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import ch.nth.networking.hauler.HurlRequest;
import ch.nth.networking.hauler.Request;

import java.util.Map;

/* package */ class AppServerApi {

    /**
     * Unlike the other factories, this one uses getAppServerUrl() unchanged and appends no query
     * parameters.
     */
    static Request getRegisterRequest(@NonNull RegisterParams params) {
        String url = params.getAppServerUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        // TextUtils.isEmpty treats null and "" alike, so a method set to an empty string still
        // yields POST.
        if (TextUtils.isEmpty(method)) {
            method = "POST";
        }

        Request request = new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();

        return request;
    }

    /**
     * The URL comes from getFinalUrl(), so it includes whatever query parameters this params type
     * appends. The default method is PUT.
     */
    static Request getChangeLanguageRequest(@NonNull ChangeLanguageParams params) {
        String url = params.getFinalUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "PUT";
        }

        Request request = new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();

        return request;
    }

    /**
     * CategoryParams.getFinalUrl() appends the category and the token as query parameters, so the
     * token must be set on params before this is called. AddCategoryCall sets it first.
     */
    static Request getAddCategoryRequest(@NonNull CategoryParams params) {
        String url = params.getFinalUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "POST";
        }

        Request request = new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();

        return request;
    }

    /**
     * Takes the same CategoryParams type as the add request, and only the default method differs.
     * Params with an explicit method therefore produce the same request from both factories.
     */
    static Request getDeleteCategoryRequest(@NonNull CategoryParams params) {
        String url = params.getFinalUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "DELETE";
        }

        Request request = new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();

        return request;
    }

    /**
     * The default method is PUT, and the URL and body come from the reset-badge params.
     */
    static Request getResetBadgeRequest(@NonNull ResetBadgeParams params) {
        String url = params.getFinalUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "PUT";
        }

        Request request = new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();

        return request;
    }

    /**
     * BadgesInfoParams.getFinalUrl() appends only the token. The default method is GET, but a body
     * is still attached whenever custom body parameters were set.
     */
    static Request getBadgesRequest(@NonNull BadgesInfoParams params) {
        String url = params.getFinalUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "GET";
        }

        Request request = new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();

        return request;
    }

}
