/*
 * Starts a Spring context with the data source, JPA, transaction and Activiti autoconfigurations.
 * It checks that activiti.* properties reach the SpringProcessEngineConfiguration bean: mail
 * settings, history, JPA handling, async executor options and schema update. A second run with
 * only a mail host and username yields no such bean, so creating it depends on more properties
 * than those two.
 */
package com.cydetra.commons.spring.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.cydetra.commons.spring.boot.autoconfigure.activiti.ActivitiAutoConfiguration;

import org.activiti.spring.SpringProcessEngineConfiguration;
import org.junit.jupiter.api.Test;
import org.springframework.boot.LazyInitializationBeanFactoryPostProcessor;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.autoconfigure.transaction.TransactionAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** The Activiti engine configuration in Spring Boot, with H2, JPA and a transaction manager. */
class ActivitiConfigurationTest {

    /**
     * One runner serves both runs, and each run starts its own context from the properties given
     * to it.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
        .withConfiguration(AutoConfigurations.of(DataSourceAutoConfiguration.class, HibernateJpaAutoConfiguration.class,
            TransactionAutoConfiguration.class, ActivitiAutoConfiguration.class))
        // beans are made when asked for, so the configuration can be read without building the engine
        .withInitializer(context -> context.addBeanFactoryPostProcessor(new LazyInitializationBeanFactoryPostProcessor()));

    @Test
    void engineConfigurationCarriesMailAndActivitiProperties() {
        // The checksum is given in ENC(...) form and must reach the engine decrypted as its mail
        // password, while the username is also used as the default sender address.
        runner.withPropertyValues("activiti.mail.host=localhost", "activiti.mail.port=2525", "activiti.mail.username=flow@localhost",
            "activiti.mail.checksum=ENC(jZX0EOSjlvEcx3UKE7xqlDArgkVwEGL8buDR5Uv9Nzk=)", "activiti.history=audit",
            "activiti.jpa-handle-transaction=no", "activiti.async-executor-activate=false",
            "activiti.async-executor-max-timer-jobs-per-acquisition=5", "activiti.database-schema-update=create-drop")
            .run(context -> {
                SpringProcessEngineConfiguration configuration = context.getBean(SpringProcessEngineConfiguration.class);
                assertThat(configuration.getMailServerHost()).isEqualTo("localhost");
                assertThat(configuration.getMailServerPort()).isEqualTo(2525);
                assertThat(configuration.getMailServerUsername()).isEqualTo("flow@localhost");
                assertThat(configuration.getMailServerDefaultFrom()).isEqualTo("flow@localhost");
                assertThat(configuration.getMailServerPassword()).isEqualTo("s3cret-value");
                assertThat(configuration.getHistory()).isEqualTo("audit");
                // The property value "no" is read as false.
                assertThat(configuration.isJpaHandleTransaction()).isFalse();
                // Neither closing the entity manager nor Activiti 5 compatibility is set here, and
                // both come out true.
                assertThat(configuration.isJpaCloseEntityManager()).isTrue();
                assertThat(configuration.isAsyncExecutorActivate()).isFalse();
                assertThat(configuration.getAsyncExecutorMaxTimerJobsPerAcquisition()).isEqualTo(5);
                assertThat(configuration.getDatabaseSchemaUpdate()).isEqualTo("create-drop");
                assertThat(configuration.isActiviti5CompatibilityEnabled()).isTrue();
                // The data source and the entity manager factory come from the other
                // autoconfigurations in the runner.
                assertThat(configuration.getDataSource()).isNotNull();
                assertThat(configuration.getJpaEntityManagerFactory()).isNotNull();
            });
        // withPropertyValues returns a new runner, so the earlier values do not carry over to this
        // run.
        runner.withPropertyValues("activiti.mail.host=localhost", "activiti.mail.username=flow@localhost")
            .run(context -> assertThat(context).doesNotHaveBean(SpringProcessEngineConfiguration.class));
    }
}
