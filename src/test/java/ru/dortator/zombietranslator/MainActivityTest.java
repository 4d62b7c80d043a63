/*
 * Drives the launcher screen under Robolectric by tapping its record button and advancing the main
 * looper's clock. Each test then checks the tips, views, sounds played, ad and analytics calls,
 * and the cache files that count translations. setUp installs a media info provider that counts
 * every sound lookup and gives each sound one second, then starts a fresh activity from the
 * package's launch intent. The record helper taps twice around an idle period, so later assertions
 * see only the translation's playback. SDK calls are observed through the lines those classes
 * write to ShadowLog under their tags.
 */
package ru.dortator.zombietranslator;

import static java.util.Arrays.asList;
import static java.util.Collections.frequency;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private mainActivity activity;
    /**
     * Raised by the media info provider on each lookup and zeroed by record, so it counts only the
     * sounds played for the latest translation.
     */
    private int sounds;

    @Before
    public void setUp() {
        // The device's media decoder: every sound lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds++;
            // Duration 1000 ms and no preparation delay, so each sound finishes exactly one second
            // of looper time after it starts.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        activity = start();
    }

    /** Starts the launcher activity as the host does. */
    private mainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher is not mainActivity, so every test exercises the
        // screen the host really opens.
        assertEquals(mainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, resume and makes the view visible, which is why the Appodeal
        // onResume line is already logged.
        return Robolectric.buildActivity(mainActivity.class, launch).setup().get();
    }

    private static void idle(long millis) {
        // The main looper is paused, so the activity's delayed tasks and media completions run
        // only when this advances the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps, records for the given time and taps again; counts the sounds from there on. */
    private void record(long millis) {
        activity.recordButton.performClick();
        idle(millis);
        // Zeroing between the taps drops any lookups made while recording, leaving only the
        // playback started by the second tap.
        sounds = 0;
        activity.recordButton.performClick();
    }

    private String tip() {
        return activity.tip.getText().toString();
    }

    private static List<String> logs(String tag) {
        // Entries keep their call order and pile up within a test; for YandexMetrica, indices 0
        // and 1 are the activation lines, so index 2 is the first reported event.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(toList());
    }

    private File cache(String name) {
        return new File(app.getCacheDir(), name);
    }

    @Test
    public void startsFromTheLauncherWithAnalyticsAndAds() {
        assertEquals(app.getString(R.string.firstTip), tip());
        assertEquals("file:///android_asset/gif.html", shadowOf(activity.equalizerGif).getLastLoadedUrl());
        assertEquals(asList("activate ru.dortator.zombietranslator YOUR_YANDEX_METRICA_API_KEY",
                "enableActivityAutoTracking ru.dortator.zombietranslator"), logs("YandexMetrica"));
        assertEquals(asList("initialize mainActivity YOUR_APPODEAL_APP_KEY 7", "show mainActivity 8",
                "onResume mainActivity 4"), logs("Appodeal"));
    }

    @Test
    public void firstTapRecords() {
        activity.recordButton.performClick();

        assertEquals(R.drawable.button_press, shadowOf(activity.recordButton.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.equalizerGif.getVisibility());
        assertEquals(View.INVISIBLE, activity.appName.getVisibility());
        assertEquals(app.getString(R.string.secondTip), tip());
    }

    @Test
    public void secondTapTranslatesWithSoundsForTheRecordingLength() throws Exception {
        record(7000);
        // The translation is counted in launchCount.dat at the second tap, before any sound plays.
        assertEquals(1, mainActivity.readFile("launchCount.dat", app));
        assertFalse(activity.recordButton.isEnabled());
        assertEquals(app.getString(R.string.thirdTip), tip());
        // While the button is disabled a tap leaves the state unchanged.
        activity.recordButton.performClick();
        assertEquals(app.getString(R.string.thirdTip), tip());

        // Seven seconds of recording gives three one-second sounds: all have played at 3000 ms but
        // the screen is still busy, and it is reset by 4000 ms.
        idle(3000);
        assertEquals(3, sounds);
        assertEquals(app.getString(R.string.thirdTip), tip());
        idle(1000);
        assertEquals(3, sounds);
        assertTrue(activity.recordButton.isEnabled());
        assertEquals(View.INVISIBLE, activity.equalizerGif.getVisibility());
        assertEquals(View.VISIBLE, activity.appName.getVisibility());
        assertEquals(app.getString(R.string.firstTip), tip());
    }

    @Test
    public void recordingLengthGivesOneToFiveSounds() {
        // These two lengths mark the ends of the range: 500 ms plays one sound and 12000 ms plays
        // five.
        record(500);
        idle(3000);
        assertEquals(1, sounds);
        record(12000);
        idle(10000);
        assertEquals(5, sounds);
    }

    @Test
    public void firstAndThirdTranslationsShowAnAdAndUnlockAfterTwoSeconds() {
        record(500);
        idle(1000);
        assertEquals("reportEvent First translate", logs("YandexMetrica").get(2));
        assertTrue(logs("Appodeal").contains("show mainActivity 1"));
        idle(1500);
        // At 2500 ms, 1500 ms after the one-second sound ended, a tap is still ignored and the tip
        // stays first; by 3000 ms the button records again.
        activity.recordButton.performClick();
        assertEquals(app.getString(R.string.firstTip), tip());
        idle(500);

        record(500); // the second unlocks at once
        idle(1000);
        record(500);
        idle(1000);
        // The second translation reports no event, so the third event sits right after the first.
        assertEquals(asList("reportEvent First translate", "reportEvent Third translate"),
                logs("YandexMetrica").subList(2, 4));
        assertTrue(logs("Appodeal").contains("show mainActivity 2"));
        idle(1500);
        activity.recordButton.performClick();
        assertEquals(app.getString(R.string.firstTip), tip());
        idle(500);
        // Once the third translation's lock has passed, a tap starts recording again.
        activity.recordButton.performClick();
        assertEquals(app.getString(R.string.secondTip), tip());
    }

    @Test
    public void tenthTranslationOpensTheRatingScreenUntilRated() throws Exception {
        // Starting from 9, the increment at the second tap makes this the tenth translation.
        Files.writeString(cache("launchCount.dat").toPath(), "9");
        record(500);
        idle(1000);
        assertEquals("reportEvent Tenth translate", logs("YandexMetrica").get(2));
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(ratingActivity.class.getName(), rating.getComponent().getClassName());
        idle(1000); // back from the rating screen, the button records again
        activity.recordButton.performClick();
        assertEquals(app.getString(R.string.secondTip), tip());

        // The new activity rereads the cache, where getRating.dat now exists; with the count at 19
        // the twentieth translation opens no rating screen and logs no second Tenth event.
        assertTrue(cache("getRating.dat").createNewFile());
        Files.writeString(cache("launchCount.dat").toPath(), "19");
        activity = start();
        record(500);
        idle(1000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // ShadowLog is not cleared by start(), so the earlier event is still logged and must
        // appear just once.
        assertEquals(1, frequency(logs("YandexMetrica"), "reportEvent Tenth translate"));
        activity.recordButton.performClick();
        assertEquals(app.getString(R.string.secondTip), tip());
    }

    @Test
    public void cacheFilesHoldTheCountAndTheRatedFlag() throws Exception {
        File count = cache("count.dat");
        // A missing file is created and read as 0.
        assertEquals(0, mainActivity.readFile("count.dat", app));
        assertTrue(count.exists());
        Files.writeString(count.toPath(), "12\n3");
        // Lines are joined before parsing, so "12" and "3" read as 123.
        assertEquals(123, mainActivity.readFile("count.dat", app));

        Files.writeString(count.toPath(), "-3");
        mainActivity.writeFile("count.dat", 4, app);
        mainActivity.writeFile("count.dat", 1, app);
        // The stored -3 does not enter the result: after writes of 4 and 1 the file holds 5, not
        // 2.
        assertEquals("5", Files.readString(count.toPath()));

        Files.writeString(count.toPath(), "five");
        // Non-numeric content makes the read throw instead of falling back to 0.
        assertThrows(NumberFormatException.class, () -> mainActivity.readFile("count.dat", app));

        assertFalse(mainActivity.readCache("rated.dat", app));
        assertTrue(cache("rated.dat").createNewFile());
        // Only existence matters: an empty file reads as true.
        assertTrue(mainActivity.readCache("rated.dat", app));
    }
}
