/*
 * Gson model of a face list. Each face has an id and a thumbnail whose small-size value and cache
 * key sit two levels down under additional.thumbnail.
 */
package com.zalvono.moments.network.vo;

import java.util.List;

public class ListFaceVo extends BaseDataVo<ListFaceVo.Data> {
    public static class Data {
        List<Face> list;

        public List<Face> getList() {
            return list;
        }
    }

    public static class Face {
        int id;
        FaceAdditional additional;

        public int getId() {
            return id;
        }

        /**
         * Needs both additional and its thumbnail in the JSON; if either is missing this throws
         * NullPointerException, as does toString.
         */
        public String getCacheKey() {
            return additional.thumbnail.cacheKey;
        }

        @Override
        public String toString() {
            return String.format("%d - %s", id, additional.thumbnail.sm);
        }
    }

    public static class FaceAdditional {
        Thumbnail thumbnail;
    }

    public static class Thumbnail {
        String sm;
        String cacheKey;
    }
}
