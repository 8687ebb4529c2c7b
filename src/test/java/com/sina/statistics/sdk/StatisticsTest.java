/*
 * Tests of the statistics SDK against the test server's collector, checking events both as
 * received there and as rows left in DataDao. A sent event must leave no local row. A refused send
 * keeps its row unsent until a later event's pass sends both. CheckDataService must end its worker
 * thread once destroyed.
 */
package com.sina.statistics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sina.pas.AppTest;
import com.sina.statistics.sdk.event.BaseEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import zserver.ServerState;

public class StatisticsTest extends AppTest {

    private static List<BaseEvent> stored() {
        return new DataDao(RuntimeEnvironment.getApplication()).findAll();
    }

    private JSONArray received() throws Exception {
        return new JSONArray(ServerState.events(server));
    }

    @Test
    public void aStartEventReachesTheCollectorAndLeavesNoUnsentRow() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        SinaStatistics.getInstance().onApplicationStart(context);
        // Both must hold: the collector got the event and the local row was deleted after sending.
        await(() -> received().length() == 1 && stored().isEmpty());
        JSONObject event = received().getJSONObject(0);
        assertEquals("start", event.getString("conv_id"));
        assertEquals("android", event.getString("platform"));
        assertEquals("sinaz-android", event.getString("appId"));
    }

    @Test
    public void aFailedSendKeepsTheRowAndTheNextPassSendsIt() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        ServerState.setCollectorDown(server, true);
        SinaStatistics.getInstance().onRegister(context);
        await(() -> ServerState.refusedEvents(server) == 1);
        // Gives the SDK ten short rounds to retry or drop the row before checking that it neither
        // resent nor deleted it.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(1, stored().size());
        assertEquals(Constants.HAS_NOT_SENDED, stored().get(0).getDataState());
        assertEquals(0, received().length());

        ServerState.setCollectorDown(server, false);
        SinaStatistics.getInstance().onApplicationStart(context);
        // The kept register event goes out together with the new start event.
        await(() -> received().length() == 2 && stored().isEmpty());
        String sent = received().toString();
        assertTrue(sent, sent.contains("\"conv_id\":\"register\"") && sent.contains("\"conv_id\":\"start\""));
    }

    private static int workers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Counts live threads named "myHandlerThread" across the whole JVM.
            count += thread.getName().equals("myHandlerThread") && thread.isAlive() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theCheckServiceEndsItsWorkerWhenDestroyed() throws Exception {
        // A baseline is taken because threads from other tests may still be alive, so the test
        // waits for a return to it rather than for zero.
        final int before = workers();
        Robolectric.buildService(CheckDataService.class).create().destroy();
        await(() -> workers() == before);
    }
}
