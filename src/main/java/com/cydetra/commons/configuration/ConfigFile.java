/*
 * Describes one properties file to load, by name, with a flag saying whether a failure to load it
 * may be skipped; ConfigUtils reads both when it builds its configuration.
 */
package com.cydetra.commons.configuration;

import com.cydetra.commons.Validate;
import com.cydetra.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfigFile {
	private String fileName;
	/**
	 * Defaults to false, so a file made with the one-argument constructor is required.
	 */
	private boolean optional;
	
	public ConfigFile(String fileName) {
		this.fileName = fileName;
	}
	public ConfigFile(String fileName, boolean optional) {
		this.fileName = fileName;
		this.optional = optional;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public boolean isOptional() {
		return optional;
	}
	public void setOptional(boolean optional) {
		this.optional = optional;
	}
	/**
	 * Wraps each non-empty name as a required file, keeping input order; empty entries are
	 * dropped, so the list can be shorter than the input.
	 */
	public static List<ConfigFile> fromFiles(String... files){
		Validate.checkNotEmpty(files);
		List<ConfigFile> configFiles = new ArrayList<>();
		for(String file : files){
			if(StringUtils.isNotEmpty(file))
				configFiles.add(new ConfigFile(file));
		}
		return configFiles;
	}
}
