/*
 * Robolectric test of JSCore, which loads a script file, exposes one global object and calls
 * functions on its modules. The script defines lib.events with a synchronous add and a
 * promise-returning analyse. runJS returns add's value directly, while runJSPromise reports later
 * through OnPromise. The test waits for those reports by sleeping and idling the main looper. A
 * last run against a missing module checks that it does not block a later call made from another
 * thread.
 */
package com.tencent.icreate.libjscore;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JSCoreTest {
    /**
     * analyse rejects an empty list and otherwise maps each fight to its name and hits times
     * weight. It also calls console.log, so the engine must provide console.
     */
    private static final String SCRIPT = "var lib = { events: {"
            + " add: function (a, b) { return a + b; },"
            + " analyse: function (fights, opts) { console.log('analysing', fights.length);"
            + "   if (fights.length === 0) { return Promise.reject('no fights'); }"
            + "   return Promise.resolve(fights.map(function (f) { return { name: f.name, score: f.hits * opts.weight }; })); }"
            + "} };";

    @Test
    public void scriptsRunAndTheirPromisesSettleOnTheMainThread() throws Exception {
        File script = File.createTempFile("events", ".js");
        Files.write(script.toPath(), SCRIPT.getBytes());
        JSCore.INSTANCE.initJSCore(script.getPath(), "lib");
        // assertEquals(5, ...) compares boxed values, so the sum of 2 and 3 must come back as the
        // Integer 5, not a double.
        assertEquals(5, JSCore.INSTANCE.runJS("events", "add", Arrays.asList(2, 3)));

        List<String> settled = new CopyOnWriteArrayList<>();
        OnPromise listener = new OnPromise() {
            public void onResolve(List<?> resultList) { settled.add("resolve " + resultList); }
            public void onReject(List<?> resultList) { settled.add("reject " + resultList); }
        };
        java.util.Map<String, Object> fight = new java.util.HashMap<>();
        fight.put("name", "boss");
        fight.put("hits", 4);
        JSCore.INSTANCE.runJSPromise("events", "analyse",
                Arrays.asList(Collections.singletonList(fight), Collections.singletonMap("weight", 2.5)), listener);
        JSCore.INSTANCE.runJSPromise("events", "analyse",
                Arrays.asList(Collections.emptyList(), Collections.singletonMap("weight", 1)), listener);
        for (int i = 0; i < 200 && settled.size() < 2; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // 4 hits times weight 2.5 gives a score of 10, written without a decimal. Each list holds
        // one element: the resolved array or the rejection reason.
        assertEquals(Arrays.asList("resolve [[{\"name\":\"boss\",\"score\":10}]]", "reject [no fights]"), settled);

        // A promise whose module is missing ends at once and holds up no later run.
        JSCore.INSTANCE.runJSPromise("missing", "add", Collections.emptyList(), listener);
        Thread.sleep(200);
        // A fresh thread with a 5 s timeout turns a hang into a TimeoutException instead of a
        // stuck test.
        assertEquals(5, Executors.newSingleThreadExecutor()
                .submit(() -> JSCore.INSTANCE.runJS("events", "add", Arrays.asList(2, 3))).get(5, TimeUnit.SECONDS));
    }
}
