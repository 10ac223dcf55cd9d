package com.torvevia.sets.rebuildservice.steps;

import com.torvevia.mds.parameter.Answer;
import com.sap.sl.queryspec.SamplingMode;

import java.util.List;

/**
 * Query-panel style step that also exposes prompt answers, contexts, a secondary-source flag and
 * sampling settings.
 */
public interface IQTStepQueryBase extends IStepQueryBase{
	
	/**
	 * Get the filter details - prompts/answers
	 * @return
	 */
	public boolean hasAnswers();
	
	/**
	 * The query panel implementation returns null, not an empty list, when hasAnswers() is false.
	 */
	public List<Answer> getAnswers();
	
	/**
	 * Get the context details
	 * @return
	 */
	public boolean hasContexts();
	
	/**
	 * The query panel implementation returns null, not an empty list, when hasContexts() is false.
	 */
	public List<String> getContextIdentifiers();
	
	/**
	 * Check if secondary source
	 * @return
	 */
	public boolean isSecondarySourceStep();
	
	/**
	 * Check if some sample is defined
	 * @return
	 */
	public boolean hasSample();
	
	/**
	 * Get the size of the sample
	 * @return
	 */
	public int getSampleSize();
	
	/**
	 * Get the sample mode
	 * @return
	 */
	public SamplingMode getSampleMode();

}
