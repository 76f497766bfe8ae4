/*
 * Describes one search history entry: a type constant, a smart-album category, an id, a display
 * keyword and the time it was created. Static factories fill the category and id with -1 wherever
 * the type does not use them, and fromVoList turns server search suggestions into entries by their
 * suggestion type string.
 */
package com.zalvono.moments.model.item;

import com.zalvono.moments.network.vo.SearchSuggestionVo;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryItem {
    /**
     * Entry types stored in type; only TYPE_MANUAL_SMART_ALBUM uses category.
     */
    public static final int TYPE_KEYWORD = 1;
    public static final int TYPE_MANUAL_ALBUM = 2;
    public static final int TYPE_MANUAL_SMART_ALBUM = 3;
    public static final int TYPE_360 = 4;
    public static final int TYPE_LIVE = 5;
    private static final String SUGGESTION_TYPE_KEYWORD = "keyword";
    private static final String SUGGESTION_TYPE_PERSON = "person";
    private static final String SUGGESTION_TYPE_CONCEPT = "concept";
    private static final String SUGGESTION_TYPE_TAG = "general_tag";
    private static final String SUGGESTION_TYPE_ALBUM = "album";
    private static final String SUGGESTION_TYPE_LIVE = "live";
    private static final String SUGGESTION_TYPE_360 = "360";
    private int type;
    private int category;
    private int id;
    private String keyword;
    private long time;

    /**
     * time is stamped with the current clock, so an entry records when it was created, not when
     * the search was made.
     */
    public SearchHistoryItem(int type, int category, int id, String keyword) {
        this.type = type;
        this.category = category;
        this.id = id;
        this.keyword = keyword;
        this.time = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // For example, type 1 with keyword "cat" prints "(1:cat)".
        return String.format("(%d:%s)", type, keyword);
    }

    public static SearchHistoryItem SearchHistoryItemWithKeyword(String keyword) {
        return new SearchHistoryItem(TYPE_KEYWORD, -1, -1, keyword);
    }

    public static SearchHistoryItem SearchHistoryItemWithAlbum(int albumId, String keyword) {
        return new SearchHistoryItem(TYPE_MANUAL_ALBUM, -1, albumId, keyword);
    }

    public static SearchHistoryItem SearchHistoryItemWithSmartAlbum(int category, int id, String keyword) {
        return new SearchHistoryItem(TYPE_MANUAL_SMART_ALBUM, category, id, keyword);
    }

    /**
     * The 360 and Live entries carry fixed keywords and no id.
     */
    public static SearchHistoryItem SearchHistoryItemWith360() {
        return new SearchHistoryItem(TYPE_360, -1, -1, "360");
    }

    public static SearchHistoryItem SearchHistoryItemWithLive() {
        return new SearchHistoryItem(TYPE_LIVE, -1, -1, "Live");
    }

    /**
     * Builds one entry per suggestion in list order. A switch on a String throws if a suggestion's
     * type is null.
     */
    public static List<SearchHistoryItem> fromVoList(List<SearchSuggestionVo.SuggestionVo> resultList) {
        List<SearchHistoryItem> historyItems = new ArrayList<>();
        SearchHistoryItem item;
        for (SearchSuggestionVo.SuggestionVo vo : resultList) {
            // smart album categories: 0 person, 1 concept, 3 tag
            switch (vo.getType()) {
                // Persons, concepts and tags become smart-album entries with their category;
                // albums keep their id.
                case SUGGESTION_TYPE_PERSON:
                    item = SearchHistoryItemWithSmartAlbum(0, vo.getId(), vo.getName());
                    break;
                case SUGGESTION_TYPE_ALBUM:
                    item = SearchHistoryItemWithAlbum(vo.getId(), vo.getName());
                    break;
                // The suggestion's own id and name are dropped for 360 and live suggestions.
                case SUGGESTION_TYPE_360:
                    item = SearchHistoryItemWith360();
                    break;
                case SUGGESTION_TYPE_TAG:
                    item = SearchHistoryItemWithSmartAlbum(3, vo.getId(), vo.getName());
                    break;
                case SUGGESTION_TYPE_CONCEPT:
                    item = SearchHistoryItemWithSmartAlbum(1, vo.getId(), vo.getName());
                    break;
                case SUGGESTION_TYPE_LIVE:
                    item = SearchHistoryItemWithLive();
                    break;
                // Any other type string, "keyword" included, becomes a plain keyword entry with
                // the suggestion's name.
                default:
                    item = SearchHistoryItemWithKeyword(vo.getName());
            }
            historyItems.add(item);
        }

        return historyItems;
    }

    public int getType() {
        return type;
    }

    public int getCategory() {
        return category;
    }

    public int getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public long getTime() {
        return time;
    }
}
