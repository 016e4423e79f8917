/*
 * Tests the response cache of CHOkHttpHelper.getRequestWithParam against a local server. The
 * Answers callback collects each body, or the word failure, in order of arrival. A cached body is
 * handed over before the call returns, and a network request follows unless the update time equals
 * the previous one. A refused answer is not stored.
 */
package com.robot.td.minirobot.utils.http;

import com.robot.td.minirobot.Await;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CHOkHttpHelperTest {

    public static class Answers extends CHBaseCallback {
        public final List<String> bodies = new ArrayList<>();

        @Override
        public void onFailure(IOException e) {
            bodies.add("failure");
        }

        @Override
        public void onSuccess(String response) {
            bodies.add(response);
        }
    }

    @BeforeClass
    public static void startServer() {
        VendorServer.start();
    }

    public static Answers request(String url, String updateTime) throws Exception {
        Answers answers = new Answers();
        CHOkHttpHelper.getInstance().getRequestWithParam(url, updateTime, answers);
        return answers;
    }

    @Test
    public void cachedAnswerComesFirstAndTheFreshOneAfter() throws Exception {
        final Answers first = request(CHOkHttpHelper.productGroupUrl, "t1");
        // Nothing is cached yet, so nothing arrives before the network answer.
        assertEquals(0, first.bodies.size());
        Await.until(() -> first.bodies.size() == 1);
        assertTrue(first.bodies.get(0).contains("\"rows\""));

        final Answers second = request(CHOkHttpHelper.productGroupUrl, "t2");
        // The first call's body comes from the cache before request returns; the new update time
        // t2 still sends a request, whose body is the second entry.
        assertEquals(1, second.bodies.size());
        assertEquals(first.bodies.get(0), second.bodies.get(0));
        Await.until(() -> second.bodies.size() == 2);
    }

    @Test
    public void unchangedUpdateTimeStopsTheRequest() throws Exception {
        final Answers first = request(CHOkHttpHelper.productGroupUrl, "t1");
        Await.until(() -> first.bodies.size() == 1);

        Answers again = request(CHOkHttpHelper.productGroupUrl, "t1");
        // The sleep and the idled main looper give a late answer time to arrive, so a count of one
        // shows that only the cached body came.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, again.bodies.size());
    }

    @Test
    public void refusedAnswerIsNotCached() throws Exception {
        String url = CHOkHttpHelper.apiBaseUrl + "/api/NoSuchThing";
        final Answers first = request(url, "t1");
        Await.until(() -> first.bodies.size() == 1);
        // The server's refusal reaches onSuccess as a body with success false, not onFailure.
        assertTrue(first.bodies.get(0).contains("\"success\":false"));

        Answers again = request(url, "t1");
        // Checked without waiting: the update time is unchanged, yet no cached body arrives, so
        // the refusal was not stored.
        assertEquals(0, again.bodies.size());
    }
}
