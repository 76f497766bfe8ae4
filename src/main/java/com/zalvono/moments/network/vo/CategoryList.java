/*
 * Reply model whose data field is parsed as one CategoryVo, with no fields of its own.
 */
package com.zalvono.moments.network.vo;

public class CategoryList extends BaseDataVo<CategoryVo> {
}
