/*
 * Holds the activiti.* settings that ActivitiAutoConfiguration copies into the process engine
 * configuration. Every setter except setMail takes raw text and passes it through AESUtils.decrypt
 * before storing or parsing it. Boolean parsing that does not recognise the text keeps the field's
 * current value, so the field initialisers act as defaults.
 */
package com.cydetra.commons.spring.boot.autoconfigure.activiti;

import com.cydetra.commons.encoder.AESUtils;
import com.cydetra.commons.lang.NumberUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "activiti")
public class ActivitiProperties
{
	/**
	 * Nested activiti.mail block; it stays null when nothing is bound under that prefix.
	 */
	private MailProperties mail;

	private String databaseSchemaUpdate = "true";

	private Boolean jpaHandleTransaction = Boolean.TRUE;

	private Boolean jpaCloseEntityManager = Boolean.TRUE;

	private Boolean activiti5CompatibilityEnabled = Boolean.TRUE;

	private String history = "full";

	private Boolean asyncExecutorActivate = Boolean.TRUE;

	private Integer asyncExecutorMaxTimerJobsPerAcquisition = NumberUtils.INTEGER_ONE;

	/**
	 * Decrypts the text, then lets BooleanUtils.toBooleanObject recognise words such as "true",
	 * "yes" or "on". Unrecognised text yields null, so defaultValue is returned instead. For
	 * example, "maybe" keeps the previous value, while "off" yields FALSE.
	 */
	private Boolean toBoolean(String text, Boolean defaultValue)
	{
		text = AESUtils.decrypt(text);
		Boolean finalValue = BooleanUtils.toBooleanObject(text);

		return finalValue == null ? defaultValue : finalValue;
	}

	public MailProperties getMail()
	{
		return mail;
	}

	public void setMail(MailProperties mail)
	{
		this.mail = mail;
	}

	public String getDatabaseSchemaUpdate()
	{
		return databaseSchemaUpdate;
	}

	public void setDatabaseSchemaUpdate(String databaseSchemaUpdate)
	{
		this.databaseSchemaUpdate = AESUtils.decrypt(databaseSchemaUpdate);
	}

	public Boolean getJpaHandleTransaction()
	{
		return jpaHandleTransaction;
	}

	/**
	 * Takes a String rather than a Boolean so the bound text can be decrypted before conversion;
	 * the field's current value is the fallback.
	 */
	public void setJpaHandleTransaction(String jpaHandleTransaction)
	{
		this.jpaHandleTransaction = toBoolean(jpaHandleTransaction, this.jpaHandleTransaction);
	}

	public Boolean getJpaCloseEntityManager()
	{
		return jpaCloseEntityManager;
	}

	public void setJpaCloseEntityManager(String jpaCloseEntityManager)
	{
		this.jpaCloseEntityManager = toBoolean(jpaCloseEntityManager, this.jpaCloseEntityManager);
	}

	public Boolean getActiviti5CompatibilityEnabled()
	{
		return activiti5CompatibilityEnabled;
	}

	public void setActiviti5CompatibilityEnabled(String activiti5CompatibilityEnabled)
	{
		this.activiti5CompatibilityEnabled = toBoolean(activiti5CompatibilityEnabled, this.activiti5CompatibilityEnabled);
	}

	public String getHistory()
	{
		return history;
	}

	public void setHistory(String history)
	{
		this.history = AESUtils.decrypt(history);
	}

	public Boolean getAsyncExecutorActivate()
	{
		return asyncExecutorActivate;
	}

	public void setAsyncExecutorActivate(String asyncExecutorActivate)
	{
		this.asyncExecutorActivate = toBoolean(asyncExecutorActivate, this.asyncExecutorActivate);
	}

	public Integer getAsyncExecutorMaxTimerJobsPerAcquisition()
	{
		return asyncExecutorMaxTimerJobsPerAcquisition;
	}

	public void setAsyncExecutorMaxTimerJobsPerAcquisition(String asyncExecutorMaxTimerJobsPerAcquisition)
	{
		// The parameter is overwritten with its decrypted text, and then the current field value
		// is passed to NumberUtils.toInteger as its second argument.
		asyncExecutorMaxTimerJobsPerAcquisition = AESUtils.decrypt(asyncExecutorMaxTimerJobsPerAcquisition);
		this.asyncExecutorMaxTimerJobsPerAcquisition = NumberUtils.toInteger(asyncExecutorMaxTimerJobsPerAcquisition, this.asyncExecutorMaxTimerJobsPerAcquisition);
	}
}
