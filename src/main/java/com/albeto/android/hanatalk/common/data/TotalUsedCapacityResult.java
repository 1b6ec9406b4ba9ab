package com.albeto.android.hanatalk.common.data;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of ne/totalUsedCapa.php:
 * {@code <nemessenger><result code="100" msg="OK"/><capa limited="..." used="..."/></nemessenger>}.
 * capa may be absent when the result is an error (e.g. an expired ticket); getCapa is then null.
 */
@Root(name = "nemessenger")
public class TotalUsedCapacityResult {

	@Element(name = "result")
	private HttpResult result;

	@Element(name = "capa", required = false)
	private TotalUsedCapacityInfo capa;

	public HttpResult getResult() {
		return result;
	}

	public TotalUsedCapacityInfo getCapa() {
		return capa;
	}
}
