/*
 * Checks the order in which WorkoutService opens the trainer's clips. A media-info provider
 * records every data source the player opens and gives each one a 100 ms duration, so advancing
 * the looper clock plays the clips through. One test sends a second list while the first list is
 * still playing. The other sends two additional-voice lists and makes the first one's file fail to
 * open. Each test compares the recorded sources against the expected order.
 */
package com.peltera.runwithtreadr.services;

import android.content.Intent;
import android.net.Uri;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The trainer's clips play one after the other, also when a list comes in mid-clip or after a clip that cannot be opened. */
@RunWith(RobolectricTestRunner.class)
public class WorkoutServiceTest {

    /**
     * The provider appends to this list each time the player looks up a source, so its order is
     * the order in which clips were opened.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Robolectric knows a clip by its resource URI; every one plays for 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    @Test
    public void aListArrivingWhileAClipPlaysIsQueuedAfterIt() {
        WorkoutService service = Robolectric.buildService(WorkoutService.class).create().get();
        service.onStartCommand(play(R.raw.intro_1, R.raw.intro_2, R.raw.intro_3), 0, 1);
        // At 150 ms, intro_1 (0 to 100 ms) has finished and the second clip has started.
        TestSupport.idleFor(150);
        // intro_2 is playing
        service.onStartCommand(play(R.raw.intro_4), 0, 2);
        // 1000 ms is more than enough for the two remaining 100 ms clips, intro_3 and intro_4, to
        // play after intro_2.
        TestSupport.idleFor(1000);

        assertEquals(Arrays.asList(clip(R.raw.intro_1), clip(R.raw.intro_2), clip(R.raw.intro_3), clip(R.raw.intro_4)),
                played);
    }

    @Test
    public void aVoiceFileThatCannotBeOpenedLeavesTheNextListsHeard() {
        // an additional voice whose first clip's file is gone
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            // Returning no media info for the first source makes that file fail to open; every
            // later source plays normally.
            return played.size() == 1 ? null : new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        Uri gone = Uri.fromFile(new File("voices/voice_anna/voice_anna_80.mp3"));
        Uri there = Uri.fromFile(new File("voices/voice_anna/voice_anna_81.mp3"));
        WorkoutService service = Robolectric.buildService(WorkoutService.class).create().get();
        service.onStartCommand(playUri(gone), 0, 1);
        service.onStartCommand(playUri(there), 0, 2);
        TestSupport.idleFor(1000);

        // Both sources were opened, in order, so the failed file did not keep the next list from
        // playing.
        assertEquals(Arrays.asList(DataSource.toDataSource(RuntimeEnvironment.getApplication(), gone),
                DataSource.toDataSource(RuntimeEnvironment.getApplication(), there)), played);
    }

    private static Intent playUri(Uri clip) {
        // Additional voices arrive as file URIs in a parcelable list extra, flagged by
        // extraAdditionalVoice.
        return new Intent(RuntimeEnvironment.getApplication(), WorkoutService.class).setAction("actionPlayTrainer")
                .putExtra("extraAdditionalVoice", true)
                .putParcelableArrayListExtra("extraVoiceFileListUri", new ArrayList<>(Arrays.asList(clip)));
    }

    private static Intent play(Integer... clips) {
        // Built-in clips arrive as raw resource ids in an Integer list extra.
        return new Intent(RuntimeEnvironment.getApplication(), WorkoutService.class).setAction("actionPlayTrainer")
                .putExtra("extraVoiceFileList", new ArrayList<>(Arrays.asList(clips)));
    }

    private static DataSource clip(int id) {
        // Matches the android.resource URI form in which a raw resource reaches the media player,
        // so these sources compare equal to the recorded ones.
        return DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + id);
    }
}
