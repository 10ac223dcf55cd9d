/* Stand-in for the sets metadata model: a node of the sets tree (folder or set). It is an EObject only so that
   eContainer() gives the parent folder (or, for the root folder, the segmentation); a folder's children list sets it
   on add. */

package com.torvevia.mds.sets.businessset;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public abstract class SetNode extends MinimalEObjectImpl.Container {
	private String identifier;
	private String businessName;
	private String description;

	public String getIdentifier() { return identifier; }
	public void setIdentifier(String identifier) { this.identifier = identifier; }
	public String getBusinessName() { return businessName; }
	public void setBusinessName(String businessName) { this.businessName = businessName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	/** Sets the container that eContainer() returns (a folder, or the segmentation for the root folder). */
	public void eSetContainer(EObject container) { eBasicSetContainer((InternalEObject) container); }
}
