/*
 * Replaces Spring Boot's Cassandra connection setup when commons.cassandra.contactpoints, username
 * and password are all set, and it runs before CassandraAutoConfiguration.
 * AbstractCassandraConfiguration calls the overridden getters for contact points, port, keyspace
 * and local data center. It also applies the SessionBuilderConfigurer while building the
 * CqlSession. That configurer adds a request timeout, a TLS context trusting one certificate file,
 * and credentials, all read from SecureCassandraProperties.
 */
package com.cydetra.commons.spring.boot.autoconfigure.cassandra;

import com.datastax.oss.driver.api.core.config.DefaultDriverOption;
import com.datastax.oss.driver.api.core.config.DriverConfigLoader;
import com.datastax.oss.driver.api.core.config.ProgrammaticDriverConfigLoaderBuilder;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.cassandra.CassandraAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.cassandra.config.AbstractCassandraConfiguration;
import org.springframework.data.cassandra.config.SessionBuilderConfigurer;
import org.springframework.data.cassandra.repository.config.EnableCassandraRepositories;

@Configuration
@EnableCassandraRepositories
@ConfigurationProperties(prefix = "commons.cassandra")
@ConditionalOnProperty(prefix = "commons.cassandra", name =  {"contactpoints", "username", "password"})
@EnableConfigurationProperties(SecureCassandraProperties.class)
@AutoConfigureBefore(CassandraAutoConfiguration.class)
public class SecureCassandraAutoConfiguration extends AbstractCassandraConfiguration
{
     // Bound commons.cassandra settings; every override below reads from this object.
     private SecureCassandraProperties cassandraProperties;

     public SecureCassandraAutoConfiguration(SecureCassandraProperties cassandraProperties)
     {
         this.cassandraProperties = cassandraProperties;
     }

     @Override
     protected String getContactPoints()
     {
         return cassandraProperties.getContactPoints();
     }

     @Override
     protected int getPort()
     {
         return cassandraProperties.getPort();
     }

     @Override
     protected String getKeyspaceName()
     {
         return cassandraProperties.getKeyspaceName();
     }

	 @Override
	 protected String getLocalDataCenter()
	 {
		 return cassandraProperties.getLocalDataCenter();
	 }

	 @Override
     public String toString()
     {
        return cassandraProperties.toString();
     }

	 @Override
	 protected SessionBuilderConfigurer getSessionBuilderConfigurer() {
		 // The timeout is applied only when requestTimeout is positive, and null or zero sets no
		 // config loader. Credentials are attached on both branches. TLS is added only when
		 // sslEnabled is TRUE, so null counts as disabled.
		 return cqlSessionBuilder -> {
			 if (cassandraProperties.getRequestTimeout() != null && cassandraProperties.getRequestTimeout() > 0) {
				 cqlSessionBuilder.withConfigLoader(getDriverConfig());
			 }
			 if (cassandraProperties.getSslEnabled() != null && cassandraProperties.getSslEnabled()) {
				 return cqlSessionBuilder
						 .withSslContext(createSSLHandler(cassandraProperties.getCertFilePath()))
						 .withAuthCredentials(cassandraProperties.getUsername(), cassandraProperties.getPassword());
			 }
			 else {
				 return cqlSessionBuilder
						 .withAuthCredentials(cassandraProperties.getUsername(), cassandraProperties.getPassword());
			 }
		 };
	 }

	 // Sets only the request timeout, read as seconds; for example, a requestTimeout of 30 becomes
	 // Duration.ofSeconds(30).
	 private DriverConfigLoader getDriverConfig() {
		 ProgrammaticDriverConfigLoaderBuilder driverBuilder = DriverConfigLoader.programmaticBuilder();
		 driverBuilder.withDuration(DefaultDriverOption.REQUEST_TIMEOUT, Duration.ofSeconds(cassandraProperties.getRequestTimeout()));
		 return driverBuilder.build();
	 }

	 // Builds a TLS context whose trust store holds the single X.509 certificate read from
	 // certfile, so servers whose chain leads to that certificate are accepted. No key managers
	 // are given, so no client certificate is presented, and null selects the default random
	 // source. Any failure, including a missing file, becomes an IllegalStateException naming the
	 // path.
	 private static SSLContext createSSLHandler(String certfile)
	 {
		 try {
			 CertificateFactory cf = CertificateFactory.getInstance("X.509");

			 FileInputStream fis = new FileInputStream(certfile);
			 X509Certificate ca;
			 try {
				 ca = (X509Certificate)cf.generateCertificate(fis);
			 } finally {
				 fis.close();
			 }

			 String keyStoreType = KeyStore.getDefaultType();
			 KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			 // Loading with null initialises an empty in-memory store; setCertificateEntry would
			 // throw on a KeyStore that was never loaded.
			 keyStore.load(null, null);
			 keyStore.setCertificateEntry("ca", ca);

			 String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			 TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			 tmf.init(keyStore);

			 SSLContext sslContext = SSLContext.getInstance("TLS");
			 sslContext.init(null, tmf.getTrustManagers(), null);

			 return sslContext;

		 } catch(Exception exp) {
			 throw new IllegalStateException("Could not create the TLS context from " + certfile, exp);
		 }
	 }
}
