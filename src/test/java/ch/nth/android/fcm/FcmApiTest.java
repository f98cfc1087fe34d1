/*
 * Robolectric tests of the fcm library's public API against the local push server from
 * Phone.server(). Each operation is tried in three forms: fire-and-forget calls that start the
 * service set in setUp, which Phone.runStartedServices() then runs; blocking calls that return a
 * CallResult and are run through inBackground; and listener calls awaited with Phone.idleUntil.
 * Outcomes are checked on the server's registration for the current instance token and in
 * FcmPrefs. Other tests cover message alerts, URL building, parameter checks, request bodies,
 * register retries and badge parsing.
 */
package ch.nth.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;

import ch.nth.android.fcm.exceptions.NetworkException;
import ch.nth.android.fcm.exceptions.RegistrationException;
import ch.nth.networking.hauler.HurlRequestInfo;
import ch.nth.networking.hauler.Result;
import ch.nth.networking.hauler.SimpleRequestInfo;
import ch.nth.saq.Phone;
import ch.nth.saq.push.FcmService;
import ch.nth.saq.stubs.LocalServer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fcm library's calls, in their three forms, against the local push server. */
@RunWith(RobolectricTestRunner.class)
public class FcmApiTest {

    /**
     * Base URL of the local push server; endpoint paths such as tokens/changeTokenLang are
     * appended to it, as requestBodiesAndHeaders checks.
     */
    private static final String PUSH_URL = "http://localhost:8089/push/";
    /**
     * The same value the bundled assets config holds as its Android push key, as
     * PlistAsyncTaskTest asserts.
     */
    private static final String PUSH_KEY = "7d3e0b5a11";

    private LocalServer mServer;

    /**
     * Runs before each test. The service class and server info are set again here because
     * invalidParamsFailBeforeAnyRequest sets both to null.
     */
    @Before
    public void setUp() {
        mServer = Phone.server();
        FcmApi.setFcmServiceClass(FcmService.class);
        FcmApi.setAppServerInfo(PUSH_URL, PUSH_KEY);
    }

