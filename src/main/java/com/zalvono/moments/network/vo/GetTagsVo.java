/*
 * Reply model whose data holds two tag lists read from the keys intersection and union, each entry
 * an ImageVo.Tag; a list is null when its key is absent.
 */
package com.zalvono.moments.network.vo;

import java.util.List;

public class GetTagsVo extends BaseDataVo<GetTagsVo.Data> {
    public static class Data {
        List<ImageVo.Tag> intersection;
        List<ImageVo.Tag> union;

        public List<ImageVo.Tag> getIntersection() {
            return intersection;
        }

        public List<ImageVo.Tag> getUnion() {
            return union;
        }
    }
}
