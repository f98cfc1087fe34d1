/*
 * Parses a badges response body into a BadgesInfo. It reads the whole stream as a string and
 * treats it as one JSON object, storing each top-level key with its integer value. Malformed JSON
 * is logged and yields an empty BadgesInfo, not an exception.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;

import ch.nth.android.fcm.util.FcmLog;
import ch.nth.networking.hauler.Parser;
import ch.nth.networking.hauler.toolbox.StringParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/* package */ class BadgesInfoParser implements Parser<BadgesInfo> {

    @Override
    public BadgesInfo parse(@NonNull InputStream stream) throws Exception {
        StringParser parser = new StringParser();
        String jsonStr = parser.parse(stream);

        Map<String, Integer> map = new HashMap<>();

        try {
            JSONObject jsonBadges = new JSONObject(jsonStr);
            // Only top-level keys are read, and nested objects are not flattened.
            Iterator<String> keys = jsonBadges.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optInt gives 0 for a value that is not numeric, and a number with a fraction is
                // truncated. For example, {"news":3,"x":"a"} yields news=3 and x=0.
                int value = jsonBadges.optInt(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            // The error is logged instead of thrown, so the caller still gets a non-null result.
            FcmLog.e(e, "badges response json parsing error");
        }

        return new BadgesInfo(map);
    }
}
