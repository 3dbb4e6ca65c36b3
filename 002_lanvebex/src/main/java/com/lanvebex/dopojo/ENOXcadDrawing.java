/*
 * Represents a drawing as one ReferencedObject plus the list of objects it points to. The source,
 * type, id and relative path accessors read and write straight through to that inner object.
 * getPointedReferenceIds turns the pointed list into its ids.
 */
package com.lanvebex.dopojo;

import java.util.ArrayList;
import java.util.List;

public class ENOXcadDrawing {
	
	private ReferencedObject xcadDrawing=new ReferencedObject();
	private  List<ReferencedObject> pointedXcadReferences=new ArrayList<ReferencedObject>();
	
	
	public ReferencedObject getXcadDrawing() {
		return xcadDrawing;
	}
	
	public String getSource() {
		return xcadDrawing.getSource();
	}
	
	public void setSource(String source) {
		xcadDrawing.setSource(source);
	}
	
	public String getType() {
		return xcadDrawing.getType();
	}
	
	public void setType(String type) {
		xcadDrawing.setType(type);
	}
	
	public String getId() {
		return xcadDrawing.getId();
	}
	
	public void setId(String id) {
		xcadDrawing.setId(id);
	}
	
	public String getRelativePath() {
		return xcadDrawing.getRelativePath();
	}
	
	public void setRelativePath(String relativePath) {
		xcadDrawing.setRelativePath(relativePath);
	}
	
	
	public int getNbReferencedObject() {
		return pointedXcadReferences.size();
	}
	
	public List<ReferencedObject> getReferencedObject() {
		return pointedXcadReferences;
	}
	

	public void setReferencedObject(List<ReferencedObject> pointedXcadReferences) {
		this.pointedXcadReferences = pointedXcadReferences;
	}
	
	
	/**
	 * Builds a new list in the same order as the pointed references, so references with ids a and
	 * b give [a, b]. An empty list gives an empty result, and a null id stays null.
	 */
	public List<String> getPointedReferenceIds() {
		int nbReferencedObject=getNbReferencedObject();
		List<String> ids = new ArrayList<String>(nbReferencedObject);
		for(ReferencedObject curReferencedObject: pointedXcadReferences) {
			ids.add(curReferencedObject.getId());
		}
		return ids;
	}
	
}
