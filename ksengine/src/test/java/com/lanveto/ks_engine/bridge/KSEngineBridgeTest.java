package com.lanveto.ks_engine.bridge;

import com.lanveto.ks_engine.bridge.exception.KSEngineNotReadyException;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryProcessingException;
import com.lanveto.ks_engine.bridge.exception.KSEngineQueryResultException;
import com.lanveto.ks_engine.bridge.listener.KSEngineBridgeListener;
import com.lanveto.ks_engine.clients.StandInEngineSetup;
import com.lanveto.ks_engine.query.KSCustomQuery;
import com.lanveto.ks_engine.query.KSResult;

import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KSEngineBridgeTest {

	@Test
	void initializeReportsReadyAnswersQueriesAndShutsDown() throws Exception {
		StandInEngineSetup.startEngine();
		shutdown();
		CountDownLatch ready = new CountDownLatch(1);
		KSEngineBridgeListener listener = listener(ready, null);
		KSEngineBridge.INSTANCE.registerEngineBridgeListener(listener);
		KSEngineBridge.INSTANCE.initialize();
		assertTrue(ready.await(30, TimeUnit.SECONDS));

		assertTrue(query("CREATE DATABASE [bridge]").isEmptyResult());
		KSResult result = query("SELECT [CATALOG_NAME] FROM OPENSCHEMA('catalogs') WHERE CATALOG_NAME = '[bridge]'");
		assertEquals(1, result.getResultAsTable().height());
		ExecutionException error = assertThrows(ExecutionException.class, () -> query("CREATE DATABASE [bridge]"));
		assertInstanceOf(KSEngineQueryResultException.class, error.getCause());
		assertTrue(query("IF DATABASE EXISTS ('[bridge]') DROP DATABASE [bridge]").isEmptyResult());

		KSEngineBridge.INSTANCE.unregisterEngineBridgeListener(listener);
		// the bridge hears of the engine's state through listeners, after the answer: let them finish
		Thread.sleep(200);
		KSEngineBridge.INSTANCE.shutdown();
		assertEquals(BridgeStatus.NOT_READY, KSEngineBridge.INSTANCE.getBridgeStatus());
		assertThrows(KSEngineNotReadyException.class, () -> query("CREATE DATABASE [bridge]"));
		Thread.sleep(1000);
	}

	@Test
	void answersReachTheirQueriesAfterAReconnect() throws Exception {
		StandInEngineSetup.readyBridge();
		KSEngineSocket.INSTANCE.closeSocket();
		Thread.sleep(200);
		StandInEngineSetup.readyBridge();
		List<Future<KSResult>> answers = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			String statement = i % 2 == 0 ? "SELECT [CATALOG_NAME] FROM OPENSCHEMA('catalogs')" : "SELECT nothing";
			answers.add(KSEngineBridge.INSTANCE.submitQuery(new KSCustomQuery(statement)));
		}
		for (int i = 0; i < 6; i++) {
			if (i % 2 == 0) {
				assertFalse(answers.get(i).get(10, TimeUnit.SECONDS).isEmptyResult());
			} else {
				Future<KSResult> answer = answers.get(i);
				assertThrows(ExecutionException.class, () -> answer.get(10, TimeUnit.SECONDS));
			}
		}
	}

	@Test
	void aQueryWaitingForTheLoginEndsInErrorWhenTheConnectionDrops() throws Exception {
		shutdown();
		try (ServerSocket engine = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			KSEngineSocket.INSTANCE.initialize();
			KSEngineSocket.INSTANCE.connectToSocket("localhost", engine.getLocalPort());
			Socket connection = engine.accept();
			Future<KSResult> waiting = KSEngineSocket.INSTANCE.submitQuery(new KSCustomQuery("SELECT nothing"));
			Thread.sleep(200);
			connection.close();
			ExecutionException error = assertThrows(ExecutionException.class, () -> waiting.get(10, TimeUnit.SECONDS));
			assertInstanceOf(KSEngineQueryProcessingException.class, error.getCause());
		} finally {
			KSEngineSocket.INSTANCE.shutdown();
			Thread.sleep(1000);
		}
	}

	@Test
	void wrongPortEndsInError() throws Exception {
		StandInEngineSetup.startEngine();
		shutdown();
		for (String port : new String[]{"", "80"}) {
			System.setProperty("altair-library." + KSEngineSettingsConstants.KEY_KS_ENGINE_PORT, port);
			CountDownLatch error = new CountDownLatch(1);
			KSEngineBridgeListener listener = listener(null, error);
			KSEngineBridge.INSTANCE.registerEngineBridgeListener(listener);
			try {
				KSEngineBridge.INSTANCE.initialize();
				assertTrue(error.await(10, TimeUnit.SECONDS), port);
			} finally {
				KSEngineBridge.INSTANCE.unregisterEngineBridgeListener(listener);
				shutdown();
				StandInEngineSetup.startEngine();
			}
		}
	}

	/** Shuts the bridge down and, as its own restart does, waits a second before it may start again. */
	private static void shutdown() throws InterruptedException {
		KSEngineBridge.INSTANCE.shutdown();
		Thread.sleep(1000);
	}

	private static KSResult query(String statement) throws Exception {
		return KSEngineBridge.INSTANCE.submitQuery(new KSCustomQuery(statement)).get(30, TimeUnit.SECONDS);
	}

	private static KSEngineBridgeListener listener(CountDownLatch ready, CountDownLatch error) {
		return new KSEngineBridgeListener() {
			@Override
			public void bridgeReady() {
				if (ready != null) {
					ready.countDown();
				}
			}

			@Override
			public void bridgeBusy() {
			}

			@Override
			public void bridgeNotReady() {
			}

			@Override
			public void bridgeError() {
				if (error != null) {
					error.countDown();
				}
			}
		};
	}
}
