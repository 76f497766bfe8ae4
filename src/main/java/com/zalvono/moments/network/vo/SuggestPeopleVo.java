/*
 * Response listing suggested people, each with an id, a name and a cache key nested under
 * additional.
 */
package com.zalvono.moments.network.vo;

import java.util.List;

public class SuggestPeopleVo extends BaseDataVo<SuggestPeopleVo.Data> {

    public static class Data {
        List<Person> list;

        public List<Person> getPersonList() {
            return list;
        }
    }

    public static class Person {
        int id;
        String name;
        Additional additional;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Throws NullPointerException when the entry has no additional block.
         */
        public String getCacheKey() {
            return additional.cache_key;
        }

        /**
         * Prints only the name, or "null" when no name was sent.
         */
        @Override
        public String toString() {
            return String.format("%s", name);
        }
    }

    public static class Additional {
        String cache_key;
    }
}
