/*
 * Boots a Spring Boot app whose constructor receives the Greeter bean (FriendlyGreeter, the only
 * implementation here) and whose GET /greet handler delegates to it. On startup a
 * CommandLineRunner prints which commons beans the context holds, then makes two sample library
 * calls, one building SQL from an RSQL filter and one merging averages. The runner fetches
 * StorageSystem and TomcatServletWebServerFactory with getBean, so startup fails if either bean is
 * absent.
 */
package com.cydetra.example;

import com.cydetra.commons.aggregation.Aggregation;
import com.cydetra.commons.aggregation.AggregationUtil;
import com.cydetra.commons.aggregation.Type;
import com.cydetra.commons.jdbc.mysql.Query;
import com.cydetra.commons.jdbc.mysql.rsql.CriteriaBuilder;
import com.cydetra.commons.storage.StorageSystem;

import net.bull.javamelody.MonitoringSpringAdvisor;

import org.springframework.aop.support.AopUtils;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * A Spring Boot application with the library: it receives the commons beans its properties switch on, makes a few
 * library calls, and serves /greet (monitored by JavaMelody, logged by the access-log valve) until stopped.
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

    public interface Greeter {
        String greet(String name);
    }

    @Service
    static class FriendlyGreeter implements Greeter {
        @Override
        public String greet(String name) {
            return "hello " + name;
        }
    }

    private final Greeter greeter;

    /**
     * Depending on the Greeter interface rather than the class lets Spring inject a proxy in its
     * place, which the runner detects with AopUtils.isAopProxy.
     */
    ExampleApplication(Greeter greeter) {
        this.greeter = greeter;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * With no name parameter the request uses "world", so a plain GET /greet answers "hello
     * world".
     */
    @GetMapping("/greet")
    String greet(@RequestParam(defaultValue = "world") String name) {
        return greeter.greet(name);
    }

    @Bean
    CommandLineRunner report(ApplicationContext context) {
        return args -> {
            System.out.println("commons beans received:");
            System.out.println("  storage system: " + context.getBean(StorageSystem.class).getClass().getName());
            TomcatServletWebServerFactory tomcat = context.getBean(TomcatServletWebServerFactory.class);
            // Only connectors added beside Tomcat's default one are listed, so this prints nothing
            // when none are configured.
            tomcat.getAdditionalTomcatConnectors().forEach(connector -> System.out.println(
                "  extra Tomcat connector: " + connector.getProtocol() + " on port " + connector.getPort()));
            // Prints how many MonitoringSpringAdvisor beans exist and whether the injected greeter
            // is an AOP proxy, meaning it is wrapped for monitoring.
            System.out.println("  JavaMelody advisor: " + context.getBeanNamesForType(MonitoringSpringAdvisor.class).length
                + ", greeter monitored: " + AopUtils.isAopProxy(greeter));

            // The RSQL string reads: age greater than 30 AND city in (Oslo, Rome). The ordering by
            // age and the 10-row limit are added on top of that filter.
            Query query = new Query().select("name").from("people")
                .where(CriteriaBuilder.toCriteria("age=gt=30;city=in=(Oslo,Rome)")).orderBy("age", true).limit(10);
            System.out.println("SQL from RSQL: " + query.getQuery());
            // Each operand is a single-value AVG aggregation, and AggregationUtil merges the two
            // before the combined value is printed.
            Aggregation average = AggregationUtil.aggregate(Aggregation.create(Type.AVG, 3), Aggregation.create(Type.AVG, 8));
            System.out.println("average of 3 and 8: " + average.getAggregatedValue());
        };
    }
}
