/*
 * Checks how DataFetcherUtil groups the CMS's RSS and text RSS schedule JSON into days, building
 * feeds with the feed and item helpers in the nested children/text form that Gson reads. The RSS
 * test sets the default zone to America/New_York and restores it in finally, since UTC dates are
 * moved to the local day. The text RSS test also covers a null feed and one with no channel.
 */
package com.peldano.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.peldano.model.response.RssSchedule;
import com.peldano.model.textrss.TextRSS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** DataFetcherUtil's grouping of the CMS's schedule JSON into days, for the RSS and text RSS schedules. */
@RunWith(RobolectricTestRunner.class)
public class RssScheduleDaysTest {
    static String feed(String... items) {
        return "{\"channel\":{\"children\":{\"item\":[" + String.join(",", items) + "]}}}";
    }

    static String item(String title, String dateFields) {
        return "{\"children\":{\"title\":{\"text\":\"" + title + "\"}," + dateFields + "}}";
    }

    @Test
    public void rssItemsAreGroupedByTheirLocalStartDay() {
        TimeZone zone = TimeZone.getDefault();
        // In New York, 03:00 UTC on 11 March 2030 is still the evening of the 10th, which is what
        // the test asserts.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // late has a date on the 11th but a local start date on the 10th; dateOnly has only a
            // date, and next has only a local start date.
            RssSchedule schedule = new Gson().fromJson(feed(
                    item("late", "\"date\":{\"text\":\"2030-03-11T01:00:00\"},\"localstartdate\":{\"text\":\"2030-03-10T19:00:00.0000000\"}"),
                    item("utc", "\"date\":{\"text\":\"2030-03-11T03:00:00Z\"}"),
                    item("dateOnly", "\"date\":{\"text\":\"2030-03-12\"}"),
                    item("next", "\"localstartdate\":{\"text\":\"2030-03-12T08:00:00.0000000\"}")), RssSchedule.class);

            Map<String, List<String>> days = new LinkedHashMap<>();
            for (Map.Entry<String, List<com.peldano.model.model.Item>> day : DataFetcherUtil.getListScheduleDays(schedule).entrySet()) {
                List<String> titles = new ArrayList<>();
                for (com.peldano.model.model.Item item : day.getValue()) titles.add(item.getChildren().getTitle().getText());
                days.put(day.getKey(), titles);
            }
            // the local start date wins over the date; a UTC ("Z") date is taken to the local day
            assertEquals(Map.of("2030-03-10", List.of("late", "utc"), "2030-03-12", List.of("dateOnly", "next")), days);
            // No item falls on the 11th, so only two days remain, and they come out in ascending
            // order.
            assertEquals(List.of("2030-03-10", "2030-03-12"), new ArrayList<>(days.keySet()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void textRssItemsAreGroupedByTheirDateAndNoFeedGivesNoDays() {
        // Within a day, items keep their feed order, so evening comes before morning on the 10th.
        TextRSS schedule = new Gson().fromJson(feed(
                item("evening", "\"date\":{\"text\":\"2030-03-10T19:00:00\"}"),
                item("nextDay", "\"date\":{\"text\":\"2030-03-11\"}"),
                item("morning", "\"date\":{\"text\":\"2030-03-10T08:30:00\"}")), TextRSS.class);

        Map<String, List<com.peldano.model.textrss.Item>> days = DataFetcherUtil.getTextRssListScheduleDays(schedule);
        assertEquals(List.of("2030-03-10", "2030-03-11"), new ArrayList<>(days.keySet()));
        assertEquals("evening", days.get("2030-03-10").get(0).getChildren().getTitle().getText());
        assertEquals("morning", days.get("2030-03-10").get(1).getChildren().getTitle().getText());
        assertEquals("nextDay", days.get("2030-03-11").get(0).getChildren().getTitle().getText());

        // A null feed and one with no channel both give an empty map instead of an exception.
        assertTrue(DataFetcherUtil.getTextRssListScheduleDays(null).isEmpty());
        assertTrue(DataFetcherUtil.getTextRssListScheduleDays(new Gson().fromJson("{}", TextRSS.class)).isEmpty());
    }
}
