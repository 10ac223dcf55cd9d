/*
 * Static helpers that look up a subject within a segmentation and return a business set to its
 * never-built state.
 */
package com.torvevia.sets.materialization.helpers;

import com.torvevia.mds.sets.BusinessSegmentation;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.BusinessStep;
import com.torvevia.mds.sets.businessset.Subject;

public class SetsPJSHelper {
	
	
	/**
	 * Returns the subject of the segmentation with the given identifier,
	 * or null if none matches.
	 */
	public static Subject getSubject(BusinessSegmentation segmentation, String subjectIdentifier) {
			
		// Linear scan; if identifiers repeat, the first match is returned.
		for(Subject subject : segmentation.getSubjects()){
			
			if (subject.getIdentifier().equals(subjectIdentifier))
				return subject; 
		}
		
		return null;
	}
	
	/**
	 * A null set is ignored. The set's counters and dates go to zero or null, its history is
	 * cleared, and each step's count goes to -1 instead of 0.
	 */
	public static void resetSet(BusinessSet set){
		
		if(set!=null){
			set.setNoOfRebuilds(0);
			set.getHistory().clear();
			
			set.setCount(0);
			set.setLastRebuildDate(null);
			set.setLastRefreshPeriod(0);
			
			for(BusinessStep step: set.getSteps()){
				step.setCount(-1);
				step.setRefreshDate(null);
			}			
		}
	}
}
