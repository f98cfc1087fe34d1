/*
 * Holds badge counts keyed by category name, with one reserved key that carries the total. Lookups
 * return 0 for keys that are absent. getRawData returns copies, so callers cannot change the
 * stored map through it.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BadgesInfo {
    private static final String TOTAL_BADGE_COUNT = "badge_total_count";

    /**
     * Stored as given, not copied, so later changes the caller makes to the map it passed in show
     * through here. The field is never null.
     */
    final Map<String, Integer> mBadges;

    public BadgesInfo(Map<String, Integer> badges) {
        if (badges == null) {
            mBadges = Collections.emptyMap();
        } else {
            mBadges = badges;
        }
    }

    /**
     * Returns 0 both for a missing category and for one mapped to null. hasBadgeCount tells these
     * apart from a real zero.
     */
    public int getBadgeCount(@NonNull String category) {
        Integer count = mBadges.get(category);
        if (count != null) {
            return count;
        }
        return 0;
    }

    public boolean hasBadgeCount(@NonNull String category) {
        return mBadges.containsKey(category);
    }

    public int getTotalBadgeCount() {
        return getBadgeCount(TOTAL_BADGE_COUNT);
    }

    public boolean hasTotalBadgeCount() {
        return hasBadgeCount(TOTAL_BADGE_COUNT);
    }

    /**
     * For example, {news=3, badge_total_count=5} gives {news=3} when the argument is false and
     * both entries when it is true.
     */
    public Map<String, Integer> getRawData(boolean includeTotalBadgeCount) {
        if (includeTotalBadgeCount) {
            return new HashMap<>(mBadges);
        }
        Map<String, Integer> map = new HashMap<>(mBadges);
        map.remove(TOTAL_BADGE_COUNT);
        return map;
    }

    @Override
    public String toString() {
        // Writes one indented "key => value" line per entry inside braces, for example "  news =>
        // 3".
        StringBuilder sb = new StringBuilder("BadgesInfo{\n");
        for (Map.Entry<String, Integer> entry : mBadges.entrySet()) {
            sb.append("  ");
            sb.append(entry.getKey())
                    .append(" => ")
                    .append(entry.getValue())
                    .append("\n");
        }
        sb.append('}');
        return sb.toString();
    }
}
