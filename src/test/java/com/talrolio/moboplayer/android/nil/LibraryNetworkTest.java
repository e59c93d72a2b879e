/*
 * Checks two network helpers against local servers. HttpBinaryProxy downloads a file from the test
 * server into a TemporaryFolder, and SocketClient.getMessage reads lines from a MessageServer
 * started on port 1200 with a file of lines. Both helpers report through one Handler on the main
 * looper, which stores a copy of each message it gets. Each test polls that list until the
 * expected messages arrive, then checks their order, codes and payloads.
 */
package com.talrolio.moboplayer.android.nil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talrolio.mobilelearningclient.ServerTestBase;
import com.talrolio.mobilelearningclient.tools.SocketClient;
import com.talrolio.moboplayer.android.nil.lib.net.HttpBinaryProxy;
import com.talrolio.stubs.MessageServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The library calls that talk to a server: HttpBinaryProxy's download and SocketClient's read. */
public class LibraryNetworkTest extends ServerTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<Message> messages = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A handled Message goes back to the pool after dispatch and may be reused, so a copy
			// is kept instead of the original.
			messages.add(Message.obtain(msg));
		}
	};

	private Message last() {
		// Throws on an empty list, so callers check isEmpty first.
		return messages.get(messages.size() - 1);
	}

	@Test
	public void downloadSavesTheFileWithProgressThenFinish() throws Exception {
		HttpBinaryProxy.getProxyBuilder().setUrl(server.baseUrl() + "files/app.apk")
				.setDirPath(tmp.getRoot().getPath()).setFileName("app.apk").setMainHandler(handler).execute();
		// Progress messages can come in any number, so the wait lasts until the latest message is
		// something other than progress.
		waitUntil(() -> !messages.isEmpty() && last().what != HttpBinaryProxy.UPDATE_PROGRES);

		assertEquals(HttpBinaryProxy.DOWNLOAD_FINISH, last().what);
		Message progress = messages.get(messages.size() - 2);
		assertEquals(HttpBinaryProxy.UPDATE_PROGRES, progress.what);
		// The update just before the finish message reports 100.
		assertEquals(100, progress.arg1);
		// The saved file must match the server's source file byte for byte; that path is read
		// relative to the working directory.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/app.apk")),
				Files.readAllBytes(new File(tmp.getRoot(), "app.apk").toPath()));
	}

	@Test
	public void downloadFromAnUnreachableAddressSendsNetworkError() {
		// Nothing listens on port 1 of the loopback address, so the connection fails at once.
		HttpBinaryProxy.getProxyBuilder().setUrl("http://127.0.0.1:1/x")
				.setDirPath(tmp.getRoot().getPath()).setFileName("x").setMainHandler(handler).execute();
		waitUntil(() -> !messages.isEmpty());

		// A failed connection sends no progress, only the single error.
		assertEquals(1, messages.size());
		assertEquals(HttpBinaryProxy.NETWORK_ERROR, last().what);
	}

	@Test
	public void socketMessageHandsOverOneLineThenNothingOnceTheLinesRunOut() throws Exception {
		File one = tmp.newFile("messages.txt");
		Files.write(one.toPath(), "1001\n1002\n".getBytes("UTF-8"));
		MessageServer messageServer = MessageServer.start(one.toPath(), 1200);
		SocketClient.HOST = "127.0.0.1";
		try {
			// Each of the three calls waits for exactly one more message before the next call, so
			// each message can be matched to its call.
			for (int i = 1; i <= 3; i++) {
				SocketClient.getMessage(handler);
				final int n = i;
				waitUntil(() -> messages.size() == n);
			}
		} finally {
			// Stopping the server in finally frees the port even when a wait fails.
			messageServer.stop();
		}

		assertEquals(0, messages.get(0).what);
		assertEquals("1001", messages.get(0).obj);
		assertEquals("1002", messages.get(1).obj);
		// The file holds two lines, so the third read finds none left and hands over a message
		// whose payload is null.
		assertNull(messages.get(2).obj);
	}
}
