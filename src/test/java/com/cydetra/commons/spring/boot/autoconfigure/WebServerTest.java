/*
 * Starts a full Spring Boot web application on embedded Tomcat with commons.server.ajp.*
 * properties. It checks that a second connector speaks AJP with a required secret and the extra
 * maxThreads setting, and that it accepts TCP connections on the chosen port. It also checks that
 * an HTTP request shows up in standard output in access-log form, using the captured output from
 * OutputCaptureExtension. Cassandra and DataSource auto-configurations are excluded so startup
 * needs no database.
 */
package com.cydetra.commons.spring.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.cydetra.commons.http.HttpGetRequest;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.catalina.connector.Connector;
import org.apache.coyote.ajp.AjpNioProtocol;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.embedded.tomcat.TomcatWebServer;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/** A Spring Boot web application that gets the AJP and access-log configurations from the library's registration. */
@ExtendWith(OutputCaptureExtension.class)
class WebServerTest {

    /**
     * A minimal application whose auto-configuration pulls in the library's registrations from the
     * classpath. It exposes a single endpoint for the request the access log must record.
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @RestController
    static class WebApplication {
        @GetMapping("/ping")
        String ping() {
            return "pong";
        }
    }

    private static int freePort() throws Exception {
        // Binding port 0 makes the OS pick a free port. The socket is closed before returning so
        // Tomcat can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void embeddedTomcatListensOnAjpAndLogsRequests(CapturedOutput output) throws Exception {
        int ajpPort = freePort();
        // server.port=0 gives the HTTP connector a random port, which is read back through
        // server.getPort() below.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(WebApplication.class).properties(
            "server.port=0", "server.address=localhost", "commons.server.ajp.enabled=true",
            "commons.server.ajp.port=" + ajpPort, "commons.server.ajp.secret=ajp-secret",
            "commons.server.ajp.properties.maxThreads=7",
            "spring.autoconfigure.exclude=org.springframework.boot.autoconfigure.cassandra.CassandraAutoConfiguration,"
                + "org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration").run()) {
            TomcatWebServer server = (TomcatWebServer) ((ServletWebServerApplicationContext) context).getWebServer();
            // The test expects the HTTP connector at index 0 and the added AJP connector at index
            // 1.
            Connector ajp = server.getTomcat().getService().findConnectors()[1];
            assertThat(ajp.getProtocol()).isEqualTo("AJP/1.3");
            assertThat(((AjpNioProtocol) ajp.getProtocolHandler()).getSecretRequired()).isTrue();
            // The value from commons.server.ajp.properties arrives on the connector as the integer
            // 7.
            assertThat(ajp.getProperty("maxThreads")).isEqualTo(7);
            try (Socket socket = new Socket()) {
                // Waits at most 2000 ms for the AJP port to accept the connection.
                socket.connect(new InetSocketAddress("localhost", ajpPort), 2000);
                assertThat(socket.isConnected()).isTrue();
            }

            assertThat(new HttpGetRequest("http://localhost:" + server.getPort() + "/ping?from=test").getString()).isEqualTo("pong");
            // Gives the access log half a second to reach the captured output after the response
            // has returned.
            Thread.sleep(500);
            // The expected fragment includes the query string, the protocol and status 200, so the
            // log records the full request line.
            assertThat(output.getOut()).contains("\"GET /ping?from=test HTTP/1.1\" 200");
        }
    }
}
