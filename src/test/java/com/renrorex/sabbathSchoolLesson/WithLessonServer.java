package com.renrorex.sabbathSchoolLesson;

import lessonserver.LessonServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Runs the lesson server's stand-in for the tests of a class. */
public abstract class WithLessonServer {
	@BeforeClass
	public static void startServer() throws Exception {
		LessonServer.start();
	}

	@AfterClass
	public static void stopServer() {
		LessonServer.stop();
	}
}
