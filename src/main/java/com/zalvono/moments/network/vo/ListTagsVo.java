package com.zalvono.moments.network.vo;

import java.util.List;

/**
 * General tag list response, with the tags in data.list. Read with lower-case-with-underscores
 * field naming.
 */
public class ListTagsVo extends BaseDataVo<ListTagsVo.TagList> {
    /**
     * Single-word field names read the same under the underscore naming. A reply without list
     * leaves it null.
     */
    public static class TagList {
        private List<GeneralTagAlbum> list;

        public List<GeneralTagAlbum> getList() {
            return list;
        }
    }

    public static class GeneralTagAlbum {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
