/*
 * Runs the same six Robolectric checks against each of four activity classes. Each parameter row
 * gives the activity, its toolbar and play-icon view ids, and a number placed into the playlist
 * path of the data source. Before each test, a create listener stores the shadow of each
 * MediaPlayer the activity builds, and media info is registered for the source so that preparing
 * it succeeds. Each test launches the activity through a launcher intent, then drives clicks, back
 * presses, recreation or dialog buttons and checks player state, the play icon and toasts.
 */
package com.telvitia.reducacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The jobs of the four screens, each screen started from its launcher entry. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CanalTest {

    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // The runner calls the constructor once per row, and the name pattern labels each run by
        // the activity class.
        return Arrays.asList(new Object[][] {
                {CanalUno.class, R.id.toolbarMil, R.id.ivPlayMil, 5},
                {CanalDos.class, R.id.toolbarCultura, R.id.ivPlayCultura, 1},
                {CanalTres.class, R.id.toolbarKukulkan, R.id.ivPlayKukulkan, 2},
                {CanalCuatro.class, R.id.toolbarNoventa, R.id.ivPlayNoventa, 3},
        });
    }

    private final Class<? extends AppCompatActivity> screen;
    private final int toolbarId;
    private final int playId;
    private final DataSource stream;
    /**
     * Replaced on every MediaPlayer creation, so after a recreate it points at the newest player.
     */
    private ShadowMediaPlayer player;

    public CanalTest(Class<? extends AppCompatActivity> screen, int toolbarId, int playId, int stream) {
        this.screen = screen;
        this.toolbarId = toolbarId;
        this.playId = playId;
        this.stream = DataSource.toDataSource(
                "https://hls.gvstream.live/radioeducacion/" + stream + ".stream/playlist.m3u8");
    }

    @Before
    public void standInForStream() {
        // Must be installed before the activity starts, because the activity creates its player
        // during setup.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        // Without registered info for this exact source, the shadow player has no data to prepare
        // from.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo());
    }

    private AppCompatActivity start() {
        return Robolectric.buildActivity(screen, launcher()).setup().get();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private int shown(AppCompatActivity activity) {
        ImageView play = activity.findViewById(playId);
        // Compares by source resource id, because a drawable object cannot be matched against
        // R.drawable values directly.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private void play(AppCompatActivity activity) {
        // checkedPerformClick also asserts that the icon is shown and enabled before clicking.
        shadowOf(activity.<ImageView>findViewById(playId)).checkedPerformClick();
    }

    private void tap(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling the main looper lets work posted by the button's handler run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithToolbarPlayIconAndPreparedStream() {
        // Registers media lasting 1000 ms with a 500 ms preparation delay. The player therefore
        // stays PREPARING after start and becomes PREPARED only once the looper has advanced 500
        // ms.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(1000, 500));
        AppCompatActivity activity = start();
        assertEquals(State.PREPARING, player.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> entries = new ArrayList<>();
        // Lists the package's own launcher activities to confirm that the manifest exposes this
        // screen as an entry point.
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(
                launcher().setPackage(activity.getPackageName()), 0)) {
            entries.add(info.activityInfo.name);
        }
        assertTrue(entries.toString(), entries.contains(screen.getName()));
        Toolbar toolbar = activity.findViewById(toolbarId);
        assertNotNull(activity.getSupportActionBar());
        // Equal titles show that the toolbar was installed as the action bar and carries the
        // activity title.
        assertEquals(activity.getTitle().toString(), toolbar.getTitle().toString());
        assertEquals(R.drawable.ic_play, shown(activity));
        assertEquals(stream, player.getDataSource());
        assertEquals(State.PREPARED, player.getState());
    }

    @Test
    public void tapPlaysThenPauses() {
        AppCompatActivity activity = start();
        play(activity);
        assertEquals(State.STARTED, player.getState());
        assertEquals(R.drawable.ic_pause, shown(activity));
        play(activity);
        assertEquals(State.PAUSED, player.getState());
        assertEquals(R.drawable.ic_play, shown(activity));
    }

    @Test
    public void rotationReleasesTheOldPlayer() {
        ActivityController<? extends AppCompatActivity> controller =
                Robolectric.buildActivity(screen, launcher()).setup();
        // Saved before recreate, since the create listener will overwrite the player field with
        // the new player.
        ShadowMediaPlayer old = player;
        play(controller.get());
        controller.recreate();
        assertEquals(State.END, old.getState());
        // The recreated activity must build and prepare a fresh player.
        assertEquals(State.PREPARED, player.getState());
    }

    @Test
    public void backWhilePlayingAsksFirst() {
        AppCompatActivity activity = start();
        play(activity);
        activity.onBackPressed();
        // While audio plays, back opens a confirmation dialog instead of leaving.
        assertEquals("ATENCIÓN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The negative button dismisses the dialog without finishing, and playback continues.
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertEquals(State.STARTED, player.getState());

        activity.onBackPressed();
        // The positive button finishes the activity and releases the player, which leaves it in
        // END.
        tap(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(State.END, player.getState());
    }

    @Test
    public void backBeforePlayingLeavesAtOnce() {
        AppCompatActivity activity = start();
        activity.onBackPressed();
        // With nothing playing, no dialog appears, and the activity finishes and releases the
        // player straight away.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
        assertEquals(State.END, player.getState());
    }

    @Test
    public void failedStreamShowsToastAndStillLeaves() {
        // Setting the source throws, and the activity shows the exception message as a toast.
        ShadowMediaPlayer.addException(stream, new IOException("Sin señal"));
        AppCompatActivity activity = start();
        assertEquals("Sin señal", ShadowToast.getTextOfLatestToast());
        // Error codes what=1 and extra=-1004 produce the toast "Error 1 (-1004)".
        player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("Error 1 (-1004)", ShadowToast.getTextOfLatestToast());
        // Even after a failed stream, back still finishes the activity and releases the player.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(State.END, player.getState());
    }
}
