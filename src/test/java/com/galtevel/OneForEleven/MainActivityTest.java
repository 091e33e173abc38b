/*
 * Builds MainActivity through its full start and checks three things: its layout is the content
 * view's first child, it registers itself as UnityPlayer.currentActivity, and it creates its Play
 * Games and sign-on helpers.
 */
package com.galtevel.OneForEleven;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithItsLayoutAndParts() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.mainLayout);
        assertSame(activity.mainLayout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(activity.gpgUtil);
        assertNotNull(activity.galtevelSSO);
    }
}
