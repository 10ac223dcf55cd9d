/* Stand-in for the query technique answer converter: authoring answers to consumption answers. */
package com.torvevia.semanticlayer.qt.tools;

import com.sap.sl.parameter.Answer;
import com.sap.sl.parameter.ParameterHelper;

public final class AnswerConverter {
	private AnswerConverter() {
	}

	public static Answer convertAnswerFromAuthoringToConsumption(com.torvevia.mds.parameter.Answer authoring) {
		Answer answer = new Answer();
		answer.setParameterId(authoring.getParameterId());
		for (String value : authoring.getValues())
			answer.getValues().add(ParameterHelper.createFlatValue(value));
		return answer;
	}
}
