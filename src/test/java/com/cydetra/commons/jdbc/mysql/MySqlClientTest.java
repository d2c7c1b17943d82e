/*
 * Runs MySqlClient, ConnectionPool, Query, Criteria and the RSQL CriteriaBuilder against a live
 * MariaDB whose URL and credentials come from ConfigUtils. One client and a four-row people table
 * are built once before all tests. No test changes that table, so the tests share it without
 * depending on each other's order. Queries are checked both as generated SQL text and by the names
 * the database returns, which proves that the text runs and selects the expected rows.
 */
package com.cydetra.commons.jdbc.mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cydetra.commons.configuration.ConfigUtils;
import com.cydetra.commons.jdbc.ConnectionPool;
import com.cydetra.commons.jdbc.UncheckedSQLException;
import com.cydetra.commons.jdbc.mysql.rsql.CriteriaBuilder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CyclicBarrier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mariadb.jdbc.MariaDbDataSource;

/** Runs against the MariaDB that scripts/test-servers.sh starts, as configured in config.properties. */
class MySqlClientTest {

    /**
     * Shared by every test; the result-set type and concurrency set in one test stay on this
     * client for any test that runs after it.
     */
    private static MySqlClient client;

    @BeforeAll
    static void createTable() throws SQLException {
        // Builds a MariaDB data source straight from configuration, without going through
        // ConnectionPool.
        MariaDbDataSource dataSource = new MariaDbDataSource(ConfigUtils.getString("JDBC_URL"));
        dataSource.setUser(ConfigUtils.getString("JDBC_USER"));
        dataSource.setPassword(ConfigUtils.getString("JDBC_PASSWORD"));
        client = new MySqlClient(dataSource);
        // Dropping the table first lets each run start from the same four rows.
        client.executeUpdate("DROP TABLE IF EXISTS people");
        client.executeUpdate("CREATE TABLE people (name VARCHAR(20), age INT, city VARCHAR(20))");
        // The doubled quote is SQL's escape, so the last name is stored as o'neil and tests
        // quoting in later criteria.
        assertEquals(4, client.executeUpdate(
            "INSERT INTO people VALUES ('ann', 31, 'Oslo'), ('bob', 45, NULL), ('carl', 22, 'Rome'), ('o''neil', 50, 'Oslo')"));
    }

    /**
     * Runs the query and collects column 1 of each row, in the order the database returns them.
     */
    private static List<String> names(Query query) {
        List<String> names = new ArrayList<>();
        client.executeQuery(query, (ResultSet resultSet) -> names.add(resultSet.getString(1)));
        return names;
    }

