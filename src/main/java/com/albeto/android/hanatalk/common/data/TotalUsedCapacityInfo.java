package com.albeto.android.hanatalk.common.data;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The capa element of the capacity reply: {@code <capa limited="..." used="..."/>}, both in
 * bytes. A limit of 0 or less means no limit (UserConstants.hasCapacity).
 */
@Root(name = "capa")
public class TotalUsedCapacityInfo {

	@Attribute(name = "limited")
	private float limitedCapa;

	@Attribute(name = "used")
	private float totalUsedCapa;

	public float getLimitedCapa() {
		return limitedCapa;
	}

	public float getTotalUsedCapa() {
		return totalUsedCapa;
	}
}
