/*
 * Gives each commons autoconfiguration the properties a user would write, then checks which client
 * or storage beans appear, and that none appear without those properties. The HBase, Phoenix,
 * Kafka and HDFS clients are caught with Mockito's mockConstruction, so no real client is built.
 * Their initializers assert on the constructor arguments, which checks exactly what each
 * autoconfiguration passes in. The constructed() counts then show how many instances each context
 * made. The JavaMelody test instead wraps a small Greeter bean in a real AOP proxy and checks the
 * advisor on it.
 */
package com.cydetra.commons.spring.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;

import com.cydetra.commons.hadoop.HdfsClient;
import com.cydetra.commons.hadoop.HdfsStorageSystem;
import com.cydetra.commons.hadoop.hbase.HBaseClient;
import com.cydetra.commons.hadoop.hbase.rest.HBaseRestClient;
import com.cydetra.commons.hadoop.kafka.KafkaClient;
import com.cydetra.commons.hadoop.phoenix.PhoenixClient;
import com.cydetra.commons.jdbc.cql.CqlClient;
import com.cydetra.commons.spring.boot.autoconfigure.cassandra.CassandraClientAutoconfiguration;
import com.cydetra.commons.spring.boot.autoconfigure.hbase.HBaseAutoConfiguration;
import com.cydetra.commons.spring.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import com.cydetra.commons.spring.boot.autoconfigure.monitoring.JavaMelodyAutoConfigurationAddon;
import com.cydetra.commons.spring.boot.autoconfigure.storage.HdfsStorageAutoConfiguration;
import com.cydetra.commons.spring.boot.autoconfigure.storage.LocalStorageAutoConfiguration;
import com.cydetra.commons.spring.boot.autoconfigure.storage.MinioStorageAutoConfiguration;
import com.cydetra.commons.spring.boot.autoconfigure.storage.S3AutoConfiguration;
import com.cydetra.commons.storage.LocalStorageSystem;
import com.cydetra.commons.storage.StorageSystem;
import com.cydetra.commons.storage.minio.MinioStorageSystem;
import com.cydetra.commons.storage.s3.S3Client;
import com.cydetra.commons.storage.s3.SimpleStorageSystem;
import com.datastax.oss.driver.api.core.CqlSession;

import java.util.Properties;

import net.bull.javamelody.MonitoringSpringAdvisor;
import org.apache.hadoop.conf.Configuration;
import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.aop.AopAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** The autoconfigurations loaded by Spring Boot on the properties a user writes. */
class AutoConfigurationsTest {

    /**
     * Named by its full class name in the JavaMelody pointcut; the bean is registered and looked
     * up under this interface.
     */
    public interface Greeter {
        String greet(String name);
    }

    public static class FriendlyGreeter implements Greeter {
        @Override
        public String greet(String name) {
            return "hello " + name;
        }
    }

    /**
     * Absolute path of a test resource folder plus a trailing slash, for the confPath properties;
     * getResource returns null for a missing folder, so this then throws NullPointerException.
     */
    private static String folder(String resource) {
        return AutoConfigurationsTest.class.getResource("/" + resource).getPath() + "/";
    }

