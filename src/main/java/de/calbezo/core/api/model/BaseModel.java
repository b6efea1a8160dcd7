/*
 * Gson-mapped base for API models that carries the JSON "id" and "created_at" values. It is
 * serializable, and subclasses may override the accessors to read these values from other fields.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.base.Identifiable;

import java.io.Serializable;
import java.util.Date;

public class BaseModel implements Identifiable, Serializable{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("id")
	private long entityId;
	@SerializedName("created_at")
	private Date createdAt;
	
	@Override
	public long getEntityId(){
		return entityId;
	}
	
	public void setEntityId(long entityId){
		this.entityId = entityId;
	}
	
	public Date getCreatedAt(){
		return createdAt;
	}
	
	public void setCreatedAt(Date createdAt){
		this.createdAt = createdAt;
	}
}
