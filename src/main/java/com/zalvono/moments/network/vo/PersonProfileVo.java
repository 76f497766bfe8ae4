/*
 * Response type whose data is a GeneralPersonProfileVo.
 */
package com.zalvono.moments.network.vo;

public class PersonProfileVo extends BaseDataVo<GeneralPersonProfileVo> {
}
