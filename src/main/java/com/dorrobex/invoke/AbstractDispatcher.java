/*
 * Adapts the Dispatcher interface for subclasses by making each interface method final and passing
 * it to one abstract method. Methods taking a BaseRequest cast it to Request first, so subclasses
 * work with the narrower type and return Response or Result. The class holds no state.
 */
package com.dorrobex.invoke;

import com.dorrobex.core.BaseRequest;
import com.dorrobex.core.model.base.result.BaseResponse;
import com.dorrobex.core.model.base.result.BaseResult;

/**
 * Base dispatcher that forwards interface calls to typed abstract methods.
 */
public abstract class AbstractDispatcher implements com.dorrobex.core.dispatch.api.Dispatcher{

	@Override
	public final BaseResponse handle(BaseRequest message){
		// The cast throws ClassCastException when message is not a Request, and so does every cast
		// below.
		return handleRequest((Request) message);
	}

	public abstract Response handleRequest(Request request);
	
	@Override
	public final Object getItem(int ix){
		// An index lookup without a request goes to loadItem, while one with a request goes to
		// getItemAt.
		return loadItem(ix);
	}

	@Override
	public final Object getItem(int ix, BaseRequest message) {
		return getItemAt(ix, (Request) message);
	}

	public abstract Object getItemAt(int ix, Request request);
	
	@Override
	public final Object getItem(String name){
		return loadNamedItem(name);
	}
	
	@Override
	public final Object getItem(String name, String key){
		// A two-string lookup goes to computeValue, not to a getItemAt overload.
		return computeValue(name, key);
	}

	@Override
	public final Object getItem(String name, String key, BaseRequest message) {
		return getItemAt(name, key, (Request) message);
	}

	public abstract Object getItemAt(String name, String key, Request request);
	
	@Override
	public final BaseResult resolve(BaseRequest message) {
		return resolveRequest((Request) message);
	}
	
	public abstract Result resolveRequest(Request request);
	
	public abstract Object loadItem(int ix);
	
	public abstract Object loadNamedItem(String name);

	@Override
	public final void putItem(String name, String key) {
		putValue(name, key);
	}

	public abstract Object computeValue(String name, String key);

	public abstract void putValue(String name, String key);
	
}
