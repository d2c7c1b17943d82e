/*
 * Serves typed property lookups from a process-wide configuration built lazily from a list of
 * properties files. The first lookup goes through getConfig, which runs load to stack every listed
 * file into one composite in list order, each file set to reload when it changes;
 * setPropertiesFilePath swaps the list and clears the cached composite so the next lookup rebuilds
 * it. Scalar typed getters read text through getString, which trims and decrypts the value, then
 * convert it, while getPlainString returns the raw value. Failures go to handleError, which raises
 * ResultNotFoundException or returns a default, depending on a per-call flag or the shared
 * throwExceptionOnMissing setting. Enum overloads look up by the constant's name.
 */
package com.cydetra.commons.configuration;

import com.cydetra.commons.Validate;
import com.cydetra.commons.encoder.AESUtils;
import com.cydetra.commons.exception.ResultNotFoundException;
import com.cydetra.commons.lang.NumberUtils;
import com.cydetra.commons.lang.StringUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConversionException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUtils {
	
	/**
	 * Used until setPropertiesFilePath is called: config.properties must load,
	 * application.properties may be absent; because the composite answers from the first file
	 * holding a key, config.properties wins where both define it.
	 */
	protected static final ImmutableList<ConfigFile> DEFAULT_FILES 
		= ImmutableList.of(new ConfigFile("config.properties"), new ConfigFile("application.properties", true));
	
	private static Logger logger = LoggerFactory.getLogger(ConfigUtils.class);
	
	/**
	 * Read by load on each rebuild; assigning it only takes effect once unload has cleared the
	 * cache.
	 */
	private static List<ConfigFile> propertiesFiles = DEFAULT_FILES;
	/**
	 * Default for getters without a throwable or default argument; it starts false, so those
	 * return null or an empty list on a miss.
	 */
	private static boolean throwExceptionOnMissing;
	/**
	 * Null until the first lookup and again after unload; volatile so a composite assigned by load
	 * in one thread is visible to the others.
	 */
	private static volatile Configuration config;
	
	private ConfigUtils() {
	}
	
	/**
	 * Every name passed here becomes a required file, and blank names are dropped by fromFiles;
	 * clearing the cache makes the next lookup read from the new list.
	 */
	public static void setPropertiesFilePath(String... propertiesFilePath){
		Validate.checkNotEmpty(propertiesFilePath, "Atleast one properties configuration is required");
		propertiesFiles = ConfigFile.fromFiles(propertiesFilePath);
		unload();
	}
	
	/**
	 * Keeps each entry's optional flag and stores the caller's list itself, so later changes to
	 * that list are seen by the next load.
	 */
	public static void setPropertiesFilePath(List<ConfigFile> configFiles){
		Validate.checkNotEmpty(configFiles, "Atleast one properties configuration is required");
		propertiesFiles = configFiles;
		unload();
	}

	/**
	 * Entry point for every lookup; if load throws, config stays null and the following call tries
	 * again.
	 */
	private static Configuration getConfig() throws ConfigurationException  {
		if(config == null) load();
		return config;
	}
	
	/**
	 * Files are added in list order. A missing optional file is logged and skipped, so with the
	 * defaults and no application.properties the composite holds only config.properties; a failing
	 * required file throws before config is assigned, leaving it null.
	 */
	private static void load() throws ConfigurationException{
		logger.debug("going to reload properties file");
		
		FileConfiguration fileConfig;
		// published only once every required file is in it
		CompositeConfiguration loading = new CompositeConfiguration();
		
		for(ConfigFile properties : propertiesFiles){
			try{
				// This constructor locates and reads the file at once, so a missing or unreadable
				// file throws here and reaches the optional check below.
				fileConfig = new PropertiesConfiguration(properties.getFileName());
				
				logger.debug("loading {} file", fileConfig.getURL().getPath());
				
				//Auto reload properties file
				fileConfig.setReloadingStrategy(new FileChangedReloadingStrategy());
				
				// Add order sets precedence: a key is answered by the earliest added file that has
				// it.
				loading.addConfiguration(fileConfig);
				
			}catch(ConfigurationException e){
				if(properties.isOptional())
					logger.warn(e.getMessage());
				else 
					throw e;
			}
		}
		config = loading;
		logger.debug("properties file loaded successfully");
	}
	
	/**
	 * Only drops the cached composite; the files are read again on the next lookup.
	 */
	private static void unload(){
		config = null;
	}
	
	/**
	 * A load failure is logged and becomes an empty iterator rather than an exception, whatever
	 * throwExceptionOnMissing says.
	 */
	@SuppressWarnings("unchecked")
	public static Iterator<String> getKeys() {
		try{
			return getConfig().getKeys();
		}catch (ConfigurationException e) {
			logger.error("error in loading configuration file", e);
			return IteratorUtils.emptyIterator();
		}
	}
	@SuppressWarnings("unchecked")
	public static Iterator<String> getKeys(String prefix) {
		try{
			return getConfig().getKeys(prefix);
		}catch (ConfigurationException e) {
			logger.error("error in loading configuration file", e);
			return IteratorUtils.emptyIterator();
		}
	}

	/**
	 * Affects only the overloads without an explicit throwable or default, and is read on every
	 * call.
	 */
	public static void setThrowExceptionOnMissing(boolean throwExceptionOnMissing){
		ConfigUtils.throwExceptionOnMissing = throwExceptionOnMissing;
	}
	
	/**
	 * Common catch path for the getters. With throwable false it returns defaultValue, logging
	 * only load failures; with throwable true it throws ResultNotFoundException, picking the
	 * message by cause: a NoSuchElementException gives "<key> not found", a ConversionException
	 * keeps its message, a load failure says the file could not be loaded, and anything else is
	 * wrapped whole.
	 */
	private static <T> T handleError(Exception e, String key, boolean throwable, T defaultValue){
		if(e instanceof ConfigurationException){
			logger.error("error in loading configuration file due to {}", e.getMessage());
			if(throwable)
				throw new ResultNotFoundException("Could not load configuration file", e);
		}else if(throwable){
			if(e instanceof NoSuchElementException)
				throw new ResultNotFoundException(key + " not found");
			else if(e instanceof ConversionException)
				throw new ResultNotFoundException(e.getMessage());
			else
				throw new ResultNotFoundException(e);
		}
		return defaultValue;
	}
	
	//-----------------------------------String value Methods---------------------------------------------------
	
	public static boolean contains(String key){
		// Goes through getString with throwable false, so this never throws; a missing key and a
		// failed load both read as absent.
		String value = getString(key, false);
		return (value != null);
	}
	
	/**
	 * Looks up by the enum constant's name, e.g. DB_URL checks key "DB_URL".
	 */
	public static <E extends Enum<E>> boolean contains(E key){
		return contains(key.name());
	}
	
	/**
	 * The raw value passes through StringUtils.trimToNull and then AESUtils.decrypt; a null result
	 * with throwable set raises ResultNotFoundException, and any exception from loading, lookup or
	 * decryption goes to handleError with a null default.
	 */
	public static String getString(String key, boolean throwable){
		try{
			logger.debug("getting+++++++++++key {}",key);
			String value = StringUtils.trimToNull(getConfig().getString(key));
			logger.debug("getting Valueeee++++++++++++key {}",value);
			// Decrypt the value using AESUtils
			String decryptedValue = AESUtils.decrypt(value);
			logger.debug("decrypted value for key '{}'", key);
			    
			if(throwable && decryptedValue == null) throw new ResultNotFoundException(key + " not found");
			
			return decryptedValue;
		}catch(Exception e){
			return handleError(e, key, throwable, null);
		}
	}
	
	/**
	 * Returns the stored text with no trimming or decryption; a miss or failure follows the same
	 * throwable rules as getString.
	 */
	public static String getPlainString(String key, boolean throwable) {
		try {
			logger.debug("Getting value for key {}", key);

			// Directly get the string value without decryption
			String value = getConfig().getString(key);
			logger.debug("Value for key {}: {}", key, value);

			if (throwable && value == null) {
				throw new ResultNotFoundException(key + " not found");
			}

			return value; // Return the plain string value
		} catch (Exception e) {
			return handleError(e, key, throwable, null);
		}
	}
	
	/**
	 * Takes its throw-or-null choice from the shared throwExceptionOnMissing flag.
	 */
	public static String getString(String key) {
		logger.debug("getting++++++++jey {}", key);
		return getString(key, throwExceptionOnMissing);
	}
	
	public static String getPlainString(String key) {
        logger.debug("getting++++++++Keysss {}", key);
        return getPlainString(key, throwExceptionOnMissing);
    }

	/**
	 * Calls with throwable false, so a missing key and a failed load both yield defaultValue.
	 */
	public static String getString(String key, String defaultValue){
		String value = getString(key, false);
		
		if(value == null) return defaultValue;
		return value;
	}
	
	public static <E extends Enum<E>> String getString(E key){
		return getString(key.name());
	}
	public static <E extends Enum<E>> String getString(E key, boolean throwable){
		return getString(key.name(), throwable);
	}
	public static <E extends Enum<E>> String getString(E key, String defaultValue){
		return getString(key.name(), defaultValue);
	}
	
	//-----------------------------------Integer Methods---------------------------------------------------
	
	public static Integer getInteger(String key, boolean throwable){
		// Text comes from getString with the same flag, so a missing key already throws there; the
		// check after conversion adds the case where NumberUtils.toInteger returns null, while
		// with throwable false that null is just returned.
		try{
			String text = getString(key, throwable);
			Integer value = NumberUtils.toInteger(text);
			if(throwable && value == null) throw new ResultNotFoundException(key + " not found");
			return value;
		}catch(Exception e){
			return handleError(e, key, throwable, null);
		}
	}
	
	public static Integer getInteger(String key){
		return getInteger(key, throwExceptionOnMissing);
	}
	
	/**
	 * Any miss or null conversion gives defaultValue, e.g. getInteger("port", 8080) returns 8080
	 * when port is absent.
	 */
	public static Integer getInteger(String key, Integer defaultValue){
		Integer value = getInteger(key, false);
		
		if(value == null) return defaultValue;
		return value;
	}
	
	public static <E extends Enum<E>> Integer getInteger(E key){
		return getInteger(key.name());
	}
	public static <E extends Enum<E>> Integer getInteger(E key, boolean throwable){
		return getInteger(key.name(), throwable);
	}
	public static <E extends Enum<E>> Integer getInteger(E key, Integer defaultValue){
		return getInteger(key.name(), defaultValue);
	}
	
	//-----------------------------------Double Methods---------------------------------------------------
	
	public static Double getDouble(String key, boolean throwable){
		try{
			String text = getString(key, throwable);
			Double value = NumberUtils.toDouble(text);
			if(throwable && value == null) throw new ResultNotFoundException(key + " not found");
			return value;
		}catch(Exception e){
			return handleError(e, key, throwable, null);
		}
	}
	
	public static Double getDouble(String key){
		return getDouble(key, throwExceptionOnMissing);
	}
	
	/**
	 * Returns defaultValue whenever the non-throwing lookup yields null.
	 */
	public static Double getDouble(String key, Double defaultValue){
		Double value = getDouble(key, false);
		
		if(value == null) return defaultValue;
		return value;
	}

	
	public static <E extends Enum<E>> Double getDouble(E key){
		return getDouble(key.name());
	}
	
	public static <E extends Enum<E>> Double getDouble(E key, boolean throwable){
		return getDouble(key.name(), throwable);
	}
	
	public static <E extends Enum<E>> Double getDouble(E key, Double defaultValue){
		return getDouble(key.name(), defaultValue);
	}
	
	//-----------------------------------Float Methods---------------------------------------------------
	
	public static Float getFloat(String key, boolean throwable){
		// Same flow as getInteger, converting with NumberUtils.toFloat.
		try{
			String text = getString(key, throwable);
			Float value = NumberUtils.toFloat(text);
			if(throwable && value == null) throw new ResultNotFoundException(key + " not found");
			return value;
		}catch(Exception e){
			return handleError(e, key, throwable, null);
		}
	}
	
	public static Float getFloat(String key){
		return getFloat(key, throwExceptionOnMissing);
	}
	
	public static Float getFloat(String key, Float defaultValue){
		Float value = getFloat(key, false);
		
		if(value == null) return defaultValue;
		return value;
	}
	
	
	public static <E extends Enum<E>> Float getFloat(E key){
		return getFloat(key.name());
	}
	
	public static <E extends Enum<E>> Float getFloat(E key, boolean throwable){
		return getFloat(key.name(), throwable);
	}

	public static <E extends Enum<E>> Float getFloat(E key, Float defaultValue){
		return getFloat(key.name(), defaultValue);
	}
	
	//-----------------------------------Short Methods---------------------------------------------------
	
	public static Short getShort(String key, boolean throwable){
		// Same flow as getInteger, converting with NumberUtils.toShort.
		try{
			String text = getString(key, throwable);
			Short value = NumberUtils.toShort(text);
			if(throwable && value == null) throw new ResultNotFoundException(key + " not found");
			return value;
		}catch(Exception e){
			return handleError(e, key, throwable, null);
		}
	}
	
	public static Short getShort(String key){
		return getShort(key, throwExceptionOnMissing);
	}
	
	public static Short getShort(String key, Short defaultValue){
		Short value = getShort(key, false);
		
		if(value == null) return defaultValue;
		return value;
	}
	
	public static <E extends Enum<E>> Short getShort(E key){
		return getShort(key.name());
	}
	
	public static <E extends Enum<E>> Short getShort(E key, boolean throwable){
		return getShort(key.name(), throwable);
	}
	
	public static <E extends Enum<E>> Short getShort(E key, Short defaultValue){
		return getShort(key.name(), defaultValue);
	}
	
	//-----------------------------------Boolean Methods---------------------------------------------------
	
	public static Boolean getBoolean(String key, boolean throwable){
		// BooleanUtils.toBooleanObject accepts words such as true/false, yes/no and on/off in any
		// case and returns null for other text, so a value like "maybe" is treated as missing.
		try{
			String text = getString(key, throwable);
			Boolean value = BooleanUtils.toBooleanObject(text);
			if(throwable && value == null) throw new ResultNotFoundException(key + " not found");
			return value;
		}catch(Exception e){
			return handleError(e, key, throwable, null);
		}
	}
	
	public static Boolean getBoolean(String key){
		return getBoolean(key, throwExceptionOnMissing);
	}
	
	public static <E extends Enum<E>> Boolean getBoolean(E key){
		return getBoolean(key.name());
	}
	
	public static <E extends Enum<E>> Boolean getBoolean(E key, boolean throwable){
		return getBoolean(key.name(), throwable);
	}
	
	/**
	 * No String-keyed Boolean default overload exists, so the default is applied here after a
	 * non-throwing lookup.
	 */
	public static <E extends Enum<E>> Boolean getBoolean(E key, Boolean defaultValue){
		Boolean value = getBoolean(key.name(), false);
		
		if(value == null) return defaultValue;
		return value;
	}
	
	//-----------------------------------Byte Methods---------------------------------------------------
	
	public static Byte getByte(String key, boolean throwable){
		// Same flow as getInteger, converting with NumberUtils.toByte.
		try {
			String text = getString(key, throwable);
			Byte value = NumberUtils.toByte(text);
			if(throwable && value == null) throw new ResultNotFoundException(key + " not found");
			return value;
		}catch(Exception e){
			return handleError(e, key, throwable, null);
		}
	}
	
	public static Byte getByte(String key){
		return getByte(key, throwExceptionOnMissing);
	}

	public static Byte getByte(String key, Byte defaultValue){
		Byte value = getByte(key, false);
		
		if(value == null) return defaultValue;
		return value;
	}
	
	public static <E extends Enum<E>> Byte getByte(E key){
		return getByte(key.name());
	}
	
	public static <E extends Enum<E>> Byte getByte(E key, boolean throwable){
		return getByte(key.name(), throwable);
	}

	public static <E extends Enum<E>> Byte getByte(E key, Byte defaultValue){
		return getByte(key.name(), defaultValue);
	}
	
	//-----------------------------------Long Methods---------------------------------------------------

	public static Long getLong(String key, boolean throwable){
		// Same flow as getInteger, converting with NumberUtils.toLong.
		try {
			String text = getString(key, throwable);
			Long value = NumberUtils.toLong(text);
			if(throwable && value == null) throw new ResultNotFoundException(key + " not found");
			return value;
		}catch(Exception e){
			return handleError(e, key, throwable, null);
		}
	}
	
	public static Long getLong(String key){
		return getLong(key, throwExceptionOnMissing);
	}
	
	/**
	 * Returns defaultValue whenever the non-throwing lookup yields null.
	 */
	public static Long getLong(String key, Long defaultValue){
		Long value = getLong(key, false);
		
		if(value == null) return defaultValue;
		return value;
	}
	
	public static <E extends Enum<E>> Long getLong(E key){
		return getLong(key.name());
	}

	public static <E extends Enum<E>> Long getLong(E key,boolean throwable){
		return getLong(key.name(), throwable);
	}

	public static <E extends Enum<E>> Long getLong(E key, Long defaultValue){
		return getLong(key.name(), defaultValue);
	}
	
	//-----------------------------------String List Methods---------------------------------------------------
	
	@SuppressWarnings("unchecked")
	public static List<String> getStringList(String key, boolean throwable){
		// Reads the raw property so multi-valued keys come back as a List: a value written as a,b
		// or a key repeated in the file gives two entries, each decrypted separately without
		// trimming. A missing key gives null, which CollectionUtils.isEmpty treats as empty.
		try{
			List<String> values = (List<String>)getConfig().getProperty(key);
			if(CollectionUtils.isEmpty(values)) {
				if(throwable) throw new ResultNotFoundException(key + " not found");
					return Collections.emptyList();
			}
			List<String> decryptedValues = new ArrayList<>();
			for(String value : values){
				decryptedValues.add(AESUtils.decrypt(value));
			}
			 return decryptedValues;
		}catch (ClassCastException e) {
			// a single value is stored under the key, not a list
			logger.warn("got error: {}, when finding list for key: {}", e.getMessage(), key);
			// Reached when the cast above meets a single stored value; it is re-read through
			// getString, so it is trimmed and decrypted like any scalar, and the result is a
			// one-element list.
			return Collections.singletonList(getString(key, throwable));
		}catch(Exception e){
			// Other failures give an immutable empty list when not throwing.
			return handleError(e, key, throwable, Collections.<String>emptyList());
		}
	}
	
	public static List<String> getStringList(String key){
		return getStringList(key, throwExceptionOnMissing);
	}
	
	public static <E extends Enum<E>> List<String> getStringList(E key){
		return getStringList(key.name());
	}
	
	public static <E extends Enum<E>> List<String> getStringList(E key, boolean throwable){
		return getStringList(key.name(), throwable);
	}
	
	//-----------------------------------Integer List Methods---------------------------------------------------
	
	public static List<Integer> getIntegerList(String key, boolean throwable){
		// Entries are read through getStringList(key), which uses throwExceptionOnMissing; any
		// entry that NumberUtils.toInteger turns into null is skipped, so three entries with the
		// middle one converting to null give a two-element list.
		try{
			List<String> values = getStringList(key);
			List<Integer> numbers = new ArrayList<>();
			Integer num;
			for(String value : values){
				num = NumberUtils.toInteger(value);
				if(num != null) numbers.add(num);
			}
			// An empty result, whether there were no entries or none converted, counts as not
			// found.
			if(!CollectionUtils.isEmpty(numbers)) return numbers;
			if(throwable) throw new ResultNotFoundException(key + " not found");
			
			return Collections.emptyList();
		}catch(Exception e){
			return handleError(e, key, throwable,Collections.<Integer>emptyList());
		}
	}
	
	public static List<Integer> getIntegerList(String key){
		return getIntegerList(key, throwExceptionOnMissing);
	}
	
	public static <E extends Enum<E>> List<Integer> getIntegerList(E key){
		return getIntegerList(key.name());
	}
	
	public static <E extends Enum<E>> List<Integer> getIntegerList(E key, boolean throwable){
		return getIntegerList(key.name(), throwable);
	}
	
	//-----------------------------------Double List Methods---------------------------------------------------
	
	public static List<Double> getDoubleList(String key, boolean throwable){
		try{
			List<String> values = getStringList(key);
			List<Double> numbers = new ArrayList<>();
			Double num;
			for(String value : values){
				num = NumberUtils.toDouble(value);
				if(num != null) numbers.add(num);
			}
			// Only a list with at least one converted number is returned; otherwise the not-found
			// rules apply.
			if(!CollectionUtils.isEmpty(numbers)) return numbers;
			if(throwable) throw new ResultNotFoundException(key + " not found");
			
			return Collections.emptyList();
		}catch(Exception e){
			return handleError(e, key, throwable,Collections.<Double>emptyList());
		}
	}
	
	/**
	 * Takes its throw-or-empty choice from throwExceptionOnMissing.
	 */
	public static List<Double> getDoubleList(String key){
		return getDoubleList(key, throwExceptionOnMissing);
	}
	
	public static <E extends Enum<E>> List<Double> getDoubleList(E key){
		return getDoubleList(key.name());
	}
	
	public static <E extends Enum<E>> List<Double> getDoubleList(E key, boolean throwable){
		return getDoubleList(key.name(), throwable);
	}
	
}
