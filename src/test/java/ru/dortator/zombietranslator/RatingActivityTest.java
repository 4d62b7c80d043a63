/*
 * Opens the rating screen under Robolectric and taps its star and more-translations buttons. Each
 * test checks the texts, the analytics and ad calls logged under their tags, the getRating.dat
 * marker in the cache, and the next started activity. setUp builds a fresh activity with setup()
 * and no intent, so each test's logs begin with the activation and ad calls.
 */
package ru.dortator.zombietranslator;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RatingActivityTest {

    private ratingActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ratingActivity.class).setup().get();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(toList());
    }

    private boolean rated() {
        // This file's presence is the marker that, in the main screen's tests, stops the rating
        // screen from opening again.
        return new File(activity.getCacheDir(), "getRating.dat").exists();
    }

    @Test
    public void opensWithItsTextsStarsAndAds() {
        assertEquals(activity.getString(R.string.rateUs), activity.rateUs.getText().toString());
        assertEquals(activity.getString(R.string.moreText), activity.moreText.getText().toString());
        assertTrue(activity.fiveStar.isShown() && activity.twoStar.isShown() && activity.moreTranslate.isShown());
        // Unlike the main screen, this one activates analytics without enabling activity
        // auto-tracking.
        assertEquals(asList("activate ru.dortator.zombietranslator YOUR_YANDEX_METRICA_API_KEY"), logs("YandexMetrica"));
        assertEquals(asList("initialize ratingActivity YOUR_APPODEAL_APP_KEY 4", "show ratingActivity 8",
                "onResume ratingActivity 4"), logs("Appodeal"));
    }

    @Test
    public void fourOrFiveStarsOpenTheStorePage() {
        // Four stars takes the same branch as five, reported as one event.
        activity.fourStar.performClick();

        // Entry 0 is the activation, so the tap's event is at index 1.
        assertEquals("reportEvent 4 and 5 stars", logs("YandexMetrica").get(1));
        assertTrue(rated());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=ru.dortator.zombietranslator",
                store.getDataString());
    }

    @Test
    public void twoOrThreeStarsThankAndDisableTheStars() {
        // Three stars takes the same branch as two: the screen thanks the user and disables every
        // star, so a second rating can't be sent.
        activity.threeStar.performClick();

        assertEquals("reportEvent 2 and 3 stars", logs("YandexMetrica").get(1));
        assertTrue(rated());
        assertEquals(activity.getString(R.string.rateThx), activity.rateUs.getText().toString());
        assertFalse(activity.fiveStar.isEnabled() || activity.fourStar.isEnabled()
                || activity.threeStar.isEnabled() || activity.twoStar.isEnabled());
    }

    @Test
    public void moreTranslationsStartsTheMainScreen() {
        activity.moreTranslate.performClick();

        assertEquals(mainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
