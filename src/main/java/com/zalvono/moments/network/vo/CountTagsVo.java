/*
 * Reply model for a tag count: data holds one integer under count, zero when the key is missing.
 */
package com.zalvono.moments.network.vo;

public class CountTagsVo extends BaseDataVo<CountTagsVo.Count> {
    public static class Count {
        int count;

        public int getCount() {
            return count;
        }
    }
}
