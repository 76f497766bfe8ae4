/*
 * Reply to tag creation: data carries the created tag, parsed as ImageVo.Tag, under the key tag.
 */
package com.zalvono.moments.network.vo;

public class CreateTagVo extends BaseDataVo<CreateTagVo.Data> {
    public static class Data {
        ImageVo.Tag tag;

        public ImageVo.Tag getTag() {
            return tag;
        }
    }
}
