/*
 * Holds, unchangeable once built, the outcome of choosing a storage for one file: the chosen path
 * and where copies of the file already exist. The constructor copies each of its six arguments
 * into every field that shares its meaning, so those fields always agree and a caller may read any
 * of them. fallbackPath is the only value derived from the others.
 */
package com.nd.android.pandareaderlib.storage;

/**
 * What StoragePaths.chooseStorage found for a file: the path chosen for it (null when no
 * storage has room), where the file already is on the primary (external or secondary) storage
 * and on the internal one, and whether a storage was available. The callers read the same
 * facts under several names, which all stand here.
 */
public final class StorageInfo {

	/** The chosen path, or null. */
	public final String path;

	/** The file's path on the primary storage, when it exists there. */
	public final String primaryPath;
	/**
	 * Always the same reference as primaryPath, since both are set in one chained assignment.
	 */
	public final String externalPath;


	/** The file's path on the internal storage, when it exists there. */
	public final String secondaryPath;
	/**
	 * Always the same reference as secondaryPath.
	 */
	public final String internalPath;

	/** The file exists on the primary storage. */
	public final boolean existsPrimary;
	public final boolean primaryExists;
	public final boolean existsInPrimary;
	public final boolean inPrimary;
	public final boolean hasPrimary;
	public final boolean isPrimary;
	public final boolean preferPrimary;
	public final boolean external;
	public final boolean isExternal;
	public final boolean externalExists;
	public final boolean externalAvailable;
	public final boolean hasExternal;
	public final boolean exists;
	public final boolean found;

	/** The file exists on the internal storage. */
	public final boolean existsSecondary;
	public final boolean secondaryExists;
	public final boolean existsInSecondary;
	public final boolean inSecondary;
	public final boolean hasSecondary;
	public final boolean internalExists;
	public final boolean internalAvailable;
	public final boolean ready;
	public final boolean hasInternal;
	public final boolean existsElsewhere;

	/** A storage with room was chosen, so path is set. */
	public final boolean available;
	public final boolean writable;

	/** The chosen path, under the names of callers that read it beside existingPath. */
	public final String defaultPath;

	/** The file's path on the primary storage, when it exists there. */
	public final String existingPath;
	public final String foundPath;

	/** Where the file already is when no storage was chosen: the primary copy, else the internal one. */
	public final String fallbackPath;

	/**
	 * Every public field is final and set only here, so a StorageInfo never changes after it is
	 * made.
	 */
	public StorageInfo(String path, String primaryPath, String secondaryPath, boolean existsPrimary,
			boolean existsSecondary, boolean available) {
		this.path = path;
		this.primaryPath = this.externalPath = primaryPath;
		this.secondaryPath = this.internalPath = secondaryPath;
		// All fourteen names about the primary copy take existsPrimary, so none of them can differ
		// from another.
		this.existsPrimary = this.primaryExists = this.existsInPrimary = this.inPrimary = this.hasPrimary
				= this.isPrimary = this.preferPrimary = this.external = this.isExternal = this.externalExists
				= this.externalAvailable = this.hasExternal = this.exists = this.found = existsPrimary;
		// All ten names about the internal copy take existsSecondary.
		this.existsSecondary = this.secondaryExists = this.existsInSecondary = this.inSecondary
				= this.hasSecondary = this.internalExists = this.internalAvailable = this.ready = this.hasInternal
				= this.existsElsewhere = existsSecondary;
		// Only the available argument decides these two; the constructor does not check it against
		// path being non-null.
		this.available = this.writable = available;
		this.defaultPath = path;
		this.existingPath = this.foundPath = primaryPath;
		// The primary copy wins when both exist. For example, primaryPath null and secondaryPath
		// "s" give "s"; both null give null.
		this.fallbackPath = primaryPath != null ? primaryPath : secondaryPath;
	}

	public String getPath() {
		return path;
	}

	/** The path chosen for writing the file. */
	public String getInternalDataPath() {
		// Returns path, the same value as getPath and defaultPath.
		return path;
	}
}
