/*
 * Robolectric tests that drive NuLEGOIdManager_android against a local MockWebServer serving the
 * endpoint configuration. They check what sign-in hands to the engine through engineCalls and the
 * "TT" log. Setup places the main obb, launches TTActivity and starts the server. The configurator
 * reads on its own thread and answers by posting to the main looper, so tests either idle that
 * looper or poll with waitFor until the answer has run. Sign-in and the sign-in dialog work only
 * once the configuration is available.
 */
package com.tt.tech;

import static com.tt.tech.AndroidHost.engineCalls;
import static com.tt.tech.AndroidHost.launch;
import static com.tt.tech.AndroidHost.placeMainObb;
import static com.tt.tech.GameStartTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alnolin.android.api.core.CoreSettings;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
	private final MockWebServer server = new MockWebServer();
	/**
	 * Null until the server has started; the dispatcher reads it when a request arrives, so the
	 * served login url points back at this server.
	 */
	private String base;
	private TTActivity activity;

	@Before
	public void startGameAndConfigurationServer() throws Exception
	{
		placeMainObb();
		activity = launch().get();

		// "/config" serves the endpoint configuration, "/bad" a reply that is not one
		server.setDispatcher(new Dispatcher()
		{
			@Override
			public MockResponse dispatch(RecordedRequest request)
			{
				switch (request.getPath())
				{
					case "/config":
						// Both keys are what LegoIdLogInHandler reads to store the session cookie,
						// here "SessionId=<uuid>".
						return new MockResponse().setBody("{\"Resources\": {\"MobileLoginUrl\": \"" + base + "/login\"},"
							+ " \"Cookies\": {\"SessionIdentityCookieName\": \"SessionId\"}}");
					case "/bad":
						return new MockResponse().setBody("<html>maintenance</html>");
					default:
						return new MockResponse().setResponseCode(404);
				}
			}
		});
		// Port 0 lets the system pick a free port, which is why base is built afterwards.
		server.start(InetAddress.getByName("127.0.0.1"), 0);
		base = "http://127.0.0.1:" + server.getPort();
		// Set before any init; the first test expects it in CoreSettings.EXPERIENCE once the
		// configuration is available.
		NuLEGOIdManager_android.setExperienceName("green");
	}

	@After
	public void stopServer() throws IOException
	{
		server.shutdown();
	}

	/**
	 * Runs the main looper until the condition holds, while the configurator reads off the main thread.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// The condition is checked before each pass; a pass fails the test after 10 seconds,
		// otherwise idles the main looper and sleeps 10 ms.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the answers that the configurator thread posted to the main looper, without
			// which the condition could not change.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void initWith(String path) throws Exception
	{
		NuLEGOIdManager_android.setEndpointConfiguratorURL(base + path);
		NuLEGOIdManager_android.init();
	}

	private void initAndWaitUntilAvailable() throws Exception
	{
		initWith("/config");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return NuLEGOIdManager_android.IsAvailable() == 1;
			}
		});
	}

	/**
	 * Depth-first, preorder search that returns the first match, the view itself included, or
	 * null. In the sign-in form the EditText is found before the Button.
	 */
	private static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
		{
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i)
		{
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * Counts, not just detects, so that a re-read of the configuration can show a second hand-over
	 * of the same user.
	 */
	private static int signIns()
	{
		return Collections.frequency(engineCalls(), "nativeAddUser(Ann)");
	}

	@Test
	public void signInHandsTheUserAndCookieToTheEngineAndSignOutForgetsThem() throws Exception
	{
		// The configuration is requested but not yet read, so the login that follows opens no
		// dialog.
		initWith("/config");
		NuLEGOIdManager_android.LEGOIdLogin();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, NuLEGOIdManager_android.IsDisplayingLoginDialog());

		initAndWaitUntilAvailable();
		assertEquals("green", CoreSettings.EXPERIENCE);
		assertNull(NuLEGOIdManager_android.GetSessionID());

		NuLEGOIdManager_android.LEGOIdLogin();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, NuLEGOIdManager_android.IsDisplayingLoginDialog());
		View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		find(form, EditText.class).setText("Ann");
		find(form, Button.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, NuLEGOIdManager_android.IsDisplayingLoginDialog());
		String session = NuLEGOIdManager_android.GetSessionID();
		assertNotNull(session);
		assertTrue(engineCalls().containsAll(Arrays.asList("nativeAddUser(Ann)", "nativeUserCookie(SessionId=" + session + ")")));

		// the signed-in user is picked up when the configuration is read again
		initAndWaitUntilAvailable();
		// Two: one from the form, one because the stored user is handed over again when the
		// configuration is read.
		assertEquals(2, signIns());

		NuLEGOIdManager_android.LEGOIdLogout();
		assertTrue(logged("TT", "[LEGOID] onLEGOIdLogOutComplete result: true"));
		initAndWaitUntilAvailable();
		// Still two: sign-out cleared the stored account, so the re-read hands no user over.
		assertEquals(2, signIns());
	}

	@Test
	public void aCompletionAfterTheUserClosedTheSignInFormLeavesItClosed() throws Exception
	{
		initAndWaitUntilAvailable();
		NuLEGOIdManager_android.LEGOIdLogin();
		shadowOf(Looper.getMainLooper()).idle();

		// Back closes the dialog first; killing an already closed dialog must keep the count at 0.
		ShadowDialog.getLatestDialog().onBackPressed();
		NuLEGOIdManager_android.KillLoginDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, NuLEGOIdManager_android.IsDisplayingLoginDialog());
	}

	@Test
	public void aConfigurationThatCannotBeReadLeavesSignInUnavailable() throws Exception
	{
		// The 404 makes the connection throw an IOException, reported as a request failure; "/bad"
		// parses as no JSON and takes the other failure callback.
		initWith("/missing");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return logged("TT", "onLegoIdEndpointConfiguratorRequestFailed");
			}
		});
		assertEquals(0, NuLEGOIdManager_android.IsAvailable());

		initWith("/bad");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return logged("TT", "LEGOIdEndpointconfiguratorFailed");
			}
		});
		assertEquals(0, NuLEGOIdManager_android.IsAvailable());
	}

	@Test
	public void webPageDialogTakesTheGivenShareOfTheScreenAndCloses() throws Exception
	{
		initWith("/config");
		// Width and height are fractions of the screen, truncated to int: a 480-by-800 screen
		// gives 240 by 200.
		NuLEGOIdManager_android.ShowWebview(base + "/news", 0.5f, 0.25f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, NuLEGOIdManager_android.IsDisplayingWebview());

		Point screen = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screen);
		// the page's layout, inside the dialog's content
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// The content's first child wraps the page layout, whose own first child holds the size.
		ViewGroup.LayoutParams size = ((ViewGroup) content.getChildAt(0)).getChildAt(0).getLayoutParams();
		assertEquals((int) (0.5f * screen.x), size.width);
		assertEquals((int) (0.25f * screen.y), size.height);

		// The first Button is the close button, added before the WebView.
		find(content, Button.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, NuLEGOIdManager_android.IsDisplayingWebview());
	}
}
