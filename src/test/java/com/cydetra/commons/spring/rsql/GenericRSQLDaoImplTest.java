/*
 * Tests GenericRSQLDaoImpl through its GenericRSQLDao interface inside a @DataJpaTest slice on
 * Hibernate and H2. Config registers the DAO bean with Person as its entity type, and
 * @AutoConfigurationPackage makes Person's package scanned for entities. Before each test four
 * people are persisted, and the slice's per-test transaction is rolled back afterwards. The tests
 * cover RSQL operators, ordering, counting, the min/max result window and invalid input.
 */
package com.cydetra.commons.spring.rsql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurationPackage;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.ContextConfiguration;

/** GenericRSQLDaoImpl as a Spring bean, its EntityManager injected, on Hibernate and H2. */
@DataJpaTest
@ContextConfiguration(classes = GenericRSQLDaoImplTest.Config.class)
class GenericRSQLDaoImplTest
{
    /**
     * catalogued holds the same day as born, as a java.util.Date at midnight, so comparisons on a
     * Date attribute can be checked beside LocalDate ones.
     */
    @Entity
    public static class Person
    {
        @Id
        @GeneratedValue
        Long id;
        String name;
        Integer age;
        LocalDate born;
        Date catalogued;

        /**
         * The no-argument constructor JPA needs to build instances when reading rows.
         */
        Person() {
        }

        Person(String name, Integer age, String born) {
            this.name = name;
            this.age = age;
            this.born = LocalDate.parse(born);
            this.catalogued = java.sql.Date.valueOf(this.born);
        }
    }

    @Configuration
    @AutoConfigurationPackage
    static class Config
    {
        /**
         * setEntityType must be called before the bean is used, since the DAO is generic and is
         * given the entity type there.
         */
        @Bean
        GenericRSQLDao<Person> personDao()
        {
            GenericRSQLDaoImpl<Person> dao = new GenericRSQLDaoImpl<>();
            dao.setEntityType(Person.class);
            return dao;
        }
    }

    @Autowired
    GenericRSQLDao<Person> dao;

    @Autowired
    EntityManager entityManager;

    @BeforeEach
    void people()
    {
        entityManager.persist(new Person("ann", 31, "1993-05-01"));
        entityManager.persist(new Person("anna", 45, "1979-01-10"));
        entityManager.persist(new Person("bob", 22, "2002-07-15"));
        entityManager.persist(new Person("carl", 60, "1964-11-30"));
        // Writes the four inserts before any search runs. Sorted by name they are ann, anna, bob,
        // carl; by age, 22 bob, 31 ann, 45 anna, 60 carl.
        entityManager.flush();
    }

    private List<String> names(String query, Integer max, Integer min, String orderBy, String ascDesc)
    {
        // Arguments follow search's order: query, max, min, orderBy, direction. Only names are
        // compared.
        return dao.search(query, max, min, orderBy, ascDesc).stream().map(person -> person.name).collect(Collectors.toList());
    }

    @Test
    void searchAndCountFollowTheRsqlQuery()
    {
        assertEquals(List.of("bob"), names("name==bob", null, null, null, null));
        // The trailing * acts as a wildcard, so both ann and anna match.
        assertEquals(List.of("ann", "anna"), names("name==ann*", null, null, "name", "asc"));
        // ";" is AND. age>30 gives ann, anna and carl, name!=ann removes ann, and the uppercase
        // "DESC" is accepted.
        assertEquals(List.of("carl", "anna"), names("age=gt=30;name!=ann", null, null, "age", "DESC"));
        // With a null direction the names come back ascending.
        assertEquals(List.of("ann", "bob"), names("name=in=(bob,ann)", null, null, "name", null));
        // "," is OR. age<25 gives bob and born<=1970-01-01 gives carl, ordered by age as 22 then
        // 60.
        assertEquals(List.of("bob", "carl"), names("age=lt=25,born=le=1970-01-01", null, null, "age", "asc"));
        // age>=31 gives ann, anna and carl, =out= drops carl, and descending age puts anna (45)
        // before ann (31).
        assertEquals(List.of("anna", "ann"), names("age=ge=31;name=out=(carl)", null, null, "age", "desc"));
        // catalogued on or after 1990-01-01 matches ann (1993) and bob (2002).
        assertEquals(List.of("ann", "bob"), names("catalogued=ge=1990-01-01", null, null, "name", "asc"));
        // anna's catalogued value, 1979-01-10 at midnight, is one second before the bound and is
        // included, so a time part in the value is honoured.
        assertEquals(List.of("carl", "anna"), names("catalogued=lt=1979-01-10T00:00:01", null, null, "age", "desc"));
        // ann 31, anna 45 and carl 60 satisfy age>=30.
        assertEquals(3L, dao.count("age=ge=30"));
        assertEquals(0L, dao.count("name==nobody"));
    }

    @Test
    void limitsSelectAWindowOfTheOrderedResult()
    {
        // min and max act as zero-based inclusive positions in the ordered result. Over ann, anna,
        // bob, carl, positions 1 to 2 give anna and bob.
        assertEquals(List.of("anna", "bob"), names("age=gt=0", 2, 1, "name", "asc"));
        // A null max keeps everything from position 2 onwards.
        assertEquals(List.of("bob", "carl"), names("age=gt=0", null, 2, "name", "asc"));
        assertEquals(List.of("bob"), names("age=gt=0", 2, 2, "name", "asc"));
        // A max below min is refused.
        assertThrows(IllegalArgumentException.class, () -> names("age=gt=0", 1, 2, "name", "asc"));
        // A non-numeric value for the Integer attribute age is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> names("age=gt=abc", null, null, null, null));
    }
}
