/* Stand-in for the sets metadata model: a set container (subjects, sets tree, groups, calendars, system tables).
   The universe an authoring tool attaches is transient (not written by XMLEncoder). */

package com.torvevia.mds.sets;

import com.torvevia.mds.entity.ObjectReference;
import com.torvevia.mds.sets.businessset.BusinessSet;
import com.torvevia.mds.sets.businessset.ProcessingGroup;
import com.torvevia.mds.sets.businessset.SetRootFolder;
import com.torvevia.mds.sets.businessset.Subject;
import com.torvevia.mds.sets.calendars.Calendar;
import com.torvevia.mds.universe.Universe;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class BusinessSegmentation extends MinimalEObjectImpl.Container {
	static {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(BusinessSegmentation.class).getPropertyDescriptors()) {
				if (pd.getName().equals("universe")) pd.setValue("transient", Boolean.TRUE);
			}
		}
		catch (IntrospectionException e) {
			throw new IllegalStateException(e);
		}
	}

	private String identifier;
	private String businessName;
	private String m13nOwner;
	private String m13nQualifier;
	private ObjectReference cmsLocation;
	private ObjectReference universeCmsLocation;
	private SynchroInfo synchroInfo;
	private SetsTable setUpdateTable;
	private SetsTable setHistoryUpdateTable;
	private SetRootFolder setsRoot;
	private List<Subject> subjects;
	private List<ProcessingGroup> groups;
	private List<Calendar> calendars;
	private transient Universe universe;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getBusinessName() { return businessName; }
	public void setBusinessName(String businessName) { this.businessName = businessName; }
	public String getM13nOwner() { return m13nOwner; }
	public String getM13nQualifier() { return m13nQualifier; }
	public ObjectReference getCmsLocation() { return cmsLocation; }
	public void setCmsLocation(ObjectReference cmsLocation) { this.cmsLocation = cmsLocation; }
	public ObjectReference getUniverseCmsLocation() { return universeCmsLocation; }
	public void setUniverseCmsLocation(ObjectReference universeCmsLocation) { this.universeCmsLocation = universeCmsLocation; }
	public SynchroInfo getSynchroInfo() { if (synchroInfo == null) synchroInfo = new SynchroInfo(); return synchroInfo; }
	public void setSynchroInfo(SynchroInfo synchroInfo) { this.synchroInfo = synchroInfo; }
	public SetsTable getSetUpdateTable() { return setUpdateTable; }
	public void setSetUpdateTable(SetsTable setUpdateTable) { this.setUpdateTable = setUpdateTable; }
	public SetsTable getSetHistoryUpdateTable() { return setHistoryUpdateTable; }
	public void setSetHistoryUpdateTable(SetsTable setHistoryUpdateTable) { this.setHistoryUpdateTable = setHistoryUpdateTable; }
	public List<Subject> getSubjects() { if (subjects == null) subjects = new ArrayList<>(); return subjects; }
	public void setSubjects(List<Subject> subjects) { this.subjects = subjects; }
	public List<ProcessingGroup> getGroups() { if (groups == null) groups = new ArrayList<>(); return groups; }
	public void setGroups(List<ProcessingGroup> groups) { this.groups = groups; }
	public List<Calendar> getCalendars() { if (calendars == null) calendars = new ArrayList<>(); return calendars; }
	public void setCalendars(List<Calendar> calendars) { this.calendars = calendars; }
	public Universe getUniverse() { return universe; }
	public void setUniverse(Universe universe) { this.universe = universe; }

	/** The root folder of the sets tree, created on first use; its container is this segmentation. */
	public SetRootFolder getSetsRoot() {
		if (setsRoot == null) setSetsRoot(new SetRootFolder());
		return setsRoot;
	}

	public void setSetsRoot(SetRootFolder setsRoot) {
		this.setsRoot = setsRoot;
		if (setsRoot != null) setsRoot.eSetContainer(this);
	}

	/** Links the sets tree to its parents again (the repository calls it after loading). */
	public void relink() {
		getSetsRoot().eSetContainer(this);
		getSetsRoot().relink();
	}

	/** Every set of the sets tree, depth first. */
	public List<BusinessSet> getSets() {
		List<BusinessSet> sets = new ArrayList<>();
		getSetsRoot().collectSets(sets);
		return sets;
	}

	public BusinessSet getSetFromIdentifier(String identifier) {
		for (BusinessSet set : getSets()) {
			if (set.getIdentifier() != null && set.getIdentifier().equals(identifier)) return set;
		}
		return null;
	}

	public ProcessingGroup getGroupFromIdentifier(String identifier) {
		for (ProcessingGroup group : getGroups()) {
			if (group.getIdentifier() != null && group.getIdentifier().equals(identifier)) return group;
		}
		return null;
	}

	public Calendar getCalendarFromIdentifier(String identifier) {
		for (Calendar calendar : getCalendars()) {
			if (calendar.getIdentifier() != null && calendar.getIdentifier().equals(identifier)) return calendar;
		}
		return null;
	}
}
