package com.torvevia.sets.materialization.managers;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torvevia.example.SetsExample;
import com.torvevia.sets.SampleRepository;
import com.torvevia.sets.materialization.request.BasicSetRequest;
import com.torvevia.sets.materialization.request.BuildSet;
import com.torvevia.sets.materialization.request.DeleteContainer;
import com.torvevia.sets.materialization.request.EmptySet;
import com.torvevia.sets.materialization.task.SetTask;
import com.torvevia.sets.materialization.task.TaskStatus;

/**
 * The queue rules of BuildManager, its scheduling passes run one at a time by the test (its own thread is never
 * started) and a running task stood for by one put in the active map unstarted, so nothing rests on timings.
 */
class BuildManagerTest {
	private SampleRepository repository;
	private String session;
	private BuildManager manager;

	private BasicSetRequest request(BasicSetRequest request, String set) {
		request.setSetContainerGUID(SampleRepository.CONTAINER);
		request.setObjectIdentifier(set);
		request.setSerializedSession(session);
		return request;
	}

	private BuildSet build(String set) {
		BuildSet build = (BuildSet) request(new BuildSet(), set);
		build.setNumberOfBuilds(1);
		return build;
	}

	private EmptySet empty(String set) {
		EmptySet empty = (EmptySet) request(new EmptySet(), set);
		empty.setSubjectIdentifier("subj_customers");
		return empty;
	}

	/** A build of the set taken as running: in the active map, its thread not started. */
	private SetTask running(String set) {
		SetTask task = new SetTask(manager, build(set));
		manager.mapActiveQueue.put(task.getIdentifier(), task);
		task.setStatus(TaskStatus.RUNNING);
		return task;
	}

	private void finish(SetTask task) {
		task.setStatus(TaskStatus.COMPLETE);
		manager.moveToHistoryArea(task.getIdentifier());
	}

	private void next() throws Exception {
		Method next = BuildManager.class.getDeclaredMethod("buildNextInQueue");
		next.setAccessible(true);
		next.invoke(manager);
	}

	private void assertCompletes(String task) throws Exception {
		for (long end = System.currentTimeMillis() + 60_000; manager.getTaskProgress(task) == TaskStatus.RUNNING && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		assertEquals(TaskStatus.COMPLETE, manager.getTaskProgress(task), () -> String.valueOf(manager.getTaskException(task)));
	}

	private List<Long> members(String set) throws Exception {
		return repository.longs("SELECT id FROM SETS_CUSTOMERS_MT WHERE set_uuid = '" + set + "' ORDER BY id");
	}

	@BeforeEach
	void logon() throws Exception {
		repository = SampleRepository.install();
		SetsExample.register();
		session = SetsExample.logon().getSerializedSession();
	}

	@Test
	void aTaskWaitsForTheRunningOneOfItsSetAndEmptiesRunAfterTheBuilds() throws Exception {
		manager = new BuildManager(session, SampleRepository.CONTAINER, 5, 300);

		SetTask first = running("set_fr_de");
		String other = manager.addNewTask(build("set_news_score"));
		String empty = manager.addNewTask(empty("set_fr_de"));
		String second = manager.addNewTask(build("set_fr_de"));

		next(); // a build of another set starts at once
		assertNotEquals(TaskStatus.QUEUED, manager.getTaskProgress(other));
		assertFalse(manager.mapBuildQueue.containsKey(other) || manager.mapWaitingQueue.containsKey(other));
		next(); // the second build of the set waits, though added after the empty
		next(); // and goes on waiting, whatever other builds are active; the empty is not taken while a build waits
		assertTrue(manager.mapWaitingQueue.containsKey(second));
		assertEquals(TaskStatus.WAITING, manager.getTaskProgress(second));
		assertEquals(TaskStatus.QUEUED, manager.getTaskProgress(empty));
		assertTrue(manager.mapDeleteQueue.containsKey(empty));

		assertCompletes(other);
		assertEquals(List.of(1L, 3L, 6L, 8L, 10L, 14L, 18L, 19L), members("set_news_score"));
		next(); // with only the set's own build active it reads WAITING
		assertEquals(TaskStatus.WAITING, manager.getTaskProgress(second));

		finish(first);
		next(); // now it starts
		assertCompletes(second);
		assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L), members("set_fr_de"));
		next(); // then the empty
		assertCompletes(empty);
		assertEquals(List.of(), members("set_fr_de"));

		// an empty waits for a running task of its set as well
		SetTask running = running("set_news_score");
		String purge = manager.addNewTask(empty("set_news_score"));
		next();
		assertEquals(TaskStatus.WAITING, manager.getTaskProgress(purge));
		finish(running);
		next();
		assertCompletes(purge);
		assertEquals(List.of(), members("set_news_score"));

		// a container delete waits for a running task of any set
		running = running("set_fr_de");
		DeleteContainer delete = new DeleteContainer();
		delete.setSetContainerGUID(SampleRepository.CONTAINER);
		delete.setSerializedSession(session);
		String drop = manager.addNewTask(delete);
		next();
		assertEquals(TaskStatus.WAITING, manager.getTaskProgress(drop));
		finish(running);
		next();
		assertCompletes(drop);
		assertTrue(manager.canShutdown());
	}

	@Test
	void aFinishedTaskLeavesTheHistoryAfterTheTimeoutAtTheNextCompletion() throws Exception {
		manager = new BuildManager(session, SampleRepository.CONTAINER, 5, 1);
		SetTask old = running("set_fr_de");
		finish(old);
		Thread.sleep(2100); // more than the timeout in whole seconds
		assertEquals(TaskStatus.COMPLETE, manager.getTaskProgress(old.getIdentifier()));

		SetTask next = running("set_news_score");
		finish(next);
		assertEquals(TaskStatus.UNKNOWN, manager.getTaskProgress(old.getIdentifier()));
		assertEquals(TaskStatus.COMPLETE, manager.getTaskProgress(next.getIdentifier()));
	}
}
