/*
 * Reply model whose data is a single GeneralImageGroupVo, with no fields of its own.
 */
package com.zalvono.moments.network.vo;

public class BrowsePersonSetVo extends BaseDataVo<GeneralImageGroupVo> {
}
