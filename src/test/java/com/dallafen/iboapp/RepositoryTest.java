/*
 * Tests how the repository imports an M3U playlist and how the database opener treats an older
 * file, using the Android application that Robolectric supplies as the context. The two import
 * tests pass a playlist to saveChannelList as a UTF-8 byte stream. They then read back each
 * module's streams and category rows and compare whole lists in one assert, through helpers that
 * reduce streams to titles and categories to "title:count" strings. The third test writes a
 * version-1 SQLite file under the app's database name. It clears the cached database instance so
 * that getDatabase has to open that file.
 */
package com.dallafen.iboapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dallafen.iboapp.room.IboDatabaseKt;
import com.dallafen.iboapp.room.IboRepository;
import com.dallafen.iboapp.room.IboRepositoryKt;
import com.dallafen.iboapp.room.StreamCategory;
import com.dallafen.iboapp.room.StreamInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    @Before
    public void setUp() {
        // Runs before every test, so the counts asserted below depend only on the playlist each
        // test saves.
        AppTestSupport.resetAppState();
    }

    @Test
    public void saveChannelListSplitsAnM3uPlaylistIntoLiveMoviesAndSeries() throws Exception {
        // Three entries go to live, one to movies and one to series. The live entries cover a logo
        // on one entry only, a URL padded with spaces and ending in CRLF, and a "News" group that
        // comes back after "Sports".
        String m3u = "#EXTM3U x-tvg-url=\"\"\n"
                + "#EXTINF:-1 tvg-name=\"Harbour News\" tvg-logo=\"http://logos/harbour.png\" group-title=\"News\",Harbour News\n"
                + "http://panel/live/u/p/101.ts\n"
                + "#EXTINF:-1 tvg-name=\"Pitchside\" group-title=\"Sports\",Pitchside\n"
                + "  http://panel/live/u/p/103.ts  \r\n"
                + "#EXTINF:-1 tvg-name=\"World Desk\" group-title=\"News\",World Desk\n"
                + "http://panel/live/u/p/102.ts\n"
                + "#EXTINF:-1 tvg-name=\"Winter Orchard\" group-title=\"Drama\",Winter Orchard\n"
                + "http://panel/movie/u/p/202.mkv\n"
                + "#EXTINF:-1 tvg-name=\"Flatmates S01E01\" group-title=\"Comedy\",Flatmates S01E01\n"
                + "http://panel/series/u/p/3001.mp4\n";
        IboRepository repository = IboRepositoryKt.getRepository(RuntimeEnvironment.getApplication());
        // Saved streams carry the current playlist key, which the assert on World Desk reads back
        // as "p2".
        repository.setCurrentPlaylist("p2");

        assertTrue(repository.saveChannelList(new ByteArrayInputStream(m3u.getBytes(StandardCharsets.UTF_8))));

        List<StreamInfo> live = repository.loadLiveTVStreams(false);
        assertEquals(List.of("Harbour News", "Pitchside", "World Desk"), titles(live));
        // The padded line comes back without its spaces or its trailing CR, so the URL is trimmed
        // before it is stored.
        assertEquals("http://panel/live/u/p/103.ts", live.get(1).getUrl());
        assertEquals("http://logos/harbour.png", live.get(0).getImgUrl());
        // An entry with no tvg-logo gets an empty image URL, not null.
        assertEquals("", live.get(1).getImgUrl());
        assertEquals("p2", live.get(2).getPlaylist());
        // "News" comes back after "Sports": the third channel joins the first one's category.
        assertEquals(live.get(0).getCatId(), live.get(2).getCatId());
        // Every module list starts with three fixed rows: an "All" row holding the module total (3
        // here), then Favorites and Recently Viewed at 0. Groups follow in the order they first
        // appear, with News at 2 (Harbour News and World Desk) and Sports at 1.
        assertEquals(List.of("All Channels:3", "Favorites:0", "Recently Viewed:0", "News:2", "Sports:1"),
                categories(repository.getLiveTVCategories()));
        // Index 4 is Sports, after the three fixed rows and News. Its categoryId is the string
        // form of the numeric catId held by the Pitchside stream.
        assertEquals(String.valueOf(live.get(1).getCatId()), repository.getLiveTVCategories().get(4).getCategoryId());

        assertEquals(List.of("Winter Orchard"), titles(repository.getMovieStreams()));
        // Movies are stored with module type 2 and series with module type 3.
        assertEquals(2, repository.getMovieStreams().get(0).getModuleType());
        assertEquals(List.of("All Movies:1", "Favorites:0", "Recently Viewed:0", "Drama:1"),
                categories(repository.getMovieCategories()));
        assertEquals(List.of("Flatmates S01E01"), titles(repository.getSeriesStreams()));
        assertEquals(3, repository.getSeriesStreams().get(0).getModuleType());
        assertEquals(List.of("All Series:1", "Favorites:0", "Recently Viewed:0", "Comedy:1"),
                categories(repository.getSeriesCategories()));
    }

    @Test
    public void saveChannelListKeepsKindsApartWithinAGroupAndTakesEntriesWithoutAGroupOrAUrl() throws Exception {
        // The "Evening" group is used by both a channel and a movie. One entry has no group-title,
        // and the last entry line has no URL after it.
        String m3u = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-name=\"Harbour News\" group-title=\"Evening\",Harbour News\n"
                + "http://panel/live/u/p/101.ts\n"
                // a movie right after a channel of the same group
                + "#EXTINF:-1 tvg-name=\"Winter Orchard\" group-title=\"Evening\",Winter Orchard\n"
                + "http://panel/movie/u/p/202.mkv\n"
                // no group-title
                + "#EXTINF:-1 tvg-name=\"Open Air\" tvg-logo=\"http://logos/air.png\",Open Air\n"
                + "http://panel/live/u/p/105.ts\n"
                // the last entry line has no URL line after it
                + "#EXTINF:-1 tvg-name=\"Cut Off\" group-title=\"Evening\",Cut Off\n";
        IboRepository repository = IboRepositoryKt.getRepository(RuntimeEnvironment.getApplication());

        assertTrue(repository.saveChannelList(new ByteArrayInputStream(m3u.getBytes(StandardCharsets.UTF_8))));

        // "Cut Off" is missing because its entry line has no URL line after it, while "Open Air"
        // is kept even though it has no group.
        assertEquals(List.of("Harbour News", "Open Air"), titles(repository.getLiveTVStreams()));
        // The live "Evening" row counts only the channel, because the movie of the same group is
        // counted under Movies. The entry with no group-title is listed under a category with an
        // empty title.
        assertEquals(List.of("All Channels:2", "Favorites:0", "Recently Viewed:0", "Evening:1", ":1"),
                categories(repository.getLiveTVCategories()));
        assertEquals("http://logos/air.png", repository.getLiveTVStreams().get(1).getImgUrl());
        assertEquals(List.of("Winter Orchard"), titles(repository.getMovieStreams()));
        assertEquals(List.of("All Movies:1", "Favorites:0", "Recently Viewed:0", "Evening:1"),
                categories(repository.getMovieCategories()));
        // The movie's catId points at the Movies module's own "Evening" row at index 3, not at the
        // live row with the same title.
        assertEquals(String.valueOf(repository.getMovieStreams().get(0).getCatId()),
                repository.getMovieCategories().get(3).getCategoryId());
    }

    @Test
    public void getDatabaseRebuildsTheDatabaseOfAnOlderVersion() {
        Context context = RuntimeEnvironment.getApplication();
        // Creates, at the path the app opens for "ibo_db", a file whose schema and user version
        // (1) are set by hand.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("ibo_db"), null);
        old.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY, title TEXT)");
        old.setVersion(1);
        old.close();
        // Without clearing the cached instance by reflection, getDatabase could hand back a
        // database opened earlier in the process and never touch the file written above.
        AppTestSupport.setStatic(IboDatabaseKt.class, "databaseInstance", null);

        // The old file has only a channels table. A category query that runs and finds nothing
        // shows the file was opened with the current tables in place of the old ones.
        assertTrue(IboDatabaseKt.getDatabase(context).getIboDao().getCategories("1").isEmpty());
    }

    /**
     * Keeps stream order, so the asserts also check the order in which entries were stored.
     */
    private static List<String> titles(List<StreamInfo> streams) {
        List<String> out = new ArrayList<>();
        for (StreamInfo s : streams) {
            out.add(s.getTitle());
        }
        return out;
    }

    /**
     * Joining title and count as "News:2" lets one equality check both the order of the rows and
     * each row's count.
     */
    private static List<String> categories(List<StreamCategory> categories) {
        List<String> out = new ArrayList<>();
        for (StreamCategory c : categories) {
            out.add(c.getTitle() + ":" + c.getStreamCount());
        }
        return out;
    }
}
