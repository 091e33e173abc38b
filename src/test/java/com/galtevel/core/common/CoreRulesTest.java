/*
 * Checks three core rules through Robolectric's application context. The device UUID is made once,
 * stored, and read back the same by any Utils instance. Each token kind loads as "" until it is
 * saved and again after it is removed. Text's language index follows the stored language name, and
 * an unsupported name falls back to English.
 */
package com.galtevel.core.common;

import android.content.Context;

import com.galtevel.core.text.Text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uuidIsCreatedOnceAndKept() {
        Utils utils = new Utils();
        utils.loadAccessToken(context);
        // A Utils that has only loaded a token reports no UUID, so checkUUID is false before any
        // getUUID call.
        assertFalse(utils.checkUUID());
        String uuid = Utils.getInstance().getUUID(context);
        // The UUID is 32 letters or digits.
        assertTrue(uuid.matches("[0-9a-zA-Z]{32}"));
        // A separate new Utils gets the same value, so the UUID is read from stored data, not held
        // by one instance.
        assertEquals(uuid, new Utils().getUUID(context));
        assertTrue(Utils.getInstance().checkUUID());
    }

    @Test
    public void tokensLoadEmptyUntilSavedAndAfterRemoval() {
        Utils utils = Utils.getInstance();
        // Before any save the load gives "", not null, and the comparisons after each removal rely
        // on that.
        assertEquals("", utils.loadAccessToken(context));
        utils.saveAccessToken(context, "at1");
        utils.saveSessionToken(context, "st1");
        utils.saveExtToken(context, "{\"fat\":\"f\"}");
        utils.saveFacebookToken(context, "fb1");
        assertEquals("at1", utils.loadAccessToken(context));
        assertEquals("st1", utils.loadSessionToken(context));
        assertEquals("{\"fat\":\"f\"}", utils.loadExtToken(context));
        assertEquals("fb1", utils.loadFacebookToken(context));
        utils.removeAccessToken(context);
        utils.removeSessionToken(context);
        utils.removeExtToken(context);
        utils.removeFacebookToken(context);
        assertEquals("", utils.loadAccessToken(context));
        assertEquals("", utils.loadSessionToken(context));
        assertEquals("", utils.loadExtToken(context));
        assertEquals("", utils.loadFacebookToken(context));
    }

    @Test
    public void textFollowsTheStoredLanguage() throws Exception {
        // With no stored language, getLN gives 1, the same index as English.
        assertEquals(1, Text.getLN(context));
        Common.setLanguageName(context, "ko");
        assertEquals(0, Text.getLN(context));
        Common.setLanguageName(context, "zh");
        assertEquals(2, Text.getLN(context));
        // "fr" is not kept: the stored name falls back to "en" and the index to 1.
        Common.setLanguageName(context, "fr");
        assertEquals("en", Common.getLanguageName(context));
        assertEquals(1, Text.getLN(context));
        // Every public field of Text must be a static array of three strings, one for each index
        // getLN can give (0, 1, 2); field.get(null) reads static fields only.
        for (Field field : Text.class.getFields()) {
            assertEquals(field.getName(), 3, ((String[]) field.get(null)).length);
        }
    }
}
