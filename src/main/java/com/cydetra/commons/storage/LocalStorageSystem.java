package com.cydetra.commons.storage;

/**
 * The storage system on the local file system.
 */
public class LocalStorageSystem implements StorageSystem {
}
