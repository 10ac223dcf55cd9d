/* Stand-in for the query technique session variables: the values that @Variable('NAME') takes in SQL bindings,
   from the solver's session (BOUSER: the user; PREFERRED_VIEWING_LOCALE: the session's locale). */
package com.torvevia.semanticlayer.qt;

import com.torvevia.dsl.framework.session.ManagedSession;
import com.torvevia.mds.services.solver.IConnectionSolver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SessionVariables {
	public static final String BOUSER = "BOUSER";
	public static final String PREFERRED_VIEWING_LOCALE = "PREFERRED_VIEWING_LOCALE";

	private final Map<String, String> values = new HashMap<>();

	public SessionVariables(IConnectionSolver solver) {
		ManagedSession session = solver == null ? null : solver.getSession();
		if (session != null && session.getName() != null)
			values.put(BOUSER, session.getName());
		Locale locale = session != null && session.getLocale() != null ? session.getLocale() : Locale.getDefault();
		values.put(PREFERRED_VIEWING_LOCALE, locale.toString());
	}

	/** The value of a session variable (name in any case), null when the session has none. */
	public String getValue(String name) {
		return name == null ? null : values.get(name.toUpperCase(Locale.ROOT));
	}
}