    @Test
    void cqlClientFollowsTheCqlSessionBean() {
        ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(CassandraClientAutoconfiguration.class));
        // With a CqlSession bean present the client appears, and without one it does not.
        runner.withBean(CqlSession.class, () -> mock(CqlSession.class))
            .run(context -> assertThat(context).hasSingleBean(CqlClient.class));
        runner.run(context -> assertThat(context).doesNotHaveBean(CqlClient.class));
    }

    @Test
    void hbaseClientsFollowTheirProperties() {
        ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(HBaseAutoConfiguration.class));
        // mockConstruction only catches instances created while the returned object is open, so
        // both clients are mocked only inside this try block. The first argument is the Hadoop
        // Configuration that the autoconfiguration built. The next three are the namespace and two
        // durations printed as "10 s" and "30 s", the second matching cleanIntervalTime=30 read as
        // seconds.
        try (MockedConstruction<HBaseClient> hbase = mockConstruction(HBaseClient.class, (client, creation) -> {
            Configuration configuration = (Configuration) creation.arguments().get(0);
            assertThat(configuration.get("hbase.zookeeper.quorum")).isEqualTo("localhost");
            assertThat(configuration.get("hbase.client.retries.number")).isEqualTo("3");
            assertThat(creation.arguments().get(1)).isEqualTo("tenant");
            assertThat(creation.arguments().get(2).toString()).isEqualTo("10 s");
            assertThat(creation.arguments().get(3).toString()).isEqualTo("30 s");
        }); MockedConstruction<PhoenixClient> phoenix = mockConstruction(PhoenixClient.class, (client, creation) -> {
            assertThat(creation.arguments().get(0)).isEqualTo("jdbc:phoenix:localhost");
            assertThat(((Properties) creation.arguments().get(1)).getProperty("phoenix.schema.isNamespaceMappingEnabled")).isEqualTo("true");
        })) {
            // The REST client is built for real from restUrl, since only HBaseClient and
            // PhoenixClient are mocked.
            runner.withPropertyValues("commons.hbase.confPath=" + folder("hbase"), "commons.hbase.namespace=tenant",
                "commons.hbase.cleanIntervalTime=30", "commons.hbase.restUrl=http://localhost:8080",
                "commons.hbase.phoenix.url=jdbc:phoenix:localhost",
                "commons.hbase.phoenix.properties.phoenix.schema.isNamespaceMappingEnabled=true")
                .run(context -> assertThat(context).hasSingleBean(HBaseClient.class).hasSingleBean(PhoenixClient.class)
                    .hasSingleBean(HBaseRestClient.class));
            // One construction of each class shows the context built each client only once.
            assertThat(hbase.constructed()).hasSize(1);
            assertThat(phoenix.constructed()).hasSize(1);
        }
        // Without any commons.hbase properties, none of the three beans exists.
        runner.run(context -> assertThat(context).doesNotHaveBean(HBaseClient.class).doesNotHaveBean(PhoenixClient.class)
            .doesNotHaveBean(HBaseRestClient.class));
    }

    @Test
    void kafkaClientGetsDecryptedMapProperties() {
        ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(KafkaAutoConfiguration.class));
        try (MockedConstruction<KafkaClient> kafka = mockConstruction(KafkaClient.class, (client, creation) -> {
            // Each commons.kafka.properties.* entry reaches the client without its prefix, and an
            // ENC(...) value arrives decrypted, as the assertion on sasl.password shows.
            Properties properties = (Properties) creation.arguments().get(0);
            assertThat(properties.getProperty("bootstrap.servers")).isEqualTo("localhost:9092");
            assertThat(properties.getProperty("sasl.password")).isEqualTo("s3cret-value");
        })) {
            runner.withPropertyValues("commons.kafka.properties.bootstrap.servers=localhost:9092",
                "commons.kafka.properties.sasl.password=ENC(jZX0EOSjlvEcx3UKE7xqlDArgkVwEGL8buDR5Uv9Nzk=)")
                .run(context -> assertThat(context).hasSingleBean(KafkaClient.class));
            assertThat(kafka.constructed()).hasSize(1);
        }
        // Without Kafka properties, no client bean is made.
        runner.run(context -> assertThat(context).doesNotHaveBean(KafkaClient.class));
    }

    @Test
    void javaMelodyMonitorsBeansBehindTheNamedInterface() {
        // The AOP autoconfiguration supplies the proxy machinery, and the JavaMelody addon adds a
        // monitoring advisor for beans of the interface named in interfacePointcut. The proxy must
        // still pass calls through to FriendlyGreeter.
        new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(AopAutoConfiguration.class, JavaMelodyAutoConfigurationAddon.class))
            .withBean(Greeter.class, FriendlyGreeter::new)
            .withPropertyValues("commons.javamelody.interfacePointcut=" + Greeter.class.getName())
            .run(context -> {
                Greeter greeter = context.getBean(Greeter.class);
                assertThat(AopUtils.isAopProxy(greeter)).isTrue();
                assertThat(greeter.greet("ann")).isEqualTo("hello ann");
                assertThat(((Advised) greeter).getAdvisors()).anyMatch(MonitoringSpringAdvisor.class::isInstance);
            });
    }

    @Test
    void storageTypeYieldsExactlyItsStorageSystem() {
        // All four storage autoconfigurations are loaded together, so each type value must switch
        // on only its own. getBean(StorageSystem.class) in AssertJ expects exactly one candidate.
        ApplicationContextRunner runner = new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(
            LocalStorageAutoConfiguration.class, HdfsStorageAutoConfiguration.class, MinioStorageAutoConfiguration.class,
            S3AutoConfiguration.class));
        runner.withPropertyValues("commons.storage.type=local")
            .run(context -> assertThat(context).getBean(StorageSystem.class).isInstanceOf(LocalStorageSystem.class));
        // The Configuration loaded from the hdfs test folder must carry fs.defaultFS and
        // dfs.replication as asserted. The HDFS client is mocked, so nothing connects.
        try (MockedConstruction<HdfsClient> hdfs = mockConstruction(HdfsClient.class, (client, creation) -> {
            Configuration configuration = (Configuration) creation.arguments().get(0);
            assertThat(configuration.get("fs.defaultFS")).isEqualTo("file:///");
            assertThat(configuration.get("dfs.replication")).isEqualTo("1");
        })) {
            runner.withPropertyValues("commons.storage.type=hdfs", "commons.storage.confPath=" + folder("hdfs"))
                .run(context -> assertThat(context).getBean(StorageSystem.class).isInstanceOf(HdfsStorageSystem.class));
            assertThat(hdfs.constructed()).hasSize(1);
        }
        // With an endpoint and a key pair, type minio yields a MinioStorageSystem.
        runner.withPropertyValues("commons.storage.type=minio", "commons.storage.endPoint=http://localhost:9000",
            "commons.storage.accessKey=key", "commons.storage.secretKey=secret")
            .run(context -> assertThat(context).getBean(StorageSystem.class).isInstanceOf(MinioStorageSystem.class));
        // Type s3 also registers an S3Client bean next to the SimpleStorageSystem; disableCert is
        // given along with the endpoint.
        runner.withPropertyValues("commons.storage.type=s3", "commons.storage.endPoint=http://localhost:9000",
            "commons.storage.disableCert=true")
            .run(context -> assertThat(context).hasSingleBean(S3Client.class).getBean(StorageSystem.class)
                .isInstanceOf(SimpleStorageSystem.class));
        // With no storage type set, no StorageSystem bean exists.
        runner.run(context -> assertThat(context).doesNotHaveBean(StorageSystem.class));
    }
}
