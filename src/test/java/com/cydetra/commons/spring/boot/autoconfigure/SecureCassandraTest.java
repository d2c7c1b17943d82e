/*
 * Tests SecureCassandraAutoConfiguration and CassandraClientAutoconfiguration against a Cassandra
 * server that requires a password. The @BeforeAll step fills the shared SETTINGS from
 * cassandra.properties, then logs in as the superuser to create the keyspace and the application
 * role. Every test then calls runner(), which reads SETTINGS, so that setup must finish first. The
 * tests cover a working login with queries, SSL with a present and a missing certificate file, and
 * refusal of a wrong password.
 */
package com.cydetra.commons.spring.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.cydetra.commons.jdbc.cql.CqlClient;
import com.cydetra.commons.spring.boot.autoconfigure.cassandra.CassandraClientAutoconfiguration;
import com.cydetra.commons.spring.boot.autoconfigure.cassandra.SecureCassandraAutoConfiguration;
import com.datastax.oss.driver.api.core.AllNodesFailedException;
import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.auth.AuthenticationException;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** The secure Cassandra session against the Cassandra (PasswordAuthenticator) that scripts/test-servers.sh starts. */
class SecureCassandraTest {

    /**
     * Holds both the superuser entries and the commons.cassandra.* entries. It is written once
     * before any test and only read afterwards.
     */
    private static final Properties SETTINGS = new Properties();

    @BeforeAll
    static void createKeyspaceAndUser() throws Exception {
        try (InputStream input = SecureCassandraTest.class.getResourceAsStream("/cassandra.properties")) {
            SETTINGS.load(input);
        }
        String prefix = "commons.cassandra.";
        // Connects with the superuser credentials rather than the application user, because
        // creating roles and granting rights need them. The contact-points value is used here as a
        // single host name.
        try (CqlSession admin = CqlSession.builder()
            .addContactPoint(new InetSocketAddress(SETTINGS.getProperty(prefix + "contact-points"),
                Integer.parseInt(SETTINGS.getProperty(prefix + "port"))))
            .withLocalDatacenter(SETTINGS.getProperty(prefix + "local-data-center"))
            .withAuthCredentials(SETTINGS.getProperty("superuser"), SETTINGS.getProperty("superuser.password")).build()) {
            String keyspace = SETTINGS.getProperty(prefix + "keyspace-name");
            String user = SETTINGS.getProperty(prefix + "username");
            // IF NOT EXISTS makes repeated runs against the same server harmless. SimpleStrategy
            // with replication factor 1 suits a single test node.
            admin.execute("CREATE KEYSPACE IF NOT EXISTS " + keyspace
                + " WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
            admin.execute("CREATE ROLE IF NOT EXISTS " + user + " WITH PASSWORD = '"
                + SETTINGS.getProperty(prefix + "password") + "' AND LOGIN = true");
            admin.execute("GRANT ALL ON KEYSPACE " + keyspace + " TO " + user);
            // The application user needs read access to system_views for the SSL test, which
            // queries system_views.clients under that login.
            admin.execute("GRANT SELECT ON KEYSPACE system_views TO " + user);
        }
    }

    /**
     * Passes only keys starting with "commons." so the superuser entries never reach the context
     * under test.
     */
    private static ApplicationContextRunner runner() {
        return new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(SecureCassandraAutoConfiguration.class, CassandraClientAutoconfiguration.class))
            .withPropertyValues(SETTINGS.stringPropertyNames().stream().filter(key -> key.startsWith("commons."))
                .map(key -> key + "=" + SETTINGS.getProperty(key)).toArray(String[]::new));
    }

    @Test
    void sessionLogsInWithThePropertiesAndRunsQueries() {
        runner().run(context -> {
            CqlSession session = context.getBean(CqlSession.class);
            // The session's keyspace comes from keyspace-name, so the properties file must name
            // commons_test.
            assertThat(session.getKeyspace().get().asInternal()).isEqualTo("commons_test");
            // Unqualified table names resolve against the session's keyspace set above.
            session.execute("CREATE TABLE IF NOT EXISTS notes (id int PRIMARY KEY, text varchar)");
            session.execute("INSERT INTO notes (id, text) VALUES (1, 'stored')");
            assertThat(session.execute("SELECT text FROM notes WHERE id = 1").one().getString("text")).isEqualTo("stored");
            assertThat(context).hasSingleBean(CqlClient.class);
        });
    }

    @Test
    void sslSessionTrustsTheGivenCertificate() {
        String certificate = SecureCassandraTest.class.getResource("/test-certificate.pem").getPath();
        runner().withPropertyValues("commons.cassandra.ssl-enabled=true", "commons.cassandra.cert-file-path=" + certificate)
            .run(context -> {
                CqlSession session = context.getBean(CqlSession.class);
                // system_views.clients lists live connections. The filter keeps rows of the
                // "commons" login, and at least one of them must be encrypted.
                assertThat(session.execute("SELECT username, ssl_enabled FROM system_views.clients").all())
                    .filteredOn(row -> "commons".equals(row.getString("username")))
                    .anyMatch(row -> row.getBoolean("ssl_enabled"));
            });
        // A certificate path that does not exist must make context startup fail with
        // FileNotFoundException as the root cause, so the file is read while the context starts.
        runner().withPropertyValues("commons.cassandra.ssl-enabled=true", "commons.cassandra.cert-file-path=" + certificate + ".absent")
            .run(context -> assertThat(context).hasFailed().getFailure().rootCause().isInstanceOf(FileNotFoundException.class));
    }

    @Test
    void wrongCredentialsAreRefused() {
        // The driver wraps the refused login in AllNodesFailedException, and its message names
        // AuthenticationException.
        runner().withPropertyValues("commons.cassandra.password=wrong")
            .run(context -> assertThat(context).hasFailed().getFailure().rootCause()
                .isInstanceOf(AllNodesFailedException.class).hasMessageContaining(AuthenticationException.class.getSimpleName()));
    }
}
