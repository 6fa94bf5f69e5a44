/*
 * Extends BaseRequest with no members of its own, so it fits Dispatcher.
 */
package com.dorrobex.invoke;

import com.dorrobex.core.BaseRequest;

public class Request extends BaseRequest {
}
