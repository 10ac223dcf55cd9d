/* Stand-in for the hosts of the project's services: the processing server (hosts SetMaterializationService on the ORB)
   and the authoring tool (calls ISetRebuildService of a managed session), played on the other stand-ins.
   Usage: java com.torvevia.example.SetsExample [--repository <folder>] server
          java com.torvevia.example.SetsExample [--repository <folder>] <command> <container> <id> [n]
   commands: buildSet <container> <setId> [n], buildGroup <container> <groupId>, emptySet <container> <setId>,
             purgeGroup <container> <groupId>, dropTables <container>, vsCount <container> <setId>.
   System properties: com.torvevia.mds.repository.folder (when no --repository), com.torvevia.sets.rebuildservice.enableLocalM13N
   (true: commands run locally, else through the processing server), com.torvevia.example.poolSize,
   com.torvevia.example.historyTimeout (seconds). */
package com.torvevia.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.thirdparty.org.omg.CORBA.ORB;
import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.dsl.framework.session.SessionManager;
import com.torvevia.dsl.framework.session.SessionManagerFactory;
import com.torvevia.framework.services.runtime.IServerSession;
import com.torvevia.mds.consumption.SetsProviderService;
import com.torvevia.mds.consumption.UniverseProviderService;
import com.torvevia.mds.repository.ResourceID;
import com.torvevia.mds.services.solver.DefaultConnectionSolver;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.torvevia.mds.sets.businessset.StepDetails;
import com.torvevia.mds.sets.businessset.VisualSetParentUniverse;
import com.torvevia.mds.universe.Universe;
import com.torvevia.sets.materialization.SetMaterializationService;
import com.torvevia.sets.materialization.client.SetMaterializationServiceClient;
import com.torvevia.sets.materialization.service.SetMaterializationPJSService;
import com.torvevia.sets.materialization.service.SetMaterializationPJSServiceHelper;
import com.torvevia.sets.rebuildservice.IMaterializationManager.IM13NListener;
import com.torvevia.sets.rebuildservice.IMaterializationManager.M13NEvent;
import com.torvevia.sets.rebuildservice.IMaterializationManager.M13NOperation;
import com.torvevia.sets.rebuildservice.ISetRebuildService;
import com.torvevia.sets.rebuildservice.TaskParameters;
import com.torvevia.sets.rebuildservice.internal.M13NServiceContribution;
import com.torvevia.sets.services.ISetServices;
import com.torvevia.sets.services.SetServicesContribution;
import com.torvevia.sets.services.helpers.SetServicesHelper;

public final class SetsExample {
	public static final String FOLDER_PROPERTY = "com.torvevia.mds.repository.folder";
	public static final String SERVICE_NAME = "SetMaterializationService";

	private SetsExample() {
	}

