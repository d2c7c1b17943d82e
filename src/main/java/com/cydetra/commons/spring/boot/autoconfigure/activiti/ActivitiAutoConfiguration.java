/*
 * Assembles an Activiti process engine from the application's Spring beans, but only when the
 * Activiti engine and Spring compatibility classes are on the classpath and activiti.mail.host,
 * activiti.mail.username and activiti.mail.checksum are all set. Data flows one way. The bound
 * ActivitiProperties, DataSource, transaction manager, JPA EntityManagerFactory and compatibility
 * factory feed a SpringProcessEngineConfiguration, and a ProcessEngineFactoryBean wraps that
 * configuration. The engine is then obtained from the factory bean, and each engine service is
 * exposed as its own bean. Every bean backs off when the application already defines one of the
 * same type.
 */
package com.cydetra.commons.spring.boot.autoconfigure.activiti;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.persistence.EntityManagerFactory;

import javax.sql.DataSource;

import org.activiti.compatibility.spring.SpringActiviti5CompatibilityHandlerFactory;
import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.compatibility.Activiti5CompatibilityHandlerFactory;
import org.activiti.spring.ProcessEngineFactoryBean;
import org.activiti.spring.SpringProcessEngineConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@ConditionalOnClass(
		{ SpringActiviti5CompatibilityHandlerFactory.class, ProcessEngine.class, SpringProcessEngineConfiguration.class })
@ConditionalOnProperty(prefix = "activiti.mail", name = { "host", "username", "checksum" })
@EnableConfigurationProperties(ActivitiProperties.class)
public class ActivitiAutoConfiguration
{
	// Supplies the Activiti 5 compatibility factory that processEngineConfiguration receives
	// through its Activiti5CompatibilityHandlerFactory parameter, unless another bean of that type
	// is already defined.
	@Bean
	@ConditionalOnMissingBean(SpringActiviti5CompatibilityHandlerFactory.class)
	public SpringActiviti5CompatibilityHandlerFactory activiti5CompabilityFactory()
	{
		return new SpringActiviti5CompatibilityHandlerFactory();
	}

	// Needs DataSource, PlatformTransactionManager and EntityManagerFactory beans, and creation of
	// this bean fails if any of them is absent. Mail settings are copied first, then the
	// persistence, JPA, compatibility, history and async-executor settings, all from the bound
	// properties.
	@Bean
	@ConditionalOnMissingBean(SpringProcessEngineConfiguration.class)
	public SpringProcessEngineConfiguration processEngineConfiguration(DataSource dataSource,
			PlatformTransactionManager transactionManager, EntityManagerFactory entityManagerFactory,
			Activiti5CompatibilityHandlerFactory activiti5CompatibilityHandlerFactory,
			ActivitiProperties activitiProperties)
	{
		SpringProcessEngineConfiguration processEngineConfiguration = new SpringProcessEngineConfiguration();

		MailProperties mailProperties = activitiProperties.getMail();

		// Skipped when nothing was bound under activiti.mail, which leaves the engine's own mail
		// settings untouched.
		if (mailProperties != null)
		{

			processEngineConfiguration.setMailServerHost(mailProperties.getHost());
			processEngineConfiguration.setMailServerPort(mailProperties.getPort());
			// The username doubles as the default sender address, and the checksum property is
			// handed over as the mail password; the MailProperties setters have already passed
			// both values through AESUtils.decrypt.
			processEngineConfiguration.setMailServerDefaultFrom(mailProperties.getUsername());
			processEngineConfiguration.setMailServerUsername(mailProperties.getUsername());
			processEngineConfiguration.setMailServerPassword(mailProperties.getChecksum());
		}

		processEngineConfiguration.setDataSource(dataSource);
		processEngineConfiguration.setTransactionManager(transactionManager);
		processEngineConfiguration.setJpaEntityManagerFactory(entityManagerFactory);
		// The text comes from ActivitiProperties, where it defaults to "true" unless
		// activiti.database-schema-update is bound.
		processEngineConfiguration.setDatabaseSchemaUpdate(activitiProperties.getDatabaseSchemaUpdate());

		processEngineConfiguration.setJpaHandleTransaction(activitiProperties.getJpaHandleTransaction());

		processEngineConfiguration.setJpaCloseEntityManager(activitiProperties.getJpaCloseEntityManager());

		processEngineConfiguration.setActiviti5CompatibilityEnabled(activitiProperties.getActiviti5CompatibilityEnabled());

		processEngineConfiguration
				.setActiviti5CompatibilityHandlerFactory(activiti5CompatibilityHandlerFactory);

		processEngineConfiguration.setHistory(activitiProperties.getHistory());

		processEngineConfiguration.setAsyncExecutorActivate(activitiProperties.getAsyncExecutorActivate());

		processEngineConfiguration.setAsyncExecutorMaxTimerJobsPerAcquisition(
				activitiProperties.getAsyncExecutorMaxTimerJobsPerAcquisition());

		return processEngineConfiguration;
	}

	// Wrapping the configuration in ProcessEngineFactoryBean lets Spring build the engine from it;
	// processEngine below asks this factory for the instance.
	@Bean
	@ConditionalOnMissingBean(ProcessEngineFactoryBean.class)
	public ProcessEngineFactoryBean processEngineFactoryBean(
			SpringProcessEngineConfiguration processEngineConfiguration)
	{
		ProcessEngineFactoryBean processEngineFactoryBean = new ProcessEngineFactoryBean();
		processEngineFactoryBean.setProcessEngineConfiguration(processEngineConfiguration);

		return processEngineFactoryBean;
	}

	// getObject produces the engine from the wrapped configuration; any exception it throws makes
	// creation of this bean, and so context startup, fail.
	@Bean
	@ConditionalOnMissingBean(ProcessEngine.class)
	public ProcessEngine processEngine(ProcessEngineFactoryBean processEngineFactoryBean) throws Exception
	{
		return processEngineFactoryBean.getObject();
	}

	// This bean and the service beans after it are all taken from the single engine, so they share
	// its configuration, data source and transaction manager.
	@Bean
	@ConditionalOnMissingBean(RepositoryService.class)
	public RepositoryService repositoryService(ProcessEngine processEngine)
	{
		return processEngine.getRepositoryService();
	}

	@Bean
	@ConditionalOnMissingBean(RuntimeService.class)
	public RuntimeService runtimeService(ProcessEngine processEngine)
	{
		return processEngine.getRuntimeService();
	}

	@Bean
	@ConditionalOnMissingBean(TaskService.class)
	public TaskService taskService(ProcessEngine processEngine)
	{
		return processEngine.getTaskService();
	}

	@Bean
	@ConditionalOnMissingBean(HistoryService.class)
	public HistoryService historyService(ProcessEngine processEngine)
	{
		return processEngine.getHistoryService();
	}

	@Bean
	@ConditionalOnMissingBean(ManagementService.class)
	public ManagementService managementService(ProcessEngine processEngine)
	{
		return processEngine.getManagementService();
	}

	@Bean
	@ConditionalOnMissingBean(IdentityService.class)
	public IdentityService identityService(ProcessEngine processEngine)
	{
		return processEngine.getIdentityService();
	}

	@Bean
	@ConditionalOnMissingBean(FormService.class)
	public FormService formService(ProcessEngine processEngine)
	{
		return processEngine.getFormService();
	}
	
	// Provides an ObjectMapper with no added modules or settings, only when the context has none
	// of its own.
	@Bean
	@ConditionalOnMissingBean(ObjectMapper.class)
	public ObjectMapper objectMapper()
	{
		return new ObjectMapper();
	}
}