    @Test
    void poolFromConfigurationGivesConnectionsAndRefusesBadCredentials() throws SQLException {
        // A pool built from configuration alone must reach the commons_test database.
        try (Connection connection = new ConnectionPool().getConnection()) {
            assertEquals("commons_test", connection.getCatalog());
        }
        // A wrong password with a 2000 ms connection timeout, so getConnection fails with
        // SQLException within about two seconds.
        Properties properties = new Properties();
        properties.setProperty("jdbcUrl", ConfigUtils.getString("JDBC_URL"));
        properties.setProperty("username", "commons");
        properties.setProperty("password", "wrong");
        properties.setProperty("connectionTimeout", "2000");
        assertThrows(SQLException.class, () -> new ConnectionPool(properties).getConnection());

        // With the right password and a pool name, the barrier releases two threads at once to ask
        // for their first connection. Afterwards exactly one thread named "shared:housekeeper" may
        // exist, so concurrent first use must start the pool only once.
        properties.setProperty("password", "commons");
        properties.setProperty("poolName", "shared");
        ConnectionPool shared = new ConnectionPool(properties);
        CyclicBarrier start = new CyclicBarrier(2);
        List<CompletableFuture<Void>> firstCalls = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            firstCalls.add(CompletableFuture.runAsync(() -> {
                try {
                    start.await();
                    shared.getConnection().close();
                } catch (Exception e) {
                    // Wrapping the checked exceptions lets a failure surface through join() below.
                    throw new IllegalStateException(e);
                }
            }));
        }
        firstCalls.forEach(CompletableFuture::join);
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("shared:housekeeper")).count());
    }

    @Test
    void queriesBuiltFromRsqlAndCriteriaRunOnMariaDb() {
        // In RSQL ";" is AND and "," is OR. Here =gt= becomes ">", =isnull=true becomes IS NULL
        // and "Osl*" becomes LIKE 'Osl%'. The table is qualified with the commons_test schema, and
        // orderBy with true sorts in descending order.
        Query query = new Query().select("name").from("people")
            .where(CriteriaBuilder.toCriteria("age=gt=30;(city=isnull=true,city==Osl*)")).orderBy("age", true);
        assertEquals("SELECT name FROM commons_test.people WHERE ((age > 30) AND (((city IS NULL) OR (city LIKE 'Osl%'))))"
            + " ORDER BY age DESC", query.getQuery());
        // Ages over 30 are ann 31, bob 45 and o'neil 50. bob passes on his null city and the other
        // two on Oslo. Sorting by age, descending, gives o'neil, bob, ann.
        assertEquals(List.of("o'neil", "bob", "ann"), names(query));

        assertEquals(List.of("carl"), names(new Query().select("name").from("people").where(Criteria.where("name").eq("carl"))));
        // eq("o'neil") and eq("'o'neil'") both find the row, so eq escapes the inner quote, and a
        // value already wrapped in quotes gives the same match.
        assertEquals(List.of("o'neil"), names(new Query().select("name").from("people").where(Criteria.where("name").eq("o'neil"))));
        assertEquals(List.of("o'neil"), names(new Query().select("name").from("people").where(Criteria.where("name").eq("'o'neil'"))));
        // =bt=(20,35) becomes BETWEEN 20 AND 35, which matches carl (22) and ann (31), in
        // ascending order of age.
        assertEquals(List.of("carl", "ann"), names(new Query().select("name").from("people")
            .where(CriteriaBuilder.toCriteria("age=bt=(20,35)")).orderBy(Column.col("age"))));

        // The non-null cities are Oslo twice and Rome once, so HAVING COUNT(*) > 1 leaves only
        // Oslo with a total of 2.
        Query grouped = new Query().select(Column.col("city"), Column.count().as("total")).from("people")
            .where(Criteria.where("city").notNull()).groupBy("city").having(Criteria.where("COUNT(*)").gt(1));
        List<String> rows = new ArrayList<>();
        client.executeQuery(grouped, resultSet -> rows.add(resultSet.getString("city") + "=" + resultSet.getInt("total")));
        assertEquals(List.of("Oslo=2"), rows);

        // Sorted by name, the first row is ann; offset 0 skips none.
        assertEquals(List.of("ann"), names(new Query().select("name").from("people").orderBy("name").limit(1).offset(0)));

        // The scrollable, updatable mode must reach the ResultSet that the handler gets. The
        // handler runs once per row and adds a pair each time, so only the first pair is checked.
        client.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
        client.setResultSetConcurrency(ResultSet.CONCUR_UPDATABLE);
        List<Integer> modes = new ArrayList<>();
        client.executeQuery(new Query().select("name").from("people"), resultSet -> modes.addAll(List.of(resultSet.getType(), resultSet.getConcurrency())));
        assertEquals(List.of(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE), modes.subList(0, 2));
    }

    @Test
    void emptyListsAndJoinedCriteriaGiveValidConditions() {
        // Empty lists must still produce valid SQL: IN and LIKE over nothing match no rows, while
        // NOT IN over nothing matches all four.
        assertTrue(names(new Query().select("name").from("people").where(Criteria.where("name").in(List.of()))).isEmpty());
        assertTrue(names(new Query().select("name").from("people").where(Criteria.where("age").in(new Number[0]))).isEmpty());
        assertEquals(4, names(new Query().select("name").from("people").where(Criteria.where("name").nin(new String[0]))).size());
        assertTrue(names(new Query().select("name").from("people").where(Criteria.where("name").like(List.of()))).isEmpty());

        // either starts empty, takes ann as an OR branch and then gains name = carl. Run on its
        // own afterwards, ann still finds only ann, so or() does not change the criteria passed to
        // it.
        Criteria ann = Criteria.where("name").eq("ann");
        Criteria either = Criteria.empty().or(ann);
        either.or("name").eq("carl");
        assertEquals(List.of("ann"), names(new Query().select("name").from("people").where(ann)));
        assertEquals(List.of("ann", "carl"), names(new Query().select("name").from("people").where(either).orderBy("name")));
    }

    @Test
    void invalidQueriesAreRefused() {
        // Each of these fails: an empty table name, a query with no table, a null query, a query
        // on a missing table and an update on a missing table. Queries wrap the error in
        // UncheckedSQLException, while executeUpdate throws the SQLException itself.
        assertThrows(IllegalArgumentException.class, () -> new Query().from(""));
        assertThrows(IllegalArgumentException.class, () -> new Query().getQuery());
        assertThrows(IllegalArgumentException.class, () -> client.executeQuery(null, resultSet -> {}));
        assertThrows(UncheckedSQLException.class, () -> names(new Query().from("absent_table")));
        assertThrows(SQLException.class, () -> client.executeUpdate("INSERT INTO absent_table VALUES (1)"));
    }
}
