/*
 * Builds a user session from a session GUID and keeps the business segmentation of one sets
 * container, reloading it from the CMS only when its sets version is newer than the cached
 * revision. The constructor opens the managed session and loads the segmentation once. Each later
 * lookup must pass a managed session, and every service is fetched from that session. A freshly
 * loaded segmentation is checked first: its universe is fetched and the set services are asked
 * whether its tables exist; only a segmentation that passes becomes the cached one.
 */
package com.torvevia.sets.materialization.managers;

import com.torvevia.dsl.framework.service.ServiceNotFoundException;
import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.dsl.framework.session.NativeSession;
import com.torvevia.dsl.framework.session.SessionException;
import com.torvevia.dsl.framework.session.SessionManager;
import com.torvevia.dsl.framework.session.SessionManagerFactory;
import com.torvevia.dsl.framework.session.SessionProperties;
import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.mds.consumption.SetsProviderService;
import com.torvevia.mds.consumption.UniverseProviderService;
import com.torvevia.mds.entity.ObjectReference;
import com.torvevia.mds.repository.ResourceID;
import com.torvevia.mds.repository.SetsVersion;
import com.torvevia.mds.securedconnection.SecuredConnectionException;
import com.torvevia.mds.services.solver.DefaultConnectionSolver;
import com.torvevia.mds.services.solver.IConnectionSolver;
import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.universe.Universe;
import com.torvevia.sets.rebuildservice.SetRebuildServiceException;
import com.torvevia.sets.services.ISetServices;
import com.torvevia.sets.services.SetServiceException;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;

/**
 * This class is responsible to initialize all the services to interact with other components of the server
 *
 */
public class ServicesManager {
	private static final ILogger LOG = LoggerManager.getLogger(ServicesManager.class);

	/**
	 * Assigned on every call to getSetsProviderService, so it holds the service from the most
	 * recent session passed in.
	 */
	private SetsProviderService setsProviderService;
	private UniverseProviderService universeProviderService;
	/**
	 * Filled by the first getSetServices call and reused afterwards, whatever session later calls
	 * pass.
	 */
	private ISetServices setServices;
	
	/**
	 * Session property key under which getSolver stores one connection solver per managed session.
	 */
	private final String SOLVER_SESSION_PROPERTY = "SOLVER";
	/**
	 * Cached segmentation; read and replaced only inside the synchronized getBusinessSegmentation
	 * methods.
	 */
	private BusinessSegmentation businessSegmentation;

	/**
	 * The field is still null here, so this call always loads from the CMS and validates, and any
	 * load or validation failure fails construction.
	 */
	public ServicesManager(String sessionGUID, String setsContainerGUID) throws SetServiceException, Exception {

		ManagedSession userManagedSession = getManagedSession(sessionGUID);

		businessSegmentation = getBusinessSegmentation(setsContainerGUID, userManagedSession);


		if (LOG.isDebugEnabled()){
			LOG.debug("SetPJS: Initializing ServicesManager for Container: "+setsContainerGUID);
		}
	}

	/**
	 * Lazy lookup: only the first session passed is used to resolve the service.
	 */
	public ISetServices getSetServices(ManagedSession userManagedSession) throws ServiceNotFoundException {
		if (setServices == null){
			setServices =  (ISetServices) userManagedSession.getService(ISetServices.class);
		}
		return setServices;
	}
	
	/**
	 * No caching: the service is looked up from the given session on each call.
	 */
	public SetsProviderService getSetsProviderService(ManagedSession userManagedSession) throws ServiceNotFoundException {
		return setsProviderService = (SetsProviderService) userManagedSession.getService(SetsProviderService.class);
	}


	public UniverseProviderService getUniverseProviderService(ManagedSession userManagedSession) throws ServiceNotFoundException {
		return universeProviderService = (UniverseProviderService) userManagedSession.getService(UniverseProviderService.class);
	}


	/**
	 * Synchronized so that concurrent callers on one manager check the version and replace the
	 * cache one at a time.
	 */
	public synchronized BusinessSegmentation getBusinessSegmentation(String setsContainerGUID, ManagedSession userManagedSession) throws SetServiceException, Exception {
		if (LOG.isDebugEnabled()){
			LOG.debug("SetPJS: get BusinessSegmentation from GUID");
		}

		if (businessSegmentation != null && isSegmentationLatest(setsContainerGUID, businessSegmentation, userManagedSession)){
			// we already have the latest segmentation
			return businessSegmentation;
		}

		// get the latest segmentation
		if (LOG.isDebugEnabled()){
			LOG.debug("SetPJS: get BusinessSegmentation from CMS");
		}

		// Reloads with the cached segmentation older than the CMS version. The field is replaced
		// only once validation has passed, so a failed load is not cached.
		SetsProviderService cmsSetsService = getSetsProviderService(userManagedSession);
		ResourceID resId = ResourceID.create(setsContainerGUID);
		BusinessSegmentation loadedSegmentation = cmsSetsService.getBusinessSegmentation(resId,true);
		// Throws if the universe is missing or the tables check fails, which skips the assignment
		// below and leaves the previous cache in place.
		validateSegmentation(loadedSegmentation, userManagedSession);

		return businessSegmentation = loadedSegmentation;
	}
	
