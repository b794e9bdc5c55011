package com.fs.interfaces;

/**
 * A change log and its revision line.
 */
public interface VersionDefinitionInterface {
	public String fetchDefinition();

	public String fetchVersion();
}
