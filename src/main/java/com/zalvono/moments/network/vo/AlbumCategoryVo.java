/*
 * Reply model whose data holds a list of identifiable category entries under the key list.
 */
package com.zalvono.moments.network.vo;

import java.util.List;

public class AlbumCategoryVo extends BaseDataVo<AlbumCategoryVo.AlbumCategoryList> {
    public static class AlbumCategoryList {
        private List<IdentifiableVo> list;

        public List<IdentifiableVo> getList() {
            return list;
        }
    }
}
