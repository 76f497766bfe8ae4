/*
 * Reply model whose data is an EnhancementData, with no fields of its own.
 */
package com.zalvono.moments.network.vo;

public class EnhancementVo extends BaseDataVo<EnhancementData> {
}
