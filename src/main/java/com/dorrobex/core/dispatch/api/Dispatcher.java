/*
 * Declares the dispatcher contract over the shared base types, so the invoke package's Request,
 * Response and Result subclasses fit it. putItem takes the same name and key pair that the two-
 * and three-argument name lookups take.
 */
package com.dorrobex.core.dispatch.api;

import com.dorrobex.core.BaseRequest;
import com.dorrobex.core.model.base.result.BaseResponse;
import com.dorrobex.core.model.base.result.BaseResult;

/**
 * Answers requests and item lookups by index or by name.
 */
public interface Dispatcher {

	BaseResponse handle(BaseRequest message);

	Object getItem(int ix);

	Object getItem(int ix, BaseRequest message);

	Object getItem(String name);

	Object getItem(String name, String key);

	Object getItem(String name, String key, BaseRequest message);

	BaseResult resolve(BaseRequest message);

	void putItem(String name, String key);
}
