/*
 * Maps an API user record read with Gson, where the role sits inside a nested "meta_fields"
 * object. getRole unwraps that object and isStaff checks the result against a fixed set of role
 * names.
 */
package de.calbezo.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model for API users
 */
public class User extends Entity {
	private static final long serialVersionUID = 1L;

	@SerializedName("meta_fields")
	private Role metaFields;
	@SerializedName("display_name")
	private String displayName;

	@SerializedName("avatar")
	private String avatar;

	public String getDisplayName() {
		return displayName;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * Returns null when the record had no meta_fields object, so callers must handle a missing
	 * role.
	 */
	public String getRole() {
		return metaFields != null ? metaFields.role : null;
	}

	/**
	 * Compares case-insensitively, so "Editor" counts as staff while "subscriber" or a null role
	 * does not.
	 */
	public boolean isStaff() {
		String role = getRole();
		return (role != null && ("administrator".equalsIgnoreCase(role) || "editor".equalsIgnoreCase(role) || "contributor".equalsIgnoreCase(role) || "author".equalsIgnoreCase(role)));
	}

	/**
	 * Model for the user's meta fields holding the role
	 */
	public static class Role implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("wp_role")
		private String role;
	}
}
