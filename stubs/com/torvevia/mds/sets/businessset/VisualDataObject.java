/* Stand-in for the sets metadata model: visual data object of a visual data step. */

package com.torvevia.mds.sets.businessset;

import com.torvevia.mds.entity.ObjectReference;
import com.torvevia.mds.parameter.Answer;
import java.util.ArrayList;
import java.util.List;

public class VisualDataObject extends StepDetails {
	private ObjectReference businessObjectReference;
	private List<VisualDataObjectValue> vdObjectValues;
	private VisualDataYesNo yesNo;
	private List<Answer> answers;
	private List<String> contexts;

	public ObjectReference getBusinessObjectReference() { return businessObjectReference; }
	public void setBusinessObjectReference(ObjectReference businessObjectReference) { this.businessObjectReference = businessObjectReference; }
	public List<VisualDataObjectValue> getVdObjectValues() { if (vdObjectValues == null) vdObjectValues = new ArrayList<>(); return vdObjectValues; }
	public void setVdObjectValues(List<VisualDataObjectValue> vdObjectValues) { this.vdObjectValues = vdObjectValues; }
	public VisualDataYesNo getYesNo() { return yesNo; }
	public void setYesNo(VisualDataYesNo yesNo) { this.yesNo = yesNo; }
	public List<Answer> getAnswers() { if (answers == null) answers = new ArrayList<>(); return answers; }
	public List<String> getContexts() { if (contexts == null) contexts = new ArrayList<>(); return contexts; }
}
