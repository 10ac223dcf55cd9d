/* Stand-in for the query technique prompt operand: values answered for a parameter when the query runs. */
package com.sap.sl.queryspec;

public class PromptOperand extends Operand {
	private String parameterIdentifier;
	private String question;

	public String getParameterIdentifier() {
		return parameterIdentifier;
	}

	public void setParameterIdentifier(String parameterIdentifier) {
		this.parameterIdentifier = parameterIdentifier;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
}
