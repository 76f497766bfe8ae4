/*
 * Response type whose data maps string keys to Api objects.
 */
package com.zalvono.moments.network.vo;

import com.zalvono.moments.network.Api;

import java.util.HashMap;

public class QueryVo extends BaseDataVo<HashMap<String, Api>> {
}
