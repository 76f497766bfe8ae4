/*
 * Reply model whose data lists entries, each with an item id, a type string and that item's units,
 * under the JSON keys list, idItem, type and unit taken from the field names.
 */
package com.zalvono.moments.network.vo;

import com.zalvono.moments.model.item.Unit;

import java.util.List;

public class GetUnitsVo extends BaseDataVo<GetUnitsVo.Data> {
    public static class Data {
        public List<Entry> list;
    }

    public static class Entry {
        public int idItem;
        public String type;
        public List<Unit> unit;
    }
}