	public static void main(String[] args) throws Exception {
		int first = 0;
		if (args.length > 1 && args[0].equals("--repository")) {
			System.setProperty(FOLDER_PROPERTY, args[1]);
			first = 2;
		}
		if (args.length <= first || System.getProperty(FOLDER_PROPERTY) == null) {
			System.err.println("usage: SetsExample [--repository <folder>] server | buildSet <container> <setId> [n] | buildGroup <container> <groupId>"
					+ " | emptySet <container> <setId> | purgeGroup <container> <groupId> | dropTables <container> | vsCount <container> <setId>");
			System.exit(2);
		}
		// stdout carries only the example's output; what the services print goes to stderr
		PrintStream out = System.out;
		System.setOut(System.err);
		register();
		IEnterpriseSession session = logon();
		SetMaterializationService server = startServer(session);
		int status = 0;
		try {
			if (args[first].equals("server")) {
				out.println(session.getSerializedSession());
				out.flush();
				serve(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), out);
			} else {
				out.println("RESULT: " + runCommand(session, List.of(args).subList(first, args.length), out));
			}
		} catch (Exception e) {
			out.println("FAILED: " + e);
			e.printStackTrace();
			status = 1;
		} finally {
			server.destroy();
		}
		System.exit(status);
	}

	/** Registers the managed services (rebuild service, sets services) and the materialization client. */
	public static void register() {
		M13NServiceContribution.register();
		SetServicesContribution.register();
		SetMaterializationServiceClient.register();
	}

	public static IEnterpriseSession logon() throws Exception {
		return CrystalEnterprise.getSessionMgr().logon("Administrator", "", "localhost:6400", "secEnterprise");
	}

	/** Creates the service with the logon's server session, applies the optional settings and activates it on the ORB. */
	public static SetMaterializationService startServer(IEnterpriseSession session) throws Exception {
		SetMaterializationService service = new SetMaterializationService();
		service.setServerSession((IServerSession) session);
		service.init();
		Integer poolSize = Integer.getInteger("com.torvevia.example.poolSize");
		if (poolSize != null)
			service.setBuildManagerThreadPoolSize(poolSize);
		Integer timeout = Integer.getInteger("com.torvevia.example.historyTimeout");
		if (timeout != null)
			service.setHistoryCleanupTimeoutInSecs(timeout);
		ORB orb = ORB.init();
		orb.register_initial_reference(SERVICE_NAME, service._this(orb));
		return service;
	}

	/** Sends each line (one request document) through the ORB reference and prints each response on one line. */
	public static void serve(BufferedReader in, PrintStream out) throws Exception {
		SetMaterializationPJSService reference = SetMaterializationPJSServiceHelper.narrow(ORB.init().resolve_initial_references(SERVICE_NAME));
		for (String line; (line = in.readLine()) != null;) {
			if (line.isBlank())
				continue;
			out.println(reference.ServiceRequest(line).replaceAll("\\s*[\\r\\n]+\\s*", " "));
			out.flush();
		}
	}

	public static ManagedSession managedSession(IEnterpriseSession session) throws Exception {
		SessionManager manager = SessionManagerFactory.retrieveSessionManager("cms");
		return manager.createByNativeSession(manager.createNativeSession(session), session.getSystemLocale());
	}

	/**
	 * Loads the container with its universe attached, as an authoring tool holds it; its tables' created flags are set
	 * from the database, as the tool keeps them.
	 */
	public static BusinessSegmentation loadContainer(ManagedSession session, String id, IConnectionSolver solver) throws Exception {
		BusinessSegmentation segmentation = ((SetsProviderService) session.getService(SetsProviderService.class))
				.getBusinessSegmentation(ResourceID.create(id), true);
		segmentation.setUniverse(((UniverseProviderService) session.getService(UniverseProviderService.class))
				.getUniverse(ResourceID.create(segmentation.getUniverseCmsLocation().getIdentifier()), true, false));
		((ISetServices) session.getService(ISetServices.class)).checkTablesExist(segmentation, segmentation.getUniverse(), solver);
		return segmentation;
	}

	/** Runs one command (name, container, set or group id, optional number of builds) and gives its result. */
	public static String runCommand(IEnterpriseSession session, List<String> cmd, PrintStream out) throws Exception {
		ManagedSession managed = managedSession(session);
		IConnectionSolver solver = new DefaultConnectionSolver(managed);
		BusinessSegmentation segmentation = loadContainer(managed, cmd.get(1), solver);
		ISetRebuildService service = (ISetRebuildService) managed.getService(ISetRebuildService.class);
		String op = cmd.get(0);
		M13NEvent event = new M13NEvent(op.equals("dropTables") ? M13NOperation.DROP
				: op.equals("emptySet") || op.equals("purgeGroup") ? M13NOperation.PURGE
				: cmd.size() > 3 ? M13NOperation.AUTOFILL : M13NOperation.BUILD);
		event.id = cmd.size() > 2 ? cmd.get(2) : cmd.get(1);
		event.segmentation = segmentation;
		event.listeners = List.of(listener(out));
		switch (op) {
		case "buildSet":
			return cmd.size() > 3 ? service.buildSet(segmentation, set(segmentation, cmd), Integer.parseInt(cmd.get(3)), solver, event)
					: service.buildSet(segmentation, set(segmentation, cmd), solver, event);
		case "buildGroup":
			return service.buildGroup(segmentation, group(segmentation, cmd), 1, solver, event);
		case "emptySet":
			return service.emptySet(segmentation, set(segmentation, cmd), solver, event);
		case "purgeGroup":
			return service.purgeGroup(segmentation, group(segmentation, cmd), solver, event);
		case "dropTables":
			return service.dropAllContainerTables(segmentation, solver, event);
		case "vsCount":
			BusinessSet set = set(segmentation, cmd);
			for (BusinessStep step : set.getSteps())
				for (StepDetails details : step.getDetails())
					if (details instanceof VisualSetParentUniverse)
						return counts(segmentation.getUniverse(), solver,
								service.getVSCount(new TaskParameters(segmentation, segmentation.getUniverse(), set, solver), (VisualSetParentUniverse) details));
			throw new IllegalArgumentException("Set " + set.getBusinessName() + " has no visual set step");
		default:
			throw new IllegalArgumentException("Unknown command " + op);
		}
	}

	/** The count query followed by the counts it gives on the universe's database, one per bkey. */
	private static String counts(Universe universe, IConnectionSolver solver, String sql) throws SQLException {
		StringBuilder result = new StringBuilder(sql);
		try (Connection connection = SetServicesHelper.Initialize(universe, solver).getConnection();
				ResultSet rows = connection.createStatement().executeQuery(sql)) {
			while (rows.next())
				result.append("\nbkey ").append(rows.getString(1)).append(": ").append(rows.getLong(2));
		}
		return result.toString();
	}

	private static BusinessSet set(BusinessSegmentation segmentation, List<String> cmd) {
		BusinessSet set = segmentation.getSetFromIdentifier(cmd.get(2));
		if (set == null)
			throw new IllegalArgumentException("No set " + cmd.get(2) + " in container " + cmd.get(1));
		return set;
	}

	private static ProcessingGroup group(BusinessSegmentation segmentation, List<String> cmd) {
		ProcessingGroup group = segmentation.getGroupFromIdentifier(cmd.get(2));
		if (group == null)
			throw new IllegalArgumentException("No group " + cmd.get(2) + " in container " + cmd.get(1));
		return group;
	}

	/** Prints each callback with the task's progress and completed builds. */
	public static IM13NListener listener(PrintStream out) {
		return new IM13NListener() {
			public void M13NStarted(M13NEvent e) {
				print("started", e);
			}

			public void M13NProgressing(M13NEvent e) {
				print("progress", e);
			}

			public void M13NCompleted(M13NEvent e) {
				print("completed", e);
			}

			private void print(String what, M13NEvent e) {
				out.println(e.operation + " " + e.id + " " + what + (e.taskInfo == null ? "" : ": " + e.taskInfo.progress + ", builds " + e.taskInfo.completedBuilds));
			}
		};
	}
}