    /**
     * Runs the call on a new single-thread executor and waits for its value. An exception thrown
     * by the call comes out of get() wrapped in an ExecutionException.
     */
    private static <T> T inBackground(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /**
     * The server's record for the current instance token; the test uses it to see the effect of
     * each batch of calls.
     */
    private LocalServer.Registration registration() {
        return mServer.getRegistrations().get(FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void eachCallSentToTheServiceReachesTheServer() {
        // Only the service is started here; the server sees nothing until runStartedServices runs
        // it.
        FcmApi.register();
        Phone.runStartedServices();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), FcmPrefs.getRegisteredToken());
        // A default registration includes the "all" category, which requestBodiesAndHeaders also
        // shows in the default body.
        assertTrue(registration().categoryBadges.containsKey("all"));

        // The six calls are queued and run as one batch, and the expected state relies on their
        // order: "news" is added, its badge is set to 3, the total is set to 5, then "all" is
        // deleted, which leaves only news=3.
        FcmApi.changeLanguage("de");
        FcmApi.addCategory("news");
        FcmApi.resetCategoryBadge("news", 3);
        FcmApi.resetBadge(5);
        FcmApi.deleteCategory("all");
        FcmApi.getBadgesInfo();
        Phone.runStartedServices();
        assertEquals("de", registration().language);
        assertEquals(Map.of("news", 3), registration().categoryBadges);
        assertEquals(5, registration().totalBadge);

        // The token is kept so the test can check that unregister also replaces the instance
        // token, not only the stored one.
        String token = FcmPrefs.getRegisteredToken();
        FcmApi.unregister();
        Phone.runStartedServices();
        assertNull(FcmPrefs.getRegisteredToken());
        assertNotEquals(token, FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void blockingCallsReturnTheirResults() throws Exception {
        // Factory defaults plus language fr and the extra category sport; the language is checked
        // on the server right after.
        final RegisterParams register = FcmParamsFactory.getRegisterParams().newBuilder()
                .setLanguage("fr").addCategory("sport").build();
        RegisterCallResult registered = inBackground(() -> FcmApi.register(register));
        assertTrue(registered.isSuccess());
        // No token is stored yet in this test, so the server is expected to count this as a new
        // registration.
        assertTrue(registered.isNewRegistration());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), registered.getToken());
        assertEquals("fr", registration().language);

        // Net effect checked below: language en, news badge 2, total 7, and after sport is deleted
        // only news=2 remains among the category badges.
        assertTrue(inBackground(() -> FcmApi.changeLanguage(FcmParamsFactory.getChangeLanguageParams("en"))).isSuccess());
        assertTrue(inBackground(() -> FcmApi.addCategory(FcmParamsFactory.getAddCategoryParams("news"))).isSuccess());
        assertTrue(inBackground(() -> FcmApi.resetCategoryBadge(FcmParamsFactory.getResetCategoryBadgeParams("news", 2))).isSuccess());
        assertTrue(inBackground(() -> FcmApi.resetBadge(FcmParamsFactory.getResetBadgeParams(7))).isSuccess());
        assertTrue(inBackground(() -> FcmApi.deleteCategory(FcmParamsFactory.getDeleteCategoryParams("sport"))).isSuccess());
        assertEquals("en", registration().language);
        assertEquals(Map.of("news", 2), registration().categoryBadges);

        // The blocking form is cast to BadgesInfoCallResult to reach the parsed counts.
        BadgesInfoCallResult badges = (BadgesInfoCallResult) inBackground(
                () -> FcmApi.getBadgesInfo(FcmParamsFactory.getBadgesInfoParams()));
        assertEquals(2, badges.getBadgesInfo().getBadgeCount("news"));
        assertEquals(7, badges.getBadgesInfo().getTotalBadgeCount());
        // getRawData(false) holds only category counts, without the total, as
        // badgesParsingAndResponseChecks also shows.
        assertEquals(Map.of("news", 2), badges.getBadgesInfo().getRawData(false));

        assertTrue(inBackground(() -> FcmApi.unregister(FcmParamsFactory.getUnregisterParams())).isSuccess());
        // A successful unregister clears the stored token.
        assertNull(FcmPrefs.getRegisteredToken());
        // Every later call needs a registration again.
        CallResult refused = inBackground(() -> FcmApi.addCategory(FcmParamsFactory.getAddCategoryParams("news")));
        // The refusal is a RegistrationException, not a network error.
        assertTrue(refused.getError() instanceof RegistrationException);
    }

    @Test
    public void asyncCallsReportOnTheMainThread() {
        // The listener sets these from the delivery thread while the test thread reads them
        // between idle loops.
        final AtomicReference<CallResult> result = new AtomicReference<>();
        final AtomicReference<Looper> looper = new AtomicReference<>();
        // Records the looper it runs on, so each call can be checked for delivery on the main
        // looper.
        CallListener<CallResult> listener = new CallListener<CallResult>() {
            @Override
            public void onResult(CallResult callResult) {
                looper.set(Looper.myLooper());
                result.set(callResult);
            }
        };

        // Registration here is only setup, so this listener does not record the looper.
        FcmApi.register(FcmParamsFactory.getRegisterParams(), new CallListener<RegisterCallResult>() {
            @Override
            public void onResult(RegisterCallResult callResult) {
                result.set(callResult);
            }
        });
        // Idles the main looper until the condition holds; the label names what was awaited.
        Phone.idleUntil("register", () -> result.get() != null);
        assertTrue(result.get().isSuccess());

        // Order matters: index 4 deletes "all" before the badge check, and unregister comes last
        // so no token is stored at the end.
        Runnable[] calls = {
            () -> FcmApi.changeLanguage(FcmParamsFactory.getChangeLanguageParams("de"), listener),
            () -> FcmApi.addCategory(FcmParamsFactory.getAddCategoryParams("news"), listener),
            () -> FcmApi.resetCategoryBadge(FcmParamsFactory.getResetCategoryBadgeParams("news", 4), listener),
            () -> FcmApi.resetBadge(FcmParamsFactory.getResetBadgeParams(1), listener),
            () -> FcmApi.deleteCategory(FcmParamsFactory.getDeleteCategoryParams("all"), listener),
            () -> FcmApi.unregister(FcmParamsFactory.getUnregisterParams(), listener),
        };
        for (int i = 0; i < calls.length; i++) {
            // Cleared before each call so idleUntil waits for this call's result and not the
            // previous one.
            result.set(null);
            calls[i].run();
            Phone.idleUntil("call " + i, () -> result.get() != null);
            assertTrue("call " + i, result.get().isSuccess());
            assertEquals(Looper.getMainLooper(), looper.get());
            // Index 4 is deleteCategory("all"). At this point news=4 from index 2 and total 1 from
            // index 3 should be all the server holds, before unregister at index 5.
            if (i == 4) {
                assertEquals(Map.of("news", 4), registration().categoryBadges);
                assertEquals(1, registration().totalBadge);
                final AtomicReference<BadgesInfoCallResult> badges = new AtomicReference<>();
                // A listener of its own, since getBadgesInfo delivers a BadgesInfoCallResult.
                FcmApi.getBadgesInfo(FcmParamsFactory.getBadgesInfoParams(), new CallListener<BadgesInfoCallResult>() {
                    @Override
                    public void onResult(BadgesInfoCallResult callResult) {
                        badges.set(callResult);
                    }
                });
                Phone.idleUntil("badges", () -> badges.get() != null);
                assertEquals(4, badges.get().getBadgesInfo().getBadgeCount("news"));
            }
        }
        assertNull(FcmPrefs.getRegisteredToken());
    }

    @Test
    public void messageAlertAndUrls() {
        Bundle data = new Bundle();
        data.putString("alert", "New questions!");
        // A missing alert and a null message both give "" rather than null.
        assertEquals("New questions!", FcmApi.getMessageAlert(new RemoteMessage(data)));
        assertEquals("", FcmApi.getMessageAlert(new RemoteMessage(new Bundle())));
        assertEquals("", FcmApi.getMessageAlert(null));

        // Endpoint paths are appended after the base's trailing slash. A URL already ending in
        // tokens comes back unchanged as the registration URL, and an empty base stays empty.
        assertEquals("http://h/push/tokens/deleteCategory", FcmApi.UrlHelper.getDeleteCategoryUrl("http://h/push/"));
        assertEquals("http://h/push/tokens", FcmApi.UrlHelper.getRegistrationUrl("http://h/push/tokens"));
        assertEquals("", FcmApi.UrlHelper.getResetBadgeUrl(""));
    }

    @Test
    public void invalidParamsFailBeforeAnyRequest() {
        // With no server URL, each blocking call returns an InvalidParameterException as its
        // error. Running them on the test thread works because they fail before any request.
        FcmApi.setAppServerInfo(null, PUSH_KEY);
        assertTrue(FcmApi.register(FcmParamsFactory.getRegisterParams()).getError() instanceof InvalidParameterException);
        assertTrue(FcmApi.resetBadge(FcmParamsFactory.getResetBadgeParams(1)).getError() instanceof InvalidParameterException);
        assertTrue(FcmApi.getBadgesInfo(FcmParamsFactory.getBadgesInfoParams()).getError() instanceof InvalidParameterException);
        FcmApi.setAppServerInfo(PUSH_URL, PUSH_KEY);
        // An empty language, a null category, an empty category name and an unregister with
        // nothing set are each rejected the same way.
        assertTrue(FcmApi.changeLanguage(FcmParamsFactory.getChangeLanguageParams("")).getError() instanceof InvalidParameterException);
        assertTrue(FcmApi.addCategory(FcmParamsFactory.getAddCategoryParams(null)).getError() instanceof InvalidParameterException);
        assertTrue(FcmApi.resetCategoryBadge(FcmParamsFactory.getResetCategoryBadgeParams("", 1)).getError() instanceof InvalidParameterException);
        assertTrue(FcmApi.unregister(new UnregisterParams.Builder().build()).getError() instanceof InvalidParameterException);

        // With no service class, register starts nothing, so no service is recorded as started.
        FcmApi.setFcmServiceClass(null);
        FcmApi.register();
        assertNull(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void requestBodiesAndHeaders() throws Exception {
        // Every kind of addition is set, so each one can be found in the JSON body or the headers
        // below.
        RegisterParams params = new RegisterParams.Builder()
                .setAppServerUrl(PUSH_URL + "tokens").setAppServerApiKey("key")
                .setToken("t1").setDeviceId("device").addCategory("a")
                .addCustomBodyParameter("lang", "it").addProperty("since", "2016")
                .addCustomHeader("Accept", "text/plain").build();
        JSONObject body = new JSONObject(params.getPostBody());
        assertEquals("t1", body.getString("token"));
        assertEquals("device", body.getString("deviceId"));
        assertEquals("it", body.getString("lang"));
        assertEquals("a", body.getJSONArray("categories").getString(0));
        assertEquals("since", body.getJSONArray("properties").getJSONObject(0).getString("name"));
        // The API key goes in Authorization as "ApiKey <key>", next to the custom headers.
        assertEquals("ApiKey key", params.getRequestHeaders().get("Authorization"));
        assertEquals("text/plain", params.getRequestHeaders().get("Accept"));

        // An empty builder still sends lang en and the category all, but no token field.
        JSONObject defaults = new JSONObject(new RegisterParams.Builder().build().getPostBody());
        assertEquals("en", defaults.getString("lang"));
        assertEquals("all", defaults.getJSONArray("categories").getString(0));
        assertFalse(defaults.has("token"));
        // addCategory params have no POST body.
        assertNull(FcmParamsFactory.getAddCategoryParams("x").getPostBody());

        // Query values are URL-encoded ("t 2" becomes t%202), and lang comes before token.
        String url = FcmParamsFactory.getChangeLanguageParams("de").newBuilder().setToken("t 2").build().getFinalUrl();
        assertEquals(PUSH_URL + "tokens/changeTokenLang?lang=de&token=t%202", url);
    }

    @Test
    public void registerRetriesThenForgetsTheTokenAndSkipsKnownTokens() throws Exception {
        // An endpoint that does not exist, with one retry allowed.
        final RegisterParams failing = new RegisterParams.Builder()
                .setAppServerUrl(PUSH_URL + "nowhere").setAppServerApiKey(PUSH_KEY).setRetryCount(1).build();
        // A stored token is set so the test can see it dropped after the failure.
        FcmPrefs.putRegisteredToken("stale");
        long start = System.currentTimeMillis();
        RegisterCallResult failed = inBackground(() -> new RegisterCall(failing).get());
        // With one retry, at least 2500 ms must pass, so the retry is expected to come after a
        // wait and not at once.
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertTrue(failed.getError() instanceof NetworkException);
        assertNull(FcmPrefs.getRegisteredToken());

        // A token the server already has is not sent again, unless a refresh is asked for.
        FcmPrefs.putRegisteredToken(FirebaseInstanceId.getInstance().getToken());
        // The same failing params now succeed, because the token matches the stored one and is not
        // sent again, so isNewRegistration is false.
        RegisterCallResult known = inBackground(() -> new RegisterCall(failing).get());
        assertTrue(known.isSuccess());
        assertFalse(known.isNewRegistration());
        // A forced refresh with no retries makes a single attempt against the real endpoint, which
        // puts the token on the server.
        final RegisterParams refresh = FcmParamsFactory.getRegisterParams().newBuilder()
                .setForceAppServerRefresh(true).setRetryCount(0).build();
        assertTrue(inBackground(() -> new RegisterCall(refresh).get()).isSuccess());
        assertTrue(mServer.getRegistrations().containsKey(FirebaseInstanceId.getInstance().getToken()));
    }

    @Test
    public void badgesParsingAndResponseChecks() throws Exception {
        // One numeric count, one non-numeric value and the total. "b" reads as 0 but still counts
        // as present.
        BadgesInfo badges = new BadgesInfoParser().parse(new ByteArrayInputStream(
                "{\"a\":2,\"b\":\"x\",\"badge_total_count\":5}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(2, badges.getBadgeCount("a"));
        assertEquals(0, badges.getBadgeCount("b"));
        assertTrue(badges.hasBadgeCount("b"));
        assertFalse(badges.hasBadgeCount("c"));
        assertEquals(5, badges.getTotalBadgeCount());
        // getRawData(false) leaves out badge_total_count, so only a=2 and b=0 remain.
        assertEquals(Map.of("a", 2, "b", 0), badges.getRawData(false));
        // Unparseable input gives empty data instead of throwing.
        assertTrue(new BadgesInfoParser().parse(new ByteArrayInputStream("oops".getBytes(StandardCharsets.UTF_8)))
                .getRawData(true).isEmpty());

        // An empty result, or one with only a failed 500 attempt and a cache info, is not
        // successful. Adding an error-free HurlRequestInfo with 204 makes it successful, and null
        // gives false.
        Result<String> result = new Result<>();
        assertFalse(Utils.isNetworkRequestSuccessful(result));
        result.addRequestInfo(new HurlRequestInfo(new Exception(), 500, null));
        result.addRequestInfo(new SimpleRequestInfo("cache", null));
        assertFalse(Utils.isNetworkRequestSuccessful(result));
        result.addRequestInfo(new HurlRequestInfo(null, 204, null));
        assertTrue(Utils.isNetworkRequestSuccessful(result));
        assertFalse(Utils.isNetworkRequestSuccessful(null));
    }
}
