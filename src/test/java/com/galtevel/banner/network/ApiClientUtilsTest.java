/*
 * Feeds hand-written JSON strings to getApiResultFromStrResponse and checks how ApiResult reports
 * each failure. The cases are a missing Success, a missing Return, text that is not JSON, a Data
 * array with a non-object entry, and a Return given as an encoded string.
 */
package com.galtevel.banner.network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiClientUtilsTest {
    private static ApiResult parse(String json) {
        return ApiClientUtils.getApiResultFromStrResponse(json);
    }

    @Test
    public void infoParserErrorPaths() {
        // With no Success key, the result keeps success false, code -1 and type "Failed", even
        // though Return carries a Code.
        ApiResult r = parse("{\"Return\":{\"Code\":0}}");
        assertFalse(r.success);
        assertEquals(-1, r.code);
        assertEquals("Failed", r.type);

        r = parse("{\"Success\":true}");
        assertFalse(r.success);
        assertEquals("Can not find key 'Return'", r.type);

        r = parse("not json");
        assertFalse(r.success);
        // Only the exception's class name is checked, as a substring; the first argument prints
        // the whole type if the check fails.
        assertTrue(r.type, r.type.contains("JSONException"));

        // items read before a bad one stay; missing fields keep their defaults
        r = parse("{\"Success\":true,\"Return\":{\"Code\":3,\"Data\":[{\"PID\":\"5\",\"LT\":\"x\"},7]}}");
        assertFalse(r.success);
        // Code 3 is present, yet code reads -1, because the bad entry 7 fails the parse.
        assertEquals(-1, r.code);
        assertEquals(1, r.listOfPromotionItem.size());
        PromotionItem item = r.listOfPromotionItem.get(0);
        // The PID sent as the string "5" still reads as 5, while the non-numeric LT "x" keeps -1.
        assertEquals(5, item.PID);
        assertEquals(-1, item.LT);
        assertEquals("", item.IU);

        // Return may be a string holding the object; a missing Type is named
        r = parse("{\"Success\":false,\"Return\":\"{\\\"Code\\\":9,\\\"Data\\\":null}\"}");
        assertFalse(r.success);
        // Code 9 can only come from the decoded string, so the text in Return is parsed as JSON;
        // its null Data leaves the list empty.
        assertEquals(9, r.code);
        assertEquals("Can not find key 'Type'", r.type);
        assertTrue(r.listOfPromotionItem.isEmpty());
    }
}
