/*
 * Exercises the static bridges the engine calls into: HTTP transfers, browser and network queries,
 * video playback and analytics. Each test starts the game with the main expansion file in place
 * and a MockWebServer on a free local port. The dispatcher records each request's method,
 * Content-Type, Authorization, Cookie and body in arrival order, so a test can compare that list
 * with what the bridge should have sent. The tt.transferData property supplies the engine's body
 * and tt.transferChunk sets its piece size. Both are cleared after each test so that they do not
 * carry into later tests.
 */
package com.tt.tech;

import static com.tt.tech.AndroidHost.launch;
import static com.tt.tech.AndroidHost.placeMainObb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EngineBridgesTest
{
	private TTActivity activity;
	private final MockWebServer server = new MockWebServer();
	private String base;
	/**
	 * Filled on the server's thread, one entry per request; it is read only after the bridge call
	 * has returned with the reply.
	 */
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void startGameAndServer() throws Exception
	{
		placeMainObb();
		activity = launch().get();

		// "/ok" answers 200 with a body and a cookie; any other path 404
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request)
			{
				// A missing header reads as null, hence the literal null in the expected lines.
				// The body is read whole as UTF-8, so a character cut in two would not match.
				requests.add(request.getMethod() + " " + request.getHeader("Content-Type") + " " + request.getHeader("Authorization") + " "
					+ request.getHeader("Cookie") + " " + request.getBody().readUtf8());
				if (request.getPath().equals("/ok"))
				{
					return new MockResponse().addHeader("Set-Cookie", "sid=abc").setBody("reply");
				}
				return new MockResponse().setStatus("HTTP/1.1 404 Not Found").setBody("gone");
			}
		});
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		base = "http://127.0.0.1:" + server.getPort();
	}

	@After
	public void stopServer() throws IOException
	{
		server.shutdown();
		System.clearProperty("tt.transferData");
		System.clearProperty("tt.transferChunk");
	}

	@Test
	public void verbsSendHeadersAndTheEngineBodyAndCookiesComeBack()
	{
		System.setProperty("tt.transferData", "{\"score\":7}");
		String url = base + "/ok";

		// Bridge calls return 1 on success and 0 on failure; the reply body and status are read
		// afterwards through separate getters.
		assertEquals(1, NuHTTPTransferJob_android.Get(url, "application/json", "Bearer t"));
		assertEquals("reply", new String(NuHTTPTransferJob_android.GetReturnData()));
		assertEquals(200, NuHTTPTransferJob_android.GetHTTPResponse());
		assertEquals(1, NuHTTPTransferJob_android.Post(url, "application/json", "Bearer t"));
		assertEquals(1, NuHTTPTransferJob_android.Put(url, "text/plain", "Bearer t"));
		assertEquals(1, NuHTTPTransferJob_android.Delete(url, "text/plain", ""));

		// The GET sends no cookie and no body even though tt.transferData is set. The sid cookie
		// from its reply goes out on every later request. An empty Authorization is left out
		// rather than sent empty, and only POST and PUT carry the body.
		assertEquals(Arrays.asList(
			"GET application/json Bearer t null ",
			"POST application/json Bearer t sid=abc {\"score\":7}",
			"PUT text/plain Bearer t sid=abc {\"score\":7}",
			"DELETE text/plain null sid=abc "), requests);
	}

	@Test
	public void aBodyHandedOutInPiecesArrivesWhole()
	{
		// the engine's pieces of three bytes split the two-byte characters
		System.setProperty("tt.transferData", "na\u00efve caf\u00e9");
		// The expected line holds the whole string, so the bridge has to join the raw pieces
		// before decoding rather than decode each piece.
		System.setProperty("tt.transferChunk", "3");

		assertEquals(1, NuHTTPTransferJob_android.Post(base + "/ok", "text/plain", null));
		assertEquals(Arrays.asList("POST text/plain null null na\u00efve caf\u00e9"), requests);
	}

	@Test
	public void failuresReturnZeroWithTheirReason()
	{
		// A 404 returns 0; the error string is the reason phrase from the status line, and the
		// status code is still recorded.
		assertEquals(0, NuHTTPTransferJob_android.Get(base + "/missing", "text/plain", null));
		assertEquals("Not Found", NuHTTPTransferJob_android.GetErrorString());
		assertEquals(404, NuHTTPTransferJob_android.GetHTTPResponse());

		// Text that is not a URL also returns 0, with Malformed URL as the reason.
		assertEquals(0, NuHTTPTransferJob_android.Get("no url", "text/plain", null));
		assertEquals("Malformed URL", NuHTTPTransferJob_android.GetErrorString());
	}

	private static Object callPrivate(String name, Object... args) throws Exception
	{
		// Each parameter type is String, so only all-String signatures are found; with no
		// arguments it finds a no-arg method such as IsOnline.
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method method = NuHTTPTransferJob_android.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, args);
	}

	@Test
	public void browserAndNetworkState() throws Exception
	{
		// OpenInBrowser returns 1 and starts an ACTION_VIEW intent for the URL from the
		// application.
		assertEquals(1, callPrivate("OpenInBrowser", "https://example.org/news"));
		Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/news", browser.getDataString());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Both the Wi-Fi entry and the active network are set here and both are cleared below, so
		// each query sees the same state whichever one it reads.
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		assertEquals(true, callPrivate("IsWIFIConnected"));
		assertEquals(true, callPrivate("IsOnline"));

		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
			ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(false, callPrivate("IsWIFIConnected"));
		assertEquals(false, callPrivate("IsOnline"));
	}

	@Test
	public void videoPlaysPausesEndsAndCloses() throws Exception
	{
		// the decoder knows a 3 second stream
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/intro.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The shadow has no media info for this path, so opening it fails and returns 0; the
		// registered 3000 ms stream returns 1.
		assertEquals(0, NuFmvStreamAndroidMediaPlayer.open("/sdcard/unknown.mp4"));
		assertEquals(1, NuFmvStreamAndroidMediaPlayer.open("/sdcard/intro.mp4"));

		NuFmvStreamAndroidMediaPlayer.start(7);
		assertTrue(NuFmvStreamAndroidMediaPlayer.isPlaying());
		assertEquals(3000f, NuFmvStreamAndroidMediaPlayer.getLength(), 0f);
		// Idling 1000 ms advances the shadow's playback clock, so position reads 1000; the later
		// 2000 ms reach the end of the 3000 ms stream, and IsEOS turns true.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(1000f, NuFmvStreamAndroidMediaPlayer.getPosition(), 0f);
		assertEquals(0, NuFmvStreamAndroidMediaPlayer.waitForNextFrame());
		NuFmvStreamAndroidMediaPlayer.getNextFrame();

		NuFmvStreamAndroidMediaPlayer.pause();
		assertFalse(NuFmvStreamAndroidMediaPlayer.isPlaying());
		NuFmvStreamAndroidMediaPlayer.resume();
		assertTrue(NuFmvStreamAndroidMediaPlayer.isPlaying());
		assertFalse(NuFmvStreamAndroidMediaPlayer.IsEOS());
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertTrue(NuFmvStreamAndroidMediaPlayer.IsEOS());

		// Starting again clears the end-of-stream state, and stop sets it back.
		NuFmvStreamAndroidMediaPlayer.start(7);
		assertFalse(NuFmvStreamAndroidMediaPlayer.IsEOS());
		NuFmvStreamAndroidMediaPlayer.stop();
		assertTrue(NuFmvStreamAndroidMediaPlayer.IsEOS());

		// The player is taken from the private field before close so that its shadow can be
		// checked afterwards; END is the state of a released MediaPlayer.
		Field field = NuFmvStreamAndroidMediaPlayer.class.getDeclaredField("m_mediaPlayer");
		field.setAccessible(true);
		MediaPlayer player = (MediaPlayer) field.get(null);
		NuFmvStreamAndroidMediaPlayer.close();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void analyticsReachTheStandIn()
	{
		NuAnalyticsFlurry_android.StartSession("FLURRY-KEY");
		NuAnalyticsFlurry_android.Event("level_complete");
		NuAnalyticsFlurry_android.EndSession();

		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
		{
			calls.add(item.msg);
		}
		// The expected session calls include the activity's toString, so both session calls must
		// pass the running activity, in call order.
		assertEquals(Arrays.asList("onStartSession(" + activity + ", FLURRY-KEY)", "logEvent(level_complete)", "onEndSession(" + activity + ")"), calls);
	}
}
