/* Stand-in for the DSL framework's contribution registry: reads the managedService extensions (type -> serviceClass) of a contribution's XML. */
package com.torvevia.dsl.framework.session;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.torvevia.dsl.commons.platform.PlatformContribution;

public final class SessionContribution {
	private static final Map<String, String> SERVICE_CLASSES = new ConcurrentHashMap<>();

	private SessionContribution() {
	}

	public static void addContribution(PlatformContribution contribution) {
		NodeList services;
		try {
			services = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(contribution.getContributionDefinition())))
					.getElementsByTagName("managedService");
		} catch (Exception e) {
			throw new IllegalArgumentException("Unreadable contribution: " + e.getMessage(), e);
		}
		for (int i = 0; i < services.getLength(); i++) {
			Element service = (Element) services.item(i);
			String type = service.getAttribute("type").trim();
			String serviceClass = service.getAttribute("serviceClass").trim();
			if (type.isEmpty() || serviceClass.isEmpty())
				throw new IllegalArgumentException("managedService without type or serviceClass");
			SERVICE_CLASSES.put(type, serviceClass);
		}
	}

	/** The service class contributed for a service type, or null. */
	public static String getServiceClass(String type) {
		return SERVICE_CLASSES.get(type);
	}
}
