/*
 * Robolectric tests for the HTTP component. They cover retry timing against a virtual clock,
 * argument checks on the settings, headers and user agent as seen by a loopback echo server, date
 * formatting in request bodies, and how subscriptions end with an activity. HttpManager is a
 * process-wide singleton, so a test that changes a setting puts it back.
 */
package com.as.component.http.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.webkit.WebSettings;

import com.as.component.http.RequestCallback;
import com.as.component.http.e.RetryFunction;
import com.as.outsource.cosco.remotemonitor.LoginActivity;
import com.as.outsource.cosco.remotemonitor.TestApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subjects.PublishSubject;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class HttpComponentTest {

    /**
     * The relative path echo resolves against a base URL ending in /api/, which reaches the
     * server's /api/echo context.
     */
    interface EchoApi {
        @GET("echo")
        Observable<Map<String, String>> echo();
    }

    private HttpServer server;

    @After
    public void tearDown() {
        // Removes the TestScheduler hook so later tests get the real computation scheduler back.
        RxJavaPlugins.reset();
        if (server != null) {
            server.stop(0);
        }
    }

    /** A loopback server that answers each request with the headers it carried. */
    private String echoServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/echo", exchange -> {
            byte[] body = ("{\"User-Agent\":\"" + exchange.getRequestHeaders().getFirst("User-Agent")
                    + "\",\"X-Token\":\"" + exchange.getRequestHeaders().getFirst("X-Token") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    @Test
    public void ioErrorsAreRetriedWithAGrowingDelayAndOtherErrorsPassAtOnce() {
        TestScheduler clock = new TestScheduler();
        // The retry delays run on the computation scheduler, so swapping in the TestScheduler lets
        // the test move time by hand.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        AtomicInteger attempts = new AtomicInteger();
        // defer counts each subscription, so attempts equals the number of tries so far.
        TestObserver<Object> failing = Observable.defer(() -> {
            attempts.incrementAndGet();
            return Observable.error(new IOException("down"));
        }).retryWhen(new RetryFunction(3, 1000)).test();

        // Trace: try 1 happens at subscription. At 999 ms there is still 1 try, and at 1000 ms try
        // 2. Try 3 follows 2000 ms later and try 4 3000 ms after that, so each wait is retryDelay
        // times the attempt number.
        int[] waits = {1000, 2000, 3000};
        for (int i = 0; i < waits.length; i++) {
            clock.advanceTimeBy(waits[i] - 1, TimeUnit.MILLISECONDS);
            assertEquals(i + 1, attempts.get());
            clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
            assertEquals(i + 2, attempts.get());
        }
        // After three retries the fourth IOException passes through.
        failing.assertError(IOException.class);

        // No time is advanced, so the IllegalStateException must arrive without any retry.
        Observable.error(new IllegalStateException()).retryWhen(new RetryFunction(3, 1000)).test()
                .assertError(IllegalStateException.class);
    }

    @Test
    public void settingsRejectNegativeValuesAndSkipNulls() {
        HttpManager manager = HttpManager.getInstance();
        // Each negative setting, on the manager or on a RequestBuilder, must throw
        // IllegalArgumentException.
        for (Runnable negative : new Runnable[]{() -> manager.setRetryCount(-1), () -> manager.setRetryDelay(-1),
                () -> RequestBuilder.create().setRetryCount(-1), () -> RequestBuilder.create().setRetryDelay(-1)}) {
            try {
                negative.run();
                fail("negative value accepted");
            } catch (IllegalArgumentException expected) {
                // the setting is refused
            }
        }
        // Zero is accepted, and the default is restored right after for the other tests sharing
        // the singleton.
        assertEquals(0, manager.setRetryCount(0).getRetryCount());
        manager.setRetryCount(HttpManager.DEFAULT_RETRY_COUNT);

        // The fields are package-private and reachable because the test sits in the same package.
        int interceptors = manager.interceptors.size();
        manager.addInterceptor(null).addNetworkInterceptor(null).addConverterFactory(null).addCallAdapterFactory(null);
        assertEquals(interceptors, manager.interceptors.size());
        assertTrue(manager.converterFactories.isEmpty() && manager.callAdapterFactories.isEmpty());
    }

    @Test
    public void servicesSendTheirHeadersAndTheUserAgent() throws IOException {
        String url = echoServer();
        // A builder's own headers and timeout apply to the services it creates.
        Map<String, String> fromBuilder = RequestBuilder.create().setBaseUrl(url)
                .setHeaders(Collections.singletonMap("X-Token", "t1")).setConnectTimeout(5000)
                .create(EchoApi.class).echo().blockingFirst();
        assertEquals("t1", fromBuilder.get("X-Token"));

        Map<String, String> fromManager = HttpManager.getInstance().create(url, EchoApi.class).echo().blockingFirst();
        // Services from the manager carry the default WebView user agent.
        assertEquals(WebSettings.getDefaultUserAgent(RuntimeEnvironment.getApplication()), fromManager.get("User-Agent"));

        // A service made for another address leaves the set base URL to the services made later.
        HttpManager manager = HttpManager.getInstance().setBaseUrl(url);
        manager.create(url.replace("/api/", "/other/"), EchoApi.class);
        // An identical echo shows the default service still goes to the first base URL, not the
        // other address.
        assertEquals(fromManager, manager.create(EchoApi.class).echo().blockingFirst());
    }

    @Test
    public void datesGoOutWithTheHourOfTheDay() throws IOException {
        // A 15:30 time must come out with hour 15, so the pattern uses the 24-hour field.
        Date afternoon = new GregorianCalendar(2026, Calendar.DECEMBER, 15, 15, 30, 0).getTime();
        // The converter comes from the manager's Retrofit, so this checks the JSON setup its
        // services use.
        Converter<Date, RequestBody> toJson = HttpManager.getInstance().getRetrofit("http://127.0.0.1/")
                .requestBodyConverter(Date.class, new Annotation[0], new Annotation[0]);
        Buffer body = new Buffer();
        toJson.convert(afternoon).writeTo(body);
        assertEquals("\"2026-12-15 15:30:00\"", body.readUtf8());
    }

    @Test
    public void subscriptionsEndWithTheActivityAndRequestsRunTheirCallback() {
        // setup runs create, start and resume, giving a live activity.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        PublishSubject<String> bound = PublishSubject.create();
        HttpManager.getInstance().subscribe(screen.get(), bound, new Recorder());
        // Waits until the subscription is in place before tearing the screen down.
        TestApp.await(bound::hasObservers);
        screen.pause().stop().destroy();
        // Destroying the activity must remove the observer from the subject.
        TestApp.await(() -> !bound.hasObservers());

        Recorder received = new Recorder();
        HttpManager.getInstance().request((RequestCallback<String>) () -> Observable.just("reply"), received);
        TestApp.await(() -> received.items.contains("reply"));
        assertFalse(received.items.isEmpty());

        Recorder failed = new Recorder();
        // A callback that returns null must reach onError with exactly this message.
        HttpManager.getInstance().request((RequestCallback<String>) () -> null, failed);
        TestApp.await(() -> !failed.items.isEmpty());
        assertEquals("observable is null!", ((Throwable) failed.items.get(0)).getMessage());
    }

    private static class Recorder extends DisposableObserver<Object> {
        /**
         * Synchronized because callbacks may arrive on a different thread from the one making the
         * assertions.
         */
        final List<Object> items = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onNext(Object item) {
            items.add(item);
        }

        @Override
        public void onError(Throwable e) {
            items.add(e);
        }

        @Override
        public void onComplete() {
        }
    }
}
