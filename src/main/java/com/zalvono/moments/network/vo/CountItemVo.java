/*
 * Reply model whose data holds one integer under count, zero when absent.
 */
package com.zalvono.moments.network.vo;

public class CountItemVo extends BaseDataVo<CountItemVo.Data> {
    public static class Data {
        int count;

        public int getCount() {
            return count;
        }
    }
}
