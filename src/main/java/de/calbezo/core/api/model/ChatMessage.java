/*
 * Chat message read from compact single-letter JSON keys. The "i" index replaces BaseModel's id,
 * and a seconds timestamp replaces the created date. The source code tags which app variant sent
 * the message, and equality depends only on the index.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import de.calbezo.core.api.AppVariant;
import de.calbezo.core.api.dao.UserSession;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ChatMessage extends BaseModel{
	private static final long serialVersionUID = 2L;
	
	@SerializedName("i")
	private long index;
	
	@SerializedName("d")
	private long timestampSeconds;
	
	@SerializedName("user_id")
	private long userId;
	
	@SerializedName("n")
	private String senderName;
	
	@SerializedName("m")
	private String text;
	
	@SerializedName("a")
	private String attachment;
	
	@SerializedName("s")
	private int source;
	
	public ChatMessage(){}
	
	public ChatMessage(String senderName, String text, String attachment){
		this.index = 0;
		// Stored in whole seconds; getCreatedAt multiplies back to milliseconds, so sub-second
		// precision is lost.
		this.timestampSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
		this.userId = UserSession.getUserId();
		this.senderName = senderName;
		this.text = text;
		this.attachment = attachment;

    // Variants not listed leave source at 0.
    switch (AppVariant.which()){
      case DEAL_DOCTOR:
        source = 2;
        break;
      case CHINA_GADGETS:
        source = 5;
        break;
    }
	}
	
	@Override
	public long getEntityId(){
		return index;
	}
	
	@Override
	public void setEntityId(long entityId){
		index = entityId;
	}
	
	@Override
	public Date getCreatedAt(){
		return new Date(TimeUnit.SECONDS.toMillis(timestampSeconds));
	}
	
	public long getTimestampSeconds(){
		return timestampSeconds;
	}
	
	public long getUserId(){
		// Reports 0 when the message source does not match the current variant's code. In
		// DEAL_DOCTOR, for example, a message with source 5 returns 0 instead of its stored user
		// id.
		return (AppVariant.is(AppVariant.DEAL_DOCTOR) && getSource() != 2) ||
			(AppVariant.is(AppVariant.CHINA_GADGETS) && getSource() != 5)
			? 0 : userId;
	}
	
	public String getSenderName(){
		return senderName;
	}
	
	public String getText(){
		return text;
	}
	
	public String getAttachment(){
		return attachment;
	}
	
	public int getSource(){
		return source;
	}
	
	@Override
	public boolean equals(Object o){
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		
		ChatMessage that = (ChatMessage)o;
		
		return getEntityId() == that.getEntityId();
	}
	
	@Override
	public int hashCode(){
		// Folds the 64-bit index into an int the same way Long.hashCode does, matching equals,
		// which compares only the index.
		return (int)(index ^ (index >>> 32));
	}
}
