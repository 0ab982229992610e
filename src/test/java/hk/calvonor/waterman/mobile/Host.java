package hk.calvonor.waterman.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import beachservice.BeachService;

/** The app's host as a phone would be: its folders, the beach service, and the next screen. */
final class Host {

	private Host() {
	}

	/** Points the app's folders at the Robolectric app's own data folder. */
	static void usePhoneFolders() {
		File databases = RuntimeEnvironment.getApplication().getDatabasePath("beachdb").getParentFile();
		GlobalUtility.DATABASE_PATH = databases.getPath() + "/";
		GlobalUtility.BEACH_PHOTO_PATH = new File(databases.getParentFile(), "beachphotos").getPath() + "/";
	}

	/** Starts the beach service stand-in on a free loopback port, answering from a copy of its data. */
	static HttpServer startService(Path data) throws Exception {
		Path shipped = Path.of("stubs/service/data");
		Files.createDirectories(data.resolve("photos"));
		try (var files = Files.walk(shipped)) {
			for (Path from : (Iterable<Path>) files::iterator) {
				if (Files.isRegularFile(from))
					Files.copy(from, data.resolve(shipped.relativize(from)));
			}
		}
		HttpServer server = BeachService.start(0, data.toFile());
		useServiceAt(server.getAddress().getPort());
		return server;
	}

	/** Points the app at the beach service on this loopback port. */
	static void useServiceAt(int port) {
		GlobalUtility.SERVICE_URI = "http://127.0.0.1:" + port + "/BeachServices.svc";
	}

	/** A service that takes the connection and never answers, so each request times out. */
	static ServerSocket silentService() throws IOException {
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		useServiceAt(silent.getLocalPort());
		return silent;
	}

	/** For a test: the phone's folders, and the beach service on a copy of its data, stopped after. */
	static final class Service extends TemporaryFolder {
		HttpServer server;
		HttpServer relay;

		/** Puts a relay in front of the service that passes each of its replies through change. */
		void relay(UnaryOperator<String> change) throws IOException {
			String target = GlobalUtility.SERVICE_URI;
			relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			relay.createContext("/", exchange -> {
				HttpURLConnection service = (HttpURLConnection) new URL(target).openConnection();
				service.setDoOutput(true);
				service.getOutputStream().write(exchange.getRequestBody().readAllBytes());
				byte[] reply = change.apply(new String(service.getInputStream().readAllBytes(),
						StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(service.getResponseCode(), reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			});
			relay.start();
			useServiceAt(relay.getAddress().getPort());
		}

		@Override
		protected void before() throws Throwable {
			super.before();
			usePhoneFolders();
			server = startService(getRoot().toPath());
		}

		@Override
		protected void after() {
			server.stop(0);
			if (relay != null)
				relay.stop(0);
			super.after();
		}
	}

	/** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
	static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next intent the app started; null when there is none. */
	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that the package manager resolves the intent to. */
	static Activity start(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		assertNotNull("no activity for " + intent, info);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
