package com.renrorex.sabbathSchoolLesson;

import lessonserver.LessonServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the lesson server's port while it is open: the connection drops part way through every
 * answer, and a lesson date request gets no answer at all. Closing it starts the stand-in again.
 */
final class BreakingServer implements Closeable {
	private final ServerSocket server;
	private final Thread accepting;
	private final List<Socket> unanswered = new CopyOnWriteArrayList<>();

	BreakingServer() throws IOException {
		LessonServer.stop();
		server = new ServerSocket(LessonServer.PORT, 50, InetAddress.getByName("localhost"));
		accepting = new Thread(() -> {
			try {
				while (true) {
					Socket client = server.accept();
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
					if (request.readLine().contains("/lesson_date")) {
						unanswered.add(client);
						continue;
					}
					while (!request.readLine().isEmpty()) {
					}
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n<html\r\n".getBytes(StandardCharsets.ISO_8859_1));
					client.close();
				}
			} catch (IOException closed) {
			}
		});
		accepting.setDaemon(true);
		accepting.start();
	}

	@Override
	public void close() throws IOException {
		server.close();
		for (Socket client : unanswered) {
			client.close();
		}
		// The port is free only once the thread blocked in accept has let go of it.
		try {
			accepting.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		LessonServer.start();
	}
}
