package com.fs.interfaces;

/**
 * A parent that a schema table can be related to.
 */
public interface RelatableInterface {
}
