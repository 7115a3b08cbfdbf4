/*
 * Checks two behaviours of HttpConnector against the stub server. resolve swaps a URL's scheme,
 * host and port for those of the "toys.server" setting and keeps its path and query. httpPost
 * hands each answer to its callback on the main looper's thread, with null standing for a failed
 * call.
 */
package com.selneria.android.toys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.selneria.android.toys.entity.ProtocolRequest;
import com.selneria.android.toys.entity.ProtocolResponse;
import com.selneria.android.toys.uitls.GsonUtil;
import com.selneria.android.toys.uitls.HttpConnector;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class HttpRulesTest extends ServerTest {

    @Test
    public void settingReplacesSchemeHostAndPortAndKeepsPath() {
        assertEquals(server.base() + "/user/info.do?a=1", HttpConnector.resolve("https://api.toybox.example/user/info.do?a=1"));
        // Once the property is cleared, resolve returns the URL unchanged.
        System.clearProperty("toys.server");
        assertEquals("https://api.toybox.example/user/info.do", HttpConnector.resolve("https://api.toybox.example/user/info.do"));
    }


    @Test
    public void answersArriveOnTheMainThreadAndFailuresAsNull() throws Exception {
        // Each callback adds its thread and then its answer, so entries 0 and 2 are threads and
        // entries 1 and 3 are answers, whichever request finishes first.
        final List<Object> seen = new ArrayList<>();
        String json = new ProtocolRequest().toJsonString();
        HttpConnector.getInstance().httpPost("http://api.toybox.example/app/launch.do", json, response -> {
            seen.add(Thread.currentThread());
            seen.add(response);
        });
        HttpConnector.getInstance().httpPost("http://api.toybox.example/no/such/path.do", json, response -> {
            seen.add(Thread.currentThread());
            seen.add(response);
        });
        waitFor("both answers", () -> seen.size() == 4);
        assertSame(Looper.getMainLooper().getThread(), seen.get(0));
        assertSame(Looper.getMainLooper().getThread(), seen.get(2));
        // The order of the two answers is not fixed, so the test only requires one null and parses
        // whichever answer is not null.
        assertTrue(seen.contains(null));
        assertTrue(GsonUtil.parse((String) (seen.get(1) != null ? seen.get(1) : seen.get(3)), ProtocolResponse.class).isSucess());
    }
}
