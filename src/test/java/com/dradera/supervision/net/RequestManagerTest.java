package com.dradera.supervision.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dradera.supervision.AppRun;
import com.dradera.supervision.bean.PersonInfo;
import com.dradera.supervision.map.MapPresenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * MapPresenter and RequestManager against the server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void savedAreaComesBackAsItsPoints() {
        AppRun.Viewer saved = new AppRun.Viewer();
        MapPresenter.addMapArea("9", "113.0,23.0|113.1,23.1|113.2,23.0", saved);
        assertTrue(saved.await().saved);
        AppRun.Viewer loaded = new AppRun.Viewer();
        MapPresenter.getMapArea("9", loaded);
        assertEquals(Arrays.asList("113.0,23.0", "113.1,23.1", "113.2,23.0"), loaded.await().area);
    }

    @Test
    public void uploadedFixShowsInPersonsAndTheFiltersNarrow() {
        AppRun.upload("2", "201", "113.5,23.5");

        PersonInfo all = AppRun.persons("201", "2", today, null);
        assertEquals(2, all.content.size());
        assertEquals("赵工", all.content.get(0).nickname);
        assertEquals("113.5,23.5", all.content.get(0).point);
        assertTrue(all.content.get(0).time1.startsWith(today));
        assertTrue(all.time.contains(today));
        assertNull(AppRun.persons("201", "2", "2000-01-01", "").content.get(0).point);
        PersonInfo named = AppRun.persons("201", "2", today, "钱工");
        assertEquals(1, named.content.size());
        assertEquals("钱工", named.content.get(0).nickname);
    }

    @Test
    public void errorsReachTheViewerWithAMessage() throws Exception {
        AppRun.Viewer unknown = new AppRun.Viewer();
        MapPresenter.getPersons("101", "404", today, "", unknown);
        assertEquals("未知项目: 404", unknown.await().error);

        String server = System.getProperty("supervision.server");
        System.setProperty("supervision.server", "http://127.0.0.1:" + AppRun.freePort());
        try {
            AppRun.Viewer offline = new AppRun.Viewer();
            MapPresenter.getMapArea("9", offline);
            assertTrue(offline.await().error, offline.error.startsWith("网络错误"));
        } finally {
            System.setProperty("supervision.server", server);
        }
    }
}
