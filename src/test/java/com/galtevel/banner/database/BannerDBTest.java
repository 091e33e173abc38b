/*
 * Checks the banner database helpers against Robolectric's application context, all on one
 * promotion row with PID 7. The row is inserted on a DBInsert thread, then read through DBExists
 * and DBSelect and changed through DBUpdate. Each assertion reads the row the step before it left,
 * so the steps must stay in this order.
 */
package com.galtevel.banner.database;

import android.content.Context;

import com.galtevel.banner.network.ApiClientUtils;
import com.galtevel.banner.network.PromotionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BannerDBTest {
    /**
     * Builds a one-item promotion with PID 7 and the given link by running a minimal successful
     * response through the real parser, so the row comes from the same PromotionItem fields the
     * app fills.
     */
    private static PromotionItem item(String link) {
        return ApiClientUtils.getApiResultFromStrResponse("{\"Success\":true,\"Return\":{\"Data\":[{\"PID\":7,\"PL\":\"" + link + "\"}]}}")
                .listOfPromotionItem.get(0);
    }

    @Test
    public void upsertKeepsTheNotTodayDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(new DBExists(context).Exists("7"));
        DBInsert insert = new DBInsert(context, item("a"));
        insert.start();
        // join waits for the insert thread to finish, so the Exists check below sees the new row.
        insert.join();
        assertTrue(new DBExists(context).Exists("7"));
        // A freshly inserted row has no day yet, so Select gives null.
        assertNull(new DBSelect(context).Select("7"));

        new DBUpdate(context).UpdateTime(7, "20240101");
        // UpdateALL with a new link must leave the day that UpdateTime wrote untouched, as the
        // next assertion checks.
        new DBUpdate(context).UpdateALL(item("b"));
        assertEquals("20240101", new DBSelect(context).Select("7"));
        // a PID inserted again keeps its row and day
        insert = new DBInsert(context, item("c"));
        insert.start();
        insert.join();
        assertEquals("20240101", new DBSelect(context).Select("7"));
        // values go in as parameters
        assertFalse(new DBExists(context).Exists("7' OR '1'='1"));
        // An id that was never inserted gives null, not the day of row 7.
        assertNull(new DBSelect(context).Select("8"));
    }
}