	/**
	 * Return segmentation cached in this manager.
	 * @return
	 */
	public synchronized BusinessSegmentation getBusinessSegmentation(){
		return businessSegmentation;
	}
	
	/**
	 * The segmentation has the universe attached only for the table check and detached afterwards,
	 * so a segmentation that passes and gets cached carries no universe.
	 */
	private void  validateSegmentation(BusinessSegmentation businessSegmentation, ManagedSession userManagedSession) throws SetServiceException, Exception {
		Universe unx = getUniverse(businessSegmentation,userManagedSession);

		// Associate the universe with the segmentation
		businessSegmentation.setUniverse(unx);
		if (businessSegmentation == null || businessSegmentation.getUniverse() == null){
			LOG.error("The UNX or Segmentation are null");
			throw new SetRebuildServiceException("The UNX or Segmentation is null");
		}

		// check if the tables exist in the database
		if (LOG.isDebugEnabled()){
			LOG.debug("SetPJS: validateSegmentation by checking for tables");
		}

		// The solver comes from the session property, so repeated validations on one session share
		// one connection solver.
		getSetServices(userManagedSession).checkTablesExist(businessSegmentation,unx,getSolver(userManagedSession));
		businessSegmentation.setUniverse(null);	
	}

	/**
	 * Resolves the universe through the CMS reference stored on the segmentation, using its
	 * identifier as the resource ID.
	 */
	public synchronized Universe getUniverse(BusinessSegmentation businessSegmentation, ManagedSession userManagedSession) throws SessionException, SecuredConnectionException, SDKException, ServiceNotFoundException {
		ObjectReference unxReference = businessSegmentation.getUniverseCmsLocation();
		return  getUniverse(unxReference.getIdentifier(),userManagedSession);
	}

	private synchronized Universe getUniverse(String GUID, ManagedSession userManagedSession) throws SessionException, SecuredConnectionException, SDKException, ServiceNotFoundException {
		UniverseProviderService cmservice = getUniverseProviderService(userManagedSession);
		ResourceID resId = ResourceID.create(GUID);
		return cmservice.getUniverse(resId,true,false);
	}

	/**
	 * Resolves the enterprise session by GUID, wraps it in a native session from the "cms" session
	 * manager and creates a managed session with the user's system locale.
	 */
	public ManagedSession getManagedSession(String sessionGUID) throws SDKException, SessionException{
		// session creation
		IEnterpriseSession sourceUserSession = getUserEnterpriseSession(sessionGUID);
		SessionManager sessionManager = SessionManagerFactory.retrieveSessionManager("cms");
		NativeSession nativeSession = sessionManager.createNativeSession(sourceUserSession);
		ManagedSession userManagedSession = sessionManager.createByNativeSession(nativeSession, sourceUserSession.getSystemLocale());
		// Sets the CONFIG_NAME property on every managed session created here, before it is
		// returned.
		userManagedSession.getSessionProperties().putSessionProperty("CONFIG_NAME", "");
		if (LOG.isDebugEnabled()){
			LOG.debug("SetPJS: getManagedSession User : "+sourceUserSession.getUserInfo().getUserName());
		}

		return userManagedSession;
	}


	/**
	 * Reuses the connection solver stored in a session property, creating and storing one when absent.
	 * @param session
	 * @return
	 */
	public IConnectionSolver getSolver(ManagedSession session) {
		SessionProperties sessionProperties = session.getSessionProperties();
		IConnectionSolver solver = null;
		Object sessionProperty = (IConnectionSolver) sessionProperties.getSessionProperty(SOLVER_SESSION_PROPERTY);

		if (sessionProperty == null) {
			if (LOG.isDebugEnabled()){
				LOG.debug("SetPJS: creating new solver");
			}
			sessionProperty = new DefaultConnectionSolver(session);
			sessionProperties.putSessionProperty(SOLVER_SESSION_PROPERTY, sessionProperty);
		} 

		return (IConnectionSolver) sessionProperty;
	}

	private IEnterpriseSession getUserEnterpriseSession(String sessionGUID) throws SDKException {
		ISessionMgr sessionMgr = CrystalEnterprise.getSessionMgr();
		return sessionMgr.getSession(sessionGUID);
	}

	/**
	 * Returns false only when the CMS version number is strictly greater than the cached revision:
	 * CMS 7 against cached 5 gives false and a reload, while 7 against 7, or 6 against 7, keeps
	 * the cache.
	 */
	private boolean isSegmentationLatest(String setsContainerGUID, BusinessSegmentation cachedSegmentation, ManagedSession userManagedSession) throws SessionException, SecuredConnectionException, SDKException, ServiceNotFoundException {
		SetsProviderService cmsSetsService = getSetsProviderService(userManagedSession);
		ResourceID resId = ResourceID.create(setsContainerGUID);

		SetsVersion setVersion = cmsSetsService.getSetsVersion(resId);
		// The cached revision goes through Long.valueOf and is narrowed to an int before the
		// comparison.
		if (setVersion.getVersionNumber()>  Long.valueOf(cachedSegmentation.getSynchroInfo().getSetsRevision()).intValue()){
			// if cached version is less than the cms version
			return false;
		} else{
			return true;
		}
	}
}
